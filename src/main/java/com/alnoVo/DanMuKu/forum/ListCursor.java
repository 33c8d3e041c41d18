package com.alnoVo.DanMuKu.forum;

/**
 * The error code of a failed request, and its HTTP status, which stays -1 until it is set.
 */
public class ListCursor {
    private int code = 0;
    private int httpStatus = -1;

    public ListCursor(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setHttpStatus(int httpStatus) {
        this.httpStatus = httpStatus;
    }
}
