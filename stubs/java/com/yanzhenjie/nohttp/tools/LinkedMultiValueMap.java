// Stand-in for NoHttp (not served here): MultiValueMap keeping keys in insertion order.
package com.yanzhenjie.nohttp.tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LinkedMultiValueMap<K, V> implements MultiValueMap<K, V> {
    private final Map<K, List<V>> map = new LinkedHashMap<>();

    @Override
    public void add(K key, V value) {
        List<V> list = map.get(key);
        if (list == null) {
            list = new ArrayList<>();
            map.put(key, list);
        }
        list.add(value);
    }

    @Override
    public Set<K> keySet() {
        return map.keySet();
    }

    @Override
    public List<V> getValues(K key) {
        List<V> list = map.get(key);
        return list == null ? Collections.<V>emptyList() : list;
    }

    @Override
    public V getValue(K key, int index) {
        List<V> list = getValues(key);
        return index < list.size() ? list.get(index) : null;
    }
}
