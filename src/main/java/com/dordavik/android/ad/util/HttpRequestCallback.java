package com.dordavik.android.ad.util;

import java.io.FileNotFoundException;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;

/**
 * Both methods run on the request's worker thread, never on the main thread.
 */
public interface HttpRequestCallback {
    /** The whole body, in an array-backed buffer of exactly its length. */
    void onRequestReceived(ByteBuffer receiveData, HttpURLConnection connection) throws FileNotFoundException;

    /** The HTTP status, or -1 when no answer came. */
    void onRequestFailed(int errCode);
}
