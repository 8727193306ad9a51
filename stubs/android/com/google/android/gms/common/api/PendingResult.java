/*
 * Stand-in for Google Play services, a host app that is not here: the members the app calls.
 */
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * A call that runs in the background; its result goes to a callback on the main thread, or to
 * a caller that waits for it.
 */
public class PendingResult<R extends Result> {

    private final Callable<R> call;

    public PendingResult(Callable<R> call) {
        this.call = call;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final R result = await(0, TimeUnit.SECONDS);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }).start();
    }

    public R await(long time, TimeUnit unit) {
        try {
            return call.call();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
