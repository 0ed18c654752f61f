/*
 * Drives Photo's pick-and-crop flow under Robolectric and checks what Photo reports to the engine.
 * A shadow of Photo's native callback records each answer as path and size, so an empty answer
 * reads as " 0x0". Each test opens the source dialog through selectPhoto and clicks a button. It
 * then feeds results back through onActivityResult with Crop's request codes, as the activity
 * would. The library helper also checks both intents Photo starts. Setup points Photo at the
 * activity's files directory, where saved crops are expected.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import com.soundcloud.android.crop.Crop;
import com.soundcloud.android.crop.CropImageActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PhotoTest.Engine.class)
public class PhotoTest {
	/** The engine's side of Photo: records each answer it gets. */
	@Implements(Photo.class)
	public static class Engine {
		/**
		 * The list is static, so build clears it before each test.
		 */
		static final List<String> answers = new ArrayList<>();

		@Implementation
		protected static void OnGetPhotoPathCallback(String path, int width, int height) {
			answers.add(path + " " + width + "x" + height);
		}
	}

	private Activity activity;
	private Photo photo;
	private File root;

	@Before
	public void build() {
		Engine.answers.clear();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		photo = new Photo(activity);
		photo.initialize();
		root = activity.getFilesDir();
		// This root is where the saved crop is expected, under LocalData/capture_img below the
		// files directory.
		Photo.initPath(root.getPath());
	}

	private AlertDialog select(int isSize) {
		photo.selectPhoto(isSize);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling makes work the click posted run before the caller checks its effects, such as the
		// intent Photo starts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Picks an image of the given size from the library and answers the crop request Photo starts. */
	private Intent pickFromLibrary(int isSize, int width, int height) throws Exception {
		click(select(isSize), DialogInterface.BUTTON_NEUTRAL);
		ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Crop.REQUEST_PICK, pick.requestCode);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
		// A real PNG of the requested size is written so the crop step has an image whose
		// dimensions it can read; the 1200 x 500 case depends on that size.
		File picked = new File(activity.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(picked)) {
			Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		assertTrue(photo.onActivityResult(Crop.REQUEST_PICK, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked))));
		ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Crop.REQUEST_CROP, crop.requestCode);
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		return crop.intent;
	}

	@Test
	public void dialogOffersCameraLibraryAndCancelWhichAnswersEmpty() {
		// This test only checks the buttons; cancelling with the negative button reports an empty
		// answer.
		AlertDialog dialog = select(1);
		assertTrue(dialog.isShowing());
		assertEquals("Camera", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertEquals("Library", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(List.of(" 0x0"), Engine.answers);
	}

	@Test
	public void libraryImageIsCroppedAndSavedWithinTheClipSize() throws Exception {
		photo.setMaxClipSize(300, 200);
		Intent request = pickFromLibrary(1, 1200, 500);
		assertEquals(1, request.getIntExtra("aspect_x", 0));
		assertEquals(1, request.getIntExtra("aspect_y", 0));
		// The crop activity loads and saves on its own threads: press its done button until it finishes.
		CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
		// At most 1000 rounds of 10 ms, about ten seconds, before the loop gives up and the result
		// check below runs anyway.
		for (int i = 0; i < 1000 && !crop.isFinishing(); i++) {
			crop.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		Uri output = request.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		assertTrue(photo.onActivityResult(Crop.REQUEST_CROP, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent()));

		// The square crop is sampled down to fit the 300 x 200 limit.
		File saved = new File(root, "LocalData/capture_img/photo-2.jpg");
		// A square result must fit both the 300 width and the 200 height limit, so it can be at
		// most 200 x 200; photo-2.jpg is the name this flow is expected to save under.
		assertEquals(List.of(saved.getAbsolutePath() + " 200x200"), Engine.answers);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(saved.getPath(), bounds);
		assertEquals(200, bounds.outWidth);
		// The crop activity's own output file is expected to be gone once Photo has saved its
		// copy.
		assertFalse(new File(output.getPath()).exists());
	}

	@Test
	public void freeCropKeepsTheImageShapeAndAFailedCropAnswersEmpty() throws Exception {
		Intent crop = pickFromLibrary(0, 300, 200);
		// With isSize 0 the crop aspect is the picked image's own 300 x 200, where isSize 1 gave 1
		// : 1.
		assertEquals(300, crop.getIntExtra("aspect_x", 0));
		assertEquals(200, crop.getIntExtra("aspect_y", 0));
		Intent error = new Intent().putExtra("error", new RuntimeException("decode failed"));
		assertTrue(photo.onActivityResult(Crop.REQUEST_CROP, Crop.RESULT_ERROR, error));
		assertEquals(List.of(" 0x0"), Engine.answers);
		// A request code Photo did not start returns false, so the caller can pass it on, and it
		// adds no answer.
		assertFalse(photo.onActivityResult(7, Activity.RESULT_OK, null));
	}

	@Test
	public void noCameraAppOrACancelledCameraLibraryOrCropAnswersEmpty() {
		// The Camera click is expected to answer empty when no camera app exists; the three
		// cancelled results then each add one more empty answer, four in all.
		click(select(1), DialogInterface.BUTTON_POSITIVE);
		assertTrue(photo.onActivityResult(0x1000, Activity.RESULT_CANCELED, null));
		assertTrue(photo.onActivityResult(Crop.REQUEST_PICK, Activity.RESULT_CANCELED, null));
		assertTrue(photo.onActivityResult(Crop.REQUEST_CROP, Activity.RESULT_CANCELED, null));
		assertEquals(List.of(" 0x0", " 0x0", " 0x0", " 0x0"), Engine.answers);
	}
}
