package com.netease.pushclient;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.netease.push.utils.NotifyMessage;

/**
 * Stand-in for the push SDK's receiver: the push service's broadcasts (a new device id, a notify
 * message) are handed to the overridable methods; a notify message is shown as a notification
 * whose tap opens the app with the message's extras.
 */
public class PushClientReceiver extends BroadcastReceiver {
	public static final String ACTION_NEW_DEVID = "com.netease.pushclient.action.NEW_DEVID";
	public static final String ACTION_NOTIFY_MESSAGE = "com.netease.pushclient.action.NOTIFY_MESSAGE";
	public static final String EXTRA_DEVID = "devid";
	private static final String CHANNEL = "push";

	private boolean forceShowMsgOnFront = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (ACTION_NEW_DEVID.equals(intent.getAction())) {
			onGetNewDevId(context, intent.getStringExtra(EXTRA_DEVID));
		} else if (ACTION_NOTIFY_MESSAGE.equals(intent.getAction())) {
			NotifyMessage msg = NotifyMessage.getFrom(intent);
			if (msg != null) {
				onReceiveNotifyMessage(context, msg);
			}
		}
	}

	public void onGetNewDevId(Context context, String regId) {
	}

	public void setForceShowMsgOnFront(boolean force) {
		forceShowMsgOnFront = force;
	}

	public void onReceiveNotifyMessage(Context context, NotifyMessage msg) {
		if (PushManager.isAppOnFront() && !forceShowMsgOnFront) {
			return;
		}
		Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (open == null) {
			open = new Intent().setPackage(context.getPackageName());
		}
		msg.putTo(open.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
		NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Push", NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, CHANNEL);
		} else {
			builder = new Notification.Builder(context);
		}
		builder.setSmallIcon(context.getApplicationInfo().icon != 0 ? context.getApplicationInfo().icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(msg.getTitle()).setContentText(msg.getMsg()).setAutoCancel(true)
				.setContentIntent(PendingIntent.getActivity(context, msg.hashCode(), open,
						PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		manager.notify(msg.getReqid() != null ? msg.getReqid().hashCode() : msg.hashCode(), builder.build());
	}
}
