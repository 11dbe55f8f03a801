/*
 * Connects a C2CChatPanelMi to the C2CChatManager singleton for a chat whose messages are deleted
 * after a delay. The constructor registers a manager callback whose success passes a MessageInfo
 * to deleteMsg, and it turns on the manager's MiLiao mode. Loading, sending, deleting and revoking
 * are forwarded to the manager. A load result is installed in the panel only on the first page,
 * and a successful send scrolls the panel on the UI thread.
 */
package uikit.business.chat.c2c.presenter;

import java.util.Timer;
import java.util.TimerTask;

import uikit.business.chat.c2c.model.C2CChatInfo;
import uikit.business.chat.c2c.model.C2CChatManager;
import uikit.business.chat.c2c.model.C2CChatProvider;
import uikit.business.chat.c2c.view.C2CChatPanelMi;
import uikit.business.chat.model.MessageInfo;
import uikit.common.BackgroundTasks;
import uikit.common.IUIKitCallBack;
import uikit.common.utils.UIUtils;

/**
 * 阅后即焚 Presenter
 */
public class C2CChatMiPresenter {

    C2CChatPanelMi mChatPanel;
    C2CChatManager mChatManager;

    public C2CChatMiPresenter(C2CChatPanelMi chatPanel) {

        this.mChatPanel = chatPanel;
        mChatManager = C2CChatManager.getInstance();
        mChatManager.setChatCallBack(new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {
                // data must be a MessageInfo or this cast throws, and errors reported to this
                // callback are ignored.
                MessageInfo messageInfo = (MessageInfo) data;
                deleteMsg(messageInfo);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {

            }
        });
        mChatManager.setMiLiao(true);
    }

    // deletes the message 15 seconds later
    public void deleteMsg(MessageInfo messageInfo){
        // Each call creates its own Timer, so the deletion runs on that timer's background thread
        // 15 000 ms later rather than on the UI thread.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                deleteC2CMessage(messageInfo);
            }
        }, 15*1000);
    }

    public void exitC2CChat(){
    }

    public C2CChatInfo getC2CChatInfo(String id, String name, String iconUrl){

        C2CChatInfo chatInfo = mChatManager.getC2CChatInfo(id, name, iconUrl);
        // Besides returning the chat info, this stores it as the manager's current chat info.
        mChatManager.setCurrentChatInfo(chatInfo);
        return chatInfo;
    }

    public void loadChatMessages(final MessageInfo lastMessage){

        mChatManager.loadChatMessages(lastMessage, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {

                // Only the first page (null lastMessage) installs the returned provider. Later
                // pages leave the panel's provider as it is, and a null result is ignored.
                if(lastMessage == null && data != null) {
                    mChatPanel.setDataProvider((C2CChatProvider) data, false, true, false);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                UIUtils.toastLongMessage(errMsg);
            }
        });
    }

    /**
     * Follows the same flow, with the same panel arguments, as loadChatMessages.
     */
    public void loadMiChatMessages(final MessageInfo lastMessage){

        mChatManager.loadChatMessages(lastMessage, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {

                if(lastMessage == null && data != null) {
                    mChatPanel.setDataProvider((C2CChatProvider) data, false, true,false);
                }
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                UIUtils.toastLongMessage(errMsg);
            }
        });
    }

    public void sendC2CMessage(final MessageInfo messageInfo, boolean retry){

        mChatManager.sendC2CMessage(messageInfo, retry, new IUIKitCallBack() {
            @Override
            public void onSuccess(Object data) {

                // The scroll is posted through BackgroundTasks to the UI thread because it acts on
                // the panel's view.
                BackgroundTasks.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mChatPanel.scrollToEnd();
                    }
                });
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                UIUtils.toastLongMessage(errMsg);
            }
        });
    }

    public void deleteC2CMessage(int position, MessageInfo messageInfo){

        mChatManager.deleteMessage(position, messageInfo);
    }
    public void deleteAllC2CMessage(){

        // Goes through the manager's deleteAllMiLiaoMessage rather than deleting message by
        // message.
        mChatManager.deleteAllMiLiaoMessage();
    }

    /**
     * This overload takes no position and is the one the delayed deletion in deleteMsg calls.
     */
    public void deleteC2CMessage(MessageInfo messageInfo){

        mChatManager.deleteMessage(messageInfo);
    }

    public void revokeC2CMessage(int position, MessageInfo messageInfo){

        mChatManager.revokeMessage(position, messageInfo);
    }

}
