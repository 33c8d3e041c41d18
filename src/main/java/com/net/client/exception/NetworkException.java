/*
 * Checked exception that ResponseParser throws when the response bytes are null.
 */
package com.net.client.exception;

public class NetworkException extends Exception {

    public NetworkException(String strInfo) {
        super(strInfo);
    }
}
