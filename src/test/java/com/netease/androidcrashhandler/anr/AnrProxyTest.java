/*
 * Runs the ANR path end to end. Dump is initialized with ShadowDump pointing its uploads at a
 * local CrashUploadServer, and the main looper is never idled while the shadow clock jumps 6 s at
 * a time until a report arrives. The test then checks the ANR trace file against the upload, waits
 * for the process kill, and parses the stored message context. The shadow ActivityManager makes
 * the system report this process in error state.
 */
package com.netease.androidcrashhandler.anr;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.os.Process;

import com.netease.androidcrashhandler.CrashUploadServer;
import com.netease.androidcrashhandler.init.InitProxy;
import com.netease.messiah.Dump;
import com.netease.messiah.ShadowDump;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AnrProxyTest.ShadowErrorStateActivityManager.class)
public class AnrProxyTest {

    /** The system's answer after an ANR: this process is in error state. */
    @Implements(ActivityManager.class)
    public static class ShadowErrorStateActivityManager extends ShadowActivityManager {
        /**
         * Replaces the system's answer with one error-state entry, whose longMsg later frames the
         * stored message context.
         */
        @Implementation
        protected List<ActivityManager.ProcessErrorStateInfo> getProcessesInErrorState() {
            ActivityManager.ProcessErrorStateInfo info = new ActivityManager.ProcessErrorStateInfo();
            info.longMsg = "ANR in com.netease.game";
            return Collections.singletonList(info);
        }
    }

    @Test
    public void blockedMainLooperWritesTheAnrFileWithTheMessageHistoryAndCallsBack() throws Exception {
        // A local server that queues each upload's fields in reports.
        CrashUploadServer server = new CrashUploadServer();
        ShadowDump.projectId = "g37";
        ShadowDump.uploadUrl = server.url();
        try {
            new Dump(Robolectric.buildActivity(Activity.class).setup().get()).initialize();
            // The main looper is never idled while its clock runs past the watch's 5 s limit.
            Map<String, String> report = null;
            // Up to 50 jumps, 300 s of shadow time, each followed by a 100 ms wait for an upload.
            // If none comes, report stays null and the next line fails.
            for (int i = 0; i < 50 && report == null; i++) {
                ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
                report = server.reports.poll(100, MILLISECONDS);
            }
            assertEquals("ANR", report.get("type"));
            // The trace is written as crashhunter.anr under InitProxy.sUploadFilePath and begins
            // with ANRError's class name.
            String trace = new String(Files.readAllBytes(new File(InitProxy.sUploadFilePath, "crashhunter.anr").toPath()));
            assertTrue(trace.startsWith(ANRError.class.getName()));
            // The upload's file_content must equal the file byte for byte.
            assertEquals(trace, report.get("file_content"));

            // The ANR's context is stored, then the process ends.
            for (int i = 0; i < 100 && !ShadowProcess.wasKilled(Process.myPid()); i++) {
                // Polls up to 100 times 50 ms, 5 s in all, for ShadowProcess to record the kill.
                Thread.sleep(50);
            }
            assertTrue(ShadowProcess.wasKilled(Process.myPid()));
            String context = new String(Files.readAllBytes(new File(InitProxy.sUploadFilePath, "messageContext.message").toPath()));
            // The context is the error-state message, then the JSON, then the message again, each
            // message set off by three newlines.
            assertTrue(context.startsWith("\n\n\nANR in com.netease.game"));
            assertTrue(context.endsWith("ANR in com.netease.game\n\n\n"));
            // The JSON is cut out from the first '{' to the last '}'.
            JSONObject messages = new JSONObject(context.substring(context.indexOf('{'), context.lastIndexOf('}') + 1));
            JSONArray handled = messages.getJSONArray("handle_message");
            // The newest handled record must be the ANR entry.
            assertEquals("ANR", handled.getJSONObject(handled.length() - 1).getString("type"));
            assertTrue(messages.has("nonhandle_message"));
        } finally {
            // The server, ShadowDump's static values and any ANRWatchDog threads are stopped here
            // so they do not carry over into other tests.
            server.stop();
            ShadowDump.reset();
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (thread instanceof ANRWatchDog) {
                    thread.interrupt();
                }
            }
        }
    }
}
