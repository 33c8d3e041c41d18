/*
 * Both methods lock the pool, and currentSize always equals the total length of the pooled arrays.
 */
package com.alnoVo.DanMuKu.chat.message;

import java.util.ArrayList;
import java.util.List;

/**
 * Reuses byte arrays for the connection's reads: obtain gives an array at least as long as asked,
 * release takes it back while the pooled bytes stay within the size limit.
 */
public class BufferPool {

    private final List<byte[]> buffers = new ArrayList<byte[]>();
    private final int sizeLimit;
    private int currentSize = 0;

    public BufferPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

    public synchronized byte[] obtain(int minLength) {
        // The first fit is taken, not the best fit: with 512 and 2048 pooled in that order,
        // obtain(1000) returns the 2048 array, and a later obtain(300) returns the 512. Callers
        // must therefore keep their own length rather than use the array's length.
        for (int i = 0; i < buffers.size(); i++) {
            if (buffers.get(i).length >= minLength) {
                currentSize -= buffers.get(i).length;
                return buffers.remove(i);
            }
        }
        return new byte[minLength];
    }

    /** A null array, or one that would pass the limit, is left to the garbage collector. */
    public synchronized void release(byte[] buf) {
        if (buf != null && currentSize + buf.length <= sizeLimit) {
            buffers.add(buf);
            currentSize += buf.length;
        }
    }
}
