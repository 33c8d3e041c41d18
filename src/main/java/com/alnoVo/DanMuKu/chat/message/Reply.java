/*
 * Value object handed to Request.Listener.onReply; a null error means the request succeeded.
 */
package com.alnoVo.DanMuKu.chat.message;

public class Reply {

    private int requestId;
    private ErrorResult error;

    /**
     * Holds the request's own parameters or, for list and time requests, the parsed result.
     */
    private Object payload;
    private Object extra;   // 返回的结果

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }

    public void setRequestId(int id) {
        requestId = id;
    }

    public ErrorResult getError() {
        return error;
    }

    public void setError(ErrorResult error) {
        this.error = error;
    }
}
