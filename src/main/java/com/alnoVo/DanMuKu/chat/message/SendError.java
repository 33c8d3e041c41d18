/*
 * Error result for a failed chat message send, carrying the server's result code.
 */
package com.alnoVo.DanMuKu.chat.message;

public class SendError extends ErrorResult {

    public SendError(int errorCode) {
        super(errorCode);
    }
}
