// Stand-in for utilcode (its AndroidX build does not fit this support-library app): finds the
// Application and keeps the list of the app's live activities through ActivityLifecycleCallbacks.
package com.blankj.utilcode.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Utils {
    private static Application app;
    private static final List<Activity> ACTIVITIES = new CopyOnWriteArrayList<>();

    private static final Application.ActivityLifecycleCallbacks TRACKER = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            ACTIVITIES.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            ACTIVITIES.remove(activity);
        }
    };

    private Utils() {
    }

    /** Starts tracking activities; called early (Application.onCreate) it sees every activity. */
    public static synchronized void init(Application application) {
        if (application == null || application == app) {
            return;
        }
        if (app != null) {
            app.unregisterActivityLifecycleCallbacks(TRACKER);
        }
        ACTIVITIES.clear();
        app = application;
        app.registerActivityLifecycleCallbacks(TRACKER);
    }

    /** Without init, the process's Application is looked up (ActivityThread) and tracking starts then. */
    public static Application getApp() {
        init(currentApplication());
        return app;
    }

    static List<Activity> getActivityList() {
        getApp();
        return ACTIVITIES;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
