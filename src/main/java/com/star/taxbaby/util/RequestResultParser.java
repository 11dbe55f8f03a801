/*
 * Parses a JSON response text with Gson into a map and exposes the top-level result, message and
 * code fields plus entries of the nested data object, keeping the raw text as well.
 */
package com.star.taxbaby.util;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

public class RequestResultParser {

    private Map<String, Object> dataMap;

    private String response;

    public static RequestResultParser parse(String result) {
        RequestResultParser requestResultParser = new RequestResultParser();
        Map<String, Object> dataMap = new Gson().fromJson(result, HashMap.class);
        requestResultParser.dataMap = dataMap;
        requestResultParser.response = result;
        return requestResultParser;
    }

    public boolean result() {
        // Unboxing throws NullPointerException if result is absent and ClassCastException if it is
        // not a JSON boolean.
        return (boolean) dataMap.get("result");
    }

    public String message() {
        return (String) dataMap.get("message");
    }

    public String code() {
        return (String) dataMap.get("code");
    }

    public <T> T get(String key) {
        // Throws NullPointerException if the response has no data object.
        return (T) dataField().get(key);
    }

    public String getString(String key) {
        return get(key);
    }

    public String getResponse() {
        return response;
    }

    private Map<String, ?> dataField() {
        return (Map<String, ?>) dataMap.get("data");
    }

}
