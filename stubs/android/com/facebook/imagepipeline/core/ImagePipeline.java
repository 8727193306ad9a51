/*
 * Stand-in for Fresco, which cannot start under Robolectric: the members the app calls.
 */
package com.facebook.imagepipeline.core;

import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Decoded images by address.
 */
public class ImagePipeline {

    private final Map<Uri, Bitmap> memoryCache = new ConcurrentHashMap<>();

    public Bitmap getFromMemoryCache(Uri uri) {
        return memoryCache.get(uri);
    }

    public void putInMemoryCache(Uri uri, Bitmap bitmap) {
        memoryCache.put(uri, bitmap);
    }

    public void evictFromMemoryCache(Uri uri) {
        memoryCache.remove(uri);
    }
}
