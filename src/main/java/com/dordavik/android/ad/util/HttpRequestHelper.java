/*
 * Runs each GET on its own new thread and sends the user agent set by setUA when there is one. It
 * reports to the callback in one of three ways: a 200 answer with its full body read into memory,
 * any other status code, or -1 on an I/O failure.
 */
package com.dordavik.android.ad.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;

/** Plain HTTP GETs off the main thread; the callback runs on the request's thread. */
public class HttpRequestHelper {
    private String userAgent;

    public HttpRequestHelper(Context context) {
    }

    public void setUA(String ua) {
        userAgent = ua;
    }

    public void requestByGet(final String url, final HttpRequestCallback callback) {
        new Thread(() -> {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                if (userAgent != null) {
                    connection.setRequestProperty("User-Agent", userAgent);
                }
                // getResponseCode sends the request, and any status other than 200, including 204
                // or 206, counts as a failure.
                int status = connection.getResponseCode();
                if (status != HttpURLConnection.HTTP_OK) {
                    callback.onRequestFailed(status);
                    return;
                }
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[4096];
                    // read returns -1 at the end of the stream, which ends the loop; the buffer
                    // size only sets the chunk size.
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        body.write(buffer, 0, n);
                    }
                }
                callback.onRequestReceived(ByteBuffer.wrap(body.toByteArray()), connection);
            } catch (IOException e) {
                // Connection, read and malformed-URL errors all report -1, the callback's code for
                // no answer.
                UtilTools.errorLog("AD_HTTP", url + ": " + e);
                callback.onRequestFailed(-1);
            }
        }).start();
    }
}
