/*
 * Being checked, it must be caught; AdApi reports it to its listener as code -257.
 */
package com.net.client.exception;

/**
 * Checked exception that ResponseParser throws when the reply bytes are not a message.
 */
public class ProtocolParseException extends Exception {

    public ProtocolParseException(String strInfo) {
        super(strInfo);
    }
}
