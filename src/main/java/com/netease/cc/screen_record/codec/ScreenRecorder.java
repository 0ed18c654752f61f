/*
 * Drives one MP4 recording by joining the screen manager, the two encoders and a MediaMuxer
 * through the BaseEncoder callbacks. start opens the muxer and, when audio is configured, prepares
 * the audio encoder and starts a thread that feeds it PCM; only then does the manager start live
 * rendering. Each encoder reports its output format, and the muxer is started once the video track
 * and, if there is audio, the audio track have both been added; samples are written only after
 * that. The video encoder's stop leads to onStop, which ends the audio thread, closes the muxer
 * and reports the result. The methods that touch the muxer are synchronized, because the video
 * side drains on the GL thread and the audio side drains on the audio thread.
 */
package com.netease.cc.screen_record.codec;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.util.Log;

import com.netease.cc.screen_record.codec.screencapture.ScreenRecorderMgr;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * One recording: ScreenRecorderMgr renders the projected screen into the VideoEncoder on its GL
 * thread, an audio thread feeds the AudioEncoder from the mic or the game's voice, and both
 * encoders' output goes into one MP4 muxer, started once every track is known.
 */
public class ScreenRecorder implements BaseEncoder.Callback {
    private static final String TAG = "ScreenRecorder";

    /**
     * Caller-facing events: onStart once the muxer starts, onRecording with each written video
     * sample's time, onStop with the error or null (also when start itself fails), and onEvent for
     * the cover result.
     */
    public interface Callback {
        void onStart();
        void onStop(Throwable error);
        void onRecording(long presentationTimeUs);
        void onEvent(int type, JSONObject data);
    }

    private final AudioEncodeConfig mAudioConfig;
    private final String mDstPath;
    private final JSONObject mCoverObj;
    private final ScreenRecorderMgr mMgr;
    private final VideoEncoder mVideoEncoder;
    private AudioEncoder mAudioEncoder;
    private Callback mCallback;
    private GameVoiceBuffer mGameVoiceBuffer;
    private MediaMuxer mMuxer;
    /**
     * Stays -1 until the muxer assigns an index; onOutputFormatChanged tests for >= 0 to know that
     * the track exists.
     */
    private int mVideoTrack = -1;
    private int mAudioTrack = -1;
    /**
     * Set once, under the monitor; it gates both adding tracks and writing samples.
     */
    private boolean mMuxerStarted = false;
    /**
     * Volatile because the audio thread polls it while onStop clears it from another thread.
     */
    private volatile boolean mRecording = false;
    /**
     * Guards quit so that the manager is released only once.
     */
    private boolean mReleased = false;
    private Thread mAudioThread;

    public ScreenRecorder(VideoEncodeConfig video, AudioEncodeConfig audio, int dmWidth, int dmHeight, int display,
                          RectF rect, MediaProjection mp, String dstPath, JSONObject jConfig, boolean isLut) {
        mAudioConfig = audio;
        mDstPath = dstPath;
        // A null cover config means no cover callback is ever registered in onStart.
        mCoverObj = jConfig != null ? jConfig.optJSONObject(Constants.KEY_COVER_IMAGE) : null;
        mVideoEncoder = new VideoEncoder(video);
        mVideoEncoder.setCallback(this);
        // Output size, frame rate and key frame interval come from the video config; the manager
        // also takes the system screen density, the display, the record rect and the projection.
        mMgr = new ScreenRecorderMgr(dmWidth, dmHeight, video.width, video.height, video.framerate,
                video.iframeInterval, Resources.getSystem().getDisplayMetrics().densityDpi, display, rect,
                mp, jConfig, isLut);
        // The manager pushes its rendered frames into the encoder, so encoding is paced by the GL
        // thread.
        mMgr.setFrameListener(mVideoEncoder);
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void setGameVoiceBuffer(GameVoiceBuffer buffer) {
        mGameVoiceBuffer = buffer;
    }

    public void setLut(Bitmap bitmap, int level) {
        mMgr.setLut(bitmap, level);
    }

    public void setWaterMark(Bitmap bitmap, int width) {
        mMgr.setWaterMarkBitmap(bitmap, width);
    }

    public void setExternalWaterMark(Bitmap bitmap, int width) {
        mMgr.setExternalWaterMarkBitmap(bitmap, width);
    }

    public void setRecordRect(RectF rect) {
        mMgr.setRecordRect(rect);
    }

    public boolean isRecording() {
        return mRecording;
    }

    public void start() {
        try {
            // The muxer exists before any encoder can report a format, so the callbacks can add
            // tracks to it.
            mMuxer = new MediaMuxer(mDstPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            if (mAudioConfig != null) {
                mAudioEncoder = new AudioEncoder(mAudioConfig);
                mAudioEncoder.setCallback(this);
                mAudioEncoder.prepare();
            }
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "start " + e);
            // Nothing has started yet, so mRecording stays false; releasing the screen side and
            // reporting the cause is all the cleanup needed.
            quit();
            if (mCallback != null) {
                mCallback.onStop(e);
            }
            return;
        }
        // Set before the audio thread starts, since its loop only runs while this is true.
        mRecording = true;
        if (mAudioEncoder != null) {
            mAudioThread = new Thread(this::recordAudio, "ScreenRecorder-Audio");
            mAudioThread.start();
        }
        // Started last, so video output can only arrive after the muxer and audio encoder exist.
        mMgr.startLive();
    }

    /**
     * Stops the screen side; the GL thread stops the video encoder, which ends the recording.
     */
    public synchronized void quit() {
        // The manager drops its handler once released, so it is released only once.
        if (!mReleased) {
            mReleased = true;
            mMgr.release();
        }
    }

    /**
     * Runs on the audio thread until mRecording clears. It takes a block from the mic or the game
     * voice buffer, splits it across encoder inputs and drains after each piece. Any exception
     * only ends the loop and is logged. The mic is released in every case.
     */
    private void recordAudio() {
        AudioRecord mic = null;
        // Game voice is used only when it is configured and a buffer was set; otherwise the mic is
        // recorded.
        boolean gameVoice = mAudioConfig.bUseGameVoice && mGameVoiceBuffer != null;
        byte[] pcm = new byte[2048];
        try {
            if (!gameVoice) {
                int channels = mAudioConfig.channelCount == 2 ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO;
                int min = AudioRecord.getMinBufferSize(mAudioConfig.sampleRate, channels, AudioFormat.ENCODING_PCM_16BIT);
                // The record buffer is twice the larger of the platform minimum and the 2048-byte
                // read block; for example, a minimum of 1024 gives 2048 * 2 = 4096 bytes.
                mic = new AudioRecord(MediaRecorder.AudioSource.MIC, mAudioConfig.sampleRate, channels,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(min, pcm.length) * 2);
                mic.startRecording();
            }
            while (mRecording) {
                byte[] data = pcm;
                int length;
                if (gameVoice) {
                    // With no game voice ready, the encoder is still drained so that earlier input
                    // keeps reaching the muxer, and then the thread waits 10 ms.
                    if (!mGameVoiceBuffer.canReadData()) {
                        mAudioEncoder.drain();
                        Thread.sleep(10);
                        continue;
                    }
                    data = mGameVoiceBuffer.getGameVoiceBufferData();
                    length = data.length;
                } else {
                    // A short read gives fewer bytes. A negative error code makes length negative,
                    // so the queue loop below is skipped.
                    length = mic.read(pcm, 0, pcm.length);
                }
                // Each encoder input buffer takes a part, stamped by its place in the block.
                long startUs = System.nanoTime() / 1000;
                for (int offset = 0; mRecording && offset < length; mAudioEncoder.drain()) {
                    // The byte offset becomes microseconds, assuming 2 bytes per 16-bit sample: at
                    // 44100 Hz stereo, offset 2048 gives 2048 * 500000 / 88200 = 11609 us after
                    // startUs. queueInput returns how many bytes it accepted.
                    offset += mAudioEncoder.queueInput(data, offset, length - offset,
                            startUs + offset * 500000L / (mAudioConfig.sampleRate * mAudioConfig.channelCount));
                }
                // A final drain after each block moves any pending output to the muxer.
                mAudioEncoder.drain();
            }
        } catch (Exception e) {
            Log.e(TAG, "audio " + e);
        } finally {
            // The mic is created, used and released on this same thread.
            if (mic != null) {
                mic.release();
            }
        }
    }

    @Override
    public void onStart(BaseEncoder encoder) {
        // The GL thread starts the video encoder after its render exists, so the cover callback
        // can be set from here.
        if (mCoverObj != null) {
            mMgr.setCoverCallback(this::onCover);
        }
    }

    /**
     * Sends {cover image: {path, mode, scale}}, where mode and scale default to PNG and 1.0 when
     * the cover config lacks them; putOpt leaves out the path when it is null.
     */
    private void onCover(String path) {
        try {
            JSONObject cover = new JSONObject();
            cover.putOpt(Constants.KEY_COVER_PATH, path);
            cover.put(Constants.KEY_COVER_IMG_MODE, mCoverObj.optInt(Constants.KEY_COVER_IMG_MODE, Constants.COVER_IMAGE_PNG));
            cover.put(Constants.KEY_COVER_SCALE, mCoverObj.optDouble(Constants.KEY_COVER_SCALE, 1.0));
            JSONObject data = new JSONObject();
            data.put(Constants.KEY_COVER_IMAGE, cover);
            if (mCallback != null) {
                mCallback.onEvent(Constants.EVENT_COVER_RESULT, data);
            }
        } catch (JSONException e) {
            Log.e(TAG, "cover " + e);
        }
    }

    @Override
    public synchronized void onOutputFormatChanged(BaseEncoder encoder, MediaFormat format) {
        // Once the muxer has started, a later format change is ignored, since MediaMuxer can't add
        // tracks after start.
        if (mMuxerStarted) {
            return;
        }
        // Any encoder other than the video one is treated as the audio encoder.
        if (encoder == mVideoEncoder) {
            mVideoTrack = mMuxer.addTrack(format);
        } else {
            mAudioTrack = mMuxer.addTrack(format);
        }
        // With no audio encoder the muxer starts on the video track alone; otherwise it waits for
        // both formats, in whichever order they arrive.
        if (mVideoTrack >= 0 && (mAudioEncoder == null || mAudioTrack >= 0)) {
            mMuxer.start();
            mMuxerStarted = true;
            if (mCallback != null) {
                mCallback.onStart();
            }
        }
    }

    /**
     * Output before the muxer starts, and the codec config already in the track format, is
     * dropped.
     */
    @Override
    public synchronized void onOutputBuffer(BaseEncoder encoder, ByteBuffer buffer, MediaCodec.BufferInfo info) {
        // Zero-size buffers, such as a bare end-of-stream, are also skipped.
        if (!mMuxerStarted || info.size == 0 || (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
            return;
        }
        // Position and limit frame exactly this sample for writeSampleData.
        buffer.position(info.offset);
        buffer.limit(info.offset + info.size);
        boolean video = encoder == mVideoEncoder;
        mMuxer.writeSampleData(video ? mVideoTrack : mAudioTrack, buffer, info);
        // Only video samples report progress to the caller.
        if (video && mCallback != null) {
            mCallback.onRecording(info.presentationTimeUs);
        }
    }

    /**
     * The video encoder's stop ends the recording: the audio side is stopped and the file closed.
     */
    @Override
    public void onStop(BaseEncoder encoder, Exception error) {
        // Clearing the flag makes the audio loop exit. The join makes sure the audio thread no
        // longer uses the audio encoder before it is released.
        mRecording = false;
        if (mAudioThread != null) {
            try {
                mAudioThread.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            mAudioEncoder.release();
        }
        // The encoder's error takes precedence; a muxer stop failure is reported only when there
        // was no earlier error.
        Throwable result = error;
        synchronized (this) {
            try {
                // stop is valid only on a started muxer, but release runs either way to free the
                // file.
                if (mMuxerStarted) {
                    mMuxer.stop();
                }
                mMuxer.release();
            } catch (IllegalStateException e) {
                result = result != null ? result : e;
            }
        }
        // After an encoder error the screen side may still be running, so it is released here;
        // quit does nothing if it has already run.
        if (error != null) {
            quit();
        }
        if (mCallback != null) {
            mCallback.onStop(result);
        }
    }
}
