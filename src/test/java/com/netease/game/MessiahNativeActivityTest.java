/*
 * Robolectric tests that drive MessiahNativeActivity and its static API, with its native hooks and
 * Platform's static callbacks swapped for shadows that append one text line per call to heard.
 * Each test acts on the activity, then compares heard, dialogs, files or Android shadow state with
 * what it expects. Before each test, start resets the activity's static once-only guards by
 * reflection, prepares the sensor, permission and content provider, builds a fully set-up
 * activity, and clears heard again afterwards. Because heard and the guards are static, the order
 * inside start matters more than the order of the tests.
 */
package com.netease.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.messiah.AceProvider;
import com.netease.messiah.CCLive;
import com.netease.messiah.Font;
import com.netease.messiah.Platform;
import com.netease.messiah.Push;
import com.netease.messiah.R;
import com.netease.messiah.Record;
import com.netease.messiah.SplashDialog;
import com.netease.messiah.SystemInterface;
import com.netease.ntunisdk.base.SdkMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.SensorEventBuilder;

/**
 * Both shadows apply to every test here, so no engine native code is loaded; the real Java code
 * around each hook still runs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MessiahNativeActivityTest.EnginePlatform.class, MessiahNativeActivityTest.EngineActivity.class})
public class MessiahNativeActivityTest {
	// Cleared at the start of each test and again after setup, so a test's expected list holds
	// only the calls the test itself causes.
	static List<String> heard = new ArrayList<>();

	// Each replaced static callback records its arguments; for example SetScreenOrientation(3)
	// adds "orientation 3" and OnIlluminanceChanged(120f) adds "lux 120.0".
	@Implements(Platform.class)
	public static class EnginePlatform {
		@Implementation protected static void SetScreenOrientation(int o) { heard.add("orientation " + o); }
		@Implementation protected static void OnViewConfigChanged(int w, int h) { heard.add("view " + w + "x" + h); }
		@Implementation protected static void OnFileUnzipped(String path, boolean ok) { heard.add("unzipped " + path + " " + ok); }
		@Implementation protected static void OnRequestPermissionsResult(String p, int r) { heard.add("permission " + p + " " + r); }
		@Implementation protected static void OnPatcherRepair() { heard.add("repair"); }
		@Implementation protected static void OnPatcherAlert(int r) { heard.add("alert " + r); }
		@Implementation protected static void OnIlluminanceChanged(float lux) { heard.add("lux " + lux); }
	}

	// Extends ShadowNativeActivity so NativeActivity keeps Robolectric's behaviour, and only these
	// four hooks are replaced with recorders.
	@Implements(MessiahNativeActivity.class)
	public static class EngineActivity extends ShadowNativeActivity {
		@Implementation protected void NativeOnPause() { heard.add("pause"); }
		@Implementation protected void NativeOnResume() { heard.add("resume"); }
		@Implementation protected void NativeOnWindowFocusChanged(boolean f) { heard.add("focus " + f); }
		@Implementation protected void NativeScaleResolution(float rate) { heard.add("scale " + rate); }
	}

	private ActivityController<MessiahNativeActivity> controller;
	private MessiahNativeActivity activity;

	// Sets a static field of MessiahNativeActivity and returns its old value; f.get(null) works
	// only on a static field, so an instance field name here throws.
	private static Object set(String name, Object value) throws Exception {
		Field f = MessiahNativeActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		Object old = f.get(null);
		f.set(null, value);
		return old;
	}

	// Runs before each test; the steps before setup must come first because the activity reads
	// them while it is created.
	@Before
	public void start() throws Exception {
		heard.clear();
		// Each test is a new process for the activity's once-only probes.
		for (String guard : new String[] {"deviceInfoGuard", "appFileDirectoryGuard", "obbInit", "obbMpkInit", "playAssetInfoInit", "unzipAssetOnce"})
			set(guard, false);
		android.app.Application app = RuntimeEnvironment.getApplication();
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// A light sensor is added before the activity starts so it has one to find;
		// vibrateScaleLightAndRestart later feeds this same sensor.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LIGHT));
		// Read access to external storage is granted before setup, so startup runs with it
		// granted.
		shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
		// Android creates the manifest's providers before the activity, as the launcher does.
		app.getContentResolver().acquireContentProviderClient("com.netease.game.aceprovider").close();
		// setup() takes the activity through create, start, resume and becomes visible, so the
		// splash and modules already exist when a test begins.
		controller = Robolectric.buildActivity(MessiahNativeActivity.class).setup();
		activity = controller.get();
		// Runs the work posted during startup first; heard is then cleared, so those calls never
		// reach a test's expectations.
		shadowOf(Looper.getMainLooper()).idle();
		heard.clear();
	}

	@Test
	public void startBuildsTheWindowAndEveryModule() throws Exception {
		assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
		int ui = activity.getWindow().getDecorView().getSystemUiVisibility();
		// Only the three immersive bits are compared, since the visibility value may hold other
		// flags as well.
		assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
				ui & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
		assertEquals(60f, activity.getWindow().getAttributes().preferredRefreshRate, 0f);
		assertNotNull(SdkMgr.getInst());
		for (Object module : new Object[] {Platform.getInstance(), SystemInterface.getInstance(), Font.getInstance(),
				Push.getInstance(), Record.getInstance(), CCLive.getInstance(), AceProvider.getInstance()})
			assertNotNull(module);
		// The latest dialog after startup is the splash, and it must still be showing.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());

		String dir = MessiahNativeActivity.getAppFileDirectory();
		// The directory path is persisted as the exact contents of messiah_app_file_directory in
		// the files dir, with no trailing newline.
		assertEquals(dir, new String(Files.readAllBytes(new File(activity.getFilesDir(), "messiah_app_file_directory").toPath())));
		assertTrue(new File(dir).isDirectory());
	}

	@Test
	public void lifecycleReachesTheEngineAndTheChannel() {
		// Registers the screenshot observer through the SDK channel, so the stop and restart below
		// can show it removed and added again.
		SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"registerSystemScreenshot\"}");
		controller.pause();
		assertFalse(SystemInterface.getInstance().getAudioFocusState());
		controller.stop();
		// After stop, no observer is watching the external images URI.
		assertEquals(0, shadowOf(activity.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
		controller.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one observer after the new resume: it is registered again, not added a second
		// time.
		assertEquals(1, shadowOf(activity.getContentResolver()).getContentObservers(MediaStore.Images.Media.EXTERNAL_CONTENT_URI).size());
		assertTrue(SystemInterface.getInstance().getAudioFocusState());
		controller.windowFocusChanged(false);
		controller.windowFocusChanged(true);
		// Only one pause and one resume reach the engine, though the controller also went through
		// stop, restart and start.
		assertEquals(Arrays.asList("pause", "resume", "focus false", "focus true"), heard);

		// Push extras on a new intent end up in Push's notification JSON, which must carry the
		// message as "msg".
		controller.newIntent(new Intent().putExtra("push_title", "T").putExtra("push_msg", "M"));
		assertTrue(Push.getNotification().contains("\"msg\":\"M\""));
		controller.saveInstanceState(new android.os.Bundle());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void orientationAndViewSizeAreReportedOnce() throws Exception {
		// Reading the listener by setting the field to null, then putting it straight back, gives
		// the test the activity's own listener.
		OrientationEventListener listener = (OrientationEventListener) set("mOrientationListener", null);
		set("mOrientationListener", listener);
		set("mOrientation", 4);
		// Starting from 4, the angles 90 and 100 both give 3 and report it once, 270 and 300 give
		// 4 and report it once, and 0 and 180 report nothing.
		for (int angle : new int[] {90, 100, 0, 270, 300, 180})
			listener.onOrientationChanged(angle);
		assertEquals(Arrays.asList("orientation 3", "orientation 4"), heard);

		heard.clear();
		View root = activity.getWindow().getDecorView().getRootView();
		// A fixed 800x400 layout; the second global layout has the same size, so heard holds only
		// one view line.
		root.layout(0, 0, 800, 400);
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		root.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(Arrays.asList("view 800x400"), heard);

		Dialog splash = ShadowDialog.getLatestDialog();
		// New landscape qualifiers followed by a config change replace the splash: the old dialog
		// is dismissed and a new one is showing.
		RuntimeEnvironment.setQualifiers("w800dp-h400dp-land");
		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		controller.configurationChange(landscape);
		assertNotEquals(splash, ShadowDialog.getLatestDialog());
		assertFalse(splash.isShowing());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	/** An activity while external storage is unavailable. */
	public static class NoExternalStorage extends android.app.Activity {
		@Override
		public File getExternalFilesDir(String type) {
			return null;
		}
	}

	// With getExternalFilesDir returning null, showSplash still opens a new dialog that is
	// showing.
	@Test
	public void splashFileWithoutExternalStorageShowsTheResourceImage() {
		Dialog start = ShadowDialog.getLatestDialog();
		SplashDialog.showSplash(Robolectric.buildActivity(NoExternalStorage.class).setup().get(), 0, "splash.png", false);
		assertNotEquals(start, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void deviceAndStorageQueries() throws Exception {
		assertEquals(Build.MODEL, MessiahNativeActivity.getDeviceInfo("model"));
		// The GPU keys answer the literal "unknow", and a key it does not know answers an empty
		// string.
		assertEquals("unknow", MessiahNativeActivity.getDeviceInfo("GPU"));
		assertEquals("unknow", MessiahNativeActivity.getDeviceInfo("gl_renderer"));
		assertEquals("", MessiahNativeActivity.getDeviceInfo("no such key"));
		// 160 is Robolectric's default density.
		assertEquals(160, MessiahNativeActivity.getDensityDpi());
		// Stats registered on the app file directory's path: 1000 blocks, 500 free, 250 available.
		ShadowStatFs.registerStats(MessiahNativeActivity.getAppFileDirectory(), 1000, 500, 250);
		// Available blocks times Robolectric's 4096-byte block size in KiB: 250 × 4096 / 1024 =
		// 1000.
		assertEquals(250 * 4096 / 1024, MessiahNativeActivity.getAvailableSize());
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 3 GiB is 3221225472 bytes, above Integer.MAX_VALUE (2147483647), and the query answers
		// the int maximum.
		memory.availMem = 3L << 30;
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		assertEquals(Integer.MAX_VALUE, MessiahNativeActivity.getAvailableMemory());
		assertNotNull(MessiahNativeActivity.getSignature());
		assertEquals("com.netease.game", MessiahNativeActivity.getPackageIdentifier());
		assertFalse(MessiahNativeActivity.isGameInMultiWindowMode());
		assertEquals(activity.getFilesDir().getPath(), MessiahNativeActivity.getApkFilesDir());
		// exec returns the command's stdout unchanged, trailing newline included.
		assertEquals("hi\n", MessiahNativeActivity.exec("echo hi"));
		// More output than the pipe holds: read while the command runs, all of it.
		assertEquals(100000, Executors.newSingleThreadExecutor()
				.submit(() -> MessiahNativeActivity.exec("yes | head -c 100000")).get(60, TimeUnit.SECONDS).length());
	}

	// unzipAssets extracts the Data and Scripts trees (nested folders included) but not Other, and
	// does not extract again while the version is unchanged; unzipItem extracts a single folder on
	// demand.
	@Test
	public void assetsAreExtractedOncePerVersion() throws Exception {
		File dir = new File(MessiahNativeActivity.getAppFileDirectory());
		set("unzipAssetOnce", true);
		MessiahNativeActivity.unzipAssets();
		assertEquals("data", new String(Files.readAllBytes(new File(dir, "Data/level.txt").toPath())).trim());
		assertTrue(new File(dir, "Scripts/ai/boss.txt").exists());
		assertFalse(new File(dir, "Other/skip.txt").exists());
		// The file is deleted and unzipAssets runs again; the file staying absent shows the second
		// run extracted nothing.
		new File(dir, "Data/level.txt").delete();
		MessiahNativeActivity.unzipAssets();
		assertFalse(new File(dir, "Data/level.txt").exists());

		MessiahNativeActivity.unzipItem("Other");
		assertTrue(new File(dir, "Other/skip.txt").exists());
	}

	// Creates a zip OBB under the mounted external storage's Android/obb/com.netease.game, with
	// each entry's data being its own path in bytes.
	private static File obb(String name, String... entries) throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.netease.game");
		dir.mkdirs();
		File file = new File(dir, name);
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
			for (String path : entries) {
				// Stored entries lie back to back, as the mpk layout expects.
				ZipEntry entry = new ZipEntry(path);
				java.util.zip.CRC32 crc = new java.util.zip.CRC32();
				// The CRC and size cover the same bytes written below; path.length() equals the
				// byte count only for ASCII names.
				crc.update(path.getBytes());
				// ZipOutputStream requires size and CRC before putNextEntry for a STORED entry, or
				// it throws ZipException.
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(path.length());
				entry.setCrc(crc.getValue());
				zip.putNextEntry(entry);
				zip.write(path.getBytes());
				zip.closeEntry();
			}
		}
		return file;
	}

	@Test
	public void patchFilesAreCopiedFromTheApkAndTheObbs() throws Exception {
		File patch = new File(MessiahNativeActivity.getAppFileDirectory(), "LocalData/Patch");
		// Copies from the APK into LocalData/Patch, keeping the entry's relative path.
		MessiahNativeActivity.unzipPackageFile("res/patch1.bin");
		MessiahNativeActivity.unzipPackageFile("res/none.bin");
		assertTrue(new File(patch, "res/patch1.bin").exists());

		obb("main.3.com.netease.game.obb", "TotalPackage/a.pak");
		// Reads from the OBB's TotalPackage folder; the copied a.pak holds that entry's data,
		// which is its own path.
		MessiahNativeActivity.unzipObbFile("a.pak", false);
		MessiahNativeActivity.unzipObbFile("b.pak", false);
		MessiahNativeActivity.unzipObbFile("a.pak", true);
		MessiahNativeActivity.finishUnzip();
		assertEquals("TotalPackage/a.pak", new String(Files.readAllBytes(new File(patch, "a.pak").toPath())));
		assertEquals(Arrays.asList("unzipped res/patch1.bin true", "unzipped res/none.bin false",
				"unzipped a.pak true", "unzipped b.pak false", "unzipped a.pak false"), heard);
	}

	@Test
	public void mpkObbMapsItsEntries() throws Exception {
		File main = obb("main.3.com.netease.game.obb", "Resources.mpkinfo", "Res/1.mpk");
		obb("patch.3.com.netease.game.obb", "Res/2.mpk");
		assertTrue(MessiahNativeActivity.obbMpkExists(false));
		assertFalse(MessiahNativeActivity.obbMpkExists(true));
		assertEquals(main.getPath(), MessiahNativeActivity.obbMpkGetFilePath(false));
		assertEquals("", MessiahNativeActivity.obbMpkGetFilePath(true));
		// A stored entry's data starts after its 30-byte local header plus its name: 30 + 17 = 47.
		long first = 30 + "Resources.mpkinfo".length();
		assertEquals(first, MessiahNativeActivity.obbMpkGetFileOffset("Resources.mpkinfo", false));
		long size = MessiahNativeActivity.obbMpkGetFileSize("Resources.mpkinfo", false);
		// The next entry follows right after: 47 + 17 bytes of data + 30 + 9 = 103.
		assertEquals(first + size + 30 + "Res/1.mpk".length(), MessiahNativeActivity.obbMpkGetFileOffset("Res/1.mpk", false));
		// A name not in the OBB answers -1.
		assertEquals(-1, MessiahNativeActivity.obbMpkGetFileOffset("none", false));
	}

	@Test
	public void playAssetPacks() {
		assertEquals(1, MessiahNativeActivity.getPlayAssetInstallTimePackCount());
		assertEquals("base", MessiahNativeActivity.getPlayAssetInstallTimePackName(0));
		assertEquals("ff2", MessiahNativeActivity.getPlayAssetFastFollowPackName(1));
		assertEquals("", MessiahNativeActivity.getPlayAssetFastFollowPackName(2));
		assertEquals(0, MessiahNativeActivity.getPlayAssetOnDemandPackCount());
		assertEquals("", MessiahNativeActivity.getPlayAssetOnDemandPackName(0));
	}

	@Test
	public void permissionsAnswerTheEngineUnderItsNames() {
		assertFalse(MessiahNativeActivity.queryPermission("CAMERA"));
		MessiahNativeActivity.requestPermission("CAMERA");
		// Request code 1 goes with CAMERA; the denied result below reaches the engine as -1, the
		// value of PERMISSION_DENIED.
		assertEquals(1, shadowOf(activity).getLastRequestedPermission().requestCode);
		activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.CAMERA}, new int[] {PackageManager.PERMISSION_DENIED});
		// A request under the full READ_CONTACTS name goes out with code 3, and heard shows it as
		// OTHER with -999.
		MessiahNativeActivity.requestPermission("android.permission.READ_CONTACTS");
		assertEquals(3, shadowOf(activity).getLastRequestedPermission().requestCode);
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		assertTrue(MessiahNativeActivity.queryPermission("CAMERA"));
		assertFalse(MessiahNativeActivity.needPermissionRationale("RECORD"));
		// RECORD_AUDIO is already granted, so this request reports 0 (PERMISSION_GRANTED).
		MessiahNativeActivity.requestPermission("RECORD");
		assertEquals(Arrays.asList("permission CAMERA -1", "permission OTHER -999", "permission RECORD 0"), heard);
	}

	@Test
	public void patcherHintRepairAndAlert() {
		MessiahNativeActivity.showPatcherHint("Updating", "42%");
		MessiahNativeActivity.showPatcherRepair("Repair");
		// The patcher calls post their UI work to the main looper, so nothing is visible until it
		// idles.
		shadowOf(Looper.getMainLooper()).idle();
		Dialog splash = ShadowDialog.getLatestDialog();
		assertEquals("Updating", ((TextView) splash.findViewById(R.id.patchtip)).getText().toString());
		assertEquals("42%", ((TextView) splash.findViewById(R.id.patchprogress)).getText().toString());
		TextView repair = splash.findViewById(R.id.patchrepair);
		assertEquals("Repair", repair.getText().toString());
		// Clicking the repair text is what puts "repair" into heard.
		repair.performClick();

		MessiahNativeActivity.setPatcherAlertStyle(0);
		MessiahNativeActivity.showPatcherAlert("Retry?", "Network");
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		// In style 0 the negative button is present, and clicking it gives "alert 0".
		alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		MessiahNativeActivity.setPatcherAlertStyle(1);
		MessiahNativeActivity.showPatcherAlert("Update needed", "Version");
		shadowOf(Looper.getMainLooper()).idle();
		alert = (AlertDialog) ShadowDialog.getLatestDialog();
		// In style 1 the negative button is hidden; the positive click gives "alert 1".
		assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// closePatcherAlert also posts to the main looper, so the alert is gone only after idle.
		MessiahNativeActivity.closePatcherAlert();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(alert.isShowing());
		assertEquals(Arrays.asList("repair", "alert 0", "alert 1"), heard);
	}

	@Test
	public void vibrateScaleLightAndRestart() throws Exception {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// The string is split on spaces into the vibration pattern of longs.
		MessiahNativeActivity.vibrate("0 100 50 200");
		assertEquals("[0, 100, 50, 200]", Arrays.toString(shadowOf(vibrator).getPattern()));
		vibrator.cancel();
		// A token that is not a number vibrates nothing.
		MessiahNativeActivity.vibrate("0 x");
		assertFalse(shadowOf(vibrator).isVibrating());

		// scaleResolution posts to the main thread, so the scale call reaches heard only after
		// idle.
		MessiahNativeActivity.scaleResolution(0.5f);
		shadowOf(Looper.getMainLooper()).idle();
		SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
		activity.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(sensors.getDefaultSensor(Sensor.TYPE_LIGHT))
				.setValues(new float[] {120f}).setTimestamp(1).build());
		assertEquals(Arrays.asList("scale 0.5", "lux 120.0"), heard);

		// Restart finishes this activity, starts a new MessiahNativeActivity and kills the current
		// process.
		activity.RestartActivity();
		assertTrue(activity.isFinishing());
		assertEquals(MessiahNativeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
