/*
 * Buffers 16-bit PCM audio between a producer and a consumer. init checks the format and sizes a
 * ring buffer. pushGameVoiceBufferData appends bytes to it, canReadData reports whether a full
 * 2048-byte block is waiting, and getGameVoiceBufferData takes one such block out. init must run
 * before push or get, because the ring buffer is created there. Ring buffer access is guarded by
 * the instance lock. enableDebug can copy the pushed and pulled bytes to two files, which release
 * closes.
 */
package com.netease.cc.screen_record.codec;

import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;

/*
    拉流和推流，用来对齐声音
 */

public class GameVoiceBuffer {

    private static final String TAG = "GameVoiceBuffer";

    /**
     * Size in bytes of each block that getGameVoiceBufferData returns and the amount canReadData
     * waits for; at 16-bit stereo this is 512 sample frames.
     */
    private static final int mOutputBufferSize = 2048;

    private int mOutputSamepleBytes;
    private int mAudioSampleRate;

    private byte[] outBytes;

    private RingBuffer ringBuffer_;

    private FileOutputStream debug_fo_push = null;
    private FileOutputStream debug_fo_pull = null;
    private boolean enable_debug_ = false;

    /*
        初始化 返回 负数为错误

        参数可以自己调整 支持的格式此处只做简单的判断
     */
    public int init(int sample_rate, int channels, int bit_per_sample) {

        // Each rejected setting has its own code: -1 for the sample rate, -2 for channels and -3
        // for sample width.
        if (8000 != sample_rate && 16000 != sample_rate && 32000 != sample_rate && 44100 != sample_rate && 48000 != sample_rate) {
            Log.e(TAG, "==============invalid sampleRate======" + sample_rate);
            return -1;
        }

        if (1 != channels && 2 != channels) {
            Log.e(TAG, "==============invalid channels========");
            return -2;
        }

        if (16 != bit_per_sample) {
            Log.e(TAG, "==============only 16 bits per sample support=========");
            return -3;
        }

        mAudioSampleRate = sample_rate;
        mOutputSamepleBytes = mOutputBufferSize;
        outBytes = new byte[mOutputBufferSize];
        // Two seconds of audio, since rate × channels × 2 bytes is one second; for example, 48000
        // Hz stereo gives 48000*2*2*2 = 384000 bytes.
        int ring_buff_size = sample_rate * channels * 2 * 2;

        ringBuffer_ = new RingBuffer(ring_buff_size);

        return 0;
    }

    /*
        释放资源
     */
    public void release() {
        synchronized (this) {
            // Cleared under the lock, so canReadData returns false afterwards; the debug streams
            // are closed outside the lock.
            ringBuffer_ = null;
        }

        if (enable_debug_) {
            try {
                if (null != debug_fo_pull) {
                    debug_fo_pull.close();
                    debug_fo_pull = null;
                }
                if (null != debug_fo_push) {
                    debug_fo_push.close();
                    debug_fo_push = null;
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean canReadData() {

        synchronized (this) {
            int ready_for_read = 0;
            if (ringBuffer_ != null)
                ready_for_read = ringBuffer_.CanReadSize();

            // A partial block is reported as not readable, so a caller that polls this first only
            // ever pulls complete 2048-byte chunks.
            if (ready_for_read >= mOutputBufferSize)
                return true;

            return false;
        }
    }


    /*
        输入录制的推流数据
     */
    public int pushGameVoiceBufferData(byte[] buffer, int size) {

        synchronized (this) {

            ringBuffer_.WriteBuffer(buffer, size);

            if (enable_debug_ && null != debug_fo_push) {
                try {
                    debug_fo_push.write(buffer, 0, size);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            return 0;
        }
    }

    /*
         获取录制的拉流数据
     */
    public byte[] getGameVoiceBufferData() {

        synchronized (this) {

            // Fills the shared outBytes array; every call returns that same array, so the next
            // read replaces its contents.
            ringBuffer_.ReadBuffer(outBytes, true);

            if (enable_debug_ && null != debug_fo_pull) {
                try {

                    debug_fo_pull.write(outBytes, 0, outBytes.length);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

        }

        return outBytes;
    }

    public void enableDebug(boolean enable, String pushFilePath, String pullFilePath) {
        if (enable == true) {

            try {
                debug_fo_push = new FileOutputStream(pushFilePath);
                debug_fo_pull = new FileOutputStream(pullFilePath);
                // Set only after both files open, so debug output stays off if either open fails.
                enable_debug_ = true;
            } catch (Exception e) {
                e.printStackTrace();

                enable_debug_ = false;
                // The push file may have opened before the pull file failed.
                try {
                    if (null != debug_fo_push) {
                        debug_fo_push.close();
                        debug_fo_push = null;
                    }
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
