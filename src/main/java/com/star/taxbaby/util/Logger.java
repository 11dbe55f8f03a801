/*
 * Writes info and error messages to Android's log. When a Handler has been set, it also sends each
 * message to that Handler as a Message. setEnable(false) silences both.
 */
package com.star.taxbaby.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class Logger {
    private static final String TAG = "Logger";
    private static final String INFO = "INFO";
    private static final String ERROR = "ERROR";
    /**
     * Static and shared, so one setEnable call affects every caller.
     */
    private static boolean ENABLE = true;
    /**
     * Null until setHandler is called, and passing null stops forwarding.
     */
    private static Handler handler;

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        log(INFO, tag, msg);
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        log(ERROR, tag, msg);
    }

    public static void setHandler(Handler callBackHandler) {
        handler = callBackHandler;
    }

    private static void log(String level, String tag, String msg) {
        if(!ENABLE){
            return;
        }
        if (level.equals(INFO)) {
            Log.i(tag, msg);
        } else if (level.equals(ERROR)) {
            Log.e(tag, msg);
        }
        if (handler != null) {
            Message message = Message.obtain();
            // The tag is left out of the forwarded text: error("x") sends "[ERROR]x\n".
            message.obj = "[" + level + "]" + msg + "\n";
            handler.sendMessage(message);
        }
    }

    public static void setEnable(boolean enable) {
        ENABLE = enable;
    }
}
