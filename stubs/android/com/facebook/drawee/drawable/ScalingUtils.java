/*
 * Stand-in for Fresco, which cannot start under Robolectric: the members the app calls.
 */
package com.facebook.drawee.drawable;

import android.widget.ImageView;

/**
 * How an image fits its view.
 */
public class ScalingUtils {

    /**
     * The scale types the app uses, with the ImageView scale type each stands for.
     */
    public enum ScaleType {
        CENTER_INSIDE(ImageView.ScaleType.CENTER_INSIDE);

        private final ImageView.ScaleType imageViewScaleType;

        ScaleType(ImageView.ScaleType imageViewScaleType) {
            this.imageViewScaleType = imageViewScaleType;
        }

        public ImageView.ScaleType getImageViewScaleType() {
            return imageViewScaleType;
        }
    }
}
