package com.netease.pushclient;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import androidx.core.app.NotificationManagerCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Stand-in for the push SDK's client. There is no push server here: init answers on the main
 * looper, starting the service issues a device id (kept in the app's preferences) and sends it to
 * the app's receiver as the push service would, and the switches, subscriptions and opened
 * notifications are recorded.
 */
public class PushManager {
	private static final String TAG = "PushManager";
	private static final String SDK_VERSION = "stand-in-1.0";
	private static Context context;
	private static String devId;
	public static boolean serviceStarted;
	public static boolean sound = true;
	public static boolean vibrate = true;
	public static boolean repeatProtect = true;
	public static int repeatProtectInterval;
	public static final List<String[]> subscriptions = new ArrayList<>();
	public static final List<String> openedReqids = new ArrayList<>();

	public interface PushManagerCallback {
		void onInitSuccess();

		void onInitFailed(String errorMessage);
	}

	public static void init(Context ctx, final PushManagerCallback callback) {
		context = ctx.getApplicationContext();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onInitSuccess();
			}
		});
	}

	public static void startService() {
		serviceStarted = true;
		if (devId == null) {
			devId = context.getSharedPreferences("pushclient", Context.MODE_PRIVATE).getString("devid", null);
		}
		if (devId == null) {
			devId = UUID.randomUUID().toString();
			context.getSharedPreferences("pushclient", Context.MODE_PRIVATE).edit().putString("devid", devId).apply();
			context.sendBroadcast(new Intent(PushClientReceiver.ACTION_NEW_DEVID)
					.setPackage(context.getPackageName()).putExtra(PushClientReceiver.EXTRA_DEVID, devId));
		}
		Log.d(TAG, "startService devId=" + devId);
	}

	/** Null until the service has issued an id. */
	public static String getDevId() {
		return devId;
	}

	public static void enableSound(boolean enable) {
		sound = enable;
	}

	public static void enableVibrate(boolean enable) {
		vibrate = enable;
	}

	public static void enableRepeatProtect(boolean enable) {
		repeatProtect = enable;
	}

	public static void setRepeatProtectInterval(int interval) {
		repeatProtectInterval = interval;
	}

	public static void subscribe(String service, String aid, String uid, String roleId, String subscriber) {
		subscriptions.add(new String[] {service, aid, uid, roleId, subscriber});
	}

	public static void reportNotificationOpened(Context ctx, String reqid) {
		openedReqids.add(reqid);
	}

	public static String getSdkVersion() {
		return SDK_VERSION;
	}

	public static boolean checkNotifySetting() {
		return NotificationManagerCompat.from(context).areNotificationsEnabled();
	}

	public static void goToNotificationSetting() {
		Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
				.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
				.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	static boolean isAppOnFront() {
		ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(info);
		return info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
	}
}
