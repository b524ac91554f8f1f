// Stand-in of the host platform: an in-process cache of string maps by key.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {
    private final Map<String, Map<String, String>> entries = new ConcurrentHashMap<>();

    public void put(String key, Map<String, String> values) {
        entries.put(key, new HashMap<>(values));
    }

    public Map<String, String> getAll(String key) {
        Map<String, String> values = entries.get(key);
        return values == null ? null : new HashMap<>(values);
    }
}
