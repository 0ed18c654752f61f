package com.netease.game;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.netease.ntunisdk.base.SdkMgr;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs MessiahNativeActivity in Robolectric (the Android host), then plays the engine's
 * part. Each line of the calls file names a method the engine calls and its arguments, for example
 * {@code com.netease.game.MessiahNativeActivity.getDeviceInfo model}; an instance method is called
 * on its class's getInstance(), or getInst() where there is none. What each call returns is
 * printed, and so is each extend, login and order answer of the UniSDK host and its plug-ins;
 * logcat goes to stdout. With a second argument, a PNG of the top window is saved there at the end.
 *
 * Usage: GameLauncher [calls-file [png-file]]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GameLauncher {
	public static void main(String[] args) {
		// The test below runs in Robolectric's own class loader: the arguments go through properties.
		System.setProperty("launcher.calls", args.length > 0 ? args[0] : "");
		System.setProperty("launcher.png", args.length > 1 ? args[1] : "");
		Result result = new JUnitCore().run(GameLauncher.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		String callsFile = System.getProperty("launcher.calls", "");
		String pngFile = System.getProperty("launcher.png", "");
		ShadowLog.stream = System.out;
		// As the engine, hear what the UniSDK host and its plug-ins answer.
		SdkMgr.extendListener = result -> System.out.println("extend: " + result);
		SdkMgr.loginListener = code -> System.out.println("login: " + code);
		SdkMgr.orderListener = order -> System.out.println("order: " + order);
		// Android creates the manifest's providers before the activity starts.
		RuntimeEnvironment.getApplication().getContentResolver()
				.acquireContentProviderClient("com.netease.game.aceprovider").close();
		MessiahNativeActivity activity = Robolectric.buildActivity(MessiahNativeActivity.class).setup().get();
		idle();
		if (!callsFile.isEmpty()) {
			for (String line : Files.readAllLines(Paths.get(callsFile))) {
				line = line.trim();
				if (line.isEmpty() || line.startsWith("#")) {
					continue;
				}
				System.out.println("> " + line + "\n< " + call(line.split("\\s+")));
				idle();
			}
		}
		if (!pngFile.isEmpty()) {
			saveTopWindow(pngFile, activity.getWindow().getDecorView());
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Object call(String[] words) throws Exception {
		String name = words[0];
		int dot = name.lastIndexOf('.');
		Class<?> cls = Class.forName(name.substring(0, dot));
		List<String> args = Arrays.asList(words).subList(1, words.length);
		for (Method m : cls.getDeclaredMethods()) {
			if (!m.getName().equals(name.substring(dot + 1)) || m.getParameterCount() != args.size()) {
				continue;
			}
			m.setAccessible(true);
			Object target = null;
			if (!Modifier.isStatic(m.getModifiers())) {
				Method getInstance;
				try {
					getInstance = cls.getDeclaredMethod("getInstance");
				} catch (NoSuchMethodException e) {
					getInstance = cls.getDeclaredMethod("getInst");
				}
				getInstance.setAccessible(true);
				target = getInstance.invoke(null);
			}
			Class<?>[] types = m.getParameterTypes();
			Object[] values = new Object[types.length];
			for (int i = 0; i < types.length; i++) {
				values[i] = convert(args.get(i), types[i]);
			}
			return m.invoke(target, values);
		}
		throw new NoSuchMethodException(name + " with " + args.size() + " arguments");
	}

	private static Object convert(String word, Class<?> type) {
		if (type == int.class || type == Integer.class) return Integer.parseInt(word);
		if (type == long.class || type == Long.class) return Long.parseLong(word);
		if (type == float.class || type == Float.class) return Float.parseFloat(word);
		if (type == double.class || type == Double.class) return Double.parseDouble(word);
		if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(word);
		return word.replace("\\s", " ");
	}

	/** The activity's window, or the last window shown over it (a dialog shown while it started). */
	private static void saveTopWindow(String path, View activityWindow) throws Exception {
		ArrayList<View> views = WindowManagerGlobal.getInstance().getWindowViews();
		views.remove(activityWindow);
		View top = views.isEmpty() ? activityWindow : views.get(views.size() - 1);
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, top.getWidth()), Math.max(1, top.getHeight()), Bitmap.Config.ARGB_8888);
		top.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(path)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + path);
	}
}
