/*
 * Extends the shared recognition parameter set with online-only keys. These are the string keys
 * "_language" and "_model", the int key "prop" and the boolean key "disable-punctuation". fetch
 * reads the values through the parent, then passes the map through PidBuilder.addPidInfo.
 */
package com.star.taxbaby.view.asr.recognization.online;

import android.app.Activity;
import android.content.SharedPreferences;

import com.star.taxbaby.view.asr.recognization.CommonRecogParams;
import com.star.taxbaby.view.asr.recognization.PidBuilder;

import java.util.Arrays;
import java.util.Map;

public class OnlineRecogParams extends CommonRecogParams {

    private static final String TAG = "OnlineRecogParams";


    public OnlineRecogParams(Activity activity) {
        super(activity);
        // Online额外的STRING参数
        this.stringParams.addAll(Arrays.asList("_language", "_model"));
        // Online额外的INT参数
        this.intParams.addAll(Arrays.asList("prop"));
        // Online额外的boolean参数
        this.boolParams.addAll(Arrays.asList("disable-punctuation"));
    }

    @Override
    public Map<String, Object> fetch(SharedPreferences sp) {
        Map<String, Object> params = super.fetch(sp);
        PidBuilder builder = new PidBuilder();
        // The caller gets whatever addPidInfo returns, which may differ from the map the parent
        // built.
        return builder.addPidInfo(params);
    }

}
