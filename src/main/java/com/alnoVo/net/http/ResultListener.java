/*
 * Callbacks for a request's start, progress status and error code.
 */
package com.alnoVo.net.http;

public interface ResultListener {

    public void onStart();

    public void onProgress(int status, Object obj);

    public void onError(int errorCode, Object obj);
}
