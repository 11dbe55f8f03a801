// Stand-in for Tencent's TUIKit (not served here): hands the IM cloud's revoke notices (a peer
// revoked a message) to the registered handlers.
package uikit.operation;

import com.tencent.imsdk.ext.message.TIMMessageLocator;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UIKitMessageRevokedManager {

    public interface MessageRevokeHandler {
        void handleInvoke(TIMMessageLocator locator);
    }

    private static final UIKitMessageRevokedManager instance = new UIKitMessageRevokedManager();

    private final List<MessageRevokeHandler> handlers = new CopyOnWriteArrayList<>();

    public static UIKitMessageRevokedManager getInstance() {
        return instance;
    }

    public void addHandler(MessageRevokeHandler handler) {
        if (!handlers.contains(handler)) {
            handlers.add(handler);
        }
    }

    public void onMessageRevoked(TIMMessageLocator locator) {
        for (MessageRevokeHandler handler : handlers) {
            handler.handleInvoke(locator);
        }
    }
}
