/*
 * Loads an existing notice by its "ID" extra, fills in its title and content for editing, and
 * resends it with an optional end date and an optional uploaded image. getDetail runs once from
 * initData. The date picker callback, the image upload response and the asr and ocr panels each
 * fill a field or view that send reads later. Image picking and camera capture leave through
 * startActivityForResult and come back through onActivityResult, told apart by the request-code
 * constants. send checks the two required texts, posts them, and closes the screen only when the
 * server reports success.
 */
package com.star.taxbaby.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.entity.GetNoticeDetaiEntity;
import com.star.taxbaby.entity.ImUploadImageEntity;
import com.star.taxbaby.service.RecognizeService;
import com.star.taxbaby.util.FileUtil;
import com.star.taxbaby.util.ImageLoaderHelper;
import com.star.taxbaby.util.ImageUtils;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.NoHttpRequestResultHandler;
import com.star.taxbaby.util.RequestParams;
import com.star.taxbaby.view.AsrView;
import com.star.taxbaby.view.CommonAsrView;
import com.star.taxbaby.view.DateTimeSelectorView;
import com.star.taxbaby.view.OcrView;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 短信通知重新发送页面
 * Intent参数 "ID" 被重新发送的短信id
 */

public class ResendNoticeActivity extends BaseActivity implements View.OnClickListener{
    //返回按钮
    private ImageView backImg;
    //时间选择view
    private TextView timeTv;
    /**
     * Set by the date picker callback and shown in timeTv; sent as noticeTax.effectiveEndDate.
     */
    protected String effectiveEndDate;
    private DateTimeSelectorView selectorView;
    /**
     * Filled by getDetail; send requires it to be non-empty.
     */
    protected EditText titleEt;
    /**
     * Filled by getDetail, extended by asr text, and required by send.
     */
    protected EditText contentEt;
    private TextView sendTv;
    private ImageView imageView;
    private TextView upload;
    private TextView ocr;
    private TextView asr;
    //ID
    private String noticeID;
    private OcrView ocrView;
    private AsrView asrView;
    private ImageLoaderHelper imageLoaderHelper;
    /**
     * The server-side path returned by the image upload, sent as "filename"; it stays null until
     * an upload succeeds.
     */
    protected String filePath;

    @Override
    protected void initView() {
        backImg=bindView(R.id.editor_notice_back);
        timeTv=bindView(R.id.editor_notice_time);
        titleEt=bindView(R.id.editor_notice_title);
        contentEt=bindView(R.id.editor_notice_content);
        sendTv=bindView(R.id.editor_notice_sure);
        //初始化时间
        selectorView = DateTimeSelectorView.create(this, timeTv);
        imageView=bindView(R.id.notice_image);
        upload=bindView(R.id.notice_upload);
        ocr=bindView(R.id.notice_ocr);
        asr=bindView(R.id.notice_asr);
        // Both panels are created once and reused; onDestroy releases the asr one.
        ocrView = new OcrView(this);
        asrView = new CommonAsrView(this);

    }

    @Override
    protected void initData() {
        noticeID = getIntent().getStringExtra("ID");
        imageLoaderHelper = ImageLoaderHelper.getImageLoaderHelper();
        getDetail();
    }

    /***
     * 获取页面数据
     */
    protected void getDetail(){
        NoHttpRequestManager.addRequest(RequestParams.builder()
                .what(NoHttpRequestResultHandler.NOTICE_INFO)
                .url("https://www.notice-service.example/SBB/client/taxagentNoticeApp/findNoticeDetailInfoByReSend")
                .withParam("id",noticeID)
                .withIdentity()
                .build())
                .runOnUI()
                .success(response->{
                    // Only a true result fills the fields; otherwise they stay empty, and send
                    // refuses to post until the user types both.
                    GetNoticeDetaiEntity entity=new Gson().fromJson(response.get(),GetNoticeDetaiEntity.class);
                    if(entity.result){
                        titleEt.setText(entity.data.noticeTax.title);
                        contentEt.setText(entity.data.noticeTax.content);
                    }
                });
    }
    @Override
    protected int getLayout() {
        return R.layout.activity_resend_notice;
    }

    @Override
    protected void onDestroy() {
        // Releases the asr panel before the activity is torn down.
        asrView.destroy();
        super.onDestroy();
    }

    @Override
    protected void initListener() {
        backImg.setOnClickListener(v->finish());
        timeTv.setOnClickListener(this);
        sendTv.setOnClickListener(this);
        //回调
        selectorView.onSelect((time)->{
            effectiveEndDate=time;
            timeTv.setText(time);
        });

        upload.setOnClickListener(this);
        ocr.setOnClickListener(this);
        asr.setOnClickListener(this);
        // Editable.append adds the asr text at the end of the content, not at the cursor.
        asrView.onSend(msg-> contentEt.getText().append(msg));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.editor_notice_sure:
                send();
                break;
            case R.id.editor_notice_time:
                selectorView.show(view);
                break;
            case R.id.notice_asr:
                // The two panels exclude each other: opening one hides the other.
                ocrView.hide();
                asrView.show();
                break;
            case R.id.notice_ocr:
                asrView.hide();
                ocrView.show();
                // Without a valid token the ocr panel stays open but the camera is not started.
                if (!ocrView.checkTokenStatus()) {
                    return;
                }
                ocrView.show();
                Intent intent = new Intent(ResendNoticeActivity.this, CameraActivity.class);
                // The camera writes to the FileUtil.getSaveFile path, the same file the
                // FINISH_OCR_REC branch reads back.
                intent.putExtra(CameraActivity.KEY_OUTPUT_FILE_PATH,
                        FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                intent.putExtra(CameraActivity.KEY_CONTENT_TYPE,
                        CameraActivity.CONTENT_TYPE_GENERAL);
                startActivityForResult(intent, FINISH_OCR_REC);
                break;
            case R.id.notice_upload:
                // If storage permission is missing, this tap only requests it and opens no picker.
                if (ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            REQUEST_WRITE_EXTERNAL_PERMISSION_GRANT);
                } else {
                    // Asks any app that offers images for one; the result comes back as
                    // REQUEST_CHOOSE_IMAGE.
                    Intent intent1 = new Intent(Intent.ACTION_GET_CONTENT);
                    intent1.setType("image/*");
                    startActivityForResult(intent1, REQUEST_CHOOSE_IMAGE);
                }
                break;
        }
    }
    /**
     * The three codes differ, so results can be told apart; 0xff is used only for the permission
     * request.
     */
    private static final int REQUEST_WRITE_EXTERNAL_PERMISSION_GRANT = 0xff;
    private static final int REQUEST_CHOOSE_IMAGE = 1;
    private static final int FINISH_OCR_REC = 5;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CHOOSE_IMAGE:

                    // Storage is checked again through AndPermission before the picked Uri is
                    // read; if it is denied, only a toast is shown.
                    AndPermission.with(this)
                            .permission(Permission.Group.STORAGE)
                            .onGranted(permissions -> {
                                //处理数据

                                String realPath= ImageUtils.getRealPathFromUri(this, data.getData());
                                // The picked Uri is resolved to a file path and uploaded as the
                                // multipart field "file".
                                File file=new File(realPath);
                                Map<String,FileBinary> map=new HashMap<>();
                                FileBinary fileBinary=new FileBinary(file);
                                map.put("file",fileBinary);
                                NoHttpRequestManager.upload(NoHttpRequestResultHandler.UPLOAD,"https://www.notice-service.example/SBB/client/imApp/upload",map)
                                        .runOnUI()
                                        .success(response-> {
                                            ImUploadImageEntity entity=new Gson().fromJson(response.get(),ImUploadImageEntity.class);
                                            // The returned path feeds send's "filename" and also
                                            // builds the preview: the viewImage endpoint with the
                                            // path as its query parameter.
                                            filePath=entity.getData().getPath();
                                            imageLoaderHelper.loadImage("https://www.notice-service.example/SBB/client/common/viewImage"+"?path="+entity.getData().getPath(),imageView);
                                        });
                            })
                            .onDenied(permissions ->
                                    Toast.makeText(this, "请允许访问您的存储！", Toast.LENGTH_SHORT).show()
                            ).start();
                    break;
                case FINISH_OCR_REC:
                    // Reads the photo from the same save file the camera was told to write to.
                    String path = FileUtil.getSaveFile(getApplicationContext()).getAbsolutePath();
                    // Placeholder text until RecognizeService calls back, when it is replaced by
                    // the recognized text.
                    ocrView.setText("正在识别中...");
                    RecognizeService.recGeneralBasic(path, msg -> {
                        ocrView.setText(msg);
                    });

                    break;
            }
        }

    }
    /***
     * 重发短息
     */
    protected void send(){
        String title=titleEt.getText().toString();
        String content=contentEt.getText().toString();
        // Title and content must both be non-empty; the end date and the image are optional.
        if(TextUtils.isEmpty(title)||TextUtils.isEmpty(content)){
            Toast.makeText(this,"标题，内容必填，请输入完整消息！",Toast.LENGTH_SHORT).show();
            return;
        }
        NoHttpRequestManager.addRequest(RequestParams.builder()
                .post()
                .what(NoHttpRequestResultHandler.RESENT_NOTICE)
                .url("https://www.notice-service.example/SBB/client/taxagentNoticeApp/noticeReSend")
                .withParam("id",noticeID)
                .withParam("noticeTax.title",title)
                .withParam("noticeTax.content",content)
                .withParam("noticeTax.effectiveEndDate",effectiveEndDate)
                .withParam("filename",filePath)
                .withIdentity()
                .build())
                .runOnUI()
                .success(response-> {
                    String result=response.get();
                    try {
                        JSONObject jsonObject=new JSONObject(result);
                        // optBoolean yields false when "result" is missing, so only an explicit
                        // true closes the screen; the server message is shown in either case.
                        boolean sent=jsonObject.optBoolean("result");
                        Toast.makeText(this,jsonObject.optString("message"),Toast.LENGTH_SHORT).show();
                        if(sent){
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                });
    }
}
