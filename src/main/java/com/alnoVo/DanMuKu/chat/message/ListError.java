/*
 * Error result for a failed channel list reply, carrying the server's result code.
 */
package com.alnoVo.DanMuKu.chat.message;

public class ListError extends ErrorResult {

    public ListError(int errorCode) {
        super(errorCode);
    }
}
