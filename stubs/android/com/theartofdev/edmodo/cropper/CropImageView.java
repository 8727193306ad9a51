/*
 * Stand-in for Android-Image-Cropper, which no registry serves: the builder the app calls and an
 * activity that crops the picked image to the asked aspect and writes it to the output address.
 */
package com.theartofdev.edmodo.cropper;

/**
 * The crop view's settings.
 */
public class CropImageView {

    /**
     * When the crop window shows its guidelines.
     */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
