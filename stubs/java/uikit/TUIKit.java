// Stand-in for Tencent's TUIKit (not served here): starts the UI kit over the IM SDK stand-in. The
// C2C chat manager listens for messages, receipts and revokes; the IM cloud's events reach the
// receipt and revoke managers and the app's IMEventListener.
package uikit;

import android.content.Context;

import com.tencent.imsdk.TIMManager;
import com.tencent.imsdk.ext.message.TIMMessageLocator;
import com.tencent.imsdk.ext.message.TIMMessageReceipt;

import java.util.List;

import uikit.business.chat.c2c.model.C2CChatManager;
import uikit.operation.UIKitMessageReceiptManager;
import uikit.operation.UIKitMessageRevokedManager;

public class TUIKit {

    private static Context appContext;
    private static BaseUIKitConfigs baseConfigs;

    public static void init(Context context, int sdkAppId, BaseUIKitConfigs configs) {
        appContext = context.getApplicationContext();
        baseConfigs = configs;
        C2CChatManager.getInstance().init();
        TIMManager.getInstance().setEventListener(new TIMManager.EventListener() {
            @Override
            public void onForceOffline() {
                IMEventListener listener = baseConfigs.getIMEventListener();
                if (listener != null) {
                    listener.onForceOffline();
                }
            }

            @Override
            public void onRecvReceipt(List<TIMMessageReceipt> receipts) {
                UIKitMessageReceiptManager.getInstance().onRecvReceipt(receipts);
            }

            @Override
            public void onMessageRevoked(TIMMessageLocator locator) {
                UIKitMessageRevokedManager.getInstance().onMessageRevoked(locator);
            }
        });
    }

    /** null before init. */
    public static BaseUIKitConfigs getBaseConfigs() {
        return baseConfigs;
    }

    public static Context getAppContext() {
        return appContext;
    }
}
