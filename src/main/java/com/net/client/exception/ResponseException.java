/*
 * Checked exception that ResponseParser throws for most nonzero result codes.
 */
package com.net.client.exception;

public class ResponseException extends Exception {

    public ResponseException(String strInfo) {
        super(strInfo);
    }
}
