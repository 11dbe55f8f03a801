/*
 * Keeps one process-wide manager for the single open one-to-one chat. setCurrentChatInfo binds a
 * conversation and a fresh C2CChatProvider, and the history, send, delete, revoke and
 * incoming-message paths all write into that provider. History pages are fetched from the
 * conversation and reversed, then sender profiles are requested in one call, messages are filtered
 * by the secret-chat flag, and the rest are appended. Incoming messages take the same
 * profile-then-filter path but are dropped unless they belong to the open peer. destroyC2CChat
 * nulls the current state, so async callbacks that arrive later find no provider and stop.
 */
package uikit.business.chat.c2c.model;

import android.util.Log;

import com.tencent.imsdk.TIMCallBack;
import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMFriendshipManager;
import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMMessageListener;
import com.tencent.imsdk.TIMUserProfile;
import com.tencent.imsdk.TIMValueCallBack;
import com.tencent.imsdk.ext.message.TIMConversationExt;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMMessageReceipt;
import com.tencent.imsdk.log.QLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uikit.business.chat.model.MessageInfo;
import uikit.business.chat.model.MessageInfoUtil;
import uikit.common.BackgroundTasks;
import uikit.common.IUIKitCallBack;
import uikit.common.utils.UIUtils;
import uikit.operation.UIKitMessageReceiptManager;
import uikit.operation.UIKitMessageRevokedManager;
import uikit.operation.message.UIKitRequest;
import uikit.operation.message.UIKitRequestDispatcher;

/**
 * 聊天控制类，主要完成整个会话的逻辑
 */
public class C2CChatManager implements TIMMessageListener, UIKitMessageRevokedManager.MessageRevokeHandler, UIKitMessageReceiptManager.MessageReceiptHandler {

    private static final String TAG = "C2CChatManager";

    /**
     * Created eagerly when the class loads. The private constructor leaves getInstance as the only
     * way to reach it.
     */
    private static C2CChatManager instance = new C2CChatManager();

    /**
     * These four fields describe the chat that is open now. setCurrentChatInfo sets them together,
     * and destroyC2CChat clears them together.
     */
    private C2CChatProvider mCurrentProvider;
    private C2CChatInfo mCurrentChatInfo;
    private TIMConversation mCurrentConversation;
    private TIMConversationExt mCurrentConversationExt;
    /**
     * Chat infos cached by peer id. destroyC2CChat leaves this map untouched, so entries outlive
     * the open chat.
     */
    private Map<String, C2CChatInfo> mC2CChats = new HashMap<>();

    /**
     * Becomes false once a history page returns fewer than MSG_PAGE_COUNT messages.
     * setCurrentChatInfo and destroyC2CChat reset it to true.
     */
    private boolean hasMore;
    /**
     * Set while a history request is pending, so overlapping loadChatMessages calls return at
     * once.
     */
    private boolean mLoading;
    /**
     * Smallest history page size. A larger unread count raises the page size: with 25 unread, 25
     * messages are requested.
     */
    private static final int MSG_PAGE_COUNT = 10;

    /**
     * Count of secret messages. History filtering increments it, executeMessage overwrites it with
     * the provider's list size, and callers may reset it.
     */
    private int miliaoNum = 0;
    //是秘聊模式
    private boolean isMiLiao = false;

    public static C2CChatManager getInstance() {
        return instance;
    }

    /**
     * Receives each secret MessageInfo one by one, from both history loading and incoming
     * messages. It is separate from the per-call callbacks.
     */
    private IUIKitCallBack chatCallBack;

    private C2CChatManager() {

    }

    /**
     * Clears any open chat first. Then it registers this instance as the SDK message listener and
     * as the revoke and receipt handler.
     */
    public void init() {
        destroyC2CChat();
        TIMManager.getInstance().addMessageListener(instance);
        UIKitMessageRevokedManager.getInstance().addHandler(this);
        UIKitMessageReceiptManager.getInstance().addHandler(this);
    }

    /**
     * A null argument is ignored and the previous chat stays current. The provider is replaced, so
     * earlier messages are dropped. The secret flag is copied into the provider here, so a later
     * setMiLiao does not reach it. hasMore and mLoading are reset, so the first load always
     * proceeds.
     */
    public void setCurrentChatInfo(C2CChatInfo chatInfo) {
        if (chatInfo == null) {
            return;
        }
        mCurrentChatInfo = chatInfo;
        mCurrentConversation = TIMManager.getInstance().getConversation(chatInfo.getType(), chatInfo.getPeer());
        mCurrentConversationExt = new TIMConversationExt(mCurrentConversation);
        mCurrentProvider = new C2CChatProvider();
        mCurrentProvider.setMiLiao(isMiLiao);
        hasMore = true;
        mLoading = false;
    }

    /**
     * Returns true only when no entry existed for this peer. An existing entry is replaced either
     * way.
     */
    public boolean addChatInfo(C2CChatInfo chatInfo) {
        return mC2CChats.put(chatInfo.getPeer(), chatInfo) == null;
    }

    /**
     * chatName and avatar are used only when a new entry is created. A cached entry keeps its
     * earlier name and avatar.
     */
    public C2CChatInfo getC2CChatInfo(String peer, String chatName, String avatar) {
        C2CChatInfo chatInfo = mC2CChats.get(peer);
        if (chatInfo == null) {
            chatInfo = new C2CChatInfo();
            chatInfo.setPeer(peer);
            chatInfo.setChatName(chatName);
            chatInfo.setAvatar(avatar);
            mC2CChats.put(peer, chatInfo);
        }
        return chatInfo;
    }

    /**
     * 从服务器请求聊天数据
     *
     * @param lastMsg  当前最老消息
     * @param callBack 消息返回回调
     */
    public synchronized void loadChatMessages(final MessageInfo lastMsg, final IUIKitCallBack callBack) {
        // A call made while a request is pending returns without calling callBack at all.
        if (mLoading) {
            return;
        }
        mLoading = true;

        // Once history is exhausted, no server call is made. null is passed to the provider and to
        // callBack, and the guard is released.
        if (!hasMore) {
            mCurrentProvider.addMessageInfo(null);
            callBack.onSuccess(null);
            mLoading = false;
            return;
        }

        //获取此会话的消息
        final boolean[] isMore = {true};
        // Passed to addMessageInfos as the page flag. It is false for the first page, when lastMsg
        // is null, and true for older pages fetched before lastMsg.
        TIMMessage lastTIMMsg = null;
        // A null anchor starts from the newest messages. The provider list is cleared first, so a
        // reload does not duplicate entries.
        if (lastMsg == null) {
            mCurrentProvider.clear();
            isMore[0] = false;
        } else {
            lastTIMMsg = lastMsg.getTIMMessage();
        }

        // The page size is the larger of the unread count and 10. For example, 3 unread gives 10
        // and 25 unread gives 25, so every unread message fits in one page.
        final int unread = (int) this.mCurrentConversationExt.getUnreadMessageNum();
        this.mCurrentConversationExt.getMessage(unread > MSG_PAGE_COUNT ? unread : MSG_PAGE_COUNT, lastTIMMsg, new TIMValueCallBack<List<TIMMessage>>() {//获取此会话的消息
            @Override
            public void onError(int code, String desc) {

                // Clearing the guard before reporting the error lets the caller retry at once.
                mLoading = false;
                callBack.onError(TAG, code, desc);
                QLog.e(TAG, "getMessage failed, code: " + code + "|desc: " + desc);
            }

            @Override
            public void onSuccess(List<TIMMessage> msgs) {
                mLoading = false;
                // A null provider means the chat was destroyed while the request was pending, so
                // the result is discarded.
                if (mCurrentProvider == null) {
                    return;
                }
                // The whole conversation is marked read, because null is passed as the message.
                // This happens only if there were unread messages when the request was made.
                if (unread > 0) {
                    mCurrentConversationExt.setReadMessage(null, new TIMCallBack() {
                        @Override
                        public void onError(int code, String desc) {
                            QLog.e(TAG, "setReadMessage failed, code: " + code + "|desc: " + desc);
                        }

                        @Override
                        public void onSuccess() {
                            QLog.d(TAG, "setReadMessage succ");
                        }
                    });
                }
                // A short page means there is no older history. For example, 7 returned sets
                // hasMore false, and the next call takes the shortcut above.
                if (msgs.size() < MSG_PAGE_COUNT) {
                    hasMore = false;
                }
                // A copy is reversed so the SDK's list is left as it was. The provider receives
                // the messages in the opposite order.
                final List<TIMMessage> timMessages = new ArrayList<>(msgs);
                Collections.reverse(timMessages);
                getIMUserInfos(timMessages,isMore[0],callBack);
            }

        });
    }

    /**
     * 获取用户信息
     * @param timMessages
     */
    private void getIMUserInfos(final List<TIMMessage> timMessages,final boolean isMore,final IUIKitCallBack callBack) {
        // For a null list, callBack is never called; mLoading has already been cleared.
        if (timMessages == null)
            return;
        // Distinct senders in first-seen order. For example, senders a, b, a give [a, b].
        List<String> senders= new ArrayList<>();
        for (int i=0;i<timMessages.size();i++){
            TIMMessage timMessage = timMessages.get(i);
            if (!senders.contains(timMessage.getSender())){
                senders.add(timMessage.getSender());
            }
        }
        // One profile request for all distinct senders. On failure the messages are added without
        // profiles, as when none come back.
        TIMFriendshipManager.getInstance().getUsersProfile(senders, true, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                Log.e("getuserInfo", "getUsersProfile failed: " + code + " desc");
                // A failed profile request falls through to onSuccess with an empty list, which
                // takes the no-profile branch below.
                onSuccess(new ArrayList<TIMUserProfile>());
            }

            @Override
            public void onSuccess(List<TIMUserProfile> result) {
                Log.e("getuserInfo", "getUsersProfile succ");
                for (TIMUserProfile res : result) {
                    Log.e("getuserInfo", "identifier: " + res.getIdentifier() + " nickName: " + res.getNickName()
                            + " faceurl: " + res.getFaceUrl());
                }
                // The two branches filter the same way. They differ only in whether profiles are
                // passed to the conversion.
                if (result!=null&&result.size()>0){
                    List<MessageInfo> infos = MessageInfoUtil.TIMMessages2MessageInfos(timMessages,false,result);
                    List<MessageInfo> msgInfos = new ArrayList<>();
                    // In secret mode, only secret messages are kept, and each is counted and sent
                    // to chatCallBack. In normal mode, normal messages are kept, while secret ones
                    // are counted and sent to chatCallBack but never shown.
                    for (int i = 0;i<infos.size();i++){
                        if (isMiLiao){
                            if (infos.get(i).isMiLiao()){
                                msgInfos.add(infos.get(i));
                                miliaoNum++;
                                if (chatCallBack!=null){
                                    chatCallBack.onSuccess(infos.get(i));
                                }
                            }
                        }else {
                            if (!infos.get(i).isMiLiao()){
                                msgInfos.add(infos.get(i));
                            }else {
                                miliaoNum++;
                                if (chatCallBack!=null){
                                    chatCallBack.onSuccess(infos.get(i));
                                }
                            }
                        }
                    }
                    mCurrentProvider.addMessageInfos(msgInfos, isMore,true);
                    for (int i = 0;i<msgInfos.size();i++){
                        MessageInfo msg = msgInfos.get(i);
                        if (msg.getStatus() == 1){ //当前正在发送的消息
                            // fromHistory is true, so the message is not added a second time. It
                            // is only updated and resent, with no callback.
                            sendC2CMessage(msg, true, null);
                        }
                    }
                    // The caller receives the provider after the page is appended and any resends
                    // have started.
                    callBack.onSuccess(mCurrentProvider);
                }else {
                    // Same filtering as above, but the messages are converted without profiles.
                    List<MessageInfo> infos = MessageInfoUtil.TIMMessages2MessageInfos(timMessages,false,null);
                    List<MessageInfo> msgInfos = new ArrayList<>();
                    for (int i = 0;i<infos.size();i++){
                        if (isMiLiao){
                            if (infos.get(i).isMiLiao()){
                                msgInfos.add(infos.get(i));
                                miliaoNum++;
                                if (chatCallBack!=null){
                                    chatCallBack.onSuccess(infos.get(i));
                                }
                            }
                        }else {
                            if (!infos.get(i).isMiLiao()){
                                msgInfos.add(infos.get(i));
                            }else {
                                miliaoNum++;
                                if (chatCallBack!=null){
                                    chatCallBack.onSuccess(infos.get(i));
                                }
                            }

                        }
                    }
                    mCurrentProvider.addMessageInfos(msgInfos, isMore,true);
                    for (int i = 0;i<msgInfos.size();i++){
                        MessageInfo msg = msgInfos.get(i);
                        if (msg.getStatus() == 1){ //当前正在发送的消息
                            sendC2CMessage(msg, true, null);
                        }
                    }
                    callBack.onSuccess(mCurrentProvider);
                }

            }
        });
    }

    /**
     * 发送消息
     * @param message
     * @param fromHistory
     * @param callBack
     */
    public synchronized void sendC2CMessage(final MessageInfo message, boolean fromHistory, final IUIKitCallBack callBack) {
        // With no open chat, nothing is sent and callBack is never called.
        if (mCurrentChatInfo == null || mCurrentConversation == null) {
            return;
        }
        // The message is stamped as our own, unread, addressed to the open peer and tagged with
        // the current secret mode. A message sent in secret mode is therefore stored as secret.
        message.setSelf(true);
        message.setRead(false);
        message.setPeer(mCurrentConversation.getPeer());
        message.setMiLiao(isMiLiao);
        // Types 256 and above skip the local list and the status update. They are still sent
        // below, and callBack only hears the send result.
        boolean isSystem = message.getMsgType() >= 256;
        if (!isSystem) {
            if (mCurrentProvider == null) {
                return;
            }
            // Status 1 while the send is in flight. The send result sets 2 on success and 3 on
            // failure.
            message.setStatus(1);

            // Resends from history are already in the list, so they are only updated in place.
            if (!fromHistory) {
                mCurrentProvider.addMessageInfo(message);
            }

            mCurrentProvider.updateMessageInfo(message);
            if (callBack != null) {
                callBack.onSuccess(mCurrentProvider);
            }
        }

        // The send runs on its own thread, on the conversation current now. The callbacks read
        // mCurrentProvider when they fire, so results arriving after destroyC2CChat are dropped.
        final TIMConversation conversation = mCurrentConversation;
        new Thread(){
            @Override
            public void run() {
                // Start time, used only to log how long the send took.
                final long current = System.currentTimeMillis();
                conversation.sendMessage(message.getTIMMessage(), new TIMValueCallBack<TIMMessage>() {

                    @Override
                    public void onError(int code, String desc) {
                        QLog.i(TAG, "sendC2CMessage fail:" + code + "=" + desc);
                        if (mCurrentProvider == null) {
                            return;
                        }
                        // Status 3 marks the failed send in the list before the error reaches the
                        // caller.
                        message.setStatus(3);
                        mCurrentProvider.updateMessageInfo(message);
                        if (callBack != null) {
                            callBack.onError(TAG, code, desc);
                        }
                    }

                    @Override
                    public void onSuccess(TIMMessage timMessage) {
                        QLog.i(TAG, "sendC2CMessage onSuccess time=" + (System.currentTimeMillis() - current));
                        System.out.println("================" + System.currentTimeMillis());
                        if (mCurrentProvider == null) {
                            return;
                        }
                        message.setStatus(2);
                        // Stores the server's message id. revokeMessage later looks the message up
                        // in the provider by this id.
                        message.setMsgId(timMessage.getMsgId());
                        mCurrentProvider.updateMessageInfo(message);
                        if (callBack != null) {
                            callBack.onSuccess(mCurrentProvider);
                        }
                    }
                });
            }
        }.start();

    }

    /**
     * 删除聊天消息
     *
     * @param position    消息位置
     * @param messageInfo 消息数据
     */
    public void deleteMessage(final int position, final MessageInfo messageInfo) {
        // The local SDK removal runs first. The list entry at position is removed only if that
        // removal succeeded.
        if (new TIMMessageExt(messageInfo.getTIMMessage()).remove()) {
            if (mCurrentProvider == null) {
                return;
            }
            mCurrentProvider.remove(position);
        }
    }

    /**
     * 阅后即焚：删除一条消息（可在任意线程调用，聊天已关闭时只删除本地消息）
     */
    public void deleteMessage(final MessageInfo messageInfo) {
        // Unlike the positional overload, this removes the list entry by object. It does so
        // whether or not the SDK removal succeeded.
        BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new TIMMessageExt(messageInfo.getTIMMessage()).remove();
                if (mCurrentProvider != null) {
                    mCurrentProvider.deleteMessageInfo(messageInfo);
                }
            }
        });
    }

    /**
     * 删除所有秘聊消息
     */
    public void deleteAllMiLiaoMessage(){
        if (mCurrentProvider == null) {
            return;
        }
        // The size is read again on each pass. After a removal, i is stepped back so the element
        // that shifted into slot i is checked. For example, with secret messages at 2 and 3,
        // removing 2 moves the old 3 into slot 2, which is examined next. A failed removal leaves
        // the entry in place.
        for (int i = 0;i<mCurrentProvider.getDataSource().size();i++){
            if (mCurrentProvider.getDataSource().get(i).isMiLiao()) {
                if (new TIMMessageExt(mCurrentProvider.getDataSource().get(i).getTIMMessage()).remove()) {
                    if (mCurrentProvider == null) {
                        return;
                    }
                    mCurrentProvider.remove(i);
                    i--;
                }
            }
        }
    }

    /**
     * 撤回消息
     *
     * @param position    消息在列表中的位置
     * @param messageInfo 消息数据
     */
    public void revokeMessage(final int position, final MessageInfo messageInfo) {
        // On success, the entry is marked revoked by message id, and a refresh request is
        // dispatched to model_session.
        mCurrentConversationExt.revokeMessage(messageInfo.getTIMMessage(), new TIMCallBack() {
            @Override
            public void onSuccess() {
                if (mCurrentProvider == null) {
                    return;
                }
                mCurrentProvider.updateMessageRevoked(messageInfo.getMsgId());
                //发送广播通知刷新
                UIKitRequest request = new UIKitRequest();
                request.setModel("model_session");
                request.setAction("refresh");
                UIKitRequestDispatcher.getInstance().dispatchRequest(request);
            }

            @Override
            public void onError(int code, String desc) {
                // Code 6223 gets its own fixed toast. Any other code shows the code and
                // description.
                if (code == 6223) {
                    UIUtils.toastLongMessage("消息发送已超过2分钟");
                } else {
                    UIUtils.toastLongMessage("撤销失败:" + code + "=" + desc);
                }
            }
        });

    }

    /**
     * 收到新消息回调，需判断是否是当前会话
     * 处理接收到的消息
     * @param msgs 消息
     * @return
     */
    @Override
    public boolean onNewMessages(List<TIMMessage> msgs) {

        // Only messages from C2C conversations are processed; other conversation types are
        // skipped.
        for (TIMMessage msg : msgs) {
            TIMConversation conversation = msg.getConversation();
            if (conversation.getType() == TIMConversationType.C2C){
                QLog.i(TAG, "onNewMessages::: " + msg);
                onReceiveMessage(conversation,msg);
            }
        }
        return false;
    }

    /**
     * 接收到消息
     */
    private void onReceiveMessage(TIMConversation conversation,TIMMessage msg) {
        // Messages with no conversation or peer, and any message arriving while no chat is open,
        // are ignored and not marked read.
        if (conversation == null || conversation.getPeer() == null) {
            return;
        }
        //判断当前会话聊天窗口是否已打开
        if (mCurrentChatInfo == null) {
            return;
        }
        getIMUserInfo(conversation, msg);
    }

    /**
     * 获取用户信息
     * @param conversation
     * @param msg
     */
    private void getIMUserInfo(final TIMConversation conversation, final TIMMessage msg) {
        if (msg == null)
            return;
        List<String> senders= new ArrayList<>();
        senders.add(msg.getSender());
        if (senders.size()<=0)
            return;
        TIMFriendshipManager.getInstance().getUsersProfile(senders, true, new TIMValueCallBack<List<TIMUserProfile>>() {
            @Override
            public void onError(int code, String desc) {
                Log.e("getuserInfo", "getUsersProfile failed: " + code + " desc");
                // A failed profile lookup still processes the message, with null profiles.
                executeMessage(conversation, msg, null);
            }

            @Override
            public void onSuccess(List<TIMUserProfile> result) {
                    Log.e("getuserInfo", "getUsersProfile succ");
                    for (TIMUserProfile res : result) {
                        Log.e("getuserInfo", "identifier: " + res.getIdentifier() + " nickName: " + res.getNickName()
                                + " faceurl: " + res.getFaceUrl());
                    }
                    // An empty result is treated like a failure and passes null profiles.
                    if (result!=null&&result.size()>0){
                        executeMessage(conversation, msg,result);
                    }else {
                        executeMessage(conversation, msg,null );
                    }
            }
        });

    }

    /**
     *
     * @param message 要处理的消息
     */
    private void executeMessage(TIMConversation conversation, TIMMessage message,List<TIMUserProfile> userProfiles) {
        // Messages for any peer other than the open one are dropped here, after the profile
        // request, and are not marked read.
        MessageInfo info = MessageInfoUtil.TIMMessage2MessageInfo(message,false,userProfiles);
        if (info == null || mCurrentConversation == null ||
                !mCurrentConversation.getPeer().equals(conversation.getPeer())) {
            return;
        }

        // As when history loads, secret mode shows only secret messages and normal mode only
        // normal ones.
        if (info.isMiLiao() == isMiLiao) {
            mCurrentProvider.addMessageInfo(info);
        }
        // The count is set to the provider's list size, whether or not this message was added.
        miliaoNum = mCurrentProvider.getDataSource().size();
        // chatCallBack fires only for secret messages, in either mode.
        if (info.isMiLiao()&&chatCallBack!=null){
            chatCallBack.onSuccess(info);
        }
        // Marks the conversation read up to this message. This also happens for messages that the
        // mode filter kept off the list.
        mCurrentConversationExt.setReadMessage(message, new TIMCallBack() {
            @Override
            public void onError(int code, String desc) {
                QLog.e(TAG, "setReadMessage failed, code: " + code + "|desc: " + desc);
            }

            @Override
            public void onSuccess() {
                Log.d(TAG, "setReadMessage succ");
            }
        });
    }

    /**
     * 处理消息撤回
     *
     * @param locator
     */
    @Override
    public void handleInvoke(TIMMessageLocator locator) {
        // A revoke is applied only when its conversation id matches the open peer.
        if (mCurrentChatInfo == null || !locator.getConversationId().equals(mCurrentChatInfo.getPeer())) {
            return;
        }
        QLog.i(TAG, "handleInvoke::: " + locator);
        mCurrentProvider.updateMessageRevoked(locator);
    }

    /**
     * 处理消息回执
     *
     * @param receipts
     */
    @Override
    public void handleReceipt(List<TIMMessageReceipt> receipts) {
        // Receipts are ignored when no chat is open. Otherwise each one is applied in list order.
        if (mCurrentProvider == null) {
            return;
        }
        for (int i = 0; i < receipts.size(); i++) {
            mCurrentProvider.updateMessageReceipt(receipts.get(i));
        }
    }

    public boolean isMiLiao() {
        return isMiLiao;
    }

    /**
     * Affects later sends and filtering straight away. It reaches the provider only through the
     * next setCurrentChatInfo.
     */
    public void setMiLiao(boolean miLiao) {
        isMiLiao = miLiao;
    }

    public int getMiliaoNum() {
        return miliaoNum;
    }

    public void setMiliaoNum(int miliaoNum) {
        this.miliaoNum = miliaoNum;
    }

    public IUIKitCallBack getChatCallBack() {
        return chatCallBack;
    }

    /**
     * Set to null to stop per-message delivery of secret messages.
     */
    public void setChatCallBack(IUIKitCallBack chatCallBack) {
        this.chatCallBack = chatCallBack;
    }

    /**
     * Resets the current chat and hasMore. The chat cache, miliaoNum, the loading guard and the
     * listener registrations are kept. Any pending callback then sees a null provider and does
     * nothing.
     */
    public void destroyC2CChat() {
        mCurrentChatInfo = null;
        mCurrentConversation = null;
        mCurrentProvider = null;
        mCurrentConversationExt = null;
        hasMore = true;
    }
}
