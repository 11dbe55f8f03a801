/*
 * Shows the signed-in user's profile page, which is filled from the login data saved in shared
 * preferences. initViews binds the views. initData reads the saved "loginType", "loginResponse",
 * "token", "avatar" and "userName" values and fills the header either as a taxpayer ("nsr") or as
 * a staff member ("swry"). initListeners wires each row to its screen, plus a manual download and
 * logout. The click handlers read loginType and the bound views when tapped, so initViews and
 * initData must have run before any tap. onResume reloads the avatar after it has been changed
 * elsewhere.
 */
package com.star.taxbaby.ui.fragment;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseFragment;
import com.star.taxbaby.db.SessionDao;
import com.star.taxbaby.entity.AgentLoginEntity;
import com.star.taxbaby.entity.CustomerLoginEntity;
import com.star.taxbaby.ui.activity.AboutSbbActivity;
import com.star.taxbaby.ui.activity.AgentNoticeActivity;
import com.star.taxbaby.ui.activity.ChooseUserHeadActivity;
import com.star.taxbaby.ui.activity.DSDataActivity;
import com.star.taxbaby.ui.activity.DataStatisticalActivity;
import com.star.taxbaby.ui.activity.FeedBackActivity;
import com.star.taxbaby.ui.activity.GSDataActivity;
import com.star.taxbaby.ui.activity.ModifyPasswordActivity;
import com.star.taxbaby.ui.activity.StartActivity;
import com.star.taxbaby.ui.activity.WebViewActivity;
import com.star.taxbaby.util.ImageLoaderHelper;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.PreferencesUtils;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.view.RoundImageView;
import com.star.taxbaby.xmpp.XMPPConnectionManager;
import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMManager;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import uikit.business.chat.model.MessageInfoUtil;

/**
 * Fragment whose layout comes from getLayout; all view and login state is held in the instance
 * fields below.
 */
public class MainPersonFragment extends BaseFragment {

    /**
     * Row containers found in initViews; userLine and agentLine are shown or hidden in initData
     * depending on loginType, and the other rows get click handlers in initListeners.
     */
    private LinearLayout linkLine, userLine, agentLine, gsxxLine, dsxxLine, xgmmLine, gysbbLine, bzzxLine, nsrdsjtjLine, wsgxdnsrLine,tzLine,cbLine;
    private ImageLoaderHelper imageLoaderHelper;
    private TextView linkText, nameOne, nameTwo
            , phone, unLoginTv , tvVersion;
    private ImageView ivEdit;
    private View btnChangeName;
    private SessionDao sessionDao;
    /**
     * Raw values read from shared preferences; response is the saved login JSON that initData
     * parses into one of the two entity fields.
     */
    private String response, loginType, token, avatar, userid;
    private RoundImageView imageView;
    /**
     * Only the entity matching loginType is parsed; the other one stays null, so code for one role
     * must not read the other role's entity.
     */
    private CustomerLoginEntity entity;
    private AgentLoginEntity agentLoginEntity;
    @Override
    protected void initViews(View view) {
        btnChangeName = findId(R.id.btn_change_name);
        ivEdit = findId(R.id.iv_edit);
        imageView = findId(R.id.main_person_img);
        nameOne = findId(R.id.main_person_name_one);
        nameTwo = findId(R.id.main_person_name_two);
        phone = findId(R.id.main_person_phone);
        tvVersion = findId(R.id.tv_version);
        linkLine = findId(R.id.main_person_important_info);
        linkText = findId(R.id.text_important_info);
        userLine = findId(R.id.main_person_user_line);
        agentLine = findId(R.id.main_person_agent_line);
        gsxxLine = findId(R.id.main_person_line_gsxx);
        dsxxLine = findId(R.id.main_person_line_dsxx);
        xgmmLine = findId(R.id.main_person_line_xgmm);
        gysbbLine = findId(R.id.main_person_line_gysbb);
        bzzxLine = findId(R.id.main_person_line_bzzx);
        unLoginTv = findId(R.id.main_person_unlogin_tv);
        nsrdsjtjLine = findId(R.id.main_person_line_nsrdsjtj);
        wsgxdnsrLine = findId(R.id.main_person_line_wsgxdnsr);
        tzLine=findId(R.id.main_person_line_tz);
        cbLine = findId(R.id.main_person_line_cb);

    }

    @Override
    protected void initData() {
        response = PreferencesUtils.getSharePreStr(getActivity(), "loginResponse");
        loginType = PreferencesUtils.getSharePreStr(getActivity(), "loginType");
        token = PreferencesUtils.getSharePreStr(getActivity(), "token");
        avatar = PreferencesUtils.getSharePreStr(getActivity(),"avatar");
        imageLoaderHelper = ImageLoaderHelper.getImageLoaderHelper();
        sessionDao =new SessionDao(getActivity());
        userid =PreferencesUtils.getSharePreStr(getActivity(),"userName");
        // Any loginType other than "nsr" or "swry" skips both branches, which leaves the header
        // texts, the row visibility and ivEdit as the layout defines them; only the version line
        // is set.
        if (loginType.equals("nsr")){
            userLine.setVisibility(View.VISIBLE);
            agentLine.setVisibility(View.GONE);
            linkText.setText("重点税源企业信息采集");
            // The login JSON is mapped onto CustomerLoginEntity; getData() is then read directly
            // for the three header texts.
            entity = new Gson().fromJson(response,CustomerLoginEntity.class);
            // The avatar path comes from the separate "avatar" preference, not from the parsed
            // entity, and is appended to the query unencoded.
            imageLoaderHelper.loadImage("https://www.taxapp.example/SBB/client/common/viewImage?path="+avatar,imageView);
            nameOne.setText(entity.getData().getRealname());
            nameTwo.setText(entity.getData().getNickname());
            phone.setText(entity.getData().getCellphone());
            // The rename handler is attached only in the "nsr" branch, so for other roles
            // btnChangeName does nothing when tapped.
            btnChangeName.setOnClickListener(v -> {
                View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_change_name, null);
                EditText editText = view.findViewById(R.id.et_name);
                // Pre-filling with the current text lets the two checks below tell whether the
                // user changed anything.
                editText.setText(nameOne.getText().toString());
                new AlertDialog.Builder(getContext())
                        .setTitle("修改昵称")
                        .setView(view)
                        .setPositiveButton("确定", (dialog, which) -> {
                            String name = editText.getText().toString();
                            // With an empty name, the dialog closes and the field's hint is shown
                            // as a toast, and no request is sent.
                            if (TextUtils.isEmpty(name)) {
                                dialog.dismiss();
                                Toast.makeText(mContext, editText.getHint(), Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // An unchanged name closes the dialog without a network call.
                            if (TextUtils.equals(name, nameOne.getText().toString())) {
                                dialog.dismiss();
                                return;
                            }
                            // The request sends the new text as "nickname"; the reply is handled
                            // in the success callback below, which parses it as JSON.
                            NoHttpRequestManager.addRequest(RequestParams.builder()
                                    .what(39)
                                    .url("https://www.taxapp.example/SBB/client/taxpayerCommonApp/updateRealName")
                                    .withParam("nickname", name)
                                    .withIdentity()
                                    .build())
                                    .runOnUI()
                                    .success(response -> {
                                        try {
                                            JSONObject reply = new JSONObject(response.get());
                                            // nameOne changes only when the server reports result
                                            // true. The server message is shown either way. A body
                                            // that is not JSON shows 修改失败 and leaves the dialog
                                            // open.
                                            if (reply.optBoolean("result")) {
                                                nameOne.setText(name);
                                            }
                                            Toast.makeText(getContext(), reply.optString("message"), Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            Toast.makeText(getContext(), "修改失败", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        })
                        .setNegativeButton("取消", (dialog, which) -> dialog.dismiss())
                        .show();
            });
            // Only taxpayers see the edit icon; the "swry" branch hides it.
            ivEdit.setVisibility(View.VISIBLE);
        }else if (loginType.equals("swry")){
            ivEdit.setVisibility(View.GONE);
            userLine.setVisibility(View.GONE);
            agentLine.setVisibility(View.VISIBLE);
            linkText.setText("重点税源企业信息统计");
            // Staff logins parse the same saved JSON into AgentLoginEntity instead.
            agentLoginEntity = new Gson().fromJson(response,AgentLoginEntity.class);
            imageLoaderHelper.loadImage("https://www.taxapp.example/SBB/client/common/viewImage?path="+avatar,imageView);
            // This log prints the entity's avatar path, while the image above loads the path from
            // the "avatar" preference; the two can differ.
            Log.i("======人头","https://www.taxapp.example/SBB/client/common/viewImage?path="+agentLoginEntity.getData().getAvatar());
            nameOne.setText(agentLoginEntity.getData().getSwryMc());
            nameTwo.setText(agentLoginEntity.getData().getSwjgMc());
            // For staff, the phone TextView shows the SwryDm value rather than a phone number.
            phone.setText(agentLoginEntity.getData().getSwryDm());
        }
        // Combines the label with getVersionName; for example, versionName "2.1" gives "版本：2.1",
        // and a lookup failure gives just "版本：".
        tvVersion.setText("版本：" + getVersionName());
    }

    /**
     * Reads versionName from this app's own PackageInfo. String.valueOf turns a null versionName
     * into the text "null", and NameNotFoundException yields an empty string.
     */
    private String getVersionName(){
        /*** 获取packagemanager 的实例 */
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            PackageInfo packInfo = packageManager.getPackageInfo(getActivity().getPackageName(), 0);
            return String.valueOf(packInfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onResume() {
        super.onResume();
        // The avatar field is refreshed on every resume, but the image is reloaded only while the
        // "chooseHead" flag is true. The flag is not reset here, so once it is set, every later
        // resume reloads the image.
        boolean isChoose = PreferencesUtils.getSharePreBoolean(getActivity(), "chooseHead");
        avatar = PreferencesUtils.getSharePreStr(getActivity(),"avatar");
        if (isChoose){
            // Uses imageLoaderHelper, which initData creates, so this line needs initData to have
            // run before the first resume that finds the flag set.
            imageLoaderHelper.loadImage("https://www.taxapp.example/SBB/client/common/viewImage?path="+avatar,imageView);
        }
    }

    @Override
    protected void initListeners() {
        // The web page title is whatever linkText holds, which initData set differently for "nsr"
        // and "swry".
        linkLine.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", linkText.getText().toString());
            intent.putExtra("url", "http://www.taxapp.example/ygzzdsyqycjxt/");
            startActivity(intent);
        });
        gsxxLine.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), GSDataActivity.class);
            // GSDataActivity is always opened with an empty "xh" extra from this row.
            intent.putExtra("xh","");
            startActivity(intent);

        });
        dsxxLine.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), DSDataActivity.class));
        });
        xgmmLine.setOnClickListener(v -> {
            startActivity(new Intent(getActivity(), ModifyPasswordActivity.class));
        });
        gysbbLine.setOnClickListener(v -> {
            Intent intent = new Intent(getActivity(), AboutSbbActivity.class);
            intent.putExtra("name", "关于税宝宝");
            intent.putExtra("content", "“税宝宝” 是为省、市、区各级税务机关定向开发、量身打造的一款以税务通知、政策推送、催报催缴、点对点沟通四大功能为主的工作辅助、交流沟通类软件。“税宝宝”通过税企双向交流互动，为纳税人提供点对点、个性化的涉税服务，依托税务通知、政策推送、催报催缴、税务公开、企业名录、管户统计等功能完成了纳税服务从单一主体、单向服务到多元主体、双向互动的转变，模式上实现了从服务地点单一、时间固定、手段有限，向全方位全天候全时段的转变，有效提高征管工作效率和纳税人办税质效。 ");
            startActivity(intent);
        });
        bzzxLine.setOnClickListener(v -> {
            String urlStr = null;
            // Only "nsr" gets the NSR manual; every other loginType, including "swry", gets the
            // SWRY one.
            if (loginType.equals("nsr")){
                urlStr = "https://www.taxapp.example/SBB/client/common/download?path=/doc/NSR.docx";
            }else  {
                urlStr = "https://www.taxapp.example/SBB/client/common/download?path=/doc/SWRY.docx";
            }
            // The lambdas below need an effectively final variable, and urlStr is assigned twice,
            // so it is copied here.
            String finalUrlStr = urlStr;
            new AlertDialog.Builder(getActivity()).
                    setTitle("提示").
                    setMessage("是否要下载操作手册？").
                    setPositiveButton("是", (dialog, which) -> {
                        // The download is queued only if both the phone and storage permission
                        // groups are granted; a denial only shows a toast.
                        AndPermission.with(this)
                                .permission(Permission.Group.PHONE)
                                .permission(Permission.Group.STORAGE)
                                .onGranted(permissions -> {
                                    DownloadManager.Request request = new DownloadManager.Request(Uri.parse(finalUrlStr));
                                    // Both manuals are saved to the public Downloads folder under
                                    // the same name, download.docx.
                                    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "download.docx");
                                    // requireNonNull throws if the system download service is
                                    // unavailable, so the toast below is shown only after a
                                    // successful enqueue.
                                    Objects.requireNonNull((DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                                    Toast.makeText(getActivity(), "正在下载操作手册，请前往通知栏确认下载进度。", Toast.LENGTH_SHORT).show();
                                })
                                .onDenied(permissions -> Toast.makeText(getActivity(), "请允许访问您的存储权限！", Toast.LENGTH_SHORT).show())
                                .start();
                    }).setNegativeButton("否", (dialog, which) -> {

            }).create().show();
        });
        unLoginTv.setOnClickListener(v->{
            // The error and success callbacks run identical cleanup, so the local logout happens
            // whether or not the remote logout succeeds.
            TIMManager.getInstance().logout(new TIMCallBack() {
                @Override
                public void onError(int i, String s) {
                    // The order is: clear all preferences, close the XMPP connection, broadcast
                    // the "logout" event, blank the chat avatar and name statics, then open
                    // StartActivity.
                    PreferencesUtils.clearSharePre(getActivity());
                    XMPPConnectionManager.closeConnection();
                    EventBus.getDefault().post("logout");
                    MessageInfoUtil.userAvatar = "";
                    MessageInfoUtil.userName = "";
                    Intent intent = new Intent(getActivity(), StartActivity.class);
                    startActivity(intent);
                }

                @Override
                public void onSuccess() {
                    PreferencesUtils.clearSharePre(getActivity());
                    XMPPConnectionManager.closeConnection();
                    EventBus.getDefault().post("logout");
                    MessageInfoUtil.userAvatar = "";
                    MessageInfoUtil.userName = "";
                    Intent intent = new Intent(getActivity(), StartActivity.class);
                    startActivity(intent);
                }
            });

        });
        nsrdsjtjLine.setOnClickListener(v->{
            startActivity(new Intent(getActivity(),DataStatisticalActivity.class));
        });
        wsgxdnsrLine.setOnClickListener(v->{
            // The source extra "gh" and the title tell AgentNoticeActivity which list to show.
            Intent intent = new Intent(getActivity(), AgentNoticeActivity.class);
            intent.putExtra("tittleName","管辖纳税人");
            intent.putExtra("source","gh");
            startActivity(intent);
        });
        tzLine.setOnClickListener(v->{
            // The tz and cb rows open the same FeedBackActivity and differ only in the "type"
            // extra.
            Intent intent= new Intent(getActivity(),FeedBackActivity.class);
            intent.putExtra("type","tz");
            startActivity(intent);
        });
        cbLine.setOnClickListener(v->{
            Intent intent= new Intent(getActivity(),FeedBackActivity.class);
            intent.putExtra("type","cb");
            startActivity(intent);
        });
        imageView.setOnClickListener(v->{
            // The token and loginType from initData are passed along. A head chosen there comes
            // back through the "avatar" and "chooseHead" preferences, which onResume reads.
            Intent intent = new Intent(getActivity(), ChooseUserHeadActivity.class);
            intent.putExtra("token",token);
            intent.putExtra("loginType", loginType);
            startActivity(intent);
        });
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_main_person;
    }
}
