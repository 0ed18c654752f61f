/*
 * Tests Dump against a local CrashUploadServer whose reports queue receives each upload as a map
 * of its fields. ShadowDump supplies the engine's answers; when they are left unset, Dump stays
 * uninitialized and posts nothing. setUp clears the static isInitialized flag, and tearDown stops
 * the server, resets ShadowDump and interrupts ANRWatchDog threads, so one test's state does not
 * carry into the next. Uploads happen off the test thread, so every report is awaited with a timed
 * poll.
 */
package com.netease.messiah;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Build;

import com.netease.androidcrashhandler.CrashUploadServer;
import com.netease.androidcrashhandler.anr.ANRWatchDog;
import com.netease.androidcrashhandler.init.InitProxy;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DumpTest {
	/**
	 * A new server per test, stopped in tearDown.
	 */
	private CrashUploadServer server;

	@Before
	public void setUp() throws Exception {
		server = new CrashUploadServer();
		// The flag is static, so without this reset a previous test's initialization would show
		// through.
		Dump.isInitialized = false;
	}

	@After
	public void tearDown() {
		server.stop();
		ShadowDump.reset();
		// Any ANRWatchDog thread left by the crash kit is interrupted here so it does not keep
		// running into later tests.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ANRWatchDog) {
				thread.interrupt();
			}
		}
	}

	/** Builds Dump as MessiahNativeActivity.defaultOnCreate does; configured: the engine answers. */
	private Dump initializeDump(boolean configured) {
		// When not configured, the ShadowDump values stay as reset, which is the case where Dump
		// does not start the kit.
		if (configured) {
			ShadowDump.projectId = "g37";
			ShadowDump.appKey = "key37";
			ShadowDump.engineVersion = "1.2.3";
			ShadowDump.uploadUrl = server.url();
		}
		Dump dump = new Dump(Robolectric.buildActivity(Activity.class).setup().get());
		dump.initialize();
		return dump;
	}

	@Test
	public void startsTheKitWithTheEngineParamsOnlyWhenConfigured() throws Exception {
		Dump dump = initializeDump(false);
		assertSame(dump, Dump.getInstance());
		assertFalse(Dump.isInitialized);
		// Both posts are dropped: nothing reaches the server within 300 ms.
		dump.postOther("title", "dropped");
		dump.postScriptError("main.py", "dropped");
		assertNull(server.reports.poll(300, MILLISECONDS));

		// A second Dump, now configured, initializes; the resource version defaults to "N/A" and
		// the file name is the title plus ".other".
		dump = initializeDump(true);
		assertTrue(Dump.isInitialized);
		dump.postOther("boot", "started");
		Map<String, String> report = server.reports.poll(5, SECONDS);
		assertEquals("g37", report.get("project"));
		assertEquals("key37", report.get("appkey"));
		assertEquals("1.2.3", report.get("engine_version"));
		assertEquals("N/A", report.get("res_version"));
		assertEquals("boot.other", report.get("file_name"));
	}

	@Test
	public void reportsReachTheServerWithTheirNameTypeAndParams() throws Exception {
		Dump dump = initializeDump(true);
		dump.setEntityParam("uid", "u1");
		dump.setEntityParam("serverName", "s1");
		// Only known keys are forwarded: uid as uid, serverName as server_name; "unknown" is left
		// out of every report.
		dump.setEntityParam("unknown", "x");
		dump.setResVersion("r7");
		dump.postScriptError("main.py", "Traceback 1");
		dump.postScriptErrorWithIdentifier("id2", "Traceback 2");
		dump.postOther("title", "m3");
		dump.postOtherWithIdentifier("id4", "m4");
		// The four reports can arrive in any order, so they are keyed by file name: script errors
		// end in ".script", others in ".other", and the identifier variants use the identifier as
		// the name.
		Map<String, Map<String, String>> byName = new HashMap<>();
		for (int i = 0; i < 4; i++) {
			Map<String, String> report = server.reports.poll(5, SECONDS);
			byName.put(report.get("file_name"), report);
		}
		assertEquals("SCRIPT_ERROR", byName.get("main.py.script").get("type"));
		assertEquals("Traceback 1", byName.get("main.py.script").get("file_content"));
		assertEquals("SCRIPT_ERROR", byName.get("id2.script").get("type"));
		assertEquals("OTHER", byName.get("title.other").get("type"));
		Map<String, String> last = byName.get("id4.other");
		assertEquals("OTHER", last.get("type"));
		assertEquals("m4", last.get("file_content"));
		assertEquals("u1", last.get("uid"));
		assertEquals("s1", last.get("server_name"));
		assertEquals("r7", last.get("res_version"));
		assertFalse(last.containsKey("unknown"));
		// Each report also leaves a file of the same name under the upload folder.
		assertTrue(new File(InitProxy.sUploadFilePath, "main.py.script").exists());

		// A resVersion entity param replaces the value set earlier by setResVersion for later
		// reports.
		dump.setEntityParam("resVersion", "r8");
		dump.postOther("next", "m5");
		assertEquals("r8", server.reports.poll(5, SECONDS).get("res_version"));

		// names that hold a folder: sent, and a copy kept in that folder under the upload folder
		dump.postScriptError("scripts/battle.py", "Traceback 6");
		dump.postOther("net/lost", "m6");
		// The two reports may arrive in either order, so their names are compared as a set.
		Set<String> names = new HashSet<>();
		names.add(server.reports.poll(5, SECONDS).get("file_name"));
		names.add(server.reports.poll(5, SECONDS).get("file_name"));
		assertEquals(new HashSet<>(Arrays.asList("scripts/battle.py.script", "net/lost.other")), names);
		assertTrue(new File(InitProxy.sUploadFilePath, "scripts/battle.py.script").exists());
		assertTrue(new File(InitProxy.sUploadFilePath, "net/lost.other").exists());
	}

	@Test
	public void uncaughtJavaCrashIsReported() throws Exception {
		// Any thread dying from an uncaught exception is reported as JAVA_CRASH, with content that
		// starts with the exception's class and message.
		initializeDump(true);
		Thread crashing = new Thread(new Runnable() {
			@Override
			public void run() {
				throw new IllegalStateException("boom");
			}
		});
		crashing.start();
		// join only ensures the thread has died; the upload itself is still awaited by the poll.
		crashing.join();
		Map<String, String> report = server.reports.poll(5, SECONDS);
		assertEquals("JAVA_CRASH", report.get("type"));
		assertTrue(report.get("file_content").startsWith("java.lang.IllegalStateException: boom"));
	}

	@Test
	public void deviceInfoCarriesTheDeviceFactsAndTheChromebookSuffix() throws Exception {
		Dump dump = initializeDump(false);
		// Unconfigured, the device info is an empty string and the dictionary is null.
		assertEquals("", dump.getDeviceInfo());
		assertNull(dump.getDeviceInfoDict());

		dump = initializeDump(true);
		JSONObject info = new JSONObject(dump.getDeviceInfo());
		assertEquals(Build.MODEL, info.getString("model"));
		assertEquals(Build.VERSION.RELEASE, dump.getDeviceInfoDict().get("os_version"));
		// The feature is set after initialize and still shows in the next call, so the Chromebook
		// suffix is decided each time device info is built.
		shadowOf(Robolectric.buildActivity(Activity.class).get().getPackageManager())
				.setSystemFeature("org.chromium.arc.device_management", true);
		assertTrue(dump.getDeviceInfo().endsWith("@chromebook"));
	}
}
