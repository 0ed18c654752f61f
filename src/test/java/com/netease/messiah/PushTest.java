/*
 * Checks the Push bridge under Robolectric. It covers device registration, the subscriptions and
 * notification options passed to PushManager, and notifications that arrive through a real
 * broadcast and a notification tap. It also covers local alarms kept by NativePushManager. A
 * shadow replaces Push's two native callbacks and records what the engine would hear in one list.
 * Push keeps its device id and last notification in static fields, so setUp resets them and the
 * list before each test builds its activity.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.PushClientReceiver;
import com.netease.pushclient.PushManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PushTest.EnginePush.class)
public class PushTest {
	@Implements(Push.class)
	public static class EnginePush {
		static List<String> heard = new ArrayList<>();

		@Implementation
		protected static void NativeOnRegistered(boolean isSuccess, String devId) {
			heard.add("registered " + isSuccess + " " + devId);
		}

		@Implementation
		protected static void NativeOnPushNotification(String notifyMsg) {
			heard.add(notifyMsg);
		}
	}

	private Activity activity;

	@Before
	public void setUp() {
		EnginePush.heard.clear();
		Push.DevId = null;
		Push.NotifyMsg = null;
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@Test
	public void registrationGivesTheDeviceIdToTheEngine() {
		Push push = new Push(activity);
		push.initialize();
		shadowOf(Looper.getMainLooper()).idle();

		// After the idle, initialize is expected to have started the push service with sound off,
		// vibration on and repeat protection off.
		assertTrue(PushManager.serviceStarted);
		String devId = PushManager.getDevId();
		assertEquals(devId, Push.getPushDevId());
		// The new id reaches the receiver's broadcast and the init callback: the engine hears it.
		assertTrue(EnginePush.heard.contains("registered true " + devId));
		assertFalse(PushManager.sound);
		assertTrue(PushManager.vibrate);
		assertFalse(PushManager.repeatProtect);

		Push.subscribe("{\"uid\":\"7\",\"service\":\"mail\",\"aid\":5}");
		// A subscription is kept as five strings, here service, aid, uid and two empty ones;
		// joining them with | makes their order visible.
		assertEquals("mail|5|7||", String.join("|", PushManager.subscriptions.get(PushManager.subscriptions.size() - 1)));
		Push.subscribe("not json");
		// Input that isn't JSON still adds a subscription, with all five fields empty.
		assertEquals("||||", String.join("|", PushManager.subscriptions.get(PushManager.subscriptions.size() - 1)));
		Push.enableSound(true);
		Push.setRepeatProtectInterval(30);
		assertTrue(PushManager.sound);
		assertEquals(30, PushManager.repeatProtectInterval);
	}

	@Test
	public void notificationsReachTheEngineAsJson() throws Exception {
		Push push = new Push(activity);
		push.initialize();
		push.onNewIntent(new Intent(Intent.ACTION_MAIN));
		// An intent that did not come from a notification leaves the notification as an empty
		// string, not null.
		assertEquals("", Push.getNotification());

		// The push service broadcasts a message; the receiver shows it; its tap opens the game.
		NotifyMessage message = new NotifyMessage("Hi", "Race starts", "{\"k\":1}", "r-1", "e");
		Context app = activity.getApplicationContext();
		app.sendBroadcast(message.putTo(new Intent(PushClientReceiver.ACTION_NOTIFY_MESSAGE).setPackage(app.getPackageName())));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification shown = shadowOf(manager).getAllNotifications().get(0);
		// The notification's content PendingIntent holds the intent a tap sends, and onNewIntent
		// receives it as the game would.
		Intent tapped = shadowOf(shown.contentIntent).getSavedIntent();
		push.onNewIntent(tapped);

		JSONObject json = new JSONObject(Push.getNotification());
		assertEquals("Hi", json.getString("title"));
		assertEquals("Race starts", json.getString("msg"));
		assertEquals("r-1", json.getString("reqid"));
		assertEquals(Push.getNotification(), EnginePush.heard.get(EnginePush.heard.size() - 1));
		// Opening the notification is also expected to report its request id back to PushManager.
		assertTrue(PushManager.openedReqids.contains("r-1"));
	}

	@Test
	public void localAlarms() {
		// An alarm must be created before its time can be set, so an unknown name fails.
		assertFalse(Push.setAlarmTime("none", 8, 0, 0, "UTC"));
		assertTrue(Push.newAlarm("daily", "en", "Daily", "Come back"));
		assertTrue(Push.setAlarmTime("daily", 8, 30, 0, "UTC"));
		assertTrue(Push.setWeekRepeat("daily", Push.getWeekConstant("WORKDAY")));
		assertTrue(Push.setMonthRepeat("daily", Push.getMonthDayRange(1, 3) | Push.getMonthDay(15)));
		assertTrue(Push.startAlarm("daily"));
		NativePushManager.Alarm alarm = NativePushManager.alarms.get("daily");
		assertEquals(30, alarm.minute);
		// WORKDAY stores 31, the five lowest bits set.
		assertEquals(31, alarm.weekDays);
		// Day n of the month maps to bit n-1: days 1 to 3 give 0b111 and day 15 gives 1 << 14.
		assertEquals(0b111 | (1 << 14), alarm.monthDay);
		assertTrue(alarm.started);
		assertEquals(-1, Push.getWeekConstant("monday"));

		assertTrue(Push.newAlarm("once", "en", "Once", "Soon"));
		assertTrue(Push.setOnceLater("once", 2));
		assertTrue(Push.setMonthRepeatBackwards("once", 1));
		assertTrue(Push.removeAlarm("once"));
		// Removing a name twice fails the second time, and after every alarm is removed, daily can
		// no longer start.
		assertFalse(Push.removeAlarm("once"));
		assertTrue(Push.removeAllAlarms());
		assertFalse(Push.startAlarm("daily"));
	}
}
