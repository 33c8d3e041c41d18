/*
 * A ByteArrayOutputStream whose backing array is borrowed from a BufferPool and handed back on
 * close, so read buffers can be reused instead of reallocated.
 */
package com.alnoVo.DanMuKu.chat.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class PooledByteArrayOutputStream extends ByteArrayOutputStream {

    private final BufferPool bufferPool;

    public PooledByteArrayOutputStream(BufferPool bufferPool, int initialSize) {
        this.bufferPool = bufferPool;
        buf = bufferPool.obtain(Math.max(initialSize, 256));
    }

    @Override
    public void close() throws IOException {
        bufferPool.release(buf);
        buf = null;
        super.close();
    }

    @Override
    public void finalize() {
        // Catch any exposed paths that didn't return the array
        // to the pool. If close gets called, buf will be null.
        bufferPool.release(buf);
    }

    /**
     * Grows to twice the needed size before the inherited write runs. With 200 bytes already in a
     * 256-byte array, writing 100 more asks the pool for 600 bytes, copies the 200 across and
     * returns the old array to the pool.
     */
    private void ensureCapacity(int count) {
        if (this.count + count > buf.length) {
            byte[] newBuf = bufferPool.obtain((this.count + count) * 2);
            System.arraycopy(buf, 0, newBuf, 0, this.count);
            bufferPool.release(buf);
            buf = newBuf;
        }
    }

    @Override
    public synchronized void write(byte[] buffer, int offset, int len) {
        ensureCapacity(len);
        super.write(buffer, offset, len);
    }

    @Override
    public synchronized void write(int oneByte) {
        ensureCapacity(1);
        super.write(oneByte);
    }
}
