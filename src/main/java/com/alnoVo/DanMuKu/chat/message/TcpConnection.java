/*
 * Keeps a TCP connection to one of a list of server addresses, trying them in order and reporting
 * the outcome to a Listener. Connection events go to a handler on the main looper, which also
 * changes the state, while the blocking connect runs on a single-thread executor. send, readLength
 * and readBytes frame data as a 4-byte length followed by the body. Any I/O error on them moves on
 * to the next address unless close was called. Reads and writes work only while CONNECTED, and
 * scheduleConnect does nothing while CONNECTING or CLOSED.
 */
package com.alnoVo.DanMuKu.chat.message;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.alnoVo.Utils.AppUtils;
import com.alnoVo.View.xxApplication;
import com.garrofen.utils.log.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TcpConnection {
    private int state = State.DISCONNECTED;
    /**
     * Index of the address being tried; -1 means none has been tried yet, and reconnect resets it
     * to -1.
     */
    private int addressIndex = -1;
    private List addresses;
    private Listener listener;
    /**
     * Size of the read chunks and the largest initial size readBytes asks for its output buffer.
     */
    private static int bufferSize = 4096;
    private BufferPool bufferPool = new BufferPool(bufferSize);
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private Socket socket;
    private DataInputStream input;
    private DataOutputStream output;

    private Handler eventHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CONNECT_TO_NEXT_ADDRESS:
                    // CONNECTING makes scheduleConnect ignore further calls until this attempt
                    // ends.
                    state = State.CONNECTING;
                    if (executor == null || executor.isShutdown()) {
                        executor = Executors.newSingleThreadExecutor();
                    }
                    executor.submit(connectTask);
                    break;

                case INVALID_ADDRESS:
                    state = State.DISCONNECTED;
                    if (listener != null) {
                        listener.onConnectFailed();
                    }

                    Logger.log("TcpNetwork", "Invalid Address");
                    String address = getCurrentAddress();
                    // addressIndex has reached the last entry by now, so that address is the one
                    // reported.
                    AppUtils.reportConnectResult(xxApplication.context, address, -1);
                    break;

                case CONNECT_SUCCESS:
                    state = State.CONNECTED;
                    if (listener != null) {
                        listener.onConnected();
                    }

                    AppUtils.reportConnectResult(xxApplication.context, getCurrentAddress(), 0);
                    break;
            }
        }
    };

    // 连接超时时间
    private static final int CONNECTION_TIMEOUT = 15 * 1000;

    // 阻塞读取超时时间
    private static final int SO_TIMEOUT = 10 * 1000;

    // region TcpNetwork

    public TcpConnection(List addrs, Listener listener) {
        this.listener = listener;
        this.addresses = addrs;
    }

    public void send(byte[] data) throws IOException {
        Logger.log("TcpNetwork", "sendData length -> " + data.length);
        if (isConnected()) {
            try {
                // 先写发送的长度，再写实际数据
                output.writeInt(data.length);
                output.write(data);
                // flush is needed because the stream is buffered; writeInt above sends the length
                // as 4 bytes, high byte first.
                output.flush();
            } catch (IOException e) {
                // After close the error is only passed on; otherwise the next address is tried and
                // the caller still sees the exception.
                if (state != State.CLOSED) {
                    state = State.DISCONNECTED;
                    scheduleConnect(0);
                }
                throw e;
            }
        } else {
            throw new IOException();
        }
    }

    public int readLength() throws IOException {
        // Stays -1 when the read times out, which the receive loop treats as no frame.
        int value = -1;
        DataInputStream in = input;
        if (isConnected()) {
            // 先读标志-长度
            try {
                value = in.readInt();
            } catch (SocketTimeoutException e) {
                // timeout may be normal
            } catch (IOException e) {
                // a stream closed by a reconnect is no reason to connect again
                if (state != State.CLOSED && in == input) {
                    state = State.DISCONNECTED;
                    scheduleConnect(0);
                }
                throw e;
            }
        } else {
            throw new IOException();
        }
        return value;
    }

    public byte[] readBytes(int length) throws IOException {
        if (isConnected()) {
            // The output starts at no more than bufferSize and grows through the pool as chunks
            // arrive.
            PooledByteArrayOutputStream out = new PooledByteArrayOutputStream(bufferPool, Math.min(length, bufferSize));
            byte[] buffer = bufferPool.obtain(bufferSize);
            DataInputStream in = input;

            try {
                // Reads in chunks of at most buffer.length: 10000 bytes with a 4096-byte buffer
                // arrive as 4096, 4096 and 1808, or in more pieces if read returns less.
                int toRead = length > buffer.length ? buffer.length : length;
                while (length > 0) {
                    int amount = in.read(buffer, 0, toRead);
                    // At end of stream the bytes read so far are returned, shorter than requested;
                    // ReceiveThread drops such frames.
                    if (amount == -1) {
                        break;
                    }
                    out.write(buffer, 0, amount);
                    length -= amount;
                    toRead = length > buffer.length ? buffer.length : length;
                }
                return out.toByteArray();
            } catch (IOException e) {
                if (state != State.CLOSED && in == input) {
                    state = State.DISCONNECTED;
                    scheduleConnect(0);
                }
                throw e;
            } finally {
                bufferPool.release(buffer);
                out.close();
            }
        } else {
            throw new IOException();
        }
    }

    public void close() {
        // CLOSED is set first so that read and write errors caused by closing the socket do not
        // schedule a reconnect.
        state = State.CLOSED;
        eventHandler.removeCallbacksAndMessages(null);
        executor.shutdown();
        closeSocket();
        Logger.log("TcpNetwork", "----------destroy----------");
    }

    public void reconnect() {
        // start over again
        addressIndex = -1;
        state = State.DISCONNECTED;
        // Removing any pending attempt makes the scheduleConnect below advance from -1 to the
        // first address.
        eventHandler.removeMessages(CONNECT_TO_NEXT_ADDRESS);

        if (executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        scheduleConnect(0);
    }

    // 确保连接成功
    private void scheduleConnect(long delayMillis) {
        // Example with three addresses: the index goes from -1 to 0, then 1, then 2; at 2 none is
        // left and INVALID_ADDRESS is sent.
        if (state != State.CLOSED && state != State.CONNECTING) {
            Logger.log("TcpNetwork", "confirmConnection");
            if (addresses != null && addressIndex < addresses.size() - 1) {
                // 下一个地址链接
                if (eventHandler.hasMessages(CONNECT_TO_NEXT_ADDRESS)) {
                    // An attempt already waiting is only re-posted with the new delay, keeping the
                    // same index.
                    eventHandler.removeMessages(CONNECT_TO_NEXT_ADDRESS);
                } else {
                    closeSocket();
                    addressIndex += 1;
                }

                eventHandler.sendEmptyMessageDelayed(CONNECT_TO_NEXT_ADDRESS, delayMillis);
            } else {
                // 这里没有更多的地址，结束
                eventHandler.sendEmptyMessage(INVALID_ADDRESS);
            }
        }
    }

    private void closeSocket() {
        // Dropping input makes reads still running on the old stream see in != input and not
        // trigger another reconnect.
        input = null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            socket = null;
        }
    }

    // 连接可用,且没有主动关闭连接
    private boolean isConnected() {
        return state == State.CONNECTED;
    }

    public boolean isDisconnected() {
        return state == State.DISCONNECTED;
    }

    public interface Listener {
        void onConnected();

        void onConnectFailed();
    }

    public String getCurrentAddress() {
        String address = "";
        if (addresses == null) {
            return address;
        }
        // Before the first attempt, or with the index out of range, the last address is reported;
        // an empty list leaves address empty.
        if (addressIndex < 0 || addressIndex >= addresses.size()) {
            if (addresses.size() > 0) {
                InetSocketAddress inetSocketAddress = (InetSocketAddress) addresses.get(addresses.size() - 1);
                address = inetSocketAddress.getAddress().getHostAddress();
            }
        } else {
            InetSocketAddress inetSocketAddress = (InetSocketAddress) addresses.get(addressIndex);
            address = inetSocketAddress.getAddress().getHostAddress();
        }

        return address;
    }

    // region Constant
    /* 内部事件 */
    // 1.开始连接下一个地址
    private static final int CONNECT_TO_NEXT_ADDRESS = 1;

    // 2.已经试遍所有的地址依然无法连接
    private static final int INVALID_ADDRESS = 2;

    // 3.连接到服务器
    private static final int CONNECT_SUCCESS = 3;

    private static class State {
        /* 连接状态 */
        // 1.已经连接
        private static final int CONNECTED = 1;
        // 2.连接中
        private static final int CONNECTING = 2;
        // 3.连接断开
        private static final int DISCONNECTED = 3;
        // 4.连接关闭
        private static final int CLOSED = 4;

    }

    // region TcpConnectTask
    private Runnable connectTask = new Runnable() {

        @Override
        public void run() {
            try {
                // Runs on the executor thread, using the index chosen by scheduleConnect.
                InetSocketAddress address = (InetSocketAddress) addresses.get(addressIndex);

                socket = new Socket();
                // The read timeout makes readLength return at least every 10 seconds so the
                // receive loop can check its stop flag.
                socket.setSoTimeout(SO_TIMEOUT);
                socket.connect(address, CONNECTION_TIMEOUT);

                // 连接成功
                input = new DataInputStream(new BufferedInputStream(socket.getInputStream()));
                output = new DataOutputStream(
                        new BufferedOutputStream(socket.getOutputStream()));

                // The state becomes CONNECTED only when the main-looper handler processes this, so
                // reads and writes fail until then.
                eventHandler.sendEmptyMessage(CONNECT_SUCCESS);
            } catch (IOException e) {
                // 网络出错
                state = State.DISCONNECTED;
                // State was set to DISCONNECTED just before this because scheduleConnect ignores
                // calls while CONNECTING; the next address is tried after SO_TIMEOUT, 10 seconds.
                scheduleConnect(SO_TIMEOUT);
            }
        }
    };

}
