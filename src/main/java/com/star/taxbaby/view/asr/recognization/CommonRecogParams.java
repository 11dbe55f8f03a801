/*
 * Subclasses fill the three key lists. fetch checks each list against the stored preferences and
 * converts every present value to that list's type. The resulting map becomes the recogniser's
 * start JSON.
 */
package com.star.taxbaby.view.asr.recognization;

import android.app.Activity;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Recognition parameters read from settings. Subclasses name the keys they read, by type.
 */
public class CommonRecogParams {

    protected Activity activity;
    protected List<String> stringParams = new ArrayList<>();
    protected List<String> intParams = new ArrayList<>();
    protected List<String> boolParams = new ArrayList<>();

    public CommonRecogParams(Activity activity) {
        this.activity = activity;
    }

    /**
     * The named keys present in sp. Int values may be stored as text.
     */
    public Map<String, Object> fetch(SharedPreferences sp) {
        Map<String, Object> map = new HashMap<>();
        Map<String, ?> all = sp.getAll();
        for (String key : stringParams) {
            // A value of any stored type is kept as its string form.
            if (all.get(key) != null) {
                map.put(key, String.valueOf(all.get(key)));
            }
        }
        for (String key : intParams) {
            Object v = all.get(key);
            if (v != null) {
                try {
                    // A stored "16000" and a stored 16000 both become the Integer 16000; a value
                    // that does not parse is logged and skipped.
                    map.put(key, Integer.parseInt(String.valueOf(v)));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        for (String key : boolParams) {
            Object v = all.get(key);
            if (v != null) {
                // Any text other than "true", ignoring case, becomes false.
                map.put(key, Boolean.parseBoolean(String.valueOf(v)));
            }
        }
        return map;
    }
}
