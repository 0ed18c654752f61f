package com.lanratro.haptic;

import android.content.Context;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.lanratro.haptic.base.RepeatExecutor;
import com.lanratro.haptic.base.RepeatListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Plays haptic pattern files (the JSON format of PreBakedEffects) on the plain Android vibrator as
 * waveforms. There is no RichTap driver here, so frequencies and curves are not played: an event
 * is its intensity for its duration.
 */
public class AACHapticUtils {
    private static final String TAG = "AACHapticUtils";
    /** How long a transient event vibrates, unless the next event starts sooner. */
    private static final int TRANSIENT_DURATION = 20;

    private static AACHapticUtils instance;

    private final RepeatExecutor executor = new RepeatExecutor();
    private Vibrator vibrator;
    private boolean nonRichTap = true;

    /**
     * Synchronized so that two first callers on different threads get the same instance.
     */
    public static synchronized AACHapticUtils getInstance() {
        if (instance == null) {
            instance = new AACHapticUtils();
        }
        return instance;
    }

    public void init(Context context) {
        // The vibrator is taken through the application context, so it is not tied to the caller's
        // activity.
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public boolean isSupportedRichTap() {
        return false;
    }

    public void useNonRichTap(boolean useNonRichTap) {
        nonRichTap = useNonRichTap;
    }

    /**
     * Plays the pattern loop times, each run starting when the one before ends; strength (0 to
     * 255) scales the intensities. A missing or malformed file is refused with a log line.
     */
    public void playPattern(File file, int loop, int strength) {
        // Also refused after quit, which clears the vibrator, and while useNonRichTap(false) is in
        // force.
        if (vibrator == null || !nonRichTap) {
            Log.e(TAG, "no vibrator to play " + file);
            return;
        }
        final long[] timings;
        final int[] intensities;
        try {
            JSONArray pattern = new JSONObject(new String(Files.readAllBytes(file.toPath()),
                    StandardCharsets.UTF_8)).getJSONArray("Pattern");
            // Events by start: {relative time, duration, intensity}.
            List<int[]> events = new ArrayList<>();
            for (int i = 0; i < pattern.length(); i++) {
                JSONObject event = pattern.getJSONObject(i).getJSONObject("Event");
                String type = event.getString("Type");
                int duration;
                if ("transient".equals(type)) {
                    duration = TRANSIENT_DURATION;
                } else if ("continuous".equals(type)) {
                    duration = event.getInt("Duration");
                } else {
                    throw new JSONException("unknown event type " + type);
                }
                int start = event.getInt("RelativeTime");
                int intensity = event.getJSONObject("Parameters").getInt("Intensity");
                // Intensity is a percentage; it is later scaled by the executor's amplitude over
                // 100.
                if (start < 0 || duration <= 0 || intensity < 0 || intensity > 100) {
                    throw new JSONException("bad event " + event);
                }
                events.add(new int[] {start, duration, intensity});
            }
            if (events.isEmpty()) {
                throw new JSONException("no events");
            }
            // Files may list events in any order. The subtraction cannot overflow because starts
            // are checked to be non-negative.
            events.sort((a, b) -> a[0] - b[0]);
            // Alternating pauses (intensity 0) and events; an event ends where the next begins.
            timings = new long[events.size() * 2];
            intensities = new int[events.size() * 2];
            int time = 0;
            for (int i = 0; i < events.size(); i++) {
                int[] event = events.get(i);
                int end = event[0] + event[1];
                if (i + 1 < events.size()) {
                    // Overlapping events are cut. For example, {0, 50, 80} followed by {30, 20,
                    // 40} leaves the first event only 30 ms. Two events with the same start leave
                    // the earlier one a zero-length slot.
                    end = Math.min(end, events.get(i + 1)[0]);
                }
                // The pause before the event; even slots keep intensity 0. For example, events {0,
                // 20, 50} and {100, 40, 70} give timings [0, 20, 80, 40] and intensities [0, 50,
                // 0, 70].
                timings[2 * i] = event[0] - time;
                timings[2 * i + 1] = end - event[0];
                intensities[2 * i + 1] = event[2];
                time = end;
            }
        } catch (IOException | JSONException e) {
            Log.e(TAG, "refused pattern " + file + ": " + e);
            return;
        }
        // A pattern already playing is stopped first, so the new one replaces it rather than
        // overlapping it.
        stop();
        executor.configure(-1, strength, 0);
        // One run's length in ms; the next run starts after it.
        final int length = (int) Arrays.stream(timings).sum();
        executor.start2(loop, 0, length, new RepeatListener() {
            @Override
            public void onRepeat() {
                // The amplitude is read on each run, so a new executor amplitude applies from the
                // next run.
                int[] amplitudes = new int[intensities.length];
                for (int i = 0; i < amplitudes.length; i++) {
                    // For example, intensity 50 at an amplitude of 255 gives 127.
                    amplitudes[i] = intensities[i] * executor.getAmplitude() / 100;
                }
                // Repeat index -1 plays the waveform once; the repeats come from the executor.
                vibrator.vibrate(VibrationEffect.createWaveform(timings, amplitudes, -1));
            }
        });
    }

    public void stop() {
        executor.stop();
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public void quit() {
        stop();
        // After quit, playPattern refuses until init is called again.
        vibrator = null;
    }
}
