package com.netease.cc.screen_record.codec;

/**
 * Byte FIFO of a fixed capacity. A write that does not fit drops the oldest bytes, so the reader
 * always gets the newest audio. Callers synchronize.
 */
class RingBuffer {
    private final byte[] mData;
    private int mReadPos = 0;
    private int mSize = 0;

    RingBuffer(int capacity) {
        mData = new byte[capacity];
    }

    int CanReadSize() {
        return mSize;
    }

    void WriteBuffer(byte[] buffer, int size) {
        int from = 0;
        // Only the last capacity bytes of an oversized write are kept; for example, capacity 4
        // with a write of 6 keeps bytes 2 to 5.
        if (size > mData.length) {
            from = size - mData.length;
            size = mData.length;
        }
        int overflow = mSize + size - mData.length;
        if (overflow > 0) {
            // The oldest bytes are dropped to make room; for example, capacity 8 holding 6 drops 2
            // for a write of 4.
            mReadPos = (mReadPos + overflow) % mData.length;
            mSize -= overflow;
        }
        int writePos = (mReadPos + mSize) % mData.length;
        int first = Math.min(size, mData.length - writePos);
        System.arraycopy(buffer, from, mData, writePos, first);
        // This second copy is the part that wraps to the front; it is 0 bytes when nothing wraps.
        System.arraycopy(buffer, from + first, mData, 0, size - first);
        mSize += size;
    }

    /**
     * Fills out with the oldest bytes; with fillSilence, what is not buffered yet reads as zeros.
     * Returns the count of buffered bytes read.
     */
    int ReadBuffer(byte[] out, boolean fillSilence) {
        // Reads at most what is buffered; the rest of out is zeroed only with fillSilence.
        int size = Math.min(out.length, mSize);
        int first = Math.min(size, mData.length - mReadPos);
        System.arraycopy(mData, mReadPos, out, 0, first);
        System.arraycopy(mData, 0, out, first, size - first);
        mReadPos = (mReadPos + size) % mData.length;
        mSize -= size;
        if (fillSilence) {
            java.util.Arrays.fill(out, size, out.length, (byte) 0);
        }
        return size;
    }
}
