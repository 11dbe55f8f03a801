/*
 * Runs one chat screen for the logged-in user and one partner or group. It loads stored history
 * through ChatMsgDao, shows it through ChatAdapter, and sends text, emoji, voice, image, location
 * and speech-recognized text through MessageService. Incoming messages, delivery receipts, group
 * messages and forwarding choices arrive as EventBus events on the main thread. Each is added to
 * one of two lists: the normal history listMsg or the secret list mlMsg. currentMsg points at
 * whichever list the adapter shows. Picked images and map snapshots go through a single NoHttp
 * queue, and each upload response becomes the outgoing message, while the ml flag switches secret
 * mode.
 */
package com.star.taxbaby.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.ocr.ui.camera.CameraActivity;
import com.google.gson.Gson;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseActivity;
import com.star.taxbaby.db.ChatMsgDao;
import com.star.taxbaby.db.GroupMsg;
import com.star.taxbaby.db.Msg;
import com.star.taxbaby.db.Session;
import com.star.taxbaby.db.SessionDao;
import com.star.taxbaby.emoji.ParseEmojiMsgUtil;
import com.star.taxbaby.emoji.SelectFaceHelper;
import com.star.taxbaby.entity.ForwardingSelectEntity;
import com.star.taxbaby.entity.ImUploadImageEntity;
import com.star.taxbaby.service.MessageService;
import com.star.taxbaby.service.RecognizeService;
import com.star.taxbaby.ui.adapter.ChatAdapter;
import com.star.taxbaby.ui.map.BaiduMapActivity;
import com.star.taxbaby.ui.voice.VoiceRecorder;
import com.star.taxbaby.util.DataUtils;
import com.star.taxbaby.util.FileUtil;
import com.star.taxbaby.util.ImageUtils;
import com.star.taxbaby.util.PreferencesUtils;
import com.star.taxbaby.view.AsrView;
import com.star.taxbaby.view.CommonAsrView;
import com.star.taxbaby.view.DropdownListView;
import com.star.taxbaby.view.OcrView;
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
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.receipts.DeliveryReceipt;

/**
 * Also serves as the VoiceRecorder listener: the upload response for a finished recording arrives
 * in onRecordFinish and becomes a voice message.
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener, VoiceRecorder.Listener {

    /**
     * Opens a one-to-one chat. No "group" or "room" extra is added, so initData reads isGroup as
     * false and roomId as null for chats opened this way. The userName extra becomes receiveName,
     * the partner's id.
     */
    public static void startC2CChat(Activity activity, String userName, String name, String avatar) {
        Intent intent = new Intent(activity, ChatActivity.class);
        intent.putExtra("userName", userName);
        intent.putExtra("name", name);
        intent.putExtra("avatar", avatar);
        activity.startActivity(intent);
    }

    /**
     * Request code for the gallery picker; the map picker uses the literal 10001 instead of a
     * constant.
     */
    private static final int REQUEST_CHOOSE_IMAGE = 1;

    /**
     * Used twice: as the camera request code in onActivityResult, and as the NoHttp what value
     * that makes onResponseListener send an image message.
     */
    private static final int NOHTTP_WHAT_PHOTO = 2;
    /**
     * Request code for the friend detail screen; a RESULT_OK from it switches this chat into
     * secret mode.
     */
    private static final int ENTER_SECRET_MODE = 4;
    /**
     * Marks the return from the camera used for text recognition, after which the saved photo is
     * recognized.
     */
    private static final int FINISH_OCR_REC = 5;
    /**
     * Tags the map snapshot upload so that its response is sent as a location message instead of
     * an image.
     */
    private static final int NOHTTP_WHAT_MAP = 6;

    private TextView nameTv;
    private ImageView backImg;
    private DropdownListView mListView;
    private TextView exitSecretTv;
    private ImageView more_user_info;
    private LinearLayout voicePopup;
    private ImageView volume;
    private ImageView leftVoice;
    private LinearLayout chat_face_container;
    private LinearLayout chat_add_container;
    private OcrView ocrView;
    private AsrView asrView;
    private ImageView faceImg;
    private EditText contentEt;
    private ImageView image_add;
    private TextView send;
    /**
     * voiceImg and chat_voice_container are bound to the same view id in initView, so showing or
     * hiding the container also shows or hides the press-to-talk button.
     */
    private TextView voiceImg;
    private TextView chat_voice_container;

    private ImageView addMap;
    private ImageView addPhoto;
    private ImageView addCamera;
    private ImageView addVoice;
    private ImageView addVoiceInput;
    private ImageView addOcr;

    // 密聊
    private FrameLayout mlLayout;
    private TextView mlText;

    private String name;
    /**
     * Replaced in initData by the userName extra. Incoming message and group ids are compared with
     * it to decide which events belong to this screen.
     */
    private String receiveName = "00000000-0000-4000-8000-000000000000";
    private String roomId;

    private String nickName;
    private String avatar;
    private String loginType;
    private String indentity;
    private String avatarStr;

    private ChatMsgDao msgDao;
    private SessionDao sessionDao;
    private ChatAdapter mLvAdapter;
    private SelectFaceHelper mFaceHelper;

    /**
     * The logged-in account, read from preferences. It is the sender side of every database query,
     * and receiveName is the partner side.
     */
    private String userName;

    /**
     * Read from the "group" extra. It chooses between the member list and the friend detail
     * screen, and sets the session chat type in updateSession.
     */
    private boolean isGroup;

    /**
     * Built at field initialization with this activity; every outgoing message starts with
     * prepare() on it.
     */
    private MessageService messageService = MessageService.getService(this);
    /**
     * Points at listMsg or mlMsg, whichever the adapter is showing. Event handlers compare against
     * it to decide whether to refresh, and forwarding looks up the chosen message in it.
     */
    private List<Msg> currentMsg;
    /**
     * Normal history loaded from the database. Pull-to-refresh grows it at the front, and incoming
     * events grow it at the end.
     */
    private List<Msg> listMsg;
    /**
     * Secret messages for this conversation. They are shown only in secret mode and counted by the
     * banner otherwise, and deleted from the database on leaving secret mode or destroying the
     * screen.
     */
    private List<Msg> mlMsg;
    /**
     * Kept equal to the size of the visible list after loads and appends; other code can read it
     * through getOffset or change it through setOffset.
     */
    private int offset;
    private String ml = "0"; // 1表示进入密聊模式
    /**
     * Created with a concurrency of one, so uploads are sent one after another.
     */
    private RequestQueue requestQueue;
    private double latitude; //纬度
    private double longitude;//经度
    /**
     * Set from the map picker result and kept until the snapshot upload succeeds, when
     * onResponseListener reads it together with latitude and longitude to build the location
     * message.
     */
    private String locationAddress;


    /**
     * Links the emoji panel to the input box: a chosen emoji is appended as a styled span, and
     * delete removes either a whole bracketed emoji code or one character.
     */
    SelectFaceHelper.OnFaceOperateListener mOnFaceOprateListener = new SelectFaceHelper.OnFaceOperateListener() {

        @Override
        public void onFaceSelected(SpannableString str) {
            if (str != null) {
                contentEt.append(str);
            }
        }

        @Override
        public void onFaceDeleted() {
            // Deletion works on the plain text before the cursor. Example: text "hi[ab]" with the
            // cursor at 6 ends in "]", lastIndexOf("[", 5) finds 2, and characters 2 to 6 are
            // removed, leaving "hi". If no "[" precedes it, or the last character is not "]", one
            // character goes; at cursor 0 nothing changes.
            int selection = contentEt.getSelectionStart();
            String text = contentEt.getText().toString();
            if (selection > 0) {
                String lastChar = text.substring(selection - 1, selection);
                if ("]".equals(lastChar)) {
                    int start = text.lastIndexOf("[", selection - 1);
                    if (start >= 0) {
                        contentEt.getText().delete(start, selection);
                        return;
                    }
                }
                contentEt.getText().delete(selection - 1, selection);

            }
        }
    };

    @Override
    protected int getLayout() {
        return R.layout.activity_chat;
    }

    @Override
    protected void initView() {

        nameTv = bindView(R.id.user_chat_title_chat);
        backImg = bindView(R.id.user_chat_back);
        mListView = bindView(R.id.user_chat_message_lv);
        exitSecretTv = bindView(R.id.user_chat_doctor_data);
        more_user_info = bindView(R.id.more_user_info);
        voicePopup = bindView(R.id.user_chat_voice_popup);
        volume = bindView(R.id.volume);
        leftVoice = bindView(R.id.user_chat_left_voice);
        chat_face_container = bindView(R.id.user_chat_face_container);
        chat_add_container = bindView(R.id.user_chat_add_container);

        // The OCR and speech views are created in code rather than looked up by id; the panel
        // switches in onClick call their hide or show.
        ocrView = new OcrView(this);
        asrView = new CommonAsrView(this);

        faceImg = bindView(R.id.user_chat_chat_face);
        contentEt = bindView(R.id.user_chat_input_sms);
        image_add = bindView(R.id.user_chat_image_add);
        send = bindView(R.id.user_chat_send_sms);
        voiceImg = bindView(R.id.chat_voice_img);
        chat_voice_container = bindView(R.id.chat_voice_img);
        addMap = bindView(R.id.chat_add_map);
        addPhoto = bindView(R.id.chat_add_photo);
        addCamera = bindView(R.id.chat_add_camera);
        addVoice = bindView(R.id.chat_add_voice);
        addVoiceInput = bindView(R.id.chat_add_voice_input);
        addOcr = bindView(R.id.chat_add_ocr);
        mlLayout = bindView(R.id.ml_enter);
        mlText = bindView(R.id.ml_count);
    }

    @Override
    protected void onDestroy() {
        // Points the adapter back at the normal list before the remaining secret messages are
        // removed from the database.
        mLvAdapter.setList(listMsg);
        // 退出之后消除密聊的聊天记录
        for (Msg msg : mlMsg) {
            msgDao.deleteMsgById(msg.getMsgId());
        }
        asrView.destroy();
        // Pairs with the register call at the end of initData; without it the bus would keep
        // delivering events to this destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initData() {
        requestQueue = NoHttp.newRequestQueue(1);
        name = getIntent().getStringExtra("name");
        receiveName = getIntent().getStringExtra("userName");
        avatarStr = getIntent().getStringExtra("avatar");
        nameTv.setText(name);
        isGroup = getIntent().getBooleanExtra("group", false);
        roomId = getIntent().getStringExtra("room");
        loginType = PreferencesUtils.getSharePreStr(this, "loginType");
        // Any loginType other than "nsr" is treated as a tax agent.
        if (loginType.equals("nsr")) {
            indentity = "taxpayer";
        } else {
            indentity = "taxagent";
        }
        contentEt.setFocusable(true);
        contentEt.requestFocus();
        userName = PreferencesUtils.getSharePreStr(this, "userName");
        // 当前登录账号realname（税务人员登录时存在 name 下）
        nickName = PreferencesUtils.getSharePreStr(this, loginType.equals("nsr") ? "realName" : "name");
        avatar = PreferencesUtils.getSharePreStr(this, "avatar");

        msgDao = new ChatMsgDao(this);
        sessionDao = new SessionDao(this);
        offset = 0;

        // The last argument picks the history: false for normal messages, true for secret ones.
        // Both queries start at offset 0, and offset then records how many normal messages are
        // loaded.
        listMsg = msgDao.queryMsg(userName, receiveName, offset, false);
        mlMsg = msgDao.queryMsg(userName, receiveName, offset, true);
        offset = listMsg.size();
        mLvAdapter = new ChatAdapter(ChatActivity.this, listMsg);
        mListView.setAdapter(mLvAdapter);
        // Selecting position size scrolls to the newest message at the bottom.
        mListView.setSelection(listMsg.size());
        currentMsg = listMsg;
        // Resets the shared recorder, binds the volume indicator and makes this activity receive
        // onRecordFinish and onError.
        VoiceRecorder.defaultRecorder().reset().bindView(volume).setListener(this);
        //注册
        EventBus.getDefault().register(this);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void initListener() {
        // Recognized speech is sent to the current partner as a plain text message.
        asrView.onSend(content -> {
            messageService.prepare().receiveFor(receiveName).text().withMessage(content).send();
        });

        backImg.setOnClickListener(this);
        leftVoice.setOnClickListener(this);
        contentEt.setOnClickListener(this);
        image_add.setOnClickListener(this);
        faceImg.setOnClickListener(this);
        send.setOnClickListener(this);
        addVoice.setOnClickListener(this);
        addMap.setOnClickListener(this);
        addPhoto.setOnClickListener(this);
        addCamera.setOnClickListener(this);
        addVoiceInput.setOnClickListener(this);
        addOcr.setOnClickListener(this);
        mlLayout.setOnClickListener((v) -> {
            enterSecretMode();
        });
        // 下拉加载更早的一页（密聊列表总是全部加载）
        mListView.setOnRefreshListener(() -> {
            // Secret mode turns paging off, so older normal history is never mixed into the secret
            // list.
            if ("1".equals(ml)) {
                return;
            }
            // The current size is the offset of the next older page. Example: with 20 loaded and
            // 20 older returned, the list grows to 40, and selection 20 keeps the message that was
            // at the top in view.
            List<Msg> older = msgDao.queryMsg(userName, receiveName, listMsg.size(), false);
            listMsg.addAll(0, older);
            offset = listMsg.size();
            mLvAdapter.notifyDataSetChanged();
            mListView.setSelection(older.size());
        });

        // In a group, the info button opens the member list for this room. Otherwise it opens the
        // friend detail screen, whose OK result enters secret mode.
        more_user_info.setOnClickListener((v) -> {
            if (isGroup) {
                Intent intent = new Intent(ChatActivity.this, ForwardingActivity.class);
                intent.putExtra("type", "members");
                intent.putExtra("roomId", receiveName);
                startActivity(intent);
            } else {
                Intent intent = new Intent(ChatActivity.this, BookFriendDetailActivity.class);
                intent.putExtra("head", avatarStr);
                intent.putExtra("name", name);
                intent.putExtra("type", 2);
                intent.putExtra("imUserName", receiveName);
                startActivityForResult(intent, ENTER_SECRET_MODE);
            }
        });

        // While secret mode is on, exitSecretTv acts as its exit button. It deletes the stored
        // secret messages, reloads the normal history from the database and makes it the visible
        // list again.
        exitSecretTv.setOnClickListener((v) -> {
            // 尽心密聊的数据删除
            for (Msg msg : mlMsg) {
                msgDao.deleteMsgById(msg.getMsgId());
            }
            exitSecretTv.setVisibility(View.INVISIBLE);
            more_user_info.setVisibility(View.VISIBLE);
            // 恢复聊天模式
            nameTv.setText(name);
            // Back in normal mode, incoming secret messages go to the banner again and
            // pull-to-refresh pages again.
            ml = "0";
            offset = 0;
            // The normal history is reloaded from offset 0 instead of reused, so paging restarts
            // from the newest page.
            listMsg = msgDao.queryMsg(userName, receiveName, offset, false);
            offset = listMsg.size();
            mLvAdapter.setList(listMsg);
            mListView.setAdapter(mLvAdapter);
            mListView.setSelection(listMsg.size());
            currentMsg = listMsg;
        });

        contentEt.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                temp = s;
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button replaces the plus button while the box has text; clearing the
                // box swaps them back.
                if (temp.length() > 0) {
                    send.setVisibility(View.VISIBLE);
                    image_add.setVisibility(View.GONE);
                } else if (temp.length() == 0) {
                    send.setVisibility(View.GONE);
                    image_add.setVisibility(View.VISIBLE);
                }
            }
        });

        // Recording needs the microphone and storage permissions. Only when they are granted does
        // the talk button get its touch handler; otherwise a click just shows a reminder.
        AndPermission.with(this)
                .permission("android.permission.RECORD_AUDIO", "android.permission.READ_EXTERNAL_STORAGE",
                        "android.permission.WRITE_EXTERNAL_STORAGE")
                .onGranted(data -> voiceImg.setOnTouchListener((v, event) -> {
                    // Without external storage the touch is refused and nothing is recorded.
                    if (!Environment.getExternalStorageDirectory().exists()) {
                        Toast.makeText(ChatActivity.this, "No SDCard", Toast.LENGTH_LONG)
                                .show();
                    } else {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                voicePopup.setVisibility(View.VISIBLE);
                                voiceImg.setText("松开发送");
                                voiceImg.setBackgroundColor(Color.parseColor("gray"));
                                VoiceRecorder.defaultRecorder().bindView(volume).start();
                                // Returning true on the down event claims the gesture, so the
                                // later up event reaches this listener and stops the recording.
                                return true;
                            case MotionEvent.ACTION_UP:
                                voicePopup.setVisibility(View.GONE);
                                voiceImg.setText("按住说话");
                                voiceImg.setBackgroundColor(Color.parseColor("white"));
                                // After stopping, the recorder reports through onRecordFinish or
                                // onError.
                                VoiceRecorder.defaultRecorder().stop();
                                break;
                        }
                    }
                    return false;
                }))
                .onDenied(data -> {
                    voiceImg.setOnClickListener((v) -> {
                        Toast.makeText(ChatActivity.this, "请允许使用录音权限", Toast.LENGTH_SHORT).show();
                    });
                }).start();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs each time the screen comes back, so the banner count is current after returning
        // from another screen.
        showSecretChat();
    }

    /**
     * In secret mode the banner is hidden. Otherwise it appears with the count when mlMsg has
     * messages, and an empty list leaves the banner as it already is.
     */
    private void showSecretChat() {
        if ("1".equals(ml)) {
            mlLayout.setVisibility(View.GONE);
        } else {
            if (mlMsg == null || mlMsg.size() == 0) {
                return;
            }
            mlLayout.setVisibility(View.VISIBLE);
            mlText.setText("您有" + mlMsg.size() + "条密聊消息，点击查看");
        }
    }

    /**
     * Switches the adapter to mlMsg, masks the title and shows the red exit button in place of the
     * user info button. It also schedules every secret message already held for deletion.
     */
    private void enterSecretMode() {
        nameTv.setText("*****");
        exitSecretTv.setTextColor(Color.RED);
        exitSecretTv.setVisibility(View.VISIBLE);
        mlLayout.setVisibility(View.GONE);
        more_user_info.setVisibility(View.INVISIBLE);
        ml = "1";
        // The same adapter instance now shows the secret list, so later notifyDataSetChanged calls
        // redraw secret messages.
        offset = 0;
        mLvAdapter.setList(mlMsg);
        mListView.setAdapter(mLvAdapter);
        mListView.setSelection(mlMsg.size());
        currentMsg = mlMsg;
        //弹窗提示，开启密聊模式，关闭聊天窗口时，数据消除
        new AlertDialog.Builder(ChatActivity.this).setTitle("提示")
                .setMessage("您已开启密聊通道，聊天信息将在15秒后进行删除（关闭聊天窗口，密聊信息将立即删除，并关闭密聊状态）")
                .setPositiveButton("确定", (di, i) -> {
                })
                .create()
                .show();
        // Each message already in the list gets its own 15 second timer. Messages that arrive
        // later in secret mode are scheduled by onEventMainThread(Msg).
        List<Msg> mlCopyMsg = new ArrayList<>(mlMsg);
        for (Msg msg : mlCopyMsg) {
            deleteSecretMsg(msg);
        }
    }

    // 点击事件
    @Override
    public void onClick(View v) {

        // Any click brings the input box back, since voice mode hides it; the voice branch below
        // may hide it again.
        if (contentEt.getVisibility() == View.GONE) {
            contentEt.setVisibility(View.VISIBLE);
        }
        switch (v.getId()) {
            case R.id.user_chat_back:
                finish();
                break;
            case R.id.user_chat_send_sms:
                // Emoji spans are converted to their text codes for sending, while the empty check
                // reads the raw text; the box is not cleared here.
                String content = ParseEmojiMsgUtil.convertToMsg(contentEt.getText(), this);
                if (contentEt.getText().toString().equals("")) {
                    return;
                }
                try {
                    messageService.prepare().receiveFor(receiveName).text().withMessage(content).send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.user_chat_image_add:
                try {
                    // Hides the keyboard and every other panel, then toggles the plus panel and
                    // resets the face and voice icons to their idle images.
                    hideInputManager(this);
                    ocrView.hide();
                    asrView.hide();
                    if (chat_face_container.getVisibility() == View.VISIBLE) {
                        chat_face_container.setVisibility(View.GONE);
                    }
                    if (chat_voice_container.getVisibility() == View.VISIBLE) {
                        chat_voice_container.setVisibility(View.GONE);
                    }
                    if (chat_add_container.getVisibility() == View.GONE) {
                        chat_add_container.setVisibility(View.VISIBLE);
                    } else {
                        chat_add_container.setVisibility(View.GONE);
                    }
                    faceImg.setImageResource(R.mipmap.chat_face_gray);
                    leftVoice.setImageResource(R.mipmap.chat_left_voice);
                } catch (Exception e) {
                }
                break;
            case R.id.user_chat_input_sms:
                // Tapping the input box closes every panel and resets both icons, leaving room for
                // the keyboard.
                ocrView.hide();
                asrView.hide();
                if (chat_face_container.getVisibility() == View.VISIBLE) {
                    chat_face_container.setVisibility(View.GONE);
                }
                if (chat_voice_container.getVisibility() == View.VISIBLE) {
                    chat_voice_container.setVisibility(View.GONE);
                }
                if (chat_add_container.getVisibility() == View.VISIBLE) {
                    chat_add_container.setVisibility(View.GONE);
                }
                faceImg.setImageResource(R.mipmap.chat_face_gray);
                leftVoice.setImageResource(R.mipmap.chat_left_voice);
                break;
            case R.id.user_chat_chat_face:
                ocrView.hide();
                chat_voice_container.setVisibility(View.GONE);
                chat_add_container.setVisibility(View.GONE);
                asrView.hide();
                // The emoji helper is created on first use and then reused; its listener edits
                // contentEt.
                if (null == mFaceHelper) {
                    mFaceHelper = new SelectFaceHelper(this, chat_face_container);
                    mFaceHelper.setFaceOpreateListener(mOnFaceOprateListener);
                }
                // Toggles the emoji panel; the keyboard is hidden only when the panel opens.
                if (chat_face_container.getVisibility() == View.VISIBLE) {
                    chat_face_container.setVisibility(View.GONE);
                    faceImg.setImageResource(R.mipmap.chat_face_gray);
                } else {
                    chat_face_container.setVisibility(View.VISIBLE);
                    faceImg.setImageResource(R.mipmap.chat_face_green);
                    hideInputManager(this);
                }
                leftVoice.setImageResource(R.mipmap.chat_left_voice);
                break;
            case R.id.user_chat_left_voice:
            case R.id.chat_add_voice:
                chat_face_container.setVisibility(View.GONE);
                chat_add_container.setVisibility(View.GONE);
                ocrView.hide();
                asrView.hide();
                faceImg.setImageResource(R.mipmap.chat_face_gray);
                // Toggles voice mode: the press-to-talk button takes the place of the text box,
                // the keyboard is hidden and the voice icon turns green.
                if (chat_voice_container.getVisibility() == View.VISIBLE) {
                    chat_voice_container.setVisibility(View.GONE);
                    contentEt.setVisibility(View.VISIBLE);
                    leftVoice.setImageResource(R.mipmap.chat_left_voice);
                } else {
                    chat_voice_container.setVisibility(View.VISIBLE);
                    contentEt.setVisibility(View.GONE);
                    leftVoice.setImageResource(R.mipmap.chat_left_voice_green);
                    hideInputManager(this);
                }
                break;
            case R.id.chat_add_map:
                AndPermission.with(this)
                        .permission(Permission.Group.LOCATION)
                        .onGranted(data -> {
                            Intent intent = new Intent(this, BaiduMapActivity.class);
                            // The picked location comes back under request code 10001, which
                            // onActivityResult handles before its switch.
                            startActivityForResult(intent, 10001);
                        })
                        .onDenied(data -> {
                            Toast.makeText(this, "未授权定位权限!", Toast.LENGTH_SHORT).show();
                        }).start();
                break;
            case R.id.chat_add_camera:
                AndPermission.with(this).permission(Permission.Group.CAMERA).onGranted(data -> {
                    // The photo goes to head.jpg on external storage through the file provider.
                    // The write grant lets the camera app store it, and onActivityResult reads the
                    // same path for the upload.
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // 下面这句指定调用相机拍照后的照片存储的路径
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this,
                            "com.star.taxbaby.fileprovider", new File(Environment
                                    .getExternalStorageDirectory(), "head.jpg")));
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    startActivityForResult(intent, NOHTTP_WHAT_PHOTO);
                }).onDenied(data -> {
                    Toast.makeText(this, "请开启相机权限", Toast.LENGTH_SHORT).show();
                }).start();
                break;
            case R.id.chat_add_photo:
                AndPermission.with(this).permission(Permission.Group.STORAGE).onGranted(data -> {
                    Intent intent;
                    // Before KitKat a generic content picker is used, and later versions pick from
                    // the media store. Both return a content Uri that onActivityResult turns into
                    // a file path.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                        intent.setType("image/*");
                    } else {
                        intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    }
                    startActivityForResult(intent, REQUEST_CHOOSE_IMAGE);
                }).onDenied(data -> {
                    Toast.makeText(this, "请允许访问您的存储！", Toast.LENGTH_SHORT).show();
                }).start();
                break;
            case R.id.chat_add_voice_input:
                // Shows the speech input view after closing the other panels; its result is sent
                // through the handler set in initListener.
                chat_add_container.setVisibility(View.GONE);
                chat_face_container.setVisibility(View.GONE);
                chat_voice_container.setVisibility(View.GONE);
                ocrView.hide();
                asrView.show();
                break;
            case R.id.chat_add_ocr:
                // The OCR view's token check must pass before the camera starts; when it fails,
                // the click ends here.
                prepareOcr();
                if (!ocrView.checkTokenStatus()) {
                    return;
                }
                AndPermission.with(this)
                        .permission(Permission.Group.CAMERA, Permission.Group.STORAGE).onGranted(data -> {
                    ocrView.show();
                    // The camera saves to FileUtil's save file, the same path recognized after the
                    // FINISH_OCR_REC result.
                    Intent intent = new Intent(this, CameraActivity.class);
                    intent.putExtra("outputFilePath",
                            FileUtil.getSaveFile(getApplication()).getAbsolutePath());
                    intent.putExtra("contentType",
                            "general");
                    startActivityForResult(intent, FINISH_OCR_REC);
                }).onDenied(data -> {
                    Toast.makeText(this, "请允许访问您的外部存储和相机！", Toast.LENGTH_SHORT).show();
                }).start();
                break;
            default:
                break;
        }
    }

    /**
     * Hides the soft keyboard using the window of the focused view. When nothing has focus,
     * getCurrentFocus is null, and the resulting exception is caught so the call does nothing.
     */
    public void hideInputManager(Context context) {
        try {
            InputMethodManager imm = (InputMethodManager) this
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(((Activity) context).getCurrentFocus()
                            .getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
    }

    /**
     * After 15000 ms the message is removed from the database and from both lists, on the main
     * thread, where the lists are shown.
     */
    public void deleteSecretMsg(Msg msg) {
        // 15 秒后删除该条密聊消息
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            msgDao.deleteMsgById(msg.getMsgId());
            mlMsg.remove(msg);
            listMsg.remove(msg);
            updateUI();
        }, 15000);
    }

    //获取转发选择的人
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<ForwardingSelectEntity> forwardingSelectEntities) {
        // Finds the message to forward in the visible list by the chat id of the first entity, and
        // the last match wins. A copy is sent once to each selected receiver, always as a
        // one-to-one message, and nothing is sent when no message matches.
        Msg msg = null;
        for (Msg m : currentMsg) {
            if (forwardingSelectEntities.get(0).getChatId() == m.getMsgId()) {
                msg = m;
            }
        }
        if (msg != null) {
            Msg copy = new Msg(msg);
            for (ForwardingSelectEntity entity : forwardingSelectEntities) {
                if (entity.isSelect()) {
                    messageService.prepare(copy).forGroup(false).receiveFor(entity.getReceverName()).send();
                }
            }
        }
    }

    // 收到回执，记录已读
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DeliveryReceipt deliveryReceipt) {
        String id = deliveryReceipt.getId();
        Log.e("==收到消息回执，记录已读", id);
        // 只处理本会话发出的消息的回执
        boolean mine = false;
        // A receipt whose id is not the uuid of any message in either list belongs to another
        // conversation and is ignored.
        List<Msg> sent = new ArrayList<>(listMsg);
        sent.addAll(mlMsg);
        for (Msg m : sent) {
            mine |= id.equals(m.getUuid());
        }
        if (!mine) {
            return;
        }
        // 这里更新多条消息，而不是只更新某一条消息
        Msg msg = new Msg();
        msg.setUuid(id);
        msg.setIsReaded("1");
        // A matching receipt marks every message between the two users as read in the database and
        // in both in-memory lists, then redraws.
        msgDao.updateAllMsgToRead(userName, receiveName);
        for (Msg m : mlMsg) {
            m.setIsReaded("1");
        }
        for (Msg m : listMsg) {
            m.setIsReaded("1");
        }
        offset = 0;
        mLvAdapter.notifyDataSetChanged();
    }

    // 显示在私聊的消息
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(Msg msg) {

        // Events without a stored id, or addressed to another partner, are ignored.
        if (msg.getMsgId() == 0 || !msg.getToUser().equals(receiveName)) {
            return;
        }
        List<Msg> list;
        // A message flagged "1" goes to mlMsg and any other to listMsg. Example: in normal mode a
        // secret message joins mlMsg and the banner count rises, but the adapter is not refreshed
        // because currentMsg is listMsg.
        boolean isMl = "1".equals(msg.getMlmsg());
        if (isMl) {
            list = mlMsg;
        } else {
            list = listMsg;
        }
        list.add(msg);
        if (isMl) {
            if ("1".equals(ml)) {
                // In secret mode a newly arrived secret message is already visible, so it starts
                // its own 15 second timer.
                deleteSecretMsg(msg);
            } else {
                mlLayout.setVisibility(View.VISIBLE);
                mlText.setText("您有" + list.size() + "条密聊消息，点击查看");
            }
        }
        // 是否更新界面
        if (list == currentMsg) {
            offset = list.size();
            mLvAdapter.notifyDataSetChanged();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(GroupMsg msg) {
        // Only messages for the open group are appended, always to listMsg.
        if (msg.getGroupId().equals(receiveName)) {
            // 收到自己和群的消息
            listMsg.add(msg.getMsg());
            offset = listMsg.size();
            mLvAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Saves a conversation summary for the session list: the text and type, the current time, an
     * empty unread count, and groupchat or chat depending on isGroup. The receiveName parameter
     * shadows the field, and the nickname comes from the name field.
     */
    public void updateSession(String type, String content, String avatar, String receiveName) {
        Session msgSession = new Session();
        msgSession.setFrom(userName);
        msgSession.setTo(receiveName);
        msgSession.setNotReadCount("");
        msgSession.setText(content);
        msgSession.setTime(DataUtils.getTodayDateTimes());
        msgSession.setType(type);
        msgSession.setAvatar(avatar);
        msgSession.setNickName(name);
        Message.Type msgType;
        if (isGroup) {
            msgType = Message.Type.groupchat;
        } else {
            msgType = Message.Type.chat;
        }
        msgSession.setChatType(msgType.toString());
        sessionDao.save(msgSession);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; a cancelled picker or camera changes nothing.
        if (resultCode == RESULT_OK) {
            File file;
            // The map result is checked outside the switch, so 10001 falls to the switch's default
            // branch. The coordinates and address stay in fields until the snapshot upload
            // succeeds.
            if (requestCode == 10001) {
                //地图
                try {
                    latitude = data.getDoubleExtra("latitude", 0);
                    longitude = data.getDoubleExtra("longitude", 0);
                    locationAddress = data.getStringExtra("address");
                    file = (File) data.getSerializableExtra("picture");
                    Request<String> request = NoHttp.createStringRequest("https://im.example/SBB/client/imApp/upload", RequestMethod.POST);
                    request.add("file", new FileBinary(file));
                    requestQueue.add(NOHTTP_WHAT_MAP, request, onResponseListener);
                } catch (Exception e) {
                }

            }
            switch (requestCode) {
                case REQUEST_CHOOSE_IMAGE:
                    Uri uri = data.getData();
                    // The picker's content Uri is turned into a file path for the upload, and the
                    // response, tagged NOHTTP_WHAT_PHOTO, becomes an image message.
                    String path = ImageUtils.getRealPathFromUri(ChatActivity.this, uri);
                    file = new File(path);
                    Request<String> photo = NoHttp.createStringRequest("https://im.example/SBB/client/imApp/upload", RequestMethod.POST);
                    photo.add("file", new FileBinary(file));
                    requestQueue.add(NOHTTP_WHAT_PHOTO, photo, onResponseListener);
                    break;
                case NOHTTP_WHAT_PHOTO:
                    try {
                        // Reads the head.jpg the camera was told to write to.
                        file = new File(Environment.getExternalStorageDirectory() + "/head.jpg");
                        Request<String> camera = NoHttp.createStringRequest("https://im.example/SBB/client/imApp/upload", RequestMethod.POST);
                        camera.add("file", new FileBinary(file));
                        requestQueue.add(NOHTTP_WHAT_PHOTO, camera, onResponseListener);
                    } catch (Exception e) {
                    }
                    break;
                case ENTER_SECRET_MODE:
                    enterSecretMode();
                    break;
                case FINISH_OCR_REC:
                    ocrView.setText("正在识别中...");
                    // Recognition runs on the saved photo, and its text replaces the placeholder
                    // in the OCR view.
                    RecognizeService.recGeneralBasic(FileUtil.getSaveFile(getApplicationContext())
                                    .getAbsolutePath(),
                            ocrView::setText);
                    break;
                default:
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 上传图片/地图的回调
     */
    private OnResponseListener<String> onResponseListener = new SimpleResponseListener<String>() {
        @Override
        public void onSucceed(int what, Response<String> response) {
            // The what value tells the two uploads apart. Both responses carry the stored path and
            // image size, and the map one adds the saved coordinates and address; a parse or send
            // failure is only logged.
            if (what == NOHTTP_WHAT_PHOTO) {
                Log.i("======图片", response.get());
                try {
                    ImUploadImageEntity uploadImageEntity = new Gson().fromJson(response.get(), ImUploadImageEntity.class);
                    String path = uploadImageEntity.getData().getPath();
                    int imageWidth = uploadImageEntity.getData().getImageWidth();
                    int imageHeight = uploadImageEntity.getData().getImageHeight();
                    messageService.prepare().receiveFor(receiveName).image().path(path).width(imageWidth).height(imageHeight).send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (what == NOHTTP_WHAT_MAP) {
                try {
                    ImUploadImageEntity uploadImageEntity = new Gson().fromJson(response.get(), ImUploadImageEntity.class);
                    String path = uploadImageEntity.getData().getPath();
                    int imageWidth = uploadImageEntity.getData().getImageWidth();
                    int imageHeight = uploadImageEntity.getData().getImageHeight();
                    messageService.prepare().receiveFor(receiveName).location().path(path).latitude(String.valueOf(latitude)).longitude(String.valueOf(longitude)).width(imageWidth).height(imageHeight).address(locationAddress).send();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    // 消息界面刷新
    public void updateUI() {
        // This posts to the main thread so it can be called from other threads.
        ChatActivity.this.runOnUiThread(() -> mLvAdapter.notifyDataSetChanged());
    }


    // 清空聊天内容
    public void clearText() {
        contentEt.setText("");
    }

    /**
     * Looks the permission up in the list of permissions the package requests in its manifest. It
     * returns false when the permission is absent or the lookup fails.
     */
    public boolean hasPermission(String permission) {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(this.getPackageName(),
                    PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) {
                for (String p : info.requestedPermissions) {
                    if (p.equals(permission)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    // OCR 前确认已成功获取 token
    private boolean checkTokenStatus() {
        // Reads the static token flag kept by OcrView and shows a toast while it is still false.
        if (!OcrView.hasGotToken) {
            Toast.makeText(getApplicationContext(), "token还未成功获取", Toast.LENGTH_LONG).show();
        }
        return OcrView.hasGotToken;
    }

    public String getName() {
        return name;
    }

    public boolean isGroup() {
        return isGroup;
    }

    public String getRoomId() {
        return roomId;
    }

    public String getUserName() {
        return userName;
    }

    public String getReceiveName() {
        return receiveName;
    }

    public ChatMsgDao getMsgDao() {
        return msgDao;
    }

    public SessionDao getSessionDao() {
        return sessionDao;
    }

    public List<Msg> getCurrentMsg() {
        return currentMsg;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getIndentity() {
        return indentity;
    }

    public String getAvatarStr() {
        return avatarStr;
    }

    /**
     * Returns "1" in secret mode and "0" otherwise.
     */
    public String getMl() {
        return ml;
    }

    public MessageService messageService() {
        return messageService;
    }

    @Override
    public void onRecordFinish(Response<String> response) {
        try {
            Log.i("======" + "语音", response.get());
            // The voice upload response is parsed with the same entity as images. Its path, name
            // prefix, suffix and duration become a voice message, and any failure is only logged.
            ImUploadImageEntity uploadImageEntity = new Gson().fromJson(response.get(), ImUploadImageEntity.class);
            String path = uploadImageEntity.getData().getPath();
            String prefix = String.valueOf(uploadImageEntity.getData().getPrefixName());
            String suffix = String.valueOf(uploadImageEntity.getData().getSuffixName());
            String length = String.valueOf(uploadImageEntity.getData().getVoiceDuration());

            messageService.prepare().receiveFor(receiveName).voice().path(path).withPrefix(prefix).withSuffix(suffix).length(length).send();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(Exception e) {
        // A failed recording only shows a retry toast; nothing is sent.
        Toast.makeText(this, "录制失败，请重试", Toast.LENGTH_SHORT).show();
    }

    /**
     * OCR相关
     */

    public ChatActivity prepareOcr() {
        // Closes the plus, emoji and voice panels and the speech view before OCR starts, and
        // returns this activity so calls can be chained.
        chat_add_container.setVisibility(View.GONE);
        chat_face_container.setVisibility(View.GONE);
        chat_voice_container.setVisibility(View.GONE);
        asrView.hide();
        return ChatActivity.this;
    }

    public AsrView getAsrView() {
        return asrView;
    }

    public OcrView getOcrView() {
        return ocrView;
    }
}
