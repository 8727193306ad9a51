/*
 * Stand-in for Fresco, which cannot start under Robolectric: the members the app calls.
 */
package com.facebook.imagepipeline.core;

/**
 * The image caches: downloads go to the main file cache; the small image cache stays empty.
 */
public class ImagePipelineFactory {

    private final FileCache mainFileCache = new FileCache();
    private final FileCache smallImageFileCache = new FileCache();

    public FileCache getMainFileCache() {
        return mainFileCache;
    }

    public FileCache getSmallImageFileCache() {
        return smallImageFileCache;
    }
}
