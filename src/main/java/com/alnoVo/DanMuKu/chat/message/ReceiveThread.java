/*
 * Runs a background loop that reads length-prefixed frames from the TcpConnection, decrypts each
 * body and hands the bytes to RequestQueue.dispatchResponse. The loop stops in two ways: when quit
 * has set the flag and the current read returns, or at the first IOException. The connection also
 * uses that IOException to schedule a reconnect.
 */
package com.alnoVo.DanMuKu.chat.message;

import android.os.Process;

import com.garrofen.utils.common.XxCrypto;
import com.garrofen.utils.log.Logger;

import java.io.IOException;

public class ReceiveThread extends Thread {
    private TcpConnection connection;
    private volatile boolean stopped = false;
    private RequestQueue requestQueue;

    public ReceiveThread(TcpConnection connection, RequestQueue requestQueue) {
        this.connection = connection;
        this.requestQueue = requestQueue;
    }

    @Override
    public void run() {
        Logger.log("ReceiveMsgDispatcher", "ReceiveMsg Dispatcher start");
        // Lower the priority to not interfere with other UI threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        while (!stopped) {
            try {
                int length = connection.readLength();
                // readLength gives -1 when the socket read times out, so a quiet connection just
                // loops and rechecks the stopped flag.
                if (length > 0) {
                    byte[] buffer = connection.readBytes(length);
                    // A frame cut short by end of stream is dropped rather than decrypted.
                    if (buffer.length == length) {
                        byte[] bytes = XxCrypto.decrypt(buffer, buffer.length, "REPLACE_WITH_KEY".getBytes());
                        if (bytes != null) {
                            requestQueue.dispatchResponse(bytes);
                        }
                    }
                }
            } catch (IOException e) {
                break;
            } catch (OutOfMemoryError e) {
            } catch (NegativeArraySizeException e) {
            }
        }

        Logger.log("ReceiveMsgDispatcher", "----------destroy----------");
    }

    public void quit() {
        stopped = true;
    }
}
