/*
 * Process-wide singleton holding objects in a HashMap by string key; get returns null both for
 * missing keys and for keys stored with null, and put replaces any earlier value.
 */
package com.rallerex.storage.util;

import java.util.HashMap;
import java.util.Map;

/**
 * 以键值形式在内存中保存共享对象
 */
public class MemoryStore {

    private static MemoryStore instance = new MemoryStore();

    private Map<String, Object> store = new HashMap<>();

    private MemoryStore() {
    }

    public static MemoryStore getInstance() {
        return instance;
    }

    public Object get(String key) {
        return (store.get(key) != null && store.get(key) != null) ? store.get(key) : null;
    }

    public void put(String key, Object value) {
        store.put(key, value);
    }

    public void remove(String key) {
        store.remove(key);
    }
}
