package com.lanritro.utils;

import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lanritro.R;

import java.io.File;

public class ImageUtils {

    public static void setPlaceHolderFresco(SimpleDraweeView simpleDraweeView) {
        GenericDraweeHierarchy hierarchy = simpleDraweeView.getHierarchy();
        // The placeholder is shown centred without scaling up until the real image arrives.
        hierarchy.setPlaceholderImage(R.drawable.progress_animation, ScalingUtils.ScaleType.CENTER_INSIDE);
    }

    public static void removeCacheForFrescoLib(String localStoragePath, Activity activity) {

        // Uses the same SDK split as setImageUriLocalStorage, so the Uri evicted from memory
        // matches the Uri images were requested with.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Fresco.getImagePipeline().evictFromMemoryCache(Uri.fromFile(new File(localStoragePath)));
        } else {
            Fresco.getImagePipeline().evictFromMemoryCache(getFileUriForNougat(activity, new File(localStoragePath)));
        }
        //Fresco is caching Images
        SimpleCacheKey cacheKey = new SimpleCacheKey(setImageUriLocalStorage(localStoragePath, activity).toString());
        // The disk-cache key is the Uri's string form, and it is removed from both the main cache
        // and the small-image cache because Fresco may have stored the image in either one.
        Fresco.getImagePipelineFactory().getMainFileCache().remove(cacheKey);
        Fresco.getImagePipelineFactory().getSmallImageFileCache().remove(cacheKey);
    }

    public static Uri setImageUriLocalStorage(String localStoragePath, Activity activity) {

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(new File(localStoragePath));
        } else {
            return getFileUriForNougat(activity, new File(localStoragePath));
        }
    }

    // Content URI from the app's FileProvider, used instead of file:// URIs on Android 7.0 and later
    public static Uri getFileUriForNougat(Activity activity, File file) {
        // The authority string must equal the one declared for the FileProvider in the manifest,
        // and getUriForFile throws IllegalArgumentException for a file outside the provider's
        // configured paths.
        return FileProvider.getUriForFile(activity, "com.lanritro.passenger.provider", file);
    }


    public static Uri setImageUriNetworkUrl(String networkUrl) {

        // Uri.parse does not check the URL's format, so a malformed URL only fails later, when the
        // image is loaded.
        return Uri.parse(networkUrl);
    }
}
