// Stand-in for Tencent's TUIKit (not served here): hands the IM cloud's read receipts (a peer read
// the login user's messages) to the registered handlers.
package uikit.operation;

import com.tencent.imsdk.ext.message.TIMMessageReceipt;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UIKitMessageReceiptManager {

    public interface MessageReceiptHandler {
        void handleReceipt(List<TIMMessageReceipt> receipts);
    }

    private static final UIKitMessageReceiptManager instance = new UIKitMessageReceiptManager();

    private final List<MessageReceiptHandler> handlers = new CopyOnWriteArrayList<>();

    public static UIKitMessageReceiptManager getInstance() {
        return instance;
    }

    public void addHandler(MessageReceiptHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void onRecvReceipt(List<TIMMessageReceipt> receipts) {
        for (MessageReceiptHandler handler : handlers) {
            handler.handleReceipt(receipts);
        }
    }
}
