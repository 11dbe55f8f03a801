// Stand-in for Tencent's TUIKit (not served here): a long toast, from any thread.
package uikit.common.utils;

import android.content.Context;
import android.widget.Toast;

import uikit.TUIKit;
import uikit.common.BackgroundTasks;

public class UIUtils {

    public static void toastLongMessage(final String message) {
        final Context context = TUIKit.getAppContext();
        if (context == null) {
            return;
        }
        BackgroundTasks.getInstance().runOnUiThread(() -> Toast.makeText(context, message, Toast.LENGTH_LONG).show());
    }
}
