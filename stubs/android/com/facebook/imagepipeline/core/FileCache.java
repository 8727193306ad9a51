/*
 * Stand-in for Fresco, which cannot start under Robolectric: the members the app calls.
 */
package com.facebook.imagepipeline.core;

import com.facebook.cache.common.CacheKey;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Downloaded image bytes by cache key.
 */
public class FileCache {

    private final Map<CacheKey, byte[]> entries = new ConcurrentHashMap<>();

    public byte[] get(CacheKey key) {
        return entries.get(key);
    }

    public void put(CacheKey key, byte[] data) {
        entries.put(key, data);
    }

    public void remove(CacheKey key) {
        entries.remove(key);
    }
}
