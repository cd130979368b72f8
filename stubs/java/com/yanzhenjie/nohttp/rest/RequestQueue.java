// Stand-in for NoHttp's request queue (com.yanzhenjie.nohttp.rest.RequestQueue): each request
// runs on its own thread and the listener is called on the main thread.
package com.yanzhenjie.nohttp.rest;

import android.os.Handler;
import android.os.Looper;

public class RequestQueue {
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public <T> void add(final int what, final Request<T> request, final OnResponseListener<T> listener) {
        mMainHandler.post(() -> listener.onStart(what));
        new Thread(() -> {
            Response<T> response = request.execute();
            mMainHandler.post(() -> {
                if (response.getException() == null) {
                    listener.onSucceed(what, response);
                } else {
                    listener.onFailed(what, response);
                }
                listener.onFinish(what);
            });
        }).start();
    }
}
