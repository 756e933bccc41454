/*
 * Stand-in for the PAX common library's RingBuffer: a fixed-size circular
 * byte buffer (CommModem keeps received modem bytes in it).
 */
package com.pax.commonlib.utils;

public class RingBuffer {

    private final byte[] buffer;
    private int readPos;
    private int count;

    public RingBuffer(int size) {
        buffer = new byte[size];
    }

    /**
     * @return [0]: bytes available for reading, [1]: free space for writing
     */
    public synchronized int[] statusForRead() {
        return new int[] { count, buffer.length - count };
    }

    /**
     * Reads up to len bytes into data starting at offset.
     *
     * @return the number of bytes read
     */
    public synchronized int read(byte[] data, int offset, int len) {
        int n = Math.min(len, count);
        for (int i = 0; i < n; i++) {
            data[offset + i] = buffer[readPos];
            readPos = (readPos + 1) % buffer.length;
        }
        count -= n;
        return n;
    }

    /**
     * Writes the first len bytes of data, as many as fit.
     *
     * @return the number of bytes written
     */
    public synchronized int write(byte[] data, int len) {
        int n = Math.min(len, buffer.length - count);
        int writePos = (readPos + count) % buffer.length;
        for (int i = 0; i < n; i++) {
            buffer[writePos] = data[i];
            writePos = (writePos + 1) % buffer.length;
        }
        count += n;
        return n;
    }

    public synchronized void reset() {
        readPos = 0;
        count = 0;
    }
}
