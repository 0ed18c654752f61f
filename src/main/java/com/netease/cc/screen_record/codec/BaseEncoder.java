package com.netease.cc.screen_record.codec;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One MediaCodec encoder driven synchronously by its owner's thread; output is handed to the
 * callback as it is drained.
 */
abstract class BaseEncoder {
    private static final String TAG = "BaseEncoder";

    interface Callback {
        void onStart(BaseEncoder encoder);
        void onOutputFormatChanged(BaseEncoder encoder, MediaFormat format);
        void onOutputBuffer(BaseEncoder encoder, ByteBuffer buffer, MediaCodec.BufferInfo info);
        void onStop(BaseEncoder encoder, Exception error);
    }

    private final String mCodecName;
    protected MediaCodec mEncoder;
    protected Callback mCallback;
    private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();

    BaseEncoder(String codecName) {
        this.mCodecName = codecName;
    }

    protected abstract MediaFormat createMediaFormat();

    /**
     * Called between configure and start, e.g. to create an input surface.
     */
    protected void onConfigured(MediaCodec codec) {
    }

    void setCallback(Callback callback) {
        mCallback = callback;
    }

    /**
     * The named codec is tried first; a device without it gets the platform's encoder for the mime
     * type.
     */
    void prepare() throws IOException {
        MediaFormat format = createMediaFormat();
        MediaCodec codec;
        try {
            // An unknown name throws IllegalArgumentException and a null name throws
            // NullPointerException; either falls back to the type.
            codec = MediaCodec.createByCodecName(mCodecName);
        } catch (IOException | IllegalArgumentException | NullPointerException e) {
            Log.w(TAG, "no codec " + mCodecName + ", by type instead");
            // The format must carry KEY_MIME; the by-type encoder is configured with the same
            // format.
            codec = MediaCodec.createEncoderByType(format.getString(MediaFormat.KEY_MIME));
        }
        // Stored before configure, so release can free the codec even if configure or start
        // throws.
        mEncoder = codec;
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        onConfigured(codec);
        codec.start();
    }

    /**
     * Copies as much of the data as one free input buffer holds; returns the count copied, 0 when
     * no buffer frees up in 10 ms.
     */
    int queueInput(byte[] data, int offset, int length, long presentationTimeUs) {
        // The timeout is in microseconds: 10000 is the 10 ms of the doc comment.
        int index = mEncoder.dequeueInputBuffer(10000);
        if (index < 0) {
            return 0;
        }
        ByteBuffer buffer = mEncoder.getInputBuffer(index);
        buffer.clear();
        // A larger chunk is split, and the caller queues the rest from offset plus the returned
        // count. For example, 8192 bytes into a 4096-byte buffer returns 4096.
        int size = Math.min(length, buffer.remaining());
        buffer.put(data, offset, size);
        mEncoder.queueInputBuffer(index, 0, size, presentationTimeUs, 0);
        return size;
    }

    /**
     * Hands every output that is ready to the callback, without waiting.
     */
    void drain() {
        while (true) {
            // Timeout 0 means this never blocks the owner's thread.
            int index = mEncoder.dequeueOutputBuffer(mInfo, 0);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                return;
            }
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                mCallback.onOutputFormatChanged(this, mEncoder.getOutputFormat());
            } else if (index >= 0) {
                // The buffer is valid only until it is released, so the callback must use it
                // before returning. mInfo is reused for every buffer.
                mCallback.onOutputBuffer(this, mEncoder.getOutputBuffer(index), mInfo);
                mEncoder.releaseOutputBuffer(index, false);
            }
        }
    }

    void release() {
        if (mEncoder != null) {
            try {
                // stop throws when the codec never started, for example when configure failed;
                // release still runs.
                mEncoder.stop();
            } catch (IllegalStateException e) {
                Log.w(TAG, "stop " + e);
            }
            mEncoder.release();
            // Nulled so that a second release does nothing.
            mEncoder = null;
        }
    }
}
