/*
 * Robolectric tests that drive the screenshot plug-in through SdkMgr.ntExtendFunc and collect its
 * JSON answers, which SdkMgr.extendListener appends to a shared list. A fake MediaStore provider,
 * registered under the "media" authority, describes and opens whichever file MediaProvider.shot
 * points at. The screenshot broadcast path and the content-change path therefore both find a real
 * PNG to read. Each test grants or withholds READ_EXTERNAL_STORAGE, registers, triggers a
 * screenshot, and then polls the main looper until the expected number of answers has arrived.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import com.netease.messiah.Channel;
import com.netease.messiah.ChannelTest;
import com.netease.ntunisdk.base.SdkMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SdkCatchScreenshotTest {

    /** The device's MediaStore, holding one screenshot file. */
    public static class MediaProvider extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself, so the tests can only
         * reach it this way; each test sets it before triggering a screenshot, and a value left by
         * an earlier test stays until it is overwritten.
         */
        static File shot;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor's columns are exactly the caller's projection, so a query must name its
            // columns; a null projection would fail on projection.length.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                String column = projection[i];
                // DISPLAY_NAME gets the file name, DATA gets the path, and every other column gets
                // 0; for example {DISPLAY_NAME, DATA, DATE_ADDED} becomes {"Screenshot_store.png",
                // "<cacheDir>/Pictures/Screenshot_store.png", 0}.
                row[i] = column.equals(MediaStore.Images.Media.DISPLAY_NAME) ? shot.getName()
                        : column.equals(MediaStore.Images.Media.DATA) ? shot.getPath() : (Object) 0;
            }
            // There is exactly one row whatever the selection or sort order, so any lookup finds
            // the current shot.
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Read-only; for a file that was never written, such as Screenshot_later.png, this
            // throws FileNotFoundException.
            return ParcelFileDescriptor.open(shot, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Copy-on-write because the listener may run on the plug-in's background threads while the
     * test thread reads the size and the entries.
     */
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private Activity activity;
    private Channel channel;

    @Before
    public void startGame() {
        // setup() drives the activity through create, start and resume, so it can request
        // permissions and send broadcasts.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The returned Channel is used below to hand permission results to the plug-in as the
        // activity would.
        channel = ChannelTest.start(activity);
        // Each answer string is appended in arrival order, and the tests read answers by that
        // position.
        SdkMgr.extendListener = answers::add;
        // "media" is the authority of MediaStore content URIs, so the plug-in's queries and
        // openFile calls on MediaStore.Images URIs reach this fake.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * Writes a width-by-width square of one colour as a PNG and returns the same file; parent
     * folders are created first so nested cache paths work, and PNG is lossless, so the quality of
     * 100 is ignored.
     */
    private static File png(File file, int width, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /**
     * Runs up to 200 rounds of 20 ms real sleep for background threads plus 200 ms of main-looper
     * time, then asserts that exactly count answers arrived (extra answers fail too) and parses
     * the last one.
     */
    private JSONObject awaitAnswer(int count) throws Exception {
        for (int i = 0; i < 200 && answers.size() < count; i++) {
            Thread.sleep(20);
            shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertEquals(answers.toString(), count, answers.size());
        return new JSONObject(answers.get(count - 1));
    }

    @Test
    public void registerAsksForStorageAndAnswersTheUsersChoice() throws Exception {
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"registerSystemScreenshot\"}");
        // The request code is kept so the results below can be replayed with it.
        int code = shadowOf(activity).getLastRequestedPermission().requestCode;
        // The read permission it checks is the one asked for.
        String[] permissions = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(permissions).contains(Manifest.permission.READ_EXTERNAL_STORAGE));
        // -1 is PERMISSION_DENIED; idling then delivers what the plug-in posted: first enable
        // false, then a uniSDKPermissionDenied report.
        channel.onRequestPermissionsResult(code, permissions, new int[]{-1});
        shadowOf(activity.getMainLooper()).idle();
        assertEquals(false, new JSONObject(answers.get(0)).get("enable"));
        JSONObject denied = new JSONObject(answers.get(1));
        assertEquals("uniSDKPermissionDenied", denied.get("methodId"));
        assertEquals("catch_screenshot", denied.get("channel"));

        // The permission is granted before the second result so the plug-in's own check agrees; 0
        // is PERMISSION_GRANTED, and the answer is read without idling, so it arrives during
        // onRequestPermissionsResult itself.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        channel.onRequestPermissionsResult(code, permissions, new int[]{0});
        assertEquals(true, new JSONObject(answers.get(2)).get("enable"));
    }

    @Test
    public void broadcastScreenshotIsAnsweredWithTheWatermarkedFile() throws Exception {
        // Granted up front, so registration answers enable true without asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File dir = activity.getCacheDir();
        // A 40x40 blue screenshot and a 10x10 red watermark, both in the cache dir.
        MediaProvider.shot = png(new File(dir, "Screenshots/Screenshot_broadcast.png"), 40, Color.BLUE);
        File mask = png(new File(dir, "mask.png"), 10, Color.RED);
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"registerSystemScreenshot\",\"waterMask\":\"" + mask + "\",\"padding\":2}");
        assertEquals(true, awaitAnswer(1).get("enable"));
        // The system sends this broadcast from outside the app: the receiver must be exported.
        boolean exported = false;
        // exported becomes true only if some registered receiver both filters SCREENSHOT_FINISHED
        // and carries RECEIVER_EXPORTED.
        for (ShadowApplication.Wrapper receiver : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            exported |= receiver.intentFilter.hasAction("android.intent.action.SCREENSHOT_FINISHED")
                    && (receiver.flags & Context.RECEIVER_EXPORTED) != 0;
        }
        assertTrue(exported);

        activity.sendBroadcast(new Intent("android.intent.action.SCREENSHOT_FINISHED"));
        JSONObject answer = awaitAnswer(2);
        assertEquals("systemScreenshot", answer.get("methodId"));
        Bitmap marked = BitmapFactory.decodeFile(answer.getString("file"));
        // The asserts place the 10x10 mask at the bottom-right, inset by the padding of 2: it
        // spans 28..37 on both axes, and 40-2-5 = 33 is its centre. (5,5) at the top-left and
        // (39,39) inside the padding strip stay blue.
        assertEquals(Color.RED, marked.getPixel(40 - 2 - 5, 40 - 2 - 5));
        assertEquals(Color.BLUE, marked.getPixel(5, 5));
        assertEquals(Color.BLUE, marked.getPixel(39, 39));
    }

    @Test
    public void mediaStoreScreenshotIsCopiedUntilUnregistered() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // An 8x8 green shot; no waterMask is given here.
        MediaProvider.shot = png(new File(activity.getCacheDir(), "Pictures/Screenshot_store.png"), 8, Color.GREEN);
        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"registerSystemScreenshot\"}");
        // The id 7 is arbitrary, because the fake provider ignores the URI; notifyChange plays the
        // part of MediaStore reporting a new image.
        Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7");
        activity.getContentResolver().notifyChange(uri, null);
        // Answer 1 is the registration's enable, and answer 2 is the copied file.
        File copy = new File(awaitAnswer(2).getString("file"));
        // The copy lands directly in the cache dir under the shot's display name.
        assertEquals(new File(activity.getCacheDir(), "Screenshot_store.png"), copy);
        assertTrue(copy.length() > 0);

        SdkMgr.getInst().ntExtendFunc("{\"methodId\":\"unregisterSystemScreenshot\"}");
        assertEquals(false, awaitAnswer(3).get("enable"));
        // Never written, so nothing could be read even if a listener were still active.
        MediaProvider.shot = new File(activity.getCacheDir(), "Pictures/Screenshot_later.png");
        activity.sendBroadcast(new Intent("android.intent.action.SCREENSHOT_FINISHED"));
        activity.getContentResolver().notifyChange(uri, null);
        // Real time for background threads plus 500 ms of looper time; the count staying at 3
        // shows that neither the broadcast nor the change was answered.
        Thread.sleep(200);
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(3, answers.size());
    }
}
