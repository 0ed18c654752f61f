/*
 * Tests MessiahSpeechRecognizer. With no recognition service installed nothing is created; with a
 * fake one registered, creating and starting are posted to the main looper and yield a Robolectric
 * SpeechRecognizer. Listener callbacks reach the engine through OnGetResultCallback, recorded by
 * EngineSpeech as type, colon, text, with a number per kind of event. The last part shows that
 * destroy, create and an error each change which start calls take effect.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.speech.RecognitionService;
import android.speech.SpeechRecognizer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSpeechRecognizer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MessiahSpeechRecognizerTest.EngineSpeech.class)
public class MessiahSpeechRecognizerTest {
	@Implements(MessiahSpeechRecognizer.class)
	public static class EngineSpeech {
		/**
		 * Static list of engine results in call order.
		 */
		static List<String> heard = new ArrayList<>();

		@Implementation
		protected static void OnGetResultCallback(String result, int type) {
			heard.add(type + ":" + result);
		}
	}

	/**
	 * Builds a results Bundle holding the texts as a string list under the key.
	 */
	private static Bundle results(String key, String... texts) {
		Bundle bundle = new Bundle();
		bundle.putStringArrayList(key, new ArrayList<>(Arrays.asList(texts)));
		return bundle;
	}

	@Test
	public void withoutARecognitionServiceNothingIsCreated() {
		MessiahSpeechRecognizer speech = new MessiahSpeechRecognizer(Robolectric.buildActivity(Activity.class).setup().get());
		assertFalse(speech.IsRecognitionAvailable());
		speech.CreateListening();
		speech.StartListening("en-US");
		// Creation runs on the main looper, so it is idled before checking that no recognizer
		// exists.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, ShadowSpeechRecognizer.getLatestSpeechRecognizer());
	}

	@Test
	public void speechIsRecognizedForTheEngine() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ComponentName service = new ComponentName(activity, "com.example.Recognizer");
		// A service with the RecognitionService intent filter makes recognition available.
		shadowOf(activity.getPackageManager()).addServiceIfNotPresent(service);
		shadowOf(activity.getPackageManager()).addIntentFilterForService(service, new IntentFilter(RecognitionService.SERVICE_INTERFACE));
		MessiahSpeechRecognizer speech = new MessiahSpeechRecognizer(activity);
		speech.initialize();
		assertTrue(MessiahSpeechRecognizer.getInstance().IsRecognitionAvailable());

		speech.CreateListening();
		speech.StartListening("fr-FR");
		shadowOf(Looper.getMainLooper()).idle();
		SpeechRecognizer recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();
		// The language given to StartListening is sent as EXTRA_LANGUAGE.
		assertEquals("fr-FR", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));

		// Types seen: 7 ready, 6 beginning, 0 partial, 3 error with its code (2 for a network
		// error), 4 end, 1 final; StopListening sends nothing, and only the first result text is
		// sent.
		speech.onReadyForSpeech(new Bundle());
		speech.onBeginningOfSpeech();
		speech.onPartialResults(results(SpeechRecognizer.RESULTS_RECOGNITION, "bonj"));
		speech.onError(SpeechRecognizer.ERROR_NETWORK);
		speech.StopListening();
		speech.onEndOfSpeech();
		speech.onResults(results(SpeechRecognizer.RESULTS_RECOGNITION, "bonjour", "bon jour"));
		// A results Bundle with no result list sends nothing to the engine.
		speech.onResults(new Bundle());
		assertEquals(Arrays.asList("7:onReadyForSpeech", "6:onBeginningOfSpeech", "0:bonj", "3:onError: error=2",
				"4:onEndOfSpeech", "1:bonjour"), EngineSpeech.heard);

		// After destroy, a start finds no recognizer; a later create builds a new instance.
		speech.DestroyListening();
		shadowOf(Looper.getMainLooper()).idle();
		speech.StartListening("fr-FR");
		EngineSpeech.heard.clear();
		speech.CreateListening();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowSpeechRecognizer.getLatestSpeechRecognizer() != recognizer);
		recognizer = ShadowSpeechRecognizer.getLatestSpeechRecognizer();

		// an error, before or after speech began, ends the listening: a new start and a destroy are taken
		speech.StartListening("it-IT");
		shadowOf(Looper.getMainLooper()).idle();
		// The error ends listening, so the next start is taken and sets German on the same
		// recognizer.
		speech.onError(SpeechRecognizer.ERROR_NO_MATCH);
		speech.StartListening("de-DE");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("de-DE", shadowOf(recognizer).getLastRecognizerIntent().getStringExtra(RecognizerIntent.EXTRA_LANGUAGE));
		speech.onBeginningOfSpeech();
		// An error after speech began also ends it; destroy then create again yields another new
		// instance.
		speech.onError(SpeechRecognizer.ERROR_NETWORK);
		speech.DestroyListening();
		speech.CreateListening();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(ShadowSpeechRecognizer.getLatestSpeechRecognizer() != recognizer);
	}
}
