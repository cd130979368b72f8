// Stand-in for NoHttp's request (com.yanzhenjie.nohttp.rest.Request): runs itself with
// HttpURLConnection; a JSON body is sent when one is set.
package com.yanzhenjie.nohttp.rest;

import com.yanzhenjie.nohttp.RequestMethod;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public abstract class Request<T> {
    private final String mUrl;
    private final RequestMethod mMethod;
    private String mJsonBody;

    protected Request(String url, RequestMethod method) {
        mUrl = url;
        mMethod = method;
    }

    protected abstract T parse(String body);

    public void setDefineRequestBodyForJson(String json) {
        mJsonBody = json;
    }

    Response<T> execute() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod(mMethod.name());
            if (mJsonBody != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(mJsonBody.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
                in.close();
            }
            connection.disconnect();
            // The body is decoded as UTF-8 whatever charset the response declares and is handed to
            // parse as text, unlike NoHttp, whose requests parse the raw body bytes together with
            // the response headers.
            return new Response<>(code, parse(body.toString("UTF-8")), null);
        } catch (Exception e) {
            return new Response<>(-1, null, e);
        }
    }
}
