/*
 * Stand-in for Fresco, which cannot start under Robolectric: the members the app calls.
 */
package com.facebook.cache.common;

/**
 * A cache key made of a string, equal to any other of the same string.
 */
public class SimpleCacheKey implements CacheKey {

    private final String key;

    public SimpleCacheKey(String key) {
        this.key = key;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SimpleCacheKey && key.equals(((SimpleCacheKey) other).key);
    }

    @Override
    public int hashCode() {
        return key.hashCode();
    }
}
