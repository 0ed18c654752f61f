/*
 * Robolectric tests that drive the screen-recording and video plug-in with JSON through
 * SdkMgr.ntExtendFunc and parse each answer into a JSONObject. Shadows from CCRecorderTest and
 * TrimVideoTest stand in for media projection and the video library; LibraryShadow.calls records
 * each library call as a string, and LibraryShadow.answer sets what the library returns. setUp
 * resets CCRecorder's static state by reflection, so every test gets a fresh recorder. answer()
 * consumes answers by methodId while running the main looper, the clock and real time, so the
 * tests don't depend on the order of answers. Recording consent, game-voice pushes, video tools,
 * worker queueing, transcode events and recorder settings are covered.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.netease.cc.screen_record.codec.CCRecorder;
import com.netease.cc.screen_record.codec.CCRecorderTest;
import com.netease.cc.screen_record.codec.screencapture.ScreenCaptureService;
import com.netease.cc.videoedit.TrimVideoTest;
import com.netease.messiah.Channel;
import com.netease.messiah.ChannelTest;
import com.netease.ntunisdk.base.SdkMgr;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CCRecorderTest.ShadowProjectionManager.class, CCRecorderTest.ShadowProjection.class,
        TrimVideoTest.LibraryShadow.class})
public class SdkCcMomentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final List<JSONObject> answers = new CopyOnWriteArrayList<>();
    private Activity activity;
    private Channel channel;
    private CCRecorder recorder;

    @Before
    public void setUp() {
        // CCRecorder keeps its instance and these fields in statics; nulling them keeps state from
        // an earlier test out of this one.
        ReflectionHelpers.setStaticField(CCRecorder.class, "_instance", null);
        ReflectionHelpers.setStaticField(CCRecorder.class, "screenshotPermission", null);
        ReflectionHelpers.setStaticField(CCRecorder.class, "mGameVoiceBuffer", null);
        // The call log is static, so it is cleared to make indices start at 0 in every test.
        TrimVideoTest.LibraryShadow.calls.clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        channel = ChannelTest.start(activity);
        // Taken after the reset, so this is the instance the plug-in configures and the asserts
        // read.
        recorder = CCRecorder.SharedCCRecorder();
        // An answer that is not JSON raises AssertionError carrying the raw text.
        SdkMgr.extendListener = json -> {
            try {
                answers.add(new JSONObject(json));
            } catch (JSONException e) {
                throw new AssertionError(json);
            }
        };
    }

    /** The game's ntExtendFunc (single quotes stand for double ones). */
    private static void call(String json) {
        // Every single quote becomes a double quote, so values passed this way, file paths
        // included, must not contain a single quote.
        SdkMgr.getInst().ntExtendFunc(json.replace('\'', '"'));
    }

    /** Waits for the plug-in's answer of that methodId while the main looper, the clock and the threads run. */
    private JSONObject answer(String methodId) throws InterruptedException {
        // Up to 500 rounds of main-looper idle, 20 ms on the shadow clock and 20 ms of real sleep,
        // about 10 s in all; a match is removed, so asking twice for one methodId waits for a
        // second answer, while other answers stay queued.
        for (int i = 0; i < 500; i++) {
            for (JSONObject answer : answers) {
                if (answer.optString("methodId").equals(methodId)) {
                    answers.remove(answer);
                    return answer;
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            ShadowSystemClock.advanceBy(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        throw new AssertionError("no " + methodId + " in " + answers);
    }

    // Clicks a button of the latest dialog, such as BUTTON_POSITIVE or BUTTON_NEGATIVE, then idles
    // so the work the click posts runs before the test goes on.
    private static void click(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void recordAsksForTheMicrophoneAndTheConsentAndHandsTheKeysToTheRecorder() throws Exception {
        // Audio wanted without the permission: the dialog; cancelled, the start fails.
        call("{'methodId':'startRecord'}");
        click(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("permission denied", answer("startRecord").getString("error"));
        // After the cancel, no consent prompt was launched.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());

        // Confirmed: the system request, then the start whatever its answer; a refused consent is an error.
        call("{'methodId':'startRecord','quality':1,'width':640,'height':360,'fps':20,'vbr':800,'region':{'x':0.5,'width':0.3}}");
        click(DialogInterface.BUTTON_POSITIVE);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, request.requestedPermissions);
        channel.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(640, recorder.getWdith());
        assertEquals(800000, recorder.getBitrate());
        assertNull(ReflectionHelpers.getField(recorder, "screenRect"));
        // The consent prompt is started for a result, and its request code is replayed;
        // RESULT_CANCELED becomes an errorRecord with code -1.
        ShadowActivity.IntentForResult prompt = shadowOf(activity).getNextStartedActivityForResult();
        channel.onActivityResult(prompt.requestCode, Activity.RESULT_CANCELED, new Intent());
        JSONObject error = answer("errorRecord");
        assertEquals(-1, error.getInt("code"));
        assertFalse(error.getBoolean("result"));

        // Muted: no dialog; the consent starts the recording into the asked file.
        activity.getApplicationInfo().targetSdkVersion = 28;
        File movie = new File(tmp.getRoot(), "movie.mp4");
        // quality 4 maps to CCVIDEO_QUALITY_HIGH; only the top and right edges of the resulting
        // rect are checked.
        call("{'methodId':'startRecord','muteAudio':true,'quality':4,'region':{'x':0.2,'y':0.2,'width':0.8,'height':0.6},'fileOutput':'" + movie + "'}");
        assertEquals(CCRecorder.CCVIDEO_QUALITY_HIGH, recorder.getQuanlity());
        RectF rect = ReflectionHelpers.getField(recorder, "screenRect");
        assertEquals(0.4f, rect.top, 1e-5);
        assertEquals(0.8f, rect.right, 1e-5);
        prompt = shadowOf(activity).getNextStartedActivityForResult();
        // RESULT_OK starts the recording, and stopping it leaves the asked file on disk.
        channel.onActivityResult(prompt.requestCode, Activity.RESULT_OK, new Intent());
        assertTrue(answer("startRecord").getBoolean("result"));
        call("{'methodId':'isRecording'}");
        assertTrue(answer("isRecording").getBoolean("isRecording"));
        call("{'methodId':'stopRecord'}");
        answer("stopRecord");
        assertTrue(movie.exists());
    }

    @Test
    public void gameVoiceIsInitedAndPushedAsJsonAndAsBytes() throws Exception {
        // A 22050 sample rate is refused with -1, while the default is accepted with 0.
        call("{'methodId':'initGameVoice','audioSampleRate':22050}");
        assertEquals(-1, answer("initGameVoice").getInt("result"));
        call("{'methodId':'initGameVoice'}");
        assertEquals(0, answer("initGameVoice").getInt("result"));
        File push = tmp.newFile("push.pcm");
        // The push path receives every pushed byte; the poll path is a fresh empty temp file.
        call("{'methodId':'enableDebugVoice','pushPath':'" + push + "','pollPath':'" + tmp.newFile() + "'}");
        // JSON numbers become bytes, so 200 is stored as (byte) 200; the second push carries its
        // bytes as an extra argument instead of voiceData.
        call("{'methodId':'pushGameVoiceData','voiceData':[1,2,200],'size':3}");
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"pushGameVoiceData\"}", (Object) new byte[] {7, 8});
        // Both pushes are appended in call order and read straight away, so the writes finish
        // before ntExtendFunc returns.
        assertArrayEquals(new byte[] {1, 2, (byte) 200, 7, 8}, Files.readAllBytes(push.toPath()));
    }

    @Test
    public void videoToolsAnswerTheLibrarysResultsAndTheCover() throws Exception {
        // Every library call in this test returns -3.
        TrimVideoTest.LibraryShadow.answer = -3;
        // Milliseconds are taken as seconds; a reversed range becomes one second long.
        call("{'methodId':'trimVideo','fileInput':'in.mp4','fileOutput':'out.mp4','start':2500,'end':1500}");
        // 2500 ms gives 2 s, and the reversed end becomes 2 + 1 = 3, as recorded in the trim call
        // string checked below.
        assertEquals(-3, answer("trimVideo").getInt("result"));
        File a = tmp.newFile("a.mp4");
        // With the library returning -3, mergeVideo answers false, and the flag 1 ends its
        // recorded call.
        call("{'methodId':'mergeVideo','fileInputs':['" + a + "','" + a + "'],'fileOutput':'m.mp4','flag':1}");
        assertFalse(answer("mergeVideo").getBoolean("result"));
        // A missing audio input answers -1 without reaching the library, which is why only three
        // library calls are logged.
        call("{'methodId':'mergeVideoWithAudio','videoInput':'" + a + "','audioInput':'gone.aac','fileOutput':'va.mp4'}");
        assertEquals(-1, answer("mergeVideoWithAudio").getInt("result"));
        // Given inside 'param', the volumes reach the library as floats (1.0) and the times and
        // loop as integers.
        call("{'methodId':'mixAudio','param':{'video_path':'in.mp4','audio_path':'s.aac','save_path':'x.mp4','video_volume':1,"
                + "'audio_volume':1,'start_time':0,'end_time':1000,'loop':0}}");
        assertEquals(-3, answer("mixAudio").getInt("result"));
        // Given flat, the present keys are read, the four absent ones are named in msg, and the
        // library is not called.
        call("{'methodId':'mixAudio','video_path':'in.mp4','audio_path':'s.aac','save_path':'x.mp4','video_volume':1}");
        assertEquals("'audio_volume,start_time,end_time,loop' not found", answer("mixAudio").getString("msg"));
        List<String> calls = TrimVideoTest.LibraryShadow.calls;
        assertEquals(Arrays.asList("trim in.mp4 out.mp4 2 3", "mixaudio in.mp4 s.aac x.mp4 1.0 1.0 0 1000 0"), Arrays.asList(calls.get(0), calls.get(2)));
        assertTrue(calls.get(1), calls.get(1).endsWith(" m.mp4 1"));
        assertEquals(3, calls.size());

        String video = new File(tmp.getRoot(), "clip.mp4").getPath();
        Bitmap frame = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.RED);
        // The video file itself is never written; the shadow retriever serves a 5000 ms duration
        // and a red frame at time 0 for that path.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addFrame(video, 0, frame);
        File image = new File(tmp.getRoot(), "cover.png");
        call("{'methodId':'createVideoCover','videoPath':'" + video + "','imagePath':'" + image + "','scale':1,'mode':0}");
        assertTrue(answer("createVideoCover").getBoolean("result"));
        assertTrue(image.length() > 0);
    }

    @Test
    public void aQueuedTrimWorksOnItsOwnRequestWhenAnotherCallFollows() throws Exception {
        // Blocks the plug-in's worker thread for up to 5 s, so the trim below waits in its queue
        // while a second call arrives.
        CountDownLatch busy = new CountDownLatch(1);
        new Handler(HandlerThreadUtil.getWorkerThread().getLooper()).post(() -> {
            try {
                busy.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        call("{'methodId':'trimVideo','fileInput':'in.mp4','fileOutput':'out.mp4','start':1,'end':4}");
        call("{'methodId':'isRecording'}");
        // Once released, the queued trim must run with its own parameters, 1 and 4 seconds, and
        // answer its own fileOutput, whatever the isRecording call did meanwhile.
        busy.countDown();
        answer("isRecording");
        assertEquals("trim in.mp4 out.mp4 1 4", TrimVideoTest.LibraryShadow.calls.get(0));
        assertEquals("out.mp4", answer("trimVideo").getString("fileOutput"));
    }

    @Test
    public void transcodeReportsProgressAndItsEndAsEvents() throws Exception {
        // in.mp4 is an empty file, and the output folder out/ does not exist yet.
        String json = "{'methodId':'transcodeVideo','need_progress':true,'transcode_by_reference_video':{'in_files':['"
                + tmp.newFile("in.mp4") + "'],'out_files':['" + tmp.getRoot() + "/out/o.mp4']}}";
        // An input without tracks: nothing to transcode.
        call(json);
        // Code 1 here marks completion with no tracks to work on.
        assertEquals(1, answer("onTranscodeCompleted").getInt("code"));
        // An audio track without readable samples: it progresses, then fails.
        DataSource.setFileDescriptorTransform((fd, offset) -> "audio");
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        // KEY_DURATION is in microseconds, so this is a one-second AAC mono track at 44100 Hz.
        audio.setLong(MediaFormat.KEY_DURATION, 1000000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("audio"), audio, new byte[8192]);
        call(json);
        answer("onTranscodeProgress");
        assertTrue(answer("onTranscodeFailed").has("throwable"));
    }

    @Test
    public void notificationBuilderAndPermissionPolicyReachTheRecorder() {
        // Handed over as the extra argument of ntExtendFunc; the service's foreground notification
        // then carries its title.
        Notification.Builder own = new Notification.Builder(activity, "game").setContentTitle("game");
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"setNotificationBuilder\"}", own);
        ScreenCaptureService service = Robolectric.buildService(ScreenCaptureService.class).create().get();
        service.onStartCommand(new Intent(activity, ScreenCaptureService.class), 0, 1);
        assertEquals("game", shadowOf(service).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        // Cleared so the custom builder doesn't reach later tests.
        CCRecorder.SetNotificationBuilder(null);

        // false is stored in CCRecorder's static newPermissionPolicy flag.
        call("{'methodId':'setNewPermissionPolicyEnable','enable':false}");
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(CCRecorder.class, "newPermissionPolicy"));
    }
}
