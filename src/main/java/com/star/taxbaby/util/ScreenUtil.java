/*
 * Reads pixel sizes of the display and of the system bars from the platform's own resources.
 */
package com.star.taxbaby.util;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtil {

    public static int screenHeight = Resources.getSystem().getDisplayMetrics().heightPixels;

    public static int getStatusBarHeight(Context context) {
        return systemDimen(context, "status_bar_height");
    }

    public static int getNavBarHeight(Context context) {
        return systemDimen(context, "navigation_bar_height");
    }

    private static int systemDimen(Context context, String name) {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        // An id of 0 means the platform defines no such dimension, and 0 px is returned.
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
