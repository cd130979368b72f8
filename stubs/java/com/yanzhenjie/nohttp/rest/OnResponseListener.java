// Stand-in for NoHttp's response listener (com.yanzhenjie.nohttp.rest.OnResponseListener):
// called on the main thread; onSucceed for any HTTP answer, onFailed when none came.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {
    void onStart(int what);

    void onSucceed(int what, Response<T> response);

    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
