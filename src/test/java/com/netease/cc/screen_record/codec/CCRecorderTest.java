/*
 * Exercises CCRecorder's screen recording under Robolectric: the consent prompt and its answer,
 * recording from a projection directly or through ScreenCaptureService, the cover image, game
 * voice, restarts and errors, plus ScreenRecorderMgr's sizing and frame loop and an EGLRender
 * rebuild. Two shadows take over the MediaProjection classes: the manager shadow turns an OK
 * result into a projection, and the projection shadow records each surface handed to
 * createVirtualDisplay. CCRecorder's singleton, its saved consent and voice buffer, and the
 * shadows' flags are all static, so setUp clears them before each test. Callbacks arrive from
 * recorder threads, so tests poll with await, which also moves Robolectric's clock.
 */
package com.netease.cc.screen_record.codec;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import com.netease.cc.screen_record.codec.encoder.FrameListener;
import com.netease.cc.screen_record.codec.screencapture.EGLRender;
import com.netease.cc.screen_record.codec.screencapture.ScreenCaptureService;
import com.netease.cc.screen_record.codec.screencapture.ScreenRecorderMgr;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * Both shadows are registered for every test here, so any MediaProjection the recorder gets comes
 * from ShadowProjectionManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CCRecorderTest.ShadowProjectionManager.class, CCRecorderTest.ShadowProjection.class})
public class CCRecorderTest {
    /** MediaProjection has no Robolectric shadow: consent gives a projection that records its displays. */
    @Implements(MediaProjectionManager.class)
    public static class ShadowProjectionManager {
        /** As Android 14+ does with a consent already used. */
        static boolean refuseReuse;

        /**
         * With refuseReuse set, every call throws; otherwise only RESULT_OK yields a projection
         * and any other code yields null.
         */
        @Implementation
        protected MediaProjection getMediaProjection(int resultCode, Intent data) {
            if (refuseReuse) {
                throw new SecurityException("consent used");
            }
            // Shadow.newInstanceOf builds the projection without its constructor, and its shadowed
            // methods then run ShadowProjection's code.
            return resultCode == Activity.RESULT_OK ? Shadow.newInstanceOf(MediaProjection.class) : null;
        }
    }

    @Implements(MediaProjection.class)
    public static class ShadowProjection {
        /**
         * This list is static and shared across tests, so setUp clears it; each
         * createVirtualDisplay call adds one surface, so its size counts the displays made.
         */
        static final List<Surface> displays = new ArrayList<>();
        /**
         * When this flag is set, the next display request fails the way a projection that is no
         * longer valid would.
         */
        static boolean refuseDisplay;

        @Implementation
        protected VirtualDisplay createVirtualDisplay(String name, int width, int height, int dpi, int flags,
                                                      Surface surface, VirtualDisplay.Callback callback, Handler handler) {
            if (refuseDisplay) {
                throw new SecurityException("projection no longer valid");
            }
            displays.add(surface);
            // The recorder gets null back as the display; the assertions only use the recorded
            // surface.
            return null;
        }

        /**
         * Stop does nothing, so ending a recording can release the projection without platform
         * code.
         */
        @Implementation
        protected void stop() {
        }
    }

    // Each callback is logged as a string in order, so whole sequences can be compared; the
    // methods are synchronized because tests read the list while recorder threads may add to it.
    static class Events implements IRecordCallback {
        final List<String> list = new ArrayList<>();
        JSONObject cover;

        public synchronized void onStart() { list.add("start"); }
        public synchronized void onStop() { list.add("stop"); }
        public synchronized void onError(int code, String desc) { list.add("error " + code); }
        public synchronized void onEvent(int code, JSONObject params) {
            list.add("event " + code);
            // optJSONObject gives null when the key is absent, so an event without a cover clears
            // the one kept from an earlier event.
            cover = params.optJSONObject(Constants.KEY_COVER_IMAGE);
        }
        synchronized boolean has(String e) { return list.contains(e); }
        synchronized int count(String e) { return Collections.frequency(list, e); }
    }

    private final Events events = new Events();
    private Application app;
    private Activity activity;
    private CCRecorder recorder;
    private File dir;

    @Before
    public void setUp() throws Exception {
        // These statics outlive a test in the same JVM; without clearing them, one test's consent
        // or voice buffer would carry into the next.
        ReflectionHelpers.setStaticField(CCRecorder.class, "_instance", null);
        ReflectionHelpers.setStaticField(CCRecorder.class, "screenshotPermission", null);
        ReflectionHelpers.setStaticField(CCRecorder.class, "mGameVoiceBuffer", null);
        ShadowProjection.displays.clear();
        ShadowProjectionManager.refuseReuse = false;
        ShadowProjection.refuseDisplay = false;
        app = RuntimeEnvironment.getApplication();
        // setup() moves the activity through create, start and resume so it can launch the prompt
        // for a result.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dir = Files.createTempDirectory("ccr").toFile();
        // Driven as SdkCcMoment does.
        recorder = CCRecorder.SharedCCRecorder();
        recorder.SetRecordCallBack(events);
        CCRecorder.SetNewPermissionPolicyEnable(true);
        recorder.enableRecordAudio(false);
        recorder.setQuanlity(CCRecorder.CCVIDEO_QUALITY_LOW);
    }

    /** Lets the recorder's threads run, with Robolectric's clock moving on for their delayed frames. */
    private static void run(int millis) throws InterruptedException {
        // Each 20 ms step advances the shadow clock as far as the real sleep, so messages posted
        // with delays come due. millis is rounded up to a multiple of 20; for example, run(30)
        // takes two steps, 40 ms.
        for (int i = 0; i < millis; i += 20) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // The loop makes at most 500 rounds of 20 ms, about 10 s, before the final assertion
        // reports the condition as unmet.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            run(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** startRecord's consent prompt, answered with the given result. */
    private int answerPrompt(int resultCode) {
        recorder.startRecord(activity);
        // Taking the started intent consumes it, so a later check sees only prompts launched after
        // this one.
        Intent prompt = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertNotNull(prompt);
        // The request code is read by reflection so the answer carries the exact code
        // onActivityResult checks for.
        int requestCode = ReflectionHelpers.getStaticField(CCRecorder.class, "MEDIA_PRJ_REQUEST_CODE");
        return recorder.onActivityResult(activity, requestCode, resultCode, new Intent());
    }

    /** Consent on an old target: the projection is taken directly, without the service. */
    private void startDirect() throws InterruptedException {
        // Lowering the activity's targetSdkVersion is what selects the direct path for the next
        // answer.
        activity.getApplicationInfo().targetSdkVersion = 28;
        assertEquals(0, answerPrompt(Activity.RESULT_OK));
        await(() -> events.has("start"));
    }

    @Test
    public void recordsThroughTheServiceToTheAskedPath() throws Exception {
        File movie = new File(dir, "movie.mp4");
        recorder.setMoviePath(movie.getPath());
        // A cancelled prompt makes onActivityResult return -2 and report error -1, and no
        // recording starts.
        assertEquals(-2, answerPrompt(Activity.RESULT_CANCELED));
        assertEquals(Arrays.asList("error -1"), events.list);

        // The service is only created, not started; registering its binder makes the recorder's
        // bindService connect to this instance.
        ServiceController<ScreenCaptureService> service = Robolectric.buildService(ScreenCaptureService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScreenCaptureService.class),
                service.get().onBind(null));
        assertEquals(0, answerPrompt(Activity.RESULT_OK));
        // Bound before the service holds a projection: nothing starts yet, and no error.
        shadowOf(Looper.getMainLooper()).idle();
        // Starting the service with the intent the recorder sent hands it the projection;
        // recording then begins, and exactly one virtual display is made.
        service.get().onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
        await(() -> events.has("start"));
        assertTrue(recorder.isRecording());
        assertEquals(1, ShadowProjection.displays.size());

        // stopRecord returns 0 and isRecording turns false at once, while the stop callback
        // arrives later.
        assertEquals(0, recorder.stopRecord());
        assertFalse(recorder.isRecording());
        await(() -> events.has("stop"));
        assertEquals(Arrays.asList("error -1", "start", "stop"), events.list);
        assertTrue(movie.exists());
        // Stopping also stops the service and unbinds the one connection.
        assertEquals(ScreenCaptureService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    @Test
    public void refusedSavedConsentIsAskedForAgain() {
        // The first consent is kept; with reuse refused, the next startRecord reports
        // ERROR_PERMISSION_SECURITY and shows no prompt, and the one after that prompts again, so
        // the refused consent was dropped.
        assertEquals(0, answerPrompt(Activity.RESULT_OK));
        ShadowProjectionManager.refuseReuse = true;
        recorder.startRecord(activity);
        assertEquals(Arrays.asList("error " + IRecordCallback.ERROR_PERMISSION_SECURITY), events.list);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        recorder.startRecord(activity);
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void coverIsWrittenAndReportedForItsRecordingOnly() throws Exception {
        File cover = new File(dir, "cover.png");
        recorder.setMoviePath(new File(dir, "a.mp4").getPath());
        // The cover is asked for at scale 0.5 in mode 0, which the event reports back as
        // COVER_IMAGE_PNG.
        recorder.configRecorderSettings("{\"cover_image\":{\"path\":\"" + cover.getPath() + "\",\"scale\":0.5,\"mode\":0}}");
        startDirect();
        await(() -> events.has("event " + Constants.EVENT_COVER_RESULT));
        assertEquals(cover.getPath(), events.cover.getString(Constants.KEY_COVER_PATH));
        assertEquals(Constants.COVER_IMAGE_PNG, events.cover.getInt(Constants.KEY_COVER_IMG_MODE));
        assertEquals(0.5, events.cover.getDouble(Constants.KEY_COVER_SCALE), 1e-6);
        assertTrue(cover.length() > 0);
        recorder.stopRecord();
        await(() -> events.has("stop"));

        // The next recording, from the saved consent and without a cover, captures none.
        assertTrue(cover.delete());
        events.list.clear();
        recorder.setMoviePath(new File(dir, "b.mp4").getPath());
        recorder.startRecord(activity);
        await(() -> events.has("start"));
        // The extra 1.5 s gives time for a cover to be captured if the old settings still applied.
        run(1500);
        recorder.stopRecord();
        await(() -> events.has("stop"));
        assertEquals(Arrays.asList("start", "stop"), events.list);
        assertFalse(cover.exists());
    }

    @Test
    public void gameVoiceIsReadBackInBlocksIntoTheMovie() throws Exception {
        // Each bad argument has its own code: -1 for a 22050 Hz rate, -2 for 3 channels, -3 for 8
        // bits; 44100 Hz mono 16-bit returns 0.
        assertEquals(-1, recorder.initGameVoice(22050, 1, 16));
        assertEquals(-2, recorder.initGameVoice(44100, 3, 16));
        assertEquals(-3, recorder.initGameVoice(44100, 1, 8));
        assertEquals(0, recorder.initGameVoice(44100, 1, 16));
        File push = new File(dir, "push.pcm");
        File pull = new File(dir, "pull.pcm");
        // Debug voice writes what is pushed to one file and what the recorder reads back to the
        // other, so both sides can be compared.
        recorder.enableDebugVoice(true, push.getPath(), pull.getPath());
        recorder.enableRecordAudio(true);
        File movie = new File(dir, "voice.mp4");
        recorder.setMoviePath(movie.getPath());
        startDirect();

        // The values cycle through 1 to 251 and are never zero, so a shifted or zero-filled read
        // would not match.
        byte[] pcm = new byte[3000];
        for (int i = 0; i < pcm.length; i++) {
            pcm[i] = (byte) (i % 251 + 1);
        }
        recorder.pushGameVoiceData(pcm, pcm.length);
        // One full 2048-byte block is read; the rest waits for more data.
        await(() -> pull.length() == 2048);
        // After one block, 3000 - 2048 = 952 bytes remain; waiting longer confirms that this
        // partial block is not read.
        run(200);
        assertEquals(2048, pull.length());
        recorder.stopRecord();
        await(() -> events.has("stop"));
        // The push file holds all 3000 bytes, while the pull file holds only the first 2048.
        assertArrayEquals(pcm, Files.readAllBytes(push.toPath()));
        assertArrayEquals(Arrays.copyOf(pcm, 2048), Files.readAllBytes(pull.toPath()));
        assertTrue(movie.length() >= 2048);
    }

    @Test
    public void serviceShowsTheGamesNotification() {
        // The builder callback receives the context and the default builder and returns the
        // notification to show; returning the test's own instance lets the shown notification be
        // checked by equality.
        Notification own = new Notification.Builder(app, "game").setContentTitle("game").build();
        CCRecorder.SetNotificationBuilder((context, builder) -> own);
        ScreenCaptureService service = Robolectric.buildService(ScreenCaptureService.class).create().get();
        service.onStartCommand(new Intent(app, ScreenCaptureService.class), 0, 1);
        assertEquals(own, shadowOf(service).getLastForegroundNotification());
        // Started with a plain intent that carries no consent, the service holds no projection.
        assertNull(service.getMediaProjection());
        // The builder is static, so it is reset to keep other tests on the default notification.
        CCRecorder.SetNotificationBuilder(null);
    }

    @Test
    public void aNewStartEndsTheRecordingItReplaces() throws Exception {
        recorder.setMoviePath(new File(dir, "a.mp4").getPath());
        startDirect();
        recorder.setMoviePath(new File(dir, "b.mp4").getPath());
        recorder.startRecord(activity);
        await(() -> events.count("start") == 2);
        recorder.stopRecord();
        await(() -> events.count("stop") == 2);
    }

    @Test
    public void aDisplayThatCannotBeMadeEndsTheRecordingWithAnError() throws Exception {
        // Every display request now fails, so the recorder must report error -6 and leave the
        // recording state off.
        ShadowProjection.refuseDisplay = true;
        recorder.setMoviePath(new File(dir, "c.mp4").getPath());
        activity.getApplicationInfo().targetSdkVersion = 28;
        assertEquals(0, answerPrompt(Activity.RESULT_OK));
        await(() -> events.has("error -6"));
        assertFalse(recorder.isRecording());
    }

    @Test
    public void renderIsBuiltAgainAfterItsGlDataIsReset() {
        // The test has no assertions: it passes if a second init after resetOpenGLData, then
        // drawing and release, all run without throwing.
        EGLRender render = new EGLRender(640, 360);
        render.init(true, 640, 360, 640, 360, false, false);
        render.resetOpenGLData();
        render.init(true, 640, 360, 640, 360, false, false);
        render.drawImage();
        render.release();
    }

    @Test
    public void videoSizeFitsTheOutputByAspectAndReachesTheRender() throws Exception {
        // A near-square portrait area into a tall portrait output is bounded by the output width.
        ScreenRecorderMgr mgr = new ScreenRecorderMgr(1000, 1100, 720, 1280, 20, 1, 160, 0, null, null, null, false);
        // The area's aspect is 1100 / 1000 = 1.1; bounding by the output width gives 720 × 1.1 =
        // 792 in height, which fits within 1280.
        assertEquals(720, (int) ReflectionHelpers.getField(mgr, "videoWidth"));
        assertEquals(792, (int) ReflectionHelpers.getField(mgr, "videoHeight"));
        // A new output size reaches the render as the aligned size the encoder gets.
        mgr.onOutputSizeChange(646, 1282);
        // The render is built on the manager's own thread, so its field is polled rather than read
        // at once.
        await(() -> ReflectionHelpers.getField(mgr, "eglRender") != null);
        EGLRender render = ReflectionHelpers.getField(mgr, "eglRender");
        await(() -> (int) ReflectionHelpers.getField(render, "mOutputHeight") == 704);
        assertEquals(644, (int) ReflectionHelpers.getField(render, "mOutputWidth"));
        mgr.release();
    }

    @Test
    public void aQuickRestartKeepsOneFrameLoop() throws Exception {
        // AtomicInteger is used because frameAvailable is called from the manager's thread while
        // the test thread reads the count.
        AtomicInteger frames = new AtomicInteger();
        // The fifth argument sets 20 fps, which the frame-count bound below relies on.
        ScreenRecorderMgr mgr = new ScreenRecorderMgr(640, 360, 640, 360, 20, 1, 160, 0, null, null, null, false);
        mgr.setFrameListener(new FrameListener() {
            public void startEncode() { }
            public boolean startEncode(int w, int h, int fps, int vbr, float i) { return true; }
            public void frameAvailable(int textureId, float[] texMatrix) { frames.incrementAndGet(); }
            public void stopEncode() { }
            public void release() { }
            public void onError(Exception e) { }
        });
        mgr.startLive();
        run(200);
        // The stop and restart come back to back, so a loop left over from the first start would
        // run alongside the new one.
        mgr.stopLive();
        mgr.startLive();
        run(200);
        int before = frames.get();
        // 20 fps: one frame every 50 ms.
        run(1000);
        // 1000 ms at 20 fps is 20 frames, with one more allowed for timing; two loops would give
        // about 40. The failure message shows the count.
        assertTrue(String.valueOf(frames.get() - before), frames.get() - before <= 21);
        mgr.release();
    }
}
