/*
 * Background loop that takes requests from RequestQueue's priority send queue, serializes and
 * encrypts each one, and writes it to the TcpConnection. A write failure fails that request and
 * ends the loop. On any exit, every request still queued is failed through flushPending.
 */
package com.alnoVo.DanMuKu.chat.message;

import android.os.Process;

import com.garrofen.utils.common.XxCrypto;
import com.garrofen.utils.log.Logger;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;

public class SendThread extends Thread {
    private TcpConnection connection;
    private volatile boolean stopped = false;
    private BlockingQueue pending;
    private RequestQueue requestQueue;

    public SendThread(TcpConnection connection, RequestQueue requestQueue) {
        this.connection = connection;
        this.requestQueue = requestQueue;
        pending = this.requestQueue.getSendQueue();
    }

    @Override
    public void run() {
        Logger.log("SendMsgDispatcher", "Send message Dispatcher start");
        // Lower the priority to not interfere with other UI threads.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        for (; ; ) {
            try {
                Request task = (Request) pending.take();
                Logger.log("SendMsgDispatcher", "send Request->" + task.getClass().getName() + task.getId());

                byte[] data = task.toBytes();
                data = XxCrypto.encrypt(data, data.length, "REPLACE_WITH_KEY".getBytes());
                // A request whose encryption yields nothing is skipped without being sent and is
                // left to its timeout.
                if (data != null && data.length > 0) {
                    try {
                        connection.send(data);
                    } catch (IOException e) {
                        requestQueue.cancel(task);
                        break;
                    }
                }
            } catch (InterruptedException e) {
                // An interrupt without quit is ignored and the loop keeps taking requests.
                if (stopped) {
                    break;
                }
            }
        }

        requestQueue.flushPending();
        Logger.log("SendMsgDispatcher", "----------destroy----------");
    }

    public void quit() {
        // The flag is set before interrupting so the woken take sees it and exits.
        stopped = true;
        interrupt();
    }
}
