// Stand-in for NoHttp (not served here): a map holding several values per key.
package com.yanzhenjie.nohttp.tools;

import java.util.List;
import java.util.Set;

public interface MultiValueMap<K, V> {
    void add(K key, V value);

    Set<K> keySet();

    List<V> getValues(K key);

    V getValue(K key, int index);
}
