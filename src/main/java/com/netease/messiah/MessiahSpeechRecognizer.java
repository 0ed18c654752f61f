/*
 * Wraps the platform speech recognizer and reports its events to native code through
 * OnGetResultCallback, tagged with a type code. The codes are 0 for a partial result, 1 for a
 * final result, 2 for an event, 3 for an error, 4 for end of speech, 6 for the start of speech and
 * 7 for ready. Each public command checks and updates status at once on the caller's thread, while
 * the recognizer work itself is posted to the main looper and runs later. The listener callbacks
 * then move status on as speech begins, ends or fails.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.util.Log;

import java.util.ArrayList;

/**
 * Recognizer calls are posted to the main looper. status allows create, start, stop and destroy
 * only along 0 -> 1 -> 2 -> 3 -> 1 -> 0; an error goes back to 1 from 2 or 3.
 */
public class MessiahSpeechRecognizer implements RecognitionListener {
    /**
     * Static, so each construction replaces the activity that all later commands use.
     */
    private static Activity m_activity = null;

    public static MessiahSpeechRecognizer instance = null;
    private SpeechRecognizer mRecognizer;
    private boolean isRecognitionAvailable = false;
    private int status = 0;// 0: no recognizer; 1: normal state; 2: requesting state; 3: speech begun;

    public MessiahSpeechRecognizer(Activity activity) {
        m_activity = activity;
        instance = this;
        // Checked once at construction, and CreateListening relies on this cached value.
        isRecognitionAvailable = SpeechRecognizer.isRecognitionAvailable(m_activity);
        Log.d("Messiah SR", "isRecognitionAvailable: " + String.valueOf(isRecognitionAvailable));
    }

    public static MessiahSpeechRecognizer getInstance() {
        Log.d("Messiah SR", "getInstance");
        if (instance == null) {
            Log.d("Messiah SR", "instance is null");
        }
        return instance;
    }

    public static native void NativeRegisterClass();
    public static native void OnGetResultCallback(String result, int type);

    public void initialize() {

        NativeRegisterClass();
    }

    public boolean IsRecognitionAvailable() {
        return isRecognitionAvailable;
    }
    /**
     * Allowed only at status 1; status becomes 2 as soon as the post is made, so a second call
     * before the recognizer reacts is rejected.
     */
    public void StartListening(String language){
        if (status != 1) {
            Log.d("Messiah SR", "StartListening fail: status=" + String.valueOf(status));
            return;
        }
        Handler mainHandler = new Handler(m_activity.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
                // Partial results are switched on so that onPartialResults reports text while the
                // user is still speaking.
                intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
                mRecognizer.startListening(intent);
                Log.d("Messiah SR", "startListening");
            }
        };
        mainHandler.post(myRunnable);
        status = 2;
    }
    /**
     * Allowed only after speech has begun (status 3), so a stop while status is still 2 is
     * rejected.
     */
    public void StopListening(){
        if (status != 3) {
            Log.d("Messiah SR", "StopListening fail: status=" + String.valueOf(status));
            return;
        }
        Handler mainHandler = new Handler(m_activity.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                mRecognizer.stopListening();
                Log.d("Messiah SR", "stopListening");
            }
        };
        mainHandler.post(myRunnable);
        status = 1;
    }
    /**
     * Needs recognition to be available and no recognizer to exist (status 0).
     */
    public void CreateListening(){
        if (!isRecognitionAvailable) {
            Log.d("Messiah SR", "CreateListening fail: isRecognitionAvailable=False");
            return;
        }
        if (status != 0) {
            Log.d("Messiah SR", "CreateListening fail: status=" + String.valueOf(status));
            return;
        }
        Handler mainHandler = new Handler(m_activity.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                if (isRecognitionAvailable) {
                    mRecognizer = SpeechRecognizer.createSpeechRecognizer(m_activity);
                }
                // The listener is the static instance, which is the most recently constructed
                // object.
                mRecognizer.setRecognitionListener(instance);
                Log.d("Messiah SR", "createSpeechRecognizer");
            }
        };
        mainHandler.post(myRunnable);
        status = 1;
    }
    /**
     * Allowed only at status 1; setting status to 0 lets CreateListening build a new recognizer.
     */
    public void DestroyListening(){
        if (status != 1) {
            Log.d("Messiah SR", "DestroyListening fail: status=" + String.valueOf(status));
            return;
        }
        Handler mainHandler = new Handler(m_activity.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                mRecognizer.destroy();
                Log.d("Messiah SR", "destroy");
            }
        };
        mainHandler.post(myRunnable);
        status = 0;
    }





    // Implements of RecognitionListener
    @Override
    public void onReadyForSpeech(Bundle params) {
        Log.d("Messiah SR", "onReadyForSpeech");
        OnGetResultCallback("onReadyForSpeech", 7);
    }

    @Override
    public void onBeginningOfSpeech() {
        Log.d("Messiah SR", "onBeginningOfSpeech");
        OnGetResultCallback("onBeginningOfSpeech", 6);
        // Status 3 is what makes StopListening accepted.
        status = 3;
    }

    @Override
    public void onRmsChanged(float rmsdB) {
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
    }

    @Override
    public void onEndOfSpeech() {
        Log.d("Messiah SR", "onEndOfSpeech");
        OnGetResultCallback("onEndOfSpeech", 4);
        // Back to 1, so StartListening or DestroyListening can run next.
        status = 1;
    }

    @Override
    public void onError(int error) {
        String msg = "onError: error=" + String.valueOf(error);
        Log.d("Messiah SR", msg);
        // An error ends the listening as the end of speech does: back to idle (1).
        OnGetResultCallback(msg, 3);
        status = 1;
    }

    @Override
    public void onResults(Bundle results) {
        Log.d("Messiah SR", "onResults");
        // Only the first candidate is sent to native; a null or empty list sends nothing.
        ArrayList<String> items = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (items != null && items.size() > 0) {
            OnGetResultCallback(items.get(0), 1);
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        Log.d("Messiah SR", "onPartialResults");
        ArrayList<String> items = partialResults
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        if (items != null && items.size() > 0) {
            // Same as the final results, but tagged 0 so that native code can tell interim text
            // from the final text.
            OnGetResultCallback(items.get(0), 0);
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        // The event is sent as one formatted string with the event type and the bundle's text.
        String msg = "onEvent: " + String.valueOf(eventType)
                + "; params: " + params.toString();
        Log.d("Messiah SR", msg);
        OnGetResultCallback(msg, 2);
    }

}
