/*
 * Binds a list of chat messages to recycled row views. Each message shows as an incoming bubble
 * when isComing is 0 and as the user's own bubble otherwise, with text, image, voice, location or
 * a withdrawn notice chosen by its type. getView inflates or reuses a row, hides every content
 * view, then turns on only those the type needs and attaches click and long-click listeners. A
 * long press stores the row index in currentPosition and shows a popup menu filtered for that
 * message; onOptionMenuClick then reads currentPosition, so a long press must come before every
 * menu action. The context must be a ChatActivity, because the constructor and the menu actions
 * cast it and call its services.
 */
package com.star.taxbaby.ui.adapter;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.support.v7.view.menu.MenuBuilder;
import android.text.SpannableString;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.star.taxbaby.R;
import com.star.taxbaby.base.BaseApplication;
import com.star.taxbaby.db.Msg;
import com.star.taxbaby.emoji.EmojiParser;
import com.star.taxbaby.emoji.ParseEmojiMsgUtil;
import com.star.taxbaby.service.RecognizeService;
import com.star.taxbaby.ui.activity.ChatActivity;
import com.star.taxbaby.ui.activity.ForwardingActivity;
import com.star.taxbaby.ui.activity.ImageViewActivity;
import com.star.taxbaby.ui.map.BaiduMapActivity;
import com.star.taxbaby.ui.voice.VoicePlayer;
import com.star.taxbaby.util.ImageLoaderHelper;
import com.star.taxbaby.util.NoHttpRequestManager;
import com.star.taxbaby.util.PreferencesUtils;
import com.star.taxbaby.util.TimeShowRule;
import com.star.taxbaby.view.OcrView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Permission;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.PopupMenuView;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;

/**
 * Description: 聊天适配器
 */
@SuppressLint("NewApi")
public class ChatAdapter extends BaseAdapter implements OptionMenuView.OnOptionMenuClickListener {

    /**
     * Backing list read by getCount, getItem and getView.
     */
    private List<Msg> list;
    /**
     * Must be the hosting ChatActivity; it is used to start activities, build popups and reach the
     * clipboard.
     */
    private Context mContext;
    /**
     * Shared by all rows: it holds the animation of the most recently started outgoing playback,
     * which is stopped when that playback ends.
     */
    private AnimationDrawable toAnimation;          //发送者语音动画
    /**
     * Same role as toAnimation, for incoming voice messages.
     */
    private AnimationDrawable fromAnimation;        //接受者语音动画

    /**
     * Read once from the activity at construction and used on every bind to choose between group
     * and one-to-one layouts.
     */
    private boolean isGroup;
    /**
     * Default avatar shown on anonymous messages (Mlmsg equal to "1") on both sides.
     */
    private Uri mlImage;//密聊默认头像
    /**
     * Width bounds for outgoing voice bubbles, in pixels, derived from the screen width in the
     * constructor.
     */
    private int mMaxItemWith;
    private int mMinItemWith;

    /**
     * 数据源列表集合
     */
    public ChatAdapter(Context context, List<Msg> list) {
        this.mContext = context;
        this.list = list;
        // This cast needs a ChatActivity context; any other Context throws ClassCastException
        // here.
        this.isGroup = ((ChatActivity) context).isGroup();
        // Points at the bundled default avatar by resource id, so the same setImageURI call used
        // for remote avatars can show it.
        this.mlImage = new Uri.Builder()
                .scheme("res")
                .path(String.valueOf(R.mipmap.icon_user_pic))
                .build();
        // 获得屏幕宽度
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);

        // 最大显示文本的内容宽度
        mMaxItemWith = (int) (outMetrics.widthPixels * 0.7f);
        // On a 1080-pixel-wide screen this gives a maximum of 756 and a minimum of 162 pixels; the
        // int casts drop fractions.
        mMinItemWith = (int) (outMetrics.widthPixels * 0.15f);
    }

    /**
     * Replaces the backing list without calling notifyDataSetChanged, so the caller must refresh
     * the list view afterwards.
     */
    public void setList(List<Msg> list) {
        this.list = list;
    }

    /**
     * Returning false tells the list that some rows may be disabled, so it checks isEnabled for
     * each row.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    /**
     * Every row is disabled, so the list never treats a whole row as clickable or selectable; taps
     * and long presses reach only the content views that getView wires up.
     */
    @Override
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they shift when rows are inserted or removed above.
        return position;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //解析展示
        ViewHodler hodler = null;
        // On first inflation every child view is looked up once and kept in a holder stored as the
        // row's tag; recycled rows read the holder back from the tag instead.
        if (convertView == null) {
            hodler = new ViewHodler();
            // Inflated with the application context and no parent, so layout parameters come only
            // from the row layout itself.
            convertView = View.inflate(BaseApplication.getContext(), R.layout.chat_lv_item,
                    null);
            hodler.rl_chat = convertView.findViewById(R.id.rl_chat);
            /* 绑定from部分 */
            hodler.fromIcon =  convertView.findViewById(R.id.chatfrom_icon);
            hodler.toIcon =  convertView.findViewById(R.id.chatto_icon);
            hodler.fromName = convertView.findViewById(R.id.chatfrom_name);
            hodler.chatTime = convertView.findViewById(R.id.chat_time);
            hodler.chatWithdraw = convertView.findViewById(R.id.chat_withdraw);
            // 定义内容
            hodler.fromContainer = convertView.findViewById(R.id.chart_from_container);
            hodler.fromText = convertView.findViewById(R.id.chatfrom_content);
            hodler.fromImg =  convertView.findViewById(R.id.chatfrom_img);
            hodler.fromMap =  convertView.findViewById(R.id.chatfrom_map);
            /* 绑定to部分 */
            hodler.toContainer = convertView.findViewById(R.id.chart_to_container);
            hodler.toText = convertView.findViewById(R.id.chatto_content);
            hodler.toImg =  convertView.findViewById(R.id.chatto_img);
            // 定义语音
            hodler.fromVoiceImg =  convertView.findViewById(R.id.chatfrom_voice_img);
            hodler.toVoiceImg =  convertView.findViewById(R.id.chatto_voice_img);
            hodler.fromTime = convertView.findViewById(R.id.chatfrom_time);
            hodler.toTime = convertView.findViewById(R.id.chatto_time);
            //获取定位、动画组件
            hodler.toMap =  convertView.findViewById(R.id.chatto_map);
            hodler.fromAnim =  convertView.findViewById(R.id.chatfrom_voice_view);
            hodler.toAnim =  convertView.findViewById(R.id.chatto_voice_view);
            // 聊天状态，是否已读（仅对自己有效）
            hodler.chatRead = convertView.findViewById(R.id.chat_read);
            // 地图地址
            hodler.fromMapAddress =  convertView.findViewById(R.id.from_map_address);
            hodler.toMapAddress =  convertView.findViewById(R.id.to_map_address);
            //气泡菜单
            hodler.popupMenuView = new PopupMenuView(mContext,
                    R.menu.pop_menu, new MenuBuilder(mContext));

            // The menu items are captured once, from the first holder's popup, and serve as the
            // shared master copy that getClonedMenus filters on each long press.
            if (menus == null) {
                menus = new ArrayList<>(hodler.popupMenuView.getMenuItems());
            }

            // Every popup reports to this adapter, so the chosen item is applied to
            // currentPosition, not to the holder that showed it.
            hodler.popupMenuView.setOnMenuClickListener(this);
            convertView.setTag(hodler);
        } else {
            hodler = (ViewHodler) convertView.getTag();
        }
        //获取当前需要展示的内容
        Msg msg = this.list.get(position);
        //当聊天列表中出现异常type时，把type=null的数据设置为文本
        if (msg.getType()==null){
            // A null type would make the string switches below throw, so it is replaced with text;
            // this changes the Msg object inside the list itself.
            Log.e("====发现了异常的session",msg.toString());
            msg.setType("text");
        }
        // 先把所有通用的内容都隐藏设置为GONE
        hodler.chatWithdraw.setVisibility(GONE);
        // Rows are recycled, so views left visible by an earlier message of another type must be
        // hidden before the switch turns on the ones this message needs.
        hodler.fromMap.setVisibility(GONE);
        hodler.toMap.setVisibility(GONE);
        hodler.fromText.setVisibility(GONE);
        hodler.toText.setVisibility(GONE);
        hodler.fromImg.setVisibility(GONE);
        hodler.toImg.setVisibility(GONE);
        hodler.fromVoiceImg.setVisibility(GONE);
        hodler.toVoiceImg.setVisibility(GONE);
        hodler.fromMapAddress.setVisibility(GONE);
        hodler.toMapAddress.setVisibility(GONE);
        /* 设置消息发送时间 */
        Msg prevMsg = position != 0 ? list.get(position - 1) : null;
        // Compares this message's timestamp with the previous row's. A missing date on either side
        // counts as 0, and the first row is compared with 0 because it has no predecessor.
        // TimeShowRule decides whether a time header appears and what it says.
        TimeShowRule rule = TimeShowRule.rule(msg.getDate() == null ? 0 : Long.valueOf(msg.getDate()),
                prevMsg != null && prevMsg.getDate() != null ? Long.valueOf(prevMsg.getDate()) : 0);

        if (rule.isShow()) {
            hodler.chatTime.setVisibility(VISIBLE);
            hodler.chatTime.setText(rule.getTimeString());
        } else {
            hodler.chatTime.setVisibility(GONE);
        }

        /* 设置消息已读、未读状态，群聊不显示这个 */
        if (isGroup) {
            // Group chats show sender names on incoming bubbles and hide read status; one-to-one
            // chats do the opposite.
            hodler.chatRead.setVisibility(GONE);
            hodler.fromName.setVisibility(VISIBLE);
        } else {
            hodler.chatRead.setVisibility(VISIBLE);
            hodler.fromName.setVisibility(GONE);
        }
        /* 接收者信息 */
        if (msg.getIsComing() == 0) {
            // Only isComing equal to 0 takes the incoming branch; any other value, including 1, is
            // drawn as the user's own message.
            hodler.toContainer.setVisibility(GONE);
            hodler.fromContainer.setVisibility(VISIBLE);
            hodler.fromIcon.setVisibility(VISIBLE);

            // Anonymous messages get a fixed name and avatar and reuse the voice-duration label as
            // a red marker; for voice messages the duration later overwrites that text but the red
            // colour stays.
            if ("1".equals(msg.getMlmsg())) {                                   //密聊,系统默认头像
                hodler.fromTime.setTextColor(Color.parseColor("red"));
                hodler.fromName.setText("匿名");
                hodler.fromTime.setText("密聊");
                hodler.fromIcon.setImageURI(mlImage);
            } else {
                //加载用户名
                hodler.fromName.setText(msg.getNickname());
                //重置语音时间
                hodler.fromTime.setText("");
                // Text and colour are reset here because a recycled row may still carry the
                // anonymous marker.
                hodler.fromTime.setTextColor(Color.parseColor("black"));
                //加载用户头像
                hodler.fromIcon.setImageURI(Uri.parse("https://chat.example/SBB/client/common/viewImage?path=" + msg.getAvatar()));
                //再次加载用户头像
                ImageLoaderHelper.getImageLoaderHelper().loadImage("https://chat.example/SBB/client/common/viewImage?path=" + msg.getAvatar(), hodler.fromIcon);
            }
            // Types not listed here leave the avatar and an empty bubble, because all content
            // views were hidden above.
            switch (msg.getType()) {
                case "text": {
                    hodler.fromText.setVisibility(VISIBLE);
                    hodler.fromImg.setVisibility(GONE);
                    hodler.fromVoiceImg.setVisibility(GONE);

                    // Emoji are converted in two passes: EmojiParser first rewrites the raw text,
                    // then ParseEmojiMsgUtil turns it into a SpannableString of expression images.
                    // After that, Linkify marks web addresses, emails, phone numbers and map
                    // addresses as links.
                    String content = EmojiParser.getInstance(BaseApplication.getContext()).parseEmoji(msg.getText());
                    SpannableString span = ParseEmojiMsgUtil.getExpressionString(BaseApplication.getContext(), content);
                    hodler.fromText.setText(span);
                    //处理链接
                    Linkify.addLinks(hodler.fromText, Linkify.ALL);

                    break;
                }
                case "image": {
                    hodler.fromVoiceImg.setVisibility(GONE);
                    hodler.fromText.setVisibility(GONE);
                    hodler.fromImg.setVisibility(VISIBLE);
                    // The stored path is appended to the same image endpoint that serves avatars
                    // and map snapshots.
                    ImageLoaderHelper.getImageLoaderHelper().loadImage("https://chat.example/SBB/client/common/viewImage?path=" + msg.getPath(), hodler.fromImg);
                    Log.e("======图片", "https://chat.example/SBB/client/common/viewImage?path=" + msg.getPath());
                    break;
                }
                case "voice": {
                    hodler.fromText.setVisibility(GONE);
                    hodler.fromImg.setVisibility(GONE);
                    hodler.fromVoiceImg.setVisibility(VISIBLE);
                    // The duration is followed by two apostrophes as a seconds mark, so 5 shows as
                    // 5''. Incoming voice bubbles keep their layout width; only outgoing ones are
                    // resized.
                    hodler.fromTime.setText(msg.getVoiceDuration() + "''");
                    // The lambda needs an effectively final variable, and hodler is reassigned
                    // above, so a copy is taken.
                    ViewHodler holderRef = hodler;
                    // A click streams the file from the download endpoint. When playback starts,
                    // the static image is cleared, the left-side animated drawable is set and
                    // stored in fromAnimation, and it is started. When playback ends, the
                    // left_three image comes back and the stored animation is stopped. The
                    // listener is replaced on each bind, so a recycled row always plays the
                    // message it currently shows.
                    hodler.fromVoiceImg.setOnClickListener(v -> {
                        String path = "https://chat.example/SBB/client/common/download?path=" + msg.getPath();
                        //listen new comer sound
                        VoicePlayer.with(mContext)
                                .prepare(path)
                                .onStart(voicePlayer -> {
                                    holderRef.fromAnim.setImageBitmap(null);
                                    holderRef.fromAnim.setBackgroundResource(R.drawable.voice_anim_left);
                                    // 获得语音动画对象
                                    fromAnimation = (AnimationDrawable) holderRef.fromAnim.getBackground();
                                    fromAnimation.start();
                                })
                                .onEnd(voicePlayer -> {
                                    // 播放完语音文件后，设置语音为三个点，变成静态音频标识
                                    holderRef.fromAnim.setImageResource(R.mipmap.left_three);
                                    // 停止动画
                                    if (fromAnimation != null) {
                                        fromAnimation.stop();
                                    }
                                })
                                .onError(Throwable::printStackTrace)
                                .start();

                    });
                    break;
                }
                case "location": {
                    hodler.fromMap.setVisibility(VISIBLE);
                    //加载显示地址
                    hodler.fromMapAddress.setVisibility(VISIBLE);
                    hodler.fromMapAddress.setText(msg.getAddress());
                    //加载地址图片
                    ImageLoaderHelper.getImageLoaderHelper().loadImage("https://chat.example/SBB/client/common/viewImage?path=" + msg.getPath(), hodler.fromMap);

                    Log.e("======位置", "https://chat.example/SBB/client/common/viewImage?path=" + msg.getPath());
                    break;
                }
                // Withdrawn message: both bubbles are hidden and a single notice line is shown
                // instead. In this branch isComing is 0, so the notice names the sender.
                case "delok": {
                    //标识为删除，并且状态为true
                    hodler.toContainer.setVisibility(GONE);
                    hodler.fromContainer.setVisibility(GONE);
                    hodler.chatWithdraw.setVisibility(VISIBLE);
                    hodler.chatWithdraw.setText(msg.getIsComing() == 1 ?
                            "您撤回了一条消息" : (msg.getNickname() + "撤回了一条消息"));
                    break;
                }
                // Order messages hide both bubbles, so the row shows nothing except a possible
                // time header.
                case "fundingOrder": {
                    //标识为订单
                    hodler.toContainer.setVisibility(GONE);
                    hodler.fromContainer.setVisibility(GONE);

                    break;
                }
            }
        } else {//自己信息
            // Own messages show the right-hand bubble; whether the read label is visible was
            // already decided by isGroup.
            hodler.toContainer.setVisibility(VISIBLE);
            hodler.fromContainer.setVisibility(GONE);
            hodler.toIcon.setVisibility(VISIBLE);
            // Read status is the string "1"; any other value, including null, shows unread in
            // orange.
            if ("1".equals(msg.getIsReaded())) {
                hodler.chatRead.setText("已读");
                hodler.chatRead.setTextColor(Color.parseColor("black"));
            } else {
                hodler.chatRead.setText("未读");
                hodler.chatRead.setTextColor(Color.parseColor("#fc885b"));
            }

            // Anonymous own messages show the default avatar. Otherwise the avatar path comes from
            // the stored preference "avatar", not from the message.
            if ("1".equals(msg.getMlmsg())) {
                hodler.toTime.setText("密聊");
                hodler.toTime.setTextColor(Color.parseColor("red"));
                //密聊,系统默认头像
                hodler.toIcon.setImageURI(mlImage);
            } else {
                //重置语音时间
                hodler.toTime.setText("");
                hodler.toTime.setTextColor(Color.parseColor("black"));
                //加载用户头像
                ImageLoaderHelper.getImageLoaderHelper().loadImage("https://chat.example/SBB/client/common/viewImage?path=" + PreferencesUtils.getSharePreStr(BaseApplication.getContext(), "avatar"), hodler.toIcon);
            }
            // There is no fundingOrder case on this side, so such rows keep an empty own bubble.
            switch (msg.getType()) {
                case "text": {
                    hodler.toText.setVisibility(VISIBLE);
                    hodler.toImg.setVisibility(GONE);
                    hodler.toVoiceImg.setVisibility(GONE);
                    //添加表情
                    String content = EmojiParser.getInstance(BaseApplication.getContext()).parseEmoji(msg.getText());
                    SpannableString span = ParseEmojiMsgUtil.getExpressionString(BaseApplication.getContext(), content);
                    hodler.toText.setText(span);
                    //处理链接
                    Linkify.addLinks(hodler.toText, Linkify.ALL);
                    break;
                }
                case "image": {
                    hodler.toText.setVisibility(GONE);
                    hodler.toImg.setVisibility(VISIBLE);
                    hodler.toVoiceImg.setVisibility(GONE);
                    //加载图片
                    ImageLoaderHelper.getImageLoaderHelper().loadImage("https://chat.example/SBB/client/common/viewImage?path=" + msg.getPath(), hodler.toImg);
                    break;
                }
                case "voice": {
                    hodler.toText.setVisibility(GONE);
                    hodler.toImg.setVisibility(GONE);
                    //设置语音长度事件
                    ViewGroup.LayoutParams lp = hodler.toVoiceImg.getLayoutParams();
                    // Width grows in a straight line with duration: the minimum plus max/60 per
                    // second, so a 60-second clip adds the full maximum. On a 1080-pixel screen a
                    // 10-second clip gives 162 + 756/60*10 = 288 pixels. The duration must be an
                    // integer string, or parseInt throws.
                    lp.width = (int) (mMinItemWith + mMaxItemWith / 60f * Integer.parseInt(msg.getVoiceDuration()));
                    hodler.toTime.setText(msg.getVoiceDuration() + "''");
                    hodler.toVoiceImg.setVisibility(VISIBLE); // 设置为可见
                    hodler.toVoiceImg.setLayoutParams(lp);
                    ViewHodler holderRef = hodler;
                    // Same playback flow as the incoming voice case, but with the right-side
                    // drawable, the right_three image and toAnimation.
                    hodler.toVoiceImg.setOnClickListener(v -> {
                        String path = "https://chat.example/SBB/client/common/download?path=" + msg.getPath();
                        VoicePlayer.with(mContext)
                                .prepare(path)
                                .onStart(voicePlayer -> {
                                    holderRef.toAnim.setImageBitmap(null);
                                    holderRef.toAnim.setBackgroundResource(R.drawable.voice_anim_right);
                                    // 获得语音动画对象
                                    toAnimation = (AnimationDrawable) holderRef.toAnim.getBackground();
                                    toAnimation.start();
                                })
                                .onEnd(voicePlayer -> {
                                    // 播放完语音文件后，设置语音为三个点，变成静态音频标识
                                    holderRef.toAnim.setImageResource(R.mipmap.right_three);
                                    // 停止动画
                                    if (toAnimation != null) {
                                        toAnimation.stop();
                                    }
                                })
                                .onError(Throwable::printStackTrace)
                                .start();
                    });
                    break;
                }
                case "delok": {
                    //标识为删除，并且状态为true
                    hodler.toContainer.setVisibility(GONE);
                    hodler.fromContainer.setVisibility(GONE);
                    hodler.chatWithdraw.setVisibility(VISIBLE);
                    // In this branch isComing is not 0, so a value of 1 gives the first-person
                    // notice.
                    hodler.chatWithdraw.setText(msg.getIsComing() == 1 ?
                            "您撤回了一条消息" : (msg.getNickname() + "撤回了一条消息"));
                    break;
                }
                case "location": {
                    hodler.toMap.setVisibility(VISIBLE);
                    //加载显示地址
                    hodler.toMapAddress.setVisibility(VISIBLE);
                    hodler.toMapAddress.setText(msg.getAddress());
                    //加载地址图片
                    ImageLoaderHelper.getImageLoaderHelper().loadImage("https://chat.example/SBB/client/common/viewImage?path=" + msg.getPath(), hodler.toMap);

                    Log.e("======位置", "https://chat.example/SBB/client/common/viewImage?path=" + msg.getPath());
                    break;
                }

            }

        }

        //增加点击事件
        hodler.fromText.setOnClickListener(new onClick(position, msg));
        // Listeners on both sides are set again on every bind, whatever the type, so recycled rows
        // never keep handlers tied to an earlier message. Voice views get only a long-click here,
        // because their click is set in the voice cases.
        initLongClick(hodler, hodler.fromText, position);
        hodler.toText.setOnClickListener(new onClick(position, msg));
        initLongClick(hodler, hodler.toText, position);
        hodler.fromImg.setOnClickListener(new onClick(position, msg));
        initLongClick(hodler, hodler.fromImg, position);
        hodler.toImg.setOnClickListener(new onClick(position, msg));
        initLongClick(hodler, hodler.toImg, position);
        hodler.fromMap.setOnClickListener(new onClick(position, msg));
        initLongClick(hodler, hodler.fromMap, position);
        hodler.toMap.setOnClickListener(new onClick(position, msg));
        initLongClick(hodler, hodler.toMap, position);
        initLongClick(hodler, hodler.fromVoiceImg, position);
        initLongClick(hodler, hodler.toVoiceImg, position);

        return convertView;
    }

    /**
     * Row index of the last long-pressed message. OnLongClick writes it and onOptionMenuClick
     * reads it; all rows share this one value.
     */
    private int currentPosition;

    /**
     * Click handler holding the position and message captured at bind time. Only image and
     * location types react: one opens the full-screen image viewer, the other the map screen.
     */
    class onClick implements View.OnClickListener {

        int position;
        Msg msg;

        public onClick(int position, Msg msg) {
            this.position = position;
            this.msg = msg;
        }

        @Override
        public void onClick(View v) {
            switch (msg.getType()) {
                case "image": {
                    Intent intent = new Intent(ChatAdapter.this.mContext, ImageViewActivity.class);
                    intent.putExtra("src", "https://chat.example/SBB/client/common/viewImage?path=" + msg.getPath());
                    ChatAdapter.this.mContext.startActivity(intent);
                    break;
                }
                // Latitude and longitude are stored as strings and parsed to doubles for the map
                // screen.
                case "location": {
                    Intent intent = new Intent(ChatAdapter.this.mContext, BaiduMapActivity.class);
                    intent.putExtra("latitude", Double.valueOf(msg.getLat()));
                    intent.putExtra("longitude", Double.valueOf(msg.getLng()));
                    ChatAdapter.this.mContext.startActivity(intent);
                }
                default:
            }
        }
    }

    /**
     * Long-press handler: it records the position, fills this holder's popup with a menu filtered
     * for the message and shows it anchored on the pressed view. Returning true consumes the
     * event, so no click follows.
     */
    class OnLongClick implements View.OnLongClickListener {
        int position;
        ViewHodler hodler;

        public OnLongClick(ViewHodler hodler, int position) {
            this.position = position;
            this.hodler = hodler;
        }

        @Override
        public boolean onLongClick(View v) {
            currentPosition = position;
            // The message is read from the list at the moment of the press, not captured at bind
            // time as onClick does.
            Msg m = ChatAdapter.this.list.get(position);
            boolean isComing = m.getIsComing() == 1;
            boolean isVoice = "voice".equals(m.getType());
            boolean isImage = "image".equals(m.getType());
            boolean isText = "text".equals(m.getType());
            List<OptionMenu> clonedMenus = getClonedMenus(isComing, isVoice, isImage, isText);
            hodler.popupMenuView.setMenuItems(clonedMenus);
            hodler.popupMenuView.show(v);
            return true;
        }
    }

    /**
     * Master menu taken from the first inflated popup; it is only copied, never filtered in place.
     */
    private List<OptionMenu> menus;

    /**
     * Filters a copy, so the master list keeps every item for later presses. Withdraw stays only
     * when isComing is 1, translate only for voice, OCR only for image and collect only for text;
     * items with any other id are always kept. For an incoming voice message, withdraw, OCR and
     * collect are removed.
     */
    private List<OptionMenu> getClonedMenus(boolean isComing, boolean
            isVoice, boolean isImage, boolean isText) {
        List<OptionMenu> result = new ArrayList<>(menus);
        Iterator<OptionMenu> iter = result.iterator();
        while (iter.hasNext()) {
            OptionMenu menu = iter.next();
            // && binds tighter than ||, so the first clause reads as "not isComing and the id is
            // withdraw".
            if (!isComing && (menu.getId() == R.id.menu_withdraw)
                    || (!isVoice && menu.getId() == R.id.menu_translate)
                    || (!isImage && menu.getId() == R.id.menu_ocr)
                    || (!isText && menu.getId() == R.id.menu_collect)) {
                iter.remove();
            }
        }
        return result;
    }

    /**
     * The position argument is the index within the menu and is not used; the message comes from
     * currentPosition, set by the preceding long press. Returns true for the six handled ids and
     * false for any other.
     */
    @Override
    public boolean onOptionMenuClick(int position, OptionMenu menu) {
        ChatActivity context = (ChatActivity) mContext;
        Msg msg = list.get(currentPosition);
        if (menu.getId() == R.id.menu_transmit) {
            Intent intent = new Intent(mContext, ForwardingActivity.class);
            intent.putExtra("type", "forward");
            intent.putExtra("chatId", msg.getMsgId());
            mContext.startActivity(intent);
            return true;
        } else if (menu.getId() == R.id.menu_withdraw) {
            context.messageService().prepare()
                    .receiveFor(context.getReceiveName())
                    .withdraw().target(msg)
                    .send();
            return true;
        } else if (menu.getId() == R.id.menu_collect) {
            // The collect item copies the message text to the clipboard; the null check covers a
            // missing clipboard service.
            ClipboardManager cm = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
            if (cm != null) {
                cm.setPrimaryClip(ClipData.newPlainText("复制的数据", msg.getText()));
                Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT).show();
            }
            return true;

        } else if (menu.getId() == R.id.menu_del) {
            // Deletion removes the message from the database by UUID and from the activity's
            // in-memory list, then asks the activity to redraw.
            context.getMsgDao().deleteMsgByUUID(msg.getUuid());
            context.getCurrentMsg().remove(msg);
            //刷新界面
            context.updateUI();
            return true;

        } else if (menu.getId() == R.id.menu_translate) {
            // Translation downloads the voice file and then asks for storage permission. Only when
            // permission is granted is the downloaded file s passed to the getAsrView view. Both
            // outcomes touch the UI, so they are posted to the UI thread.
            NoHttpRequestManager.download("https://chat.example/SBB/client/common/download?path=" + msg.getPath())
                    .downloaded(s -> AndPermission.with(mContext)
                            .permission(Permission.Group.STORAGE)
                            .onGranted(permissions -> context.runOnUiThread(() -> {
                                context.getAsrView().show();
                                context.getAsrView().acceptFile(s);
                            }))
                            .onDenied(permissions -> context.runOnUiThread(() -> Toast.makeText(mContext,
                                    "请允许访问您的存储！", Toast.LENGTH_SHORT).show()))
                            .start());
            return true;
        } else if (menu.getId() == R.id.menu_ocr) {
            // OCR shows its view with a placeholder before the download starts, so feedback
            // appears at once. After the download, recognition is started on the UI thread and its
            // result is written into the same view through setText.
            OcrView view = context.prepareOcr().getOcrView();
            view.show();
            view.setText("正在识别中...");
            NoHttpRequestManager.download("https://chat.example/SBB/client/common/download?path=" + msg.getPath())
                    .downloaded(s -> context.runOnUiThread(() ->
                                    RecognizeService.recGeneralBasic(s, view::setText))
                    );
            return true;
        }
        return false;
    }

    /**
     * Attaches a new long-click handler bound to this holder and position; it runs on every bind,
     * so recycled rows point at their current position.
     */
    private void initLongClick(ViewHodler hodler, View view, int pos) {
        view.setOnLongClickListener(new OnLongClick(hodler, pos));
    }

    /**
     * Holds the child views of one row. The fields are filled once on inflation and reused while
     * the row is recycled.
     */
    class ViewHodler {
        RelativeLayout rl_chat;
        // ------ 消息来源部分 ------
        LinearLayout fromContainer;     // 消息体容器
        SimpleDraweeView fromIcon;      //消息头像
        SimpleDraweeView toIcon;
        TextView fromName;         //消息姓名
        // 内容
        TextView fromText;         // 消息文本
        SimpleDraweeView fromImg;       // 消息图片
        SimpleDraweeView fromMap;        //地图信息
        FrameLayout fromVoiceImg;         // 语音背景
        LinearLayout fromVoiceLine;       //语音播放正在画线
        ImageView fromAnim;               //语音动画
        TextView fromTime;                //语音时间
        TextView fromMapAddress;     //地址
        // ------ 消息目的部分 ------
        LinearLayout toContainer;         //消息体容器
        // 内容
        TextView toText;           //消息文本
        SimpleDraweeView toImg;         // 消息图片
        SimpleDraweeView toMap;         //地图
        FrameLayout toVoiceImg;           // 语音背景
        LinearLayout toVoiceLine;         //语音播放正在画线
        ImageView toAnim;                 //语音动画
        TextView toTime;                 //语音时间
        TextView toMapAddress;     //地址信息
        // ------ 通用部分 ------
        // 聊天时间
        TextView chatTime;
        //撤回消息
        TextView chatWithdraw;
        // （仅对发件人有效）聊天状态，是否已读
        TextView chatRead;
        //气泡菜单
        PopupMenuView popupMenuView;
    }
}
