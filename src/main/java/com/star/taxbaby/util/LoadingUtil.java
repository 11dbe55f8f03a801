package com.star.taxbaby.util;

import android.app.Activity;
import android.app.ProgressDialog;

import com.star.taxbaby.xmpp.XMPPConnectionManager;

/**
 * 加载窗工具类
 */
public class LoadingUtil {
    /**
     * One dialog is shared by the whole app. It is bound to the activity that first shows it, and
     * built again for the activity passed once that one is finishing.
     */
    private static ProgressDialog progressDialog;

    public static void show(Activity activity, String msg) {
        if (activity == null) {
            // A null activity falls back to the current activity, so callers off any screen can
            // still show the dialog.
            activity = XMPPConnectionManager.currentActivity();
        }
        Activity finalActivity = activity;
        activity.runOnUiThread(() -> {
            if (progressDialog == null || progressDialog.getOwnerActivity().isFinishing()) {
                progressDialog = new ProgressDialog(finalActivity);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            }
            progressDialog.setMessage(msg);
            progressDialog.setCancelable(false);
            progressDialog.setTitle("连接异常");
            // Exceptions from show are ignored, so a failed show leaves no dialog and reports
            // nothing.
            try {
                progressDialog.show();
            } catch (Exception ex) {
            }
        });
    }

    /**
     * Returns true when a dismiss was posted. isShowing is read on the calling thread, and the
     * dismiss itself runs later on the UI thread.
     */
    public static Boolean dismiss() {
        if (progressDialog != null && progressDialog.isShowing()) {
            XMPPConnectionManager.currentActivity().runOnUiThread(() -> progressDialog.dismiss());
            return true;
        } else {
            return false;
        }
    }

}
