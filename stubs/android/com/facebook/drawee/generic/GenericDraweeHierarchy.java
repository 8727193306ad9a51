/*
 * Stand-in for Fresco, which cannot start under Robolectric: the members the app calls.
 */
package com.facebook.drawee.generic;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A drawee view's placeholder, shown until its image is there.
 */
public class GenericDraweeHierarchy {

    private final SimpleDraweeView view;

    public GenericDraweeHierarchy(SimpleDraweeView view) {
        this.view = view;
    }

    public void setPlaceholderImage(int resourceId, ScalingUtils.ScaleType scaleType) {
        view.setScaleType(scaleType.getImageViewScaleType());
        view.setImageResource(resourceId);
    }
}
