/*
 * Performs a blocking GET with 10-second connect and read timeouts and keeps the response as a
 * UTF-8 string in body. It returns this, so getBody can be chained onto the call. A non-200 status
 * or an IOException leaves body null and is logged by endpoint only. Each call resets body, so an
 * instance reflects only its latest request.
 */
package com.brilavan.core.common.net;

import com.brilavan.core.common.utils.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 简单的同步 HTTP 客户端，请在子线程调用：new HttpClient().get(url).getBody()
 */
public class HttpClient {
    private static final String TAG = "HttpClient";
    private static final int TIMEOUT_MILLIS = 10000;
    private String body;

    /**
     * 发送 GET 请求；失败或状态码不是 200 时 getBody() 返回 null
     */
    public HttpClient get(String url) {
        // Reset first so that a failed call never hands back the previous body.
        body = null;
        // 日志里不带查询参数，里面有 secret / access_token
        int q = url.indexOf('?');
        // With no question mark, the whole url is the endpoint.
        String endpoint = q < 0 ? url : url.substring(0, q);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIMEOUT_MILLIS);
            conn.setReadTimeout(TIMEOUT_MILLIS);
            conn.setRequestMethod("GET");
            int status = conn.getResponseCode();
            // Only 200 counts as success; statuses such as 201 or 204 leave body null.
            if (status != HttpURLConnection.HTTP_OK) {
                LogUtil.e(TAG, "GET " + endpoint + " status = " + status);
                return this;
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int len;
                // Reads in 4 KB chunks until end of stream, so the body size is limited only by
                // memory.
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                }
                body = new String(out.toByteArray(), StandardCharsets.UTF_8);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            // Only the exception class name is logged, not its message.
            LogUtil.e(TAG, "GET " + endpoint + " failed: " + e.getClass().getSimpleName());
        } finally {
            if (conn != null) {
                // disconnect runs on every path, including the early return for a non-200 status.
                conn.disconnect();
            }
        }
        return this;
    }

    public String getBody() {
        return body;
    }
}
