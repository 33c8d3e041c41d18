/*
 * Owns the send and receive threads for one TcpConnection and matches server replies to the
 * requests that caused them. enqueue numbers a request, records it as in flight, puts it on the
 * priority send queue and arms a timeout. Later, a reply, a cancel or the timeout removes the
 * request from the map, and whichever removes it first delivers the result. Replies with no
 * waiting request go to the push listener, and attach must run before enqueue can send anything.
 */
package com.alnoVo.DanMuKu.chat.message;

import android.os.Handler;
import android.os.Message;

import com.protocol.chat.ChatProtos;
import com.google.protobuf.InvalidProtocolBufferException;
import com.garrofen.utils.log.Logger;

import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public class RequestQueue {

    private SendThread sendThread;
    private ReceiveThread receiveThread;

    private PriorityBlockingQueue sendQueue = new PriorityBlockingQueue();
    /**
     * Keyed by request id; removal from this map decides which of reply, cancel or timeout handles
     * a request.
     */
    private Map inFlight = new ConcurrentHashMap(); // <消息ID,消息详情>

    /**
     * Starts at 0, so the first id handed out is 1.
     */
    private AtomicInteger sequence = new AtomicInteger();

    private PacketListener pushListener;
    private TcpConnection connection;
    private Handler timeoutHandler;

    public RequestQueue(PacketListener listener) {
        pushListener = listener;
        sequence.set(0);
    }

    public void attach(TcpConnection socket) {
        connection = socket;
        startThreads();

        // Handler(Callback) binds to the looper of the thread calling attach, so that thread must
        // have a Looper, and timeouts are failed on it.
        timeoutHandler = new Handler(new TimeoutCallback());
    }

    private void startThreads() {
        if (sendThread != null) {
            sendThread.quit();
            sendThread = null;
        }

        if (receiveThread != null) {
            receiveThread.quit();
            receiveThread = null;
        }

        sendThread = new SendThread(connection, this);
        receiveThread = new ReceiveThread(connection, this);

        sendThread.start();
        receiveThread.start();
    }

    public BlockingQueue getSendQueue() {
        return sendQueue;
    }

    public int nextId() {
        return sequence.incrementAndGet();
    }

    public int enqueue(Request message) {
        message.setId(nextId());
        if (connection == null) {
            // Before attach there is no connection, so the request fails at once with error -1 and
            // no timeout is armed.
            message.fail();
        } else {
            // 确保连接正常
            if (connection.isDisconnected()) {
                connection.reconnect();
            }

            if (sendThread == null) {
                message.fail();
            } else {
                // The entry goes into the map before the request reaches the send queue, so a
                // reply cannot arrive before its caller is registered and be taken for a push.
                inFlight.put(message.getId(), message);
                sendQueue.add(message);

                // 内置请求超时逻辑
                timeoutHandler.sendEmptyMessageDelayed(message.getId(), message.getTimeout());
            }
        }
        return message.getId();
    }

    public void cancel(Request message) {
        int id = message.getId();
        // One that already timed out was failed then.
        if (inFlight.remove(id) == null) {
            return;
        }

        // 移除超时
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(id);
        }

        message.fail();
    }

    // 服务器通过receiveThread返回数据
    public void dispatchResponse(byte[] buffer) {
        try {
            ChatProtos.Packet message = ChatProtos.Packet.parseFrom(buffer);
            // Packets with a non-zero result are dropped here; a request waiting on one then fails
            // only through its timeout.
            if (message.getResult() == 0) {
                // 消息返回成功
                int requestId = message.getHeader().getSubCmd();
                Request caller = (Request) inFlight.remove(requestId);

                if (caller != null) {
                    // 返回主动请求的结果
                    Logger.log("RequestQueue", "Receive Response");
                    if (timeoutHandler != null) {
                        timeoutHandler.removeMessages(requestId);
                    }
                    // onResponse runs on the receive thread, so listeners are called there, not on
                    // the main thread.
                    caller.onResponse(message);
                } else {
                    // 推送消息回调
                    Logger.log("RequestQueue", "Receive Push Message");
                    pushListener.onPacket(message);
                }
            }
        } catch (InvalidProtocolBufferException e) {
            e.printStackTrace();
            Logger.log("RequestQueue", "Receive Response InvalidProtocolBufferException");
        }
    }

    public void flushPending() {
        while (!sendQueue.isEmpty()) {
            // Each queued request gets fail(), in priority order.
            Request request = (Request) sendQueue.poll();
            request.fail();
        }
    }

    public void destroy() {
        if (sendThread != null) {
            sendThread.quit();
            sendThread = null;
        }

        if (receiveThread != null) {
            receiveThread.quit();
            receiveThread = null;
        }

        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
            timeoutHandler = null;
        }
        Logger.log("RequestQueue", "----------destroy----------");
    }

    private class TimeoutCallback implements Handler.Callback {

        @Override
        public boolean handleMessage(Message msg) {
            Request message = (Request) inFlight.remove(msg.what);
            if (message != null) {
                Logger.log("RequestQueue", "request timeout->" + message.getId());
                sendQueue.remove(message);
                message.fail();
            }

            return true;
        }
    }
}
