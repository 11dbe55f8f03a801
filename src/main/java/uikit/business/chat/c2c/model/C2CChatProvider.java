/*
 * Keeps the in-memory list of MessageInfo for a one-to-one chat and mirrors each change to an
 * attached IChatAdapter. Every mutating method edits dataSource first and then calls updateAdapter
 * with an integer change code and a position or count. With no adapter attached, the list still
 * changes but nothing is refreshed. Entries are matched by message id, except for revocation by
 * locator and for read receipts, which match by conversation peer.
 */
package uikit.business.chat.c2c.model;

import com.tencent.imsdk.TIMConversation;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.ext.message.TIMMessageExt;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMMessageReceipt;

import java.util.ArrayList;
import java.util.List;

import uikit.api.chat.IChatAdapter;
import uikit.api.chat.IChatProvider;
import uikit.business.chat.model.MessageInfo;

public class C2CChatProvider implements IChatProvider {

    /**
     * Index 0 is the head: forward loads insert there, and every other add appends at the tail.
     * getDataSource hands out this same list object, so edits made through it skip the adapter
     * notification.
     */
    private ArrayList<MessageInfo> dataSource = new ArrayList<>();
    private IChatAdapter adapter;
    /**
     * Passed unchanged to the adapter on every refresh, and changed only through setMiLiao.
     */
    private boolean isMiLiao = false;


    @Override
    public List<MessageInfo> getDataSource() {
        return dataSource;
    }

    @Override
    public boolean addMessageInfos(List<MessageInfo> messageInfos, boolean isFirst, boolean isForward) {
        boolean result;
        if(isForward){
            if(isFirst){
                result = dataSource.addAll(0, messageInfos);
                updateAdapter(7, messageInfos.size(), isMiLiao);
            }else{
                result = dataSource.addAll(0, messageInfos);
                updateAdapter(2, messageInfos.size(), isMiLiao);
            }
        }else{
            result = dataSource.addAll(messageInfos);
            updateAdapter(3, messageInfos.size(), isMiLiao);
        }
        return result;
    }

    /**
     * A null argument counts as absent, and a match is found by comparing the argument's getMsgId
     * with each stored entry's TIMMessage id.
     */
    private boolean checkExist(MessageInfo messageInfo){

        if(messageInfo != null){

            String destMsgId = messageInfo.getMsgId();

            //从后往前找，比较快
            for(int index = dataSource.size()-1; index >= 0; --index){
                if(dataSource.get(index).getTIMMessage().getMsgId().equals(destMsgId)){
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean updateMessageInfos(List<MessageInfo> messageInfos) {
        return false;
    }

    @Override
    public boolean deleteMessageInfos(List<MessageInfo> messageInfos) {

        // Each stored entry whose id matches any id in the argument is removed and reported at its
        // index at removal time. Removing entries at 2 and 3 reports index 2 twice, because the
        // second entry drops into slot 2 and is checked again after index is decremented.
        for(int index = 0; index < dataSource.size(); ++index){
            for(int innerIndex = 0; innerIndex < messageInfos.size(); ++ innerIndex){
                if(dataSource.get(index).getMsgId().equals(messageInfos.get(innerIndex).getMsgId())){
                    dataSource.remove(index);
                    updateAdapter(5, index, isMiLiao);
                    // the next element has shifted into this slot
                    --index;
                    break;
                }
            }
        }

        return false;
    }

    /**
     * A null argument triggers a full refresh (code 1) without touching the list. A duplicate id
     * is ignored but still reports true, and any other message is appended and notified with a
     * count of 1.
     */
    public boolean addMessageInfo(MessageInfo messageInfo) {
        if(messageInfo == null){
            updateAdapter(1, 0, isMiLiao);
            return true;
        }

        if(checkExist(messageInfo))
            return true;

        boolean result = dataSource.add(messageInfo);
        updateAdapter(3, 1, isMiLiao);
        return result;
    }

    /**
     * Only the first entry with a matching id is removed, and -1 is passed instead of its index.
     */
    public boolean deleteMessageInfo(MessageInfo messageInfo) {
        for(int index = 0; index < dataSource.size(); ++index){
            if(dataSource.get(index).getMsgId().equals(messageInfo.getMsgId())){
                dataSource.remove(index);
                updateAdapter(5, -1, isMiLiao);
                return true;
            }
        }
        return false;
    }

    /**
     * Replaces the first matching entry at the same index, so its position in the list is kept.
     */
    public boolean updateMessageInfo(MessageInfo messageInfo) {

        for(int index = 0; index < dataSource.size(); ++index){
            if(dataSource.get(index).getMsgId().equals(messageInfo.getMsgId())){
                dataSource.remove(index);
                dataSource.add(index, messageInfo);
                updateAdapter(4, index, isMiLiao);
                return true;
            }
        }
        return false;
    }

    /**
     * The entry stays in the list; its type and status are both set to 275, and only the first
     * entry that TIMMessageExt.checkEquals matches is changed.
     */
    public boolean updateMessageRevoked(TIMMessageLocator locator) {

        for(int index = 0; index < dataSource.size(); ++index){
            MessageInfo obj = dataSource.get(index);
            TIMMessage message = obj.getTIMMessage();
            if(new TIMMessageExt(message).checkEquals(locator)){
                obj.setMsgType(275);
                obj.setStatus(275);
                updateAdapter(4, index, isMiLiao);
                return true;
            }
        }

        return false;
    }

    /**
     * Same effect as the locator overload, but matching on MessageInfo.getMsgId.
     */
    public boolean updateMessageRevoked(String msgId) {
        for(int index = 0; index < dataSource.size(); ++index){
            MessageInfo obj = dataSource.get(index);
            String localMsgId = obj.getMsgId();
            if(localMsgId.equals(msgId)){
                obj.setMsgType(275);
                obj.setStatus(275);
                updateAdapter(4, index, isMiLiao);
                return true;
            }
        }

        return false;
    }

    public boolean updateMessageReceipt(TIMMessageReceipt receipt) {

        // Every entry of the receipt's conversation is marked read; returns false if none is.
        boolean found = false;
        // Unlike the other updates, this scans the whole list and notifies once for each matching
        // index.
        for(int index = 0; index < dataSource.size(); ++index){

            MessageInfo obj = dataSource.get(index);
            TIMConversation conversation = obj.getTIMMessage().getConversation();

            // Entries whose message has no conversation are skipped.
            if(conversation != null && conversation.getPeer().equals(receipt.getConversation().getPeer())){
                obj.setRead(true);
                updateAdapter(4, index, isMiLiao);
                found = true;
            }
        }

        return found;
    }

    public void remove(int position){

        // position must be a valid index, or ArrayList.remove throws IndexOutOfBoundsException
        // before any notification.
        dataSource.remove(position);
        updateAdapter(5, position,isMiLiao);
    }

    public void clear(){
        dataSource.clear();
        updateAdapter(1, 0, isMiLiao);
    }

    private void updateAdapter(int type, int start,boolean isMiLiao){

        if(adapter != null){
            // The provider is handed over again before each notification, so the adapter reads the
            // current list. The isMiLiao parameter shadows the field, and every caller passes the
            // field.
            adapter.setDataSource(this,false,isMiLiao,false);
            adapter.notifyDataSetChanged(type, start);
        }
    }

    public boolean isMiLiao() {
        return isMiLiao;
    }

    public void setMiLiao(boolean miLiao) {
        isMiLiao = miLiao;
    }

    public IChatAdapter getAdapter(){

        return adapter;
    }

    @Override
    public void attachAdapter(IChatAdapter adapter) {
        this.adapter = adapter;
    }
}
