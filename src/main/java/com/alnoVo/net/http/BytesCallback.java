/*
 * Receives the reply bytes of an asynchronous post, or null.
 */
package com.alnoVo.net.http;

public interface BytesCallback {
    void onResult(byte[] bytes);
}
