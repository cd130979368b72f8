// Stand-in for NoHttp's response (com.yanzhenjie.nohttp.rest.Response): the HTTP code
// (-1 when no answer came) and the parsed body.
package com.yanzhenjie.nohttp.rest;

public class Response<T> {
    private final int mCode;
    private final T mResult;
    private final Exception mException;

    Response(int code, T result, Exception exception) {
        mCode = code;
        mResult = result;
        mException = exception;
    }

    public int responseCode() {
        return mCode;
    }

    public T get() {
        return mResult;
    }

    Exception getException() {
        return mException;
    }

    @Override
    public String toString() {
        return mException != null ? String.valueOf(mException) : mCode + " " + mResult;
    }
}
