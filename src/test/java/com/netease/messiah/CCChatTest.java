/*
 * Runs CCChat against two Robolectric shadows. One replaces the voice library's static JNI entry
 * points, logging each call and answering from a queue. The other replaces CCChat's callbacks into
 * the engine and logs the JSON data they receive. The static lists are cleared before each test.
 * The test walks through a start refused without permissions, then start, control, draining JSON
 * data, setting the audio format and closing.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;

import com.netease.cc.voice.CCVoiceEngine;
import com.netease.cc.voice.JNIRetObject;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CCChatTest.VoiceLibraryShadow.class, CCChatTest.EngineShadow.class})
public class CCChatTest {
	/** Records what reaches the voice library and answers from a queue. */
	@Implements(CCVoiceEngine.class)
	public static class VoiceLibraryShadow {
		/**
		 * Static, because the shadowed methods are static; the test asserts the order of these
		 * strings.
		 */
		static List<String> calls = new ArrayList<>();
		static LinkedList<JNIRetObject> answers = new LinkedList<>();

		@Implementation
		protected static int StartCCMiniJNI(Context ctx, boolean spenVoceType, String path) {
			calls.add("start " + spenVoceType + " " + path);
			return 0;
		}

		@Implementation
		protected static int CloseCCMiniJNI() {
			calls.add("close");
			return 0;
		}

		@Implementation
		protected static JNIRetObject ControlMiniJNI(String cmd, int cnt) {
			calls.add("control " + cmd + " " + cnt);
			// poll returns null once the queue is empty.
			return answers.poll();
		}

		@Implementation
		protected static JNIRetObject GetJsonDataJNI() {
			return answers.poll();
		}

		@Implementation
		protected static int SetAudioFormatJNI(int format) {
			calls.add("format " + format);
			// A fixed 5, so the test can see SetAudioFormat pass the library's value through.
			return 5;
		}
	}

	/** Records what CCChat hands back to the game engine. */
	@Implements(CCChat.class)
	public static class EngineShadow {
		static List<String> callbacks = new ArrayList<>();

		@Implementation
		protected static void NativeRegisterClass() {
		}

		@Implementation
		protected static void OnGetJsonDataCallback(String jsonData, int optContext) {
			callbacks.add(jsonData + " " + optContext);
		}
	}

	// Builds one library reply from a return value, a JSON result and a context number.
	private static JNIRetObject answer(int retVal, String result, int context) {
		JNIRetObject ret = new JNIRetObject();
		ret.retVal = retVal;
		ret.result = result;
		ret.context = context;
		return ret;
	}

	@Before
	public void reset() {
		VoiceLibraryShadow.calls.clear();
		VoiceLibraryShadow.answers.clear();
		EngineShadow.callbacks.clear();
	}

	@Test
	public void engineRunsVoiceChatOnceBluetoothIsAllowed() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		CCChat chat = new CCChat(activity);
		chat.initialize();
		assertSame(chat, CCChat.getInstance());

		// Without the bluetooth permissions the start fails (-2) and is not taken as started.
		assertEquals(-2, chat.StartCCMini(true));
		assertEquals(-1, chat.ControlMini("{\"cmd\":\"mute\"}", 1));
		assertTrue(VoiceLibraryShadow.calls.isEmpty());

		shadowOf(activity.getApplication()).grantPermissions(
				"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN");
		assertEquals(0, chat.StartCCMini(true));
		String start = VoiceLibraryShadow.calls.get(0);
		// The library is given an absolute path that ends in ccmini.
		assertTrue(start, start.startsWith("start true /") && start.endsWith("ccmini"));

		VoiceLibraryShadow.answers.add(answer(3, "{\"muted\":1}", 7));
		// ControlMini returns the reply's retVal of 3. Its result and context 7 also become the
		// first engine callback.
		assertEquals(3, chat.ControlMini("{\"cmd\":\"mute\"}", 1));
		VoiceLibraryShadow.answers.add(answer(0, "{\"a\":1}", 1));
		VoiceLibraryShadow.answers.add(answer(0, "{\"b\":2}", 2));
		VoiceLibraryShadow.answers.add(answer(0, "", 0));
		VoiceLibraryShadow.answers.add(answer(0, "{\"late\":1}", 3));
		// Draining stops at the reply with an empty result: a and b are delivered, and the "late"
		// reply is never read.
		chat.GetJsonData();
		assertEquals("[{\"muted\":1} 7, {\"a\":1} 1, {\"b\":2} 2]", EngineShadow.callbacks.toString());

		assertEquals(5, chat.SetAudioFormat(2));
		assertEquals(0, chat.CloseCCMini());
		// After close, ControlMini again returns -1 without reaching the library.
		assertEquals(-1, chat.ControlMini("{\"cmd\":\"mute\"}", 1));
		// subList(1, 4) skips the start entry. The -1 control call after close adds nothing, so
		// the list ends at close.
		assertEquals("[control {\"cmd\":\"mute\"} 1, format 2, close]",
				VoiceLibraryShadow.calls.subList(1, 4).toString());
	}
}
