/*
 * Maps a server type to a log label: type 1 gives "chat", and any other type, for example 3, gives
 * "server3".
 */
package com.alnoVo.DanMuKu.chat.message;

/**
 * The label of a server type in the zone reply's server list, for the log.
 */
public class ServerNames {

    public static String nameOf(int type) {
        return type == 1 ? "chat" : "server" + type;
    }
}
