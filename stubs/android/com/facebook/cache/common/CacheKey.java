/*
 * Stand-in for Fresco, which cannot start under Robolectric: the members the app calls.
 */
package com.facebook.cache.common;

/**
 * A key of the image file caches.
 */
public interface CacheKey {
}
