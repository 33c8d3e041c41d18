/*
 * Runs HttpHelper.post on a new thread for each call and passes its result, which is null on any
 * failure, to the callback on that same background thread.
 */
package com.alnoVo.net.http;

import com.garrofen.utils.log.Logger;

import java.util.concurrent.ExecutorService;

public class AsyncRequest {

    private static ExecutorService executor = null;

    public static void postAsync(final String path, final byte[] requestData, final BytesCallback callback) {
        new Thread() {
            @Override
            public void run() {
                Logger.log("AsyncNetRunner", "path " + path);
                byte[] bytes = HttpHelper.post(path, requestData);
                callback.onResult(bytes);
            }
        }.start();
    }
}
