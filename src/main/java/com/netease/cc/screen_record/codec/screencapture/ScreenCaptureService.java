/*
 * A bound client gets the service through LocalBinder and sets a ServiceCallback, then starts it
 * with the consent result. The callback must be set first, or the projection arrives unannounced.
 * onStartCommand always goes foreground first; only then does it turn "code" and "data" into a
 * MediaProjection, stopping any earlier projection, and fire the callback. The projection is kept
 * until onDestroy stops it. An optional static NotificationBuilder, shared by every instance, can
 * replace the default notification.
 */
package com.netease.cc.screen_record.codec.screencapture;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.netease.messiah.R;

/**
 * Foreground service that holds the screen projection, as newer Android requires: started with the
 * consent result ("code", "data"), it shows its notification, takes the projection and tells the
 * bound recorder.
 */
public class ScreenCaptureService extends Service {
    private static final String TAG = "[CCR]";
    private static final String CHANNEL_ID = "cc_screen_record";
    /**
     * A fixed id, so each start replaces the same notification instead of adding a new one.
     */
    private static final int NOTIFICATION_ID = 10665;

    public interface ServiceCallback {
        void onStartCommand();
    }

    /**
     * Builds the notification shown while recording; the builder handed in is already set on the
     * recording channel.
     */
    public interface NotificationBuilder {
        Notification Build(Context context, Notification.Builder builder);
    }

    public class LocalBinder extends Binder {
        public ScreenCaptureService getService() {
            return ScreenCaptureService.this;
        }
    }

    /**
     * Static, so it has to be set before the service starts, and it outlives service instances.
     */
    private static NotificationBuilder sNotificationBuilder;
    private final IBinder mBinder = new LocalBinder();
    private ServiceCallback mCallback;
    private MediaProjection mMediaProjection;

    public static void SetNotificationBuilder(NotificationBuilder builder) {
        sNotificationBuilder = builder;
    }

    public void setCallback(ServiceCallback callback) {
        mCallback = callback;
    }

    public MediaProjection getMediaProjection() {
        return mMediaProjection;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Notification.Builder builder;
        // A notification channel is required from O on; creating the same channel again leaves it
        // as it is.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    getString(R.string.screen_record_channel), NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Without a builder, a plain notification with a system icon and the recording title is
        // used.
        Notification notification = sNotificationBuilder != null ? sNotificationBuilder.Build(this, builder)
                : builder.setSmallIcon(android.R.drawable.presence_video_online)
                        .setContentTitle(getString(R.string.screen_record_notification)).build();
        // From Q on, the service declares the media projection foreground type when it goes
        // foreground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }

        // A null intent or a missing "data" extra leaves the service in the foreground with no
        // projection and no callback.
        Intent data = intent != null ? intent.getParcelableExtra("data") : null;
        if (data != null) {
            if (mMediaProjection != null) {
                // Only one projection is held; the earlier one is stopped before it is replaced.
                mMediaProjection.stop();
            }
            MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
            // A missing "code" defaults to RESULT_CANCELED.
            mMediaProjection = manager.getMediaProjection(intent.getIntExtra("code", Activity.RESULT_CANCELED), data);
            Log.i(TAG, "service projection " + mMediaProjection);
            if (mCallback != null) {
                mCallback.onStartCommand();
            }
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Stopping the projection here ends the capture whenever the service is destroyed.
        if (mMediaProjection != null) {
            mMediaProjection.stop();
            mMediaProjection = null;
        }
        super.onDestroy();
    }
}
