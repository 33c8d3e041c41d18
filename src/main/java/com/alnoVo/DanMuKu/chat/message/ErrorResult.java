/*
 * Wraps the integer code carried by a failed reply.
 */
package com.alnoVo.DanMuKu.chat.message;

public class ErrorResult {

    private int code;

    public ErrorResult(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
}
