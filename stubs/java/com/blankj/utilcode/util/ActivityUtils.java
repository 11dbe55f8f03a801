// Stand-in for utilcode (its AndroidX build does not fit this support-library app).
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;

public final class ActivityUtils {
    private ActivityUtils() {
    }

    /**
     * True when a live, unfinished activity of that class is tracked, or when one of the app's
     * tasks has it at its base or top (covers activities created before tracking began).
     */
    public static boolean isActivityExistsInStack(Class<? extends Activity> clz) {
        for (Activity activity : Utils.getActivityList()) {
            if (activity.getClass() == clz && !activity.isFinishing()) {
                return true;
            }
        }
        Application app = Utils.getApp();
        ActivityManager am = app == null ? null : (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null) {
            return false;
        }
        for (ActivityManager.AppTask task : am.getAppTasks()) {
            ActivityManager.RecentTaskInfo info = task.getTaskInfo();
            if (isClass(info.baseActivity, clz) || isClass(info.topActivity, clz)) {
                return true;
            }
        }
        return false;
    }

    private static boolean isClass(ComponentName name, Class<?> clz) {
        return name != null && clz.getName().equals(name.getClassName());
    }
}
