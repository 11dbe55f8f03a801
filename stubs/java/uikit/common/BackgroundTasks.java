// Stand-in for Tencent's TUIKit (not served here): runs work on the main thread.
package uikit.common;

import android.os.Handler;
import android.os.Looper;

public class BackgroundTasks {

    private static final BackgroundTasks instance = new BackgroundTasks();

    public static BackgroundTasks getInstance() {
        return instance;
    }

    /** Now when called on the main thread, else posted to it. */
    public void runOnUiThread(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }
}
