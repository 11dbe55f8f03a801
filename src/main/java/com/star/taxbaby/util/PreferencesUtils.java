/*
 * Reads and writes single typed values in one private SharedPreferences file named by SPU, and can
 * clear that file. Getters return "", 0 or false for a missing key. Setters save with apply and
 * ignore any exception, so a failed write is silent.
 */
package com.star.taxbaby.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;

public class PreferencesUtils {


    /**
     * Public and not final, so assigning it moves every later read and write to another file.
     */
    public static String SPU = "spu";


    public static String getSharePreStr(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SPU, context.MODE_PRIVATE);
        return sp.getString(key, "");
    }

    /**
     * Reading a key stored with another type throws ClassCastException, and the getters do not
     * catch it, unlike the setters.
     */
    public static long getSharePreLong(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SPU, context.MODE_PRIVATE);
        return sp.getLong(key, 0);
    }


    public static int getSharePreInt(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SPU, context.MODE_PRIVATE);
        return sp.getInt(key, 0);
    }


    public static boolean getSharePreBoolean(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SPU, context.MODE_PRIVATE);
        return sp.getBoolean(key, false);
    }

    public static void putSharePre(Context context, String key, String value) {
        try{
            SharedPreferences sp = context.getSharedPreferences(SPU, context.MODE_PRIVATE);
            // apply writes to disk in the background, and the new value is visible to reads at
            // once.
            sp.edit().putString(key, value).apply();
        }catch (Exception e){

        }

    }
    public static void putSharePre(Context context, String key, long value) {
        try{
            SharedPreferences sp = context.getSharedPreferences(SPU, context.MODE_PRIVATE);
            sp.edit().putLong(key, value).apply();
        }catch (Exception e){

        }

    }
    public static void putSharePre(Context context, String key, int value) {
        try{
            SharedPreferences sp = context.getSharedPreferences(SPU, context.MODE_PRIVATE);
            sp.edit().putInt(key, value).apply();
        }catch (Exception e){

        }
    }

    public static void putSharePre(Context context, String key, Boolean value) {
        try{
            SharedPreferences sp = context.getSharedPreferences(SPU, context.MODE_PRIVATE);
            // A null Boolean fails when unboxed; the exception is swallowed and nothing is stored.
            sp.edit().putBoolean(key, value).apply();
        }catch (Exception e){
        }
    }


    public static void clearSharePre(Context context) {
        try {
            // The push account is unbound before clearing. If unbinding throws, the preferences
            // are cleared all the same.
            PushServiceFactory.getCloudPushService().unbindAccount(EmptyHolder.COMMON_CALLBACK);
        }catch(Exception e){

        }
        SharedPreferences sp = context.getSharedPreferences(SPU, context.MODE_PRIVATE);
        // Every key in this file is removed, not only those written through this class.
        sp.edit().clear().apply();
    }
}
