/*
 * Stand-in for Android-Image-Cropper, which no registry serves: the builder the app calls and an
 * activity that crops the picked image to the asked aspect and writes it to the output address.
 */
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

/**
 * Starts a crop and reads its result.
 */
public final class CropImage {

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_OUTPUT = "CROP_IMAGE_EXTRA_OUTPUT";
    static final String EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
    static final String EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
    static final String EXTRA_TITLE = "CROP_IMAGE_EXTRA_TITLE";
    static final String EXTRA_FORMAT = "CROP_IMAGE_EXTRA_FORMAT";
    static final String EXTRA_QUALITY = "CROP_IMAGE_EXTRA_QUALITY";
    static final String EXTRA_RESULT = "CROP_IMAGE_EXTRA_RESULT";

    private CropImage() {
    }

    public static ActivityBuilder activity(Uri uri) {
        return new ActivityBuilder(uri);
    }

    /**
     * The result of a crop, or null when the data holds none.
     */
    public static ActivityResult getActivityResult(Intent data) {
        return data != null && data.hasExtra(EXTRA_RESULT) ? new ActivityResult((Uri) data.getParcelableExtra(EXTRA_RESULT)) : null;
    }

    /**
     * The crop's settings, made into the intent that starts it.
     */
    public static final class ActivityBuilder {

        private final Intent intent = new Intent();

        ActivityBuilder(Uri source) {
            intent.putExtra(EXTRA_SOURCE, source);
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            intent.putExtra(EXTRA_ASPECT_X, aspectRatioX).putExtra(EXTRA_ASPECT_Y, aspectRatioY);
            return this;
        }

        /** The crop always keeps the aspect ratio. */
        public ActivityBuilder setFixAspectRatio(boolean fixAspectRatio) {
            return this;
        }

        /** The crop draws no guidelines. */
        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            return this;
        }

        public ActivityBuilder setActivityTitle(String title) {
            intent.putExtra(EXTRA_TITLE, title);
            return this;
        }

        public ActivityBuilder setOutputCompressFormat(Bitmap.CompressFormat format) {
            intent.putExtra(EXTRA_FORMAT, format.name());
            return this;
        }

        public ActivityBuilder setOutputCompressQuality(int quality) {
            intent.putExtra(EXTRA_QUALITY, quality);
            return this;
        }

        public ActivityBuilder setOutputUri(Uri outputUri) {
            intent.putExtra(EXTRA_OUTPUT, outputUri);
            return this;
        }

        public Intent getIntent(Context context) {
            return new Intent(intent).setClass(context, CropImageActivity.class);
        }
    }

    /**
     * Where the cropped image was written.
     */
    public static final class ActivityResult {

        private final Uri uri;

        ActivityResult(Uri uri) {
            this.uri = uri;
        }

        public Uri getUri() {
            return uri;
        }
    }
}
