// Stand-in for NoHttp (not served here): the response headers handed to download listeners.
package com.yanzhenjie.nohttp;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class Headers {
    private final Map<String, List<String>> values = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

    public Headers(Map<String, List<String>> fields) {
        for (Map.Entry<String, List<String>> e : fields.entrySet()) {
            if (e.getKey() != null) {
                values.put(e.getKey(), e.getValue());
            }
        }
    }

    public List<String> get(String name) {
        List<String> list = values.get(name);
        return list == null ? Collections.<String>emptyList() : list;
    }

    public String getFirstValue(String name) {
        List<String> list = get(name);
        return list.isEmpty() ? null : list.get(0);
    }
}
