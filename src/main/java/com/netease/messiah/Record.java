/*
 * Records mono microphone audio to a file and plays audio files back for native code, using one
 * MediaRecorder and one MediaPlayer that are each created on first use. Each has an int state that
 * gates the start calls: startRecord and startPlay return false unless their prepare step
 * succeeded last. Preparing either side first stops whichever side is active. The listener classes
 * send error, info and completion events back to stopRecord and stopPlay, and a finished playback
 * is also reported to native code. initialize() publishes the singleton and registers the native
 * class.
 */
package com.netease.messiah;

import android.app.Activity;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

public class Record {

    private final String TAG = "Messiah Record";

    /**
     * Recorder states run NONE, IDLE, PREPARED, RECORDING; RELEASED comes only from
     * releaseRecorder, after which prepareRecord creates a new recorder.
     */
    private static final int RECORDER_STATE_NONE = 0;
    private static final int RECORDER_STATE_IDLE = 1;
    private static final int RECORDER_STATE_PREPARED = 2;
    private static final int RECORDER_STATE_RECORDING = 3;
    private static final int RECORDER_STATE_RELEASED  = 4;
    private int mRecorderState = RECORDER_STATE_NONE;

    private static final int PLAYER_STATE_NONE = 0;
    private static final int PLAYER_STATE_IDLE = 1;
    private static final int PLAYER_STATE_PREPARED = 2;
    private static final int PLAYER_STATE_PLAYING = 3;
    private static final int PLAYER_STATE_RELEASED  = 4;
    private int mPlayerState = PLAYER_STATE_NONE;

    private MediaRecorder       mRecorder = null;
    private GameVoiceRecorderListener   mRecorderListener = null;

    private MediaPlayer         mPlayer = null;
    private GameVoicePlayerListener     mPlayerListener = null;

    private Activity m_activity;

    public static native void NativeRegisterClass();
    public static native void NativePlayRecordingFinishCallback();

    /**
     * Stored separately and applied inside startPlay, because start must come before setVolume
     * here.
     */
    private float mPlayVolume = 1.0f;

    public Record(Activity activity)
    {
        m_activity = activity;
    }

    public static Record getInstance()
    {
        Log.d("Messiah Record", "getInstance");
        if (null == instance)
        {
            Log.d ("Messiah Record", "instance is null");
        }
        return instance;
    }
    public static Record instance = null;

    public void initialize()
    {
        instance = this;
        NativeRegisterClass();
    }

    /**
     * Returns false if either step fails; on failure the recorder has been reset and is not
     * recording.
     */
    public boolean startNativeRecording(String file)
    {
        boolean isOK = prepareRecord(file);
        if (!isOK) return isOK;

        isOK = startRecord();
        return isOK;
    }

    public void endNativeRecording()
    {
        stopRecord();
    }

    public boolean isNativeRecording()
    {
        return isRecording();
    }

    /**
     * Failures are not reported to the caller; the volume is stored first so that startPlay
     * applies it.
     */
    public void playNativeRecording(String file, float volume)
    {
        boolean isOK = preparePlay(file);
        if(!isOK) return;

        setPlayVolume(volume);
        startPlay();
    }

    public void stopPlayingNativeRecording()
    {
        stopPlay();
    }

    /**
     * Playback is checked first and at most one side is stopped per call.
     */
    private void interruptAll()
    {
        if (isPlaying())
        {
            stopPlay();
        }
        else if (isRecording())
        {
            stopRecord();
        }
    }

    public boolean prepareRecord(String file)
    {
        Log.d (TAG, "native-recorder: prepare record.");

        this.interruptAll();

        if (mRecorder == null) {
            mRecorder = new MediaRecorder();

            if (mRecorderListener == null) {
                mRecorderListener = new GameVoiceRecorderListener(this);
            }

            mRecorder.setOnErrorListener(mRecorderListener);
            mRecorder.setOnInfoListener(mRecorderListener);

            mRecorderState = RECORDER_STATE_IDLE;
        }

        // Resetting every time lets the same recorder be set up again after an earlier recording
        // or a failed prepare.
        mRecorder.reset();

        // MediaRecorder needs this order: source, then format, then output file and encoder, with
        // prepare last. AMR narrowband at 8000 Hz is capped at 60000 ms; reaching the cap raises
        // an info event, and the listener then stops the recording.
        try {
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            mRecorder.setOutputFile(file);
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.setAudioChannels(1);
            mRecorder.setMaxDuration(60000);
            mRecorder.setAudioSamplingRate(8000);
            mRecorder.setAudioEncodingBitRate(16);
            mRecorder.prepare();
        } catch (Exception e) {
            Log.e (TAG, "native-recorder: prepare record catch Exception");
            mRecorder.reset();
            return false;
        }

        Log.d (TAG, "native-recorder: prepare record success.");

        mRecorderState = RECORDER_STATE_PREPARED;
        return true;
    }

    public boolean startRecord() {
        if (mRecorderState != RECORDER_STATE_PREPARED) {
            return false;
        }

        Log.d(TAG, "native-recorder: start record.");

        try {
            mRecorder.start();
            // getMaxAmplitude reports the peak since its previous call, so this first read starts
            // the window; the first getAmplitude result then covers only audio recorded after
            // start.
            mRecorder.getMaxAmplitude();
        } catch (Exception e) {
            Log.e(TAG, "native-recorder: start record catch Exception");
            mRecorder.reset();
            return false;
        }

        Log.d(TAG, "native-recorder: start record success.");

        mRecorderState = RECORDER_STATE_RECORDING;
        return true;
    }

    /**
     * reset() is used instead of stop(), and the state becomes IDLE even if no recorder exists, so
     * startRecord needs a new prepareRecord.
     */
    public void stopRecord() {
        Log.d(TAG, "native-recorder: stop recorder.");

        if (mRecorder != null) {
            mRecorder.reset();
        }

        mRecorderState = RECORDER_STATE_IDLE;
    }

    public void releaseRecorder() {
        Log.d(TAG, "native-recorder: release recorder.");

        if (mRecorder != null) {
            mRecorder.release();
            mRecorder = null;
        }

        mRecorderState = RECORDER_STATE_RELEASED;
    }

    public boolean isRecording() {
        return mRecorderState == RECORDER_STATE_RECORDING && mRecorder != null;
    }

    /**
     * Scales the peak by 15000 and clamps the result to 0..1: a peak of 7500 gives 0.5 and 30000
     * gives 1. It returns 0 when not recording.
     */
    public float getAmplitude() {
        if (!isRecording()) return 0;

        float amplitude = (float)mRecorder.getMaxAmplitude()/15000f;
        if (amplitude < 0) return 0;
        if (amplitude > 1) return 1;

        return amplitude;
    }

    /**
     * The player is created on first use, with one listener for info, error and completion events,
     * then reset so that each file starts from the idle state.
     */
    public boolean preparePlay(String file) {
        Log.d(TAG, "native-recorder: prepare play.");

        this.interruptAll();

        if (mPlayer == null) {
            mPlayer = new MediaPlayer();

            if (mPlayerListener == null) {
                mPlayerListener = new GameVoicePlayerListener(this);
            }

            mPlayer.setOnInfoListener(mPlayerListener);
            mPlayer.setOnErrorListener(mPlayerListener);
            mPlayer.setOnCompletionListener(mPlayerListener);

            mPlayerState = PLAYER_STATE_IDLE;
        }

        mPlayer.reset();

        File audioFile = new File(file);
        try (FileInputStream inputStream = new FileInputStream(audioFile))
        {
            // Playback uses the stream's file descriptor. The stream is closed once prepare ends,
            // whether it succeeds or throws.
            mPlayer.setDataSource(inputStream.getFD());
            mPlayer.prepare();
        }
        catch (FileNotFoundException e)
        {
            Log.e(TAG, "native-recorder: play file not found");
            return false;
        }
        catch (Exception e)
        {
            mPlayer.reset();
            Log.e(TAG, "native-recorder: prepare play voice failed");
            return false;
        }

        Log.d(TAG, "native-recorder: prepare play success.");

        mPlayerState = PLAYER_STATE_PREPARED;
        return true;
    }

    public boolean startPlay() {
        if (mPlayerState != PLAYER_STATE_PREPARED) {
            return false;
        }

        try {
            mPlayer.start();
            // The same stored volume is used for the left and right channels.
            mPlayer.setVolume(mPlayVolume, mPlayVolume);
        } catch (Exception e) {
            mPlayer.reset();
            Log.e(TAG, "native-recorder: play voice failed");
            return false;
        }

        Log.d(TAG, "native-recorder: start play success.");

        mPlayerState = PLAYER_STATE_PLAYING;
        return true;
    }

    /**
     * The state changes only when a player exists; reset() frees the file and needs preparePlay
     * before the next start.
     */
    public void stopPlay() {
        if (mPlayer != null) {
            mPlayer.reset();

            mPlayerState = PLAYER_STATE_IDLE;
        }
    }

    public void releasePlayer() {
        Log.d (TAG, "native-recorder: release player");

        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mPlayerState = PLAYER_STATE_RELEASED;
        }
    }

    /**
     * Also asks the player itself, so a state left at PLAYING after playback has ended does not
     * count.
     */
    public boolean isPlaying() {
        if (mPlayerState == PLAYER_STATE_PLAYING && mPlayer != null &&
                mPlayer.isPlaying()) {
            return true;
        }

        return false;
    }

    public void setPlayVolume(float volume) {
        mPlayVolume = volume;
    }

    public static class GameVoicePlayerListener implements MediaPlayer.OnCompletionListener,
            MediaPlayer.OnErrorListener, MediaPlayer.OnInfoListener {
        private Record mRecord;

        public GameVoicePlayerListener(Record record) {
            mRecord = record;
        }

        /**
         * Native code is told first, then the player is reset to idle.
         */
        @Override
        public void onCompletion(MediaPlayer mp) {
            Record.NativePlayRecordingFinishCallback();
            mRecord.stopPlay();
        }

        /**
         * Returning true marks the error as handled, so MediaPlayer does not also call
         * onCompletion and native code gets no finish callback for a failed playback.
         */
        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            mRecord.stopPlay();
            return true;
        }

        /**
         * Info events are acknowledged and ignored.
         */
        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return true;
        }
    }

    public static class GameVoiceRecorderListener implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener {
        public static final int SUCCESS = 0;
        public static final int ERROR = 1;
        public static final int PAUSE = 2;
        public static final int MAX_FILESIZE = 3;
        public static final int MAX_DURATION = 4;
        public static final int INTERRUPT = 5;
        public static final int UNKNOWN = 6;

        private Record mRecorder;

        GameVoiceRecorderListener(Record recorder) {
            mRecorder = recorder;
        }

        /**
         * Any recorder error ends the recording through stopRecord.
         */
        @Override
        public void onError(MediaRecorder mr, int what, int extra) {
            Log.e("Messiah Record", "native-recorder: record receive error msg.");
            mRecorder.stopRecord();
        }

        /**
         * Every info event also stops recording, including the one raised when the 60000 ms cap
         * set in prepareRecord is reached.
         */
        @Override
        public void onInfo(MediaRecorder mr, int what, int extra) {
            Log.e("Messiah Record", "native-recorder: record receive info msg.");
            mRecorder.stopRecord();
        }

    }
}
