/*
 * Error result for a failed channel verify reply, carrying the server's result code.
 */
package com.alnoVo.DanMuKu.chat.message;

public class ConfigError extends ErrorResult {
    public ConfigError(int code) {
        super(code);
    }
}
