package com.star.taxbaby.view.asr.recognization;

import java.util.HashMap;
import java.util.Map;

/**
 * Folds the "_language" and "_model" settings into one "pid" value naming the recognition model,
 * e.g. "cmn-Hans-CN/search".
 */
public class PidBuilder {

    public Map<String, Object> addPidInfo(Map<String, Object> params) {
        Map<String, Object> map = new HashMap<>(params);
        Object language = map.remove("_language");
        Object model = map.remove("_model");
        if (!map.containsKey("pid")) {
            map.put("pid", (language == null ? "cmn-Hans-CN" : language) + "/" + (model == null ? "search" : model));
        }
        return map;
    }
}
