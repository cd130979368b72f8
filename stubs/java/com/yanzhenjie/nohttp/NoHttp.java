// Stand-in for NoHttp (com.yanzhenjie.nohttp.NoHttp): string requests over HttpURLConnection.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;

public class NoHttp {

    /**
     * Does nothing in this stub, whereas NoHttp's own initialize sets up its global configuration.
     */
    public static void initialize(Context context) {
    }

    public static Request<String> createStringRequest(String url, RequestMethod method) {
        return new Request<String>(url, method) {
            @Override
            protected String parse(String body) {
                return body;
            }
        };
    }

    public static RequestQueue newRequestQueue() {
        return new RequestQueue();
    }
}
