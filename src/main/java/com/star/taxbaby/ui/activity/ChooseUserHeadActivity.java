/*
 * Lets the user pick a new avatar by camera or gallery, crops it square, uploads it and records it
 * as the account's avatar. An album result (request 1) or camera result (request 2) goes to
 * cropPhoto, which starts UCrop into a timestamped file. The UCrop.REQUEST_CROP result uploads
 * that file under NOHTTP_UPLOAD; on success uploadAvatar sends the returned file name in a signed
 * request under NOHTTP_AVATAR. Both responses arrive in the shared onResponseListener, which tells
 * them apart by the what code, resets list before signing, and on the final success saves
 * preferences and finishes. Touching outside the buttons closes the screen.
 */
package com.star.taxbaby.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.entity.CSEntity;
import com.star.taxbaby.entity.ChooseHeadEntity;
import com.star.taxbaby.entity.UploadEntity;
import com.star.taxbaby.util.DataUtils;
import com.star.taxbaby.util.MD5;
import com.star.taxbaby.util.PreferencesUtils;
import com.yalantis.ucrop.UCrop;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.OnResponseListener;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * @description 选择头像
 */
public class ChooseUserHeadActivity extends BaseActivity
        implements View.OnClickListener {
    private Button takePhotoBtn;
    private Button fromAlbumBtn;
    private Button cancelBtn;
    private LinearLayout chooseUserHeadLayout;
    /**
     * Name/value pairs for the signature; the listener replaces it with a fresh list just before
     * uploadAvatar fills it.
     */
    private List<CSEntity> list;
    private CSEntity csEntity;
    private RequestQueue requestQueue;
    /**
     * Serves both as the request queue's thread count and as the "what" tag of the file upload.
     */
    private static final int NOHTTP_UPLOAD = 1;
    private String token;
    private String loginType;
    /**
     * Directory for cropped images under external storage; being static, it is computed once when
     * the class loads.
     */
    private static String path = Environment.getExternalStorageDirectory() + "/myHead/";
    /**
     * Set once in initData, so every crop made by one instance of this screen writes to the same
     * file name.
     */
    private String timeStr;
    private Bitmap head;
    /**
     * Tag for the second step, the avatar update, so the shared listener can tell it from the
     * upload.
     */
    private static final int NOHTTP_AVATAR = 2;
    private OnResponseListener<String> onResponseListener = new SimpleResponseListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            Log.i("======上传文件",response.get());
            // A false result in either step is ignored, leaving the screen open with no message.
            if(what==NOHTTP_UPLOAD){
                Gson gson = new Gson();
                UploadEntity entity = gson.fromJson(response.get(), UploadEntity.class);
                if(entity.isResult()){
                    list = new ArrayList<>();
                    // The upload response's file name, not the local path, is what the avatar
                    // request sends.
                    uploadAvatar(entity.getData().getFilename());
                }
            }else if(what == NOHTTP_AVATAR) {
                Gson gson = new Gson();
                ChooseHeadEntity entity = gson.fromJson(response.get(), ChooseHeadEntity.class);
                if(entity.isResult()){
                    // Both values are stored only once the server confirms the avatar change.
                    PreferencesUtils.putSharePre(ChooseUserHeadActivity.this, "chooseHead", true);
                    PreferencesUtils.putSharePre(ChooseUserHeadActivity.this, "avatar", entity.getData().getAvatar());
                    finish();
                }
            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_choose_user_head;
    }

    @Override
    protected void initView() {
        takePhotoBtn = bindView(R.id.choose_userhead_take_phone);
        fromAlbumBtn = bindView(R.id.choose_userhead_from_album);
        cancelBtn = bindView(R.id.choose_userhead_cancel);
        chooseUserHeadLayout = bindView(R.id.choose_userhead_layout);
    }


    @Override
    protected void initData() {
        // Second-resolution stamp with underscores, used as the prefix of the cropped file's name.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss"); //设置时间格式
        Date date = new Date(System.currentTimeMillis());
        token=getIntent().getStringExtra("token");
        // "nsr" selects the taxpayer avatar endpoint in uploadAvatar; any other value selects the
        // tax-agent one.
        loginType=getIntent().getStringExtra("loginType");

        timeStr = simpleDateFormat.format(date);
        requestQueue = NoHttp.newRequestQueue(NOHTTP_UPLOAD);
    }

    @Override
    protected void initListener() {
        takePhotoBtn.setOnClickListener(this);
        fromAlbumBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
        chooseUserHeadLayout.setOnClickListener(v->{
            finish();
        });
    }

    /**
     * Any touch that reaches the activity rather than a child view closes it and is reported as
     * consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        finish();
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.choose_userhead_cancel:
                finish();
                break;
            case R.id.choose_userhead_from_album:
                // The gallery needs storage permission; below KitKat it asks for any image via
                // GET_CONTENT, otherwise it picks from MediaStore images, and both return under
                // request code 1.
                AndPermission.with(this).permission(Permission.Group.STORAGE).onGranted(permissions -> {
                    Intent openAlbumIntent = null;
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
                        openAlbumIntent.setType("image/*");
                    } else {
                        openAlbumIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }

                    startActivityForResult(openAlbumIntent, 1);
                }).onDenied( permissions -> {
                    Toast.makeText(this, "请允许访问您的存储！", Toast.LENGTH_SHORT).show();
                }).start();

                break;
            case R.id.choose_userhead_take_phone:
                // The camera writes head.jpg at the storage root through the FileProvider
                // authority, with write access granted; onActivityResult later reads the same file
                // for request code 2.
                AndPermission.with(this).permission(Permission.Group.CAMERA).onGranted(permissions -> {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 下面这句指定调用相机拍照后的照片存储的路径
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.star.taxbaby.fileprovider", new File(Environment.getExternalStorageDirectory(), "head.jpg")));
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, 2);

                }).onDenied( permissions -> {
                    Toast.makeText(this, "请开启相机权限", Toast.LENGTH_SHORT).show();
                }).start();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK goes on to the steps below; UCrop.RESULT_ERROR is handled separately by
        // showing the crop error.
        if(resultCode==RESULT_OK){
            switch (requestCode) {
                case UCrop.REQUEST_CROP:

                    final Uri uri = UCrop.getOutput(data);
                    File file = null;
                    try {
                        // UCrop returns a file URI, converted through java.net.URI to a File; any
                        // exception on the way, including a missing output, ends in a toast.
                        file = new File(new URI(uri.toString()));
                        Request<String> request = NoHttp.createStringRequest("https://www.app-server.example/SBB/client/common/upload", RequestMethod.POST);
                        // Adding a FileBinary makes NoHttp send the image as a file part named
                        // "file".
                        request.add("file",new FileBinary(file));
                        requestQueue.add(NOHTTP_UPLOAD, request, onResponseListener);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
                    }
                    break;

                case 1:
                    // The gallery result's content URI is passed straight to the cropper.
                    cropPhoto(data.getData());
                    break;

                case 2:
                    // Rebuilds the path the camera was told to write to, as a plain file URI for
                    // UCrop.
                    cropPhoto(Uri.fromFile(new File(Environment.getExternalStorageDirectory() + "/head.jpg")));
                    break;

        }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            final Throwable cropError = UCrop.getError(data);
            Toast.makeText(this, cropError.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Makes sure the directory exists, then crops to a 1:1 ratio at most 150×150 into path +
     * timeStr + "head.jpg"; UCrop reports back through UCrop.REQUEST_CROP.
     */
    public void cropPhoto(Uri uri){
        File fd = new File(path);
        if (!fd.exists()) {
            fd.mkdirs();// 创建文件夹
        }
        String savePath = path + timeStr + "head.jpg";

        UCrop.of(uri, Uri.fromFile(new File(savePath)))
                .withAspectRatio(1, 1)
                .withMaxResultSize(150, 150)
                .start(this);
    }

    /**
     * Writes a bitmap as a quality-100 JPEG to the same save path as cropPhoto; it returns without
     * writing when external storage is not mounted.
     */
    private void setPicToView(Bitmap bitmap){
        //sdcard是否存在
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!sdCardExist) {
            return;
        }
        //创建目录
        File fd = new File(path);
        if (!fd.exists()) {
            fd.mkdirs();// 创建文件夹
        }
        String savePath = path + timeStr + "head.jpg";

        FileOutputStream b = null;
        try {
            b = new FileOutputStream(savePath);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, b);
        } catch (FileNotFoundException e){
            e.printStackTrace();
        } finally {
            // The stream is flushed and closed in finally, so it is released whether or not
            // compress succeeds.
            try {
                if (b != null) {
                    b.flush();
                    b.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void uploadAvatar(String fileName) {
        Request<String> request = null;
        // Exact match on "nsr" picks the taxpayer endpoint; every other login type goes to the
        // tax-agent endpoint.
        if(loginType.equals("nsr")){
            request = NoHttp.createStringRequest("https://www.app-server.example/SBB/client/taxpayerCommonApp/uploadAvatar", RequestMethod.POST);
        }else{
            request = NoHttp.createStringRequest("https://www.app-server.example/SBB/client/taxagentCommonApp/uploadAvatar", RequestMethod.POST);
        }
        // The same timestamp value is signed and sent, so the two always match.
        long timeStamp = DataUtils.getTimeStamp();
        setList("token", token);
        setList("avatar", fileName);
        setList("timestamp", "" + timeStamp);
        request.add("token", token);
        request.add("avatar", fileName);
        request.add("timestamp", timeStamp);
        // Same ordering as the friend-signing code: equal keys compare by nick, "#" sorts last,
        // others as strings, giving avatar, timestamp, token here.
        Collections.sort(list, new Comparator<CSEntity>() {
            @Override
            public int compare(CSEntity o1, CSEntity o2) {
                //相等的情况
                if (o1.getInitial().equals(o2.getInitial())) {
                    //如果相等就使用名称
                        return o1.getNick().compareTo(o2.getNick());
                } else {
                    if ("#".equals(o1.getInitial())) {
                        return 1;
                    } else if ("#".equals(o2.getInitial())) {
                        return -1;
                    } else {
                        return o1.getInitial().compareTo(o2.getInitial());
                    }

                }

            }
        });
        String values = "";
        for (CSEntity item : list) {
            values += item.getInitial() + "=" + item.getValue() + "&";
        }
        values = values.substring(0, values.length() - 1);
        values += "&__salt__=SALT_PLACEHOLDER";
        request.add("sign", MD5.get32MD5Str(values));
        // Tagged NOHTTP_AVATAR, so the listener stores the result and closes the screen.
        requestQueue.add(NOHTTP_AVATAR, request, onResponseListener);
    }

    /**
     * The key fills nick, initial and whole pinyin so the comparator orders pairs by parameter
     * name alone.
     */
    private void setList(String nick, String value) {
        csEntity = new CSEntity();
        csEntity.setNick(nick);
        csEntity.setInitial(nick);
        csEntity.setWholePy(nick);
        csEntity.setValue(value);
        list.add(csEntity);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Asks the VM for a collection after the activity is torn down; the VM is free to ignore
        // the request.
        System.gc();
    }
}
