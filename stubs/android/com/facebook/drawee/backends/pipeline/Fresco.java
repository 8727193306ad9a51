/*
 * Stand-in for Fresco, which cannot start under Robolectric: the members the app calls.
 */
package com.facebook.drawee.backends.pipeline;

import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.core.ImagePipelineFactory;

/**
 * The app's one image pipeline and its caches.
 */
public class Fresco {

    private static final ImagePipeline IMAGE_PIPELINE = new ImagePipeline();
    private static final ImagePipelineFactory IMAGE_PIPELINE_FACTORY = new ImagePipelineFactory();

    public static ImagePipeline getImagePipeline() {
        return IMAGE_PIPELINE;
    }

    public static ImagePipelineFactory getImagePipelineFactory() {
        return IMAGE_PIPELINE_FACTORY;
    }
}
