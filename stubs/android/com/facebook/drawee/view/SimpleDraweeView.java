/*
 * Stand-in for Fresco, which cannot start under Robolectric: the members the app calls.
 */
package com.facebook.drawee.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.generic.GenericDraweeHierarchy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An ImageView that shows the image at an address: a file or content address at once, an http
 * one when its download is done, its placeholder meanwhile. Images are kept in Fresco's caches.
 */
public class SimpleDraweeView extends ImageView {

    private final GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchy(this);
    private Uri uri;

    public SimpleDraweeView(Context context) {
        super(context);
    }

    public SimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GenericDraweeHierarchy getHierarchy() {
        return hierarchy;
    }

    /** The address of the image shown or loading, null for a resource. */
    public Uri getImageUri() {
        return uri;
    }

    @Override
    public void setImageResource(int resId) {
        uri = null;
        super.setImageResource(resId);
    }

    /**
     * Fresco loads every address through its background pipeline; here file and content addresses
     * are decoded at once on the calling thread, and only http and https addresses go to a new
     * thread.
     */
    @Override
    public void setImageURI(final Uri uri) {
        this.uri = uri;
        Bitmap cached = Fresco.getImagePipeline().getFromMemoryCache(uri);
        if (cached != null) {
            setImageBitmap(cached);
        } else if ("http".equals(uri.getScheme()) || "https".equals(uri.getScheme())) {
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Bitmap bitmap = download(uri);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            show(uri, bitmap);
                        }
                    });
                }
            }).start();
        } else {
            try {
                InputStream inputStream = getContext().getContentResolver().openInputStream(uri);
                show(uri, BitmapFactory.decodeStream(inputStream));
                inputStream.close();
            } catch (IOException | SecurityException e) {
                show(uri, null);
            }
        }
    }

    private Bitmap download(Uri uri) {
        SimpleCacheKey key = new SimpleCacheKey(uri.toString());
        byte[] data = Fresco.getImagePipelineFactory().getMainFileCache().get(key);
        if (data == null) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(uri.toString()).openConnection();
                InputStream inputStream = connection.getInputStream();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int read;
                while ((read = inputStream.read(buffer)) != -1) {
                    outputStream.write(buffer, 0, read);
                }
                inputStream.close();
                data = outputStream.toByteArray();
                Fresco.getImagePipelineFactory().getMainFileCache().put(key, data);
            } catch (IOException e) {
                return null;
            }
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private void show(Uri loadedUri, Bitmap bitmap) {
        if (bitmap != null && loadedUri.equals(uri)) {
            Fresco.getImagePipeline().putInMemoryCache(loadedUri, bitmap);
            setImageBitmap(bitmap);
        }
    }
}
