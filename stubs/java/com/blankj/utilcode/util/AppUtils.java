// Stand-in for utilcode (its AndroidX build does not fit this support-library app).
package com.blankj.utilcode.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import java.util.Arrays;
import java.util.List;

public final class AppUtils {
    private AppUtils() {
    }

    /** True when a running process of the package has foreground importance. */
    public static boolean isAppForeground(String packageName) {
        Application app = Utils.getApp();
        if (app == null || packageName == null) {
            return false;
        }
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo info : processes) {
            boolean ofPackage = packageName.equals(info.processName)
                    || (info.pkgList != null && Arrays.asList(info.pkgList).contains(packageName));
            if (ofPackage && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
