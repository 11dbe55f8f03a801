// Stand-in for the Tencent IM SDK's process check (not served here): true in the process named
// after the app's package (or when the process name is unknown), false in the app's other processes.
package com.tencent.imsdk.session;

import android.app.Application;
import android.content.Context;

public class SessionWrapper {

    public static boolean isMainProcess(Context context) {
        String name = Application.getProcessName();
        return name == null || name.equals(context.getPackageName());
    }
}
