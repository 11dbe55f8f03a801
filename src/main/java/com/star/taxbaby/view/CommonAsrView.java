/*
 * Speech input view that shows a "please speak" prompt and hands the base AsrView online
 * recognition parameters.
 */
package com.star.taxbaby.view;

import android.app.Activity;

import com.star.taxbaby.view.asr.recognization.CommonRecogParams;
import com.star.taxbaby.view.asr.recognization.online.OnlineRecogParams;

public class CommonAsrView extends AsrView {

    public CommonAsrView(Activity activity) {
        super(activity);
        descText = "请说话...";
    }

    @Override
    protected CommonRecogParams getApiParams() {
        // A new parameter object is built from the inherited context on each call.
        return new OnlineRecogParams(context);
    }

}
