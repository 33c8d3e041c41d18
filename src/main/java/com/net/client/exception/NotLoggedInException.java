/*
 * Being checked, it forces callers such as AdApi to handle it; AdApi reports code 1002.
 */
package com.net.client.exception;

/**
 * Checked exception that ResponseParser throws for result 1002: the session is not valid.
 */
public class NotLoggedInException extends Exception {

    public NotLoggedInException(String strInfo) {
        super(strInfo);
    }
}
