/*
 * Tests TrimVideo's cover grab, its calls into the trimvideo library, its ffprobe parsing and its
 * MediaCodec transcoding under Robolectric. LibraryShadow takes over trim, addaudio, mixaudio and
 * merge, logging each call's arguments and returning a set code; ProbeShadow answers FFmpegCmd's
 * probe with set JSON; RetrieverShadow counts retriever releases. All three keep static state,
 * which reset clears before each test. Transcodes run on a separate thread while the test idles
 * the main looper so the listener's callbacks are delivered.
 */
package com.netease.cc.videoedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.os.Looper;

import com.netease.cc.videoedit.ffmpeg.FFmpegCmd;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TrimVideoTest.LibraryShadow.class, TrimVideoTest.ProbeShadow.class, TrimVideoTest.RetrieverShadow.class})
public class TrimVideoTest {
    /** Records what reaches the trimvideo library; every call answers {@code answer}. */
    @Implements(TrimVideo.class)
    public static class LibraryShadow {
        /**
         * Each call adds one line with its name and arguments joined by spaces, in order, so
         * assertions can compare the whole list.
         */
        public static List<String> calls = new ArrayList<>();
        public static int answer;

        @Implementation
        protected int trim(String src, String dest, int startTime, int endTime) {
            calls.add("trim " + src + " " + dest + " " + startTime + " " + endTime);
            return answer;
        }

        @Implementation
        protected int addaudio(String src, String audio, String dest) {
            calls.add("addaudio " + src + " " + audio + " " + dest);
            return answer;
        }

        @Implementation
        protected int mixaudio(String video, String audio, String out, double videoVolume,
                double audioVolume, long start, long end, int loop) {
            calls.add("mixaudio " + video + " " + audio + " " + out + " " + videoVolume + " "
                    + audioVolume + " " + start + " " + end + " " + loop);
            return answer;
        }

        @Implementation
        protected int merge(String json, String savePath, int flag) {
            calls.add("merge " + json + " " + savePath + " " + flag);
            return answer;
        }
    }

    /** Answers ffprobe with {@code json} and records its arguments. */
    @Implements(FFmpegCmd.class)
    public static class ProbeShadow {
        static String json;
        static String[] args;

        @Implementation
        protected static String executeProbeSynchronize(String[] commands) {
            // The last arguments are kept so a test can find the value that follows -i.
            args = commands;
            return json;
        }
    }

    /** Counts the frame retrievers released. */
    @Implements(MediaMetadataRetriever.class)
    public static class RetrieverShadow extends ShadowMediaMetadataRetriever {
        static int released;

        @Implementation
        protected void release() {
            released++;
        }
    }

    // Events are logged in arrival order, and completion also records its code.
    static class Listener implements TrimVideo.TrimVideoListener {
        final List<String> events = new ArrayList<>();

        public void onTranscodeProgress(double progress) {
            events.add("progress");
        }

        public void onTranscodeCompleted(int code) {
            events.add("completed " + code);
        }

        public void onTranscodeCanceled() {
            events.add("canceled");
        }

        public void onTranscodeFailed(Throwable e) {
            events.add("failed");
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void reset() {
        LibraryShadow.calls.clear();
        LibraryShadow.answer = 0;
        ProbeShadow.json = null;
        ProbeShadow.args = null;
        RetrieverShadow.released = 0;
    }

    // The height is always half the width; for example, frame(color, 40) is 40 by 20.
    private static Bitmap frame(int color, int width) {
        Bitmap bmp = Bitmap.createBitmap(width, width / 2, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(color);
        return bmp;
    }

    // Only the first bytes are needed: a PNG file begins with 0x89 and a JPEG file with 0xFF.
    private static byte[] head(File file) throws Exception {
        byte[] bytes = new byte[2];
        try (FileInputStream in = new FileInputStream(file)) {
            in.read(bytes);
        }
        return bytes;
    }

    // Every cover asks for scale 0.5; per the assertions, mode 0 writes a PNG and mode 1 a JPEG.
    private JSONObject cover(String video, File image, int mode) throws Exception {
        return new JSONObject().put("video_path", video).put("image_path", image.getPath())
                .put("scale", 0.5).put("mode", mode);
    }

    @Test
    public void coverSkipsBlackFramesAndIsScaledInTheAskedFormat() throws Exception {
        TrimVideo trimVideo = new TrimVideo();
        // A video black all through: the retries run out and the black first frame is the cover.
        String dark = new File(tmp.getRoot(), "dark.mp4").getAbsolutePath();
        // The duration is 5000 ms, and the only frame is at time 0.
        ShadowMediaMetadataRetriever.addMetadata(dark, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addFrame(dark, 0, frame(Color.BLACK, 40));
        File darkCover = new File(tmp.getRoot(), "dark.png");
        assertTrue(trimVideo.getCover(cover(dark, darkCover, 0)));
        // The first byte 0x89 confirms the PNG signature for mode 0.
        assertEquals((byte) 0x89, head(darkCover)[0]);

        // The next video gets its own retries: its first frame is black, the wider one at 1 s
        // is not.
        String clip = new File(tmp.getRoot(), "clip.mp4").getAbsolutePath();
        ShadowMediaMetadataRetriever.addMetadata(clip, MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        ShadowMediaMetadataRetriever.addFrame(clip, 0, frame(Color.BLACK, 40));
        // Frame times are in microseconds, so 1000000 is the 1 s frame.
        ShadowMediaMetadataRetriever.addFrame(clip, 1000000, frame(Color.RED, 80));
        File clipCover = new File(tmp.getRoot(), "clip.jpg");
        assertTrue(trimVideo.getCover(cover(clip, clipCover, 1)));
        // The first byte 0xFF confirms the JPEG marker for mode 1.
        assertEquals((byte) 0xFF, head(clipCover)[0]);
        Bitmap written = BitmapFactory.decodeFile(clipCover.getPath());
        // Robolectric's graphics don't draw, so the frame is told by its size, not its pixels.
        assertEquals(40, written.getWidth());
        assertEquals(20, written.getHeight());
        // One retriever is released per getCover call, two in all.
        assertEquals(2, RetrieverShadow.released);
    }

    @Test
    public void trimMergeAndMixHandTheLibraryTheirArgumentsAndAnswers() throws Exception {
        TrimVideo trimVideo = new TrimVideo();
        LibraryShadow.answer = 0;
        assertEquals(0, trimVideo.trim("in.mp4", "out.mp4", 2, 5));
        assertEquals(0, trimVideo.addaudio("in.mp4", "song.aac", "va.mp4"));
        // A merge needs two files: the first goes under first_file, the others follow in order.
        assertFalse(trimVideo.mergeVideoList(new ArrayList<>(Arrays.asList("a.mp4")), "m.mp4", 0));
        ArrayList<String> list = new ArrayList<>(Arrays.asList("a.mp4", "b.mp4", "c.mp4"));
        // MERGE_FLAG_NO_AUDIO appears as 1 in the logged merge call, and the one-file merge above
        // is missing from the log because the library was never called.
        assertTrue(trimVideo.mergeVideoList(list, "m.mp4", TrimVideo.MERGE_FLAG_NO_AUDIO));
        // mixAudio reads these keys and passes them on as video, audio and save paths, then the
        // two volumes, the start and end times, and loop.
        JSONObject mix = new JSONObject().put("video_path", "in.mp4").put("audio_path", "song.aac")
                .put("save_path", "mix.mp4").put("start_time", 1000).put("end_time", 4000)
                .put("video_volume", 0.5).put("audio_volume", 1.5).put("loop", 1);
        assertEquals(0, trimVideo.mixAudio(mix));
        assertEquals(Arrays.asList("trim in.mp4 out.mp4 2 5", "addaudio in.mp4 song.aac va.mp4",
                "merge {\"first_file\":\"a.mp4\",\"file_list_array\":[\"b.mp4\",\"c.mp4\"]} m.mp4 1",
                "mixaudio in.mp4 song.aac mix.mp4 0.5 1.5 1000 4000 1"), LibraryShadow.calls);

        // A failing library: merge reports false, mixAudio its code; a missing key never calls it.
        LibraryShadow.answer = -3;
        // A nonzero library answer turns merge's result into false, while mixAudio passes the -3
        // straight through.
        assertFalse(trimVideo.mergeVideoList(list, "m.mp4", 0));
        assertEquals(-3, trimVideo.mixAudio(mix));
        mix.remove("loop");
        // Without loop, mixAudio returns 0 without calling the library: 4 calls earlier plus the
        // failing merge and mix make 6.
        assertEquals(0, trimVideo.mixAudio(mix));
        assertEquals(6, LibraryShadow.calls.size());
    }

    /** Runs the transcode on a thread of its own, as the engine does, while the main looper
     * delivers the library's callbacks. */
    private static int transcodeOnEngineThread(final TrimVideo trimVideo, final JSONObject param,
            Listener listener, int events) throws Exception {
        // The code starts at 1, so an engine thread that never finishes leaves a value that fails
        // the assertions expecting 0.
        final int[] code = {1};
        Thread engine = new Thread(() -> code[0] = trimVideo.transcodeVideoByMediaCodec(param));
        engine.start();
        long end = System.currentTimeMillis() + 20000;
        // The loop runs until the thread has ended and the expected number of events has arrived,
        // or 20 s pass; each idle delivers callbacks posted to the main looper.
        while ((engine.isAlive() || listener.events.size() < events) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return code[0];
    }

    private JSONObject transcodeParam(JSONArray in, JSONArray out) throws Exception {
        // Inputs and outputs are paired by position in in_files and out_files, with ref_file as
        // the reference.
        return new JSONObject().put("transcode_by_reference_video",
                new JSONObject().put("ref_file", "ref.mp4").put("in_files", in).put("out_files", out));
    }

    @Test
    public void transcodeFollowsTheReferenceAndReportsEachInput() throws Exception {
        TrimVideo trimVideo = new TrimVideo();
        Listener listener = new Listener();
        trimVideo.setListener(listener);
        // Profile "100" must come back as "high", and an average rate of 30000/1001, about 29.97,
        // as 30.
        ProbeShadow.json = "{\"streams\":[{\"codec_type\":\"video\",\"codec_name\":\"h264\","
                + "\"profile\":\"100\",\"level\":31,\"width\":1280,\"height\":720,"
                + "\"r_frame_rate\":\"30/1\",\"avg_frame_rate\":\"30000/1001\"},"
                + "{\"codec_type\":\"audio\",\"codec_name\":\"aac\",\"sample_rate\":\"48000\","
                + "\"channels\":2,\"channel_layout\":\"stereo\"}],\"format\":{\"duration\":\"5.0\"}}";
        JSONObject ref = trimVideo.probeMediaInfo("ref.mp4");
        // The probed path must follow -i in the arguments passed to the probe.
        assertEquals("ref.mp4", ProbeShadow.args[Arrays.asList(ProbeShadow.args).indexOf("-i") + 1]);
        assertEquals("high", ref.getString("video_profile_name"));
        assertEquals(30, ref.getInt("video_avg_frame_rate"));
        assertEquals(48000, ref.getInt("audio_sample_rate"));
        assertEquals(2, ref.getInt("audio_channels"));
        assertEquals("stereo", ref.getString("audio_channel_layout"));

        // Two inputs without media tracks: the library finds nothing to transcode in either.
        File a = tmp.newFile("a.mp4");
        File b = tmp.newFile("b.mp4");
        JSONArray out = new JSONArray().put(tmp.getRoot() + "/out/a.mp4").put(tmp.getRoot() + "/out/b.mp4");
        JSONObject both = transcodeParam(new JSONArray().put(a.getPath()).put(b.getPath()), out);
        // Each input reports completed with code 1, the call returns 0, and the missing out
        // directory is created.
        assertEquals(0, transcodeOnEngineThread(trimVideo, both, listener, 2));
        assertEquals(Arrays.asList("completed 1", "completed 1"), listener.events);
        assertTrue(new File(tmp.getRoot(), "out").isDirectory());

        // An input with an audio track that holds no readable samples: it progresses, then fails.
        DataSource.setFileDescriptorTransform((fd, offset) -> "audio");
        MediaFormat audio = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 1);
        // The track lasts 1 s, and its sample data is 8192 zero bytes.
        audio.setLong(MediaFormat.KEY_DURATION, 1000000);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource("audio"), audio, new byte[8192]);
        listener.events.clear();
        JSONObject one = transcodeParam(new JSONArray().put(a.getPath()), new JSONArray().put(out.get(0)));
        assertEquals(0, transcodeOnEngineThread(trimVideo, one, listener, 2));
        assertEquals(Arrays.asList("progress", "failed"), listener.events);
    }

    @Test
    public void transcodeRefusesMissingAndMismatchedFilesAndBadProbes() throws Exception {
        TrimVideo trimVideo = new TrimVideo();
        // A missing transcode_by_reference_video section or missing in_files gives -100, an empty
        // in_files against one output gives -101, and an input that does not exist gives -102.
        assertEquals(-100, trimVideo.transcodeVideoByMediaCodec(new JSONObject()));
        JSONObject noInputs = new JSONObject().put("transcode_by_reference_video",
                new JSONObject().put("out_files", new JSONArray().put("o.mp4")));
        assertEquals(-100, trimVideo.transcodeVideoByMediaCodec(noInputs));
        JSONArray one = new JSONArray().put("o.mp4");
        assertEquals(-101, trimVideo.transcodeVideoByMediaCodec(transcodeParam(new JSONArray(), one)));
        assertEquals(-102, trimVideo.transcodeVideoByMediaCodec(
                transcodeParam(new JSONArray().put(tmp.getRoot() + "/gone.mp4"), one)));
        // A probe that answers nothing or no JSON gives no reference facts.
        assertNull(trimVideo.probeMediaInfo("ref.mp4"));
        ProbeShadow.json = "ffprobe: no such file";
        assertNull(trimVideo.probeMediaInfo("ref.mp4"));
    }
}
