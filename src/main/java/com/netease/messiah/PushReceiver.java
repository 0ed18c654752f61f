/*
 * Receives push-client callbacks and passes them to Push. A new device id replaces Push.DevId and
 * is reported to native code. Each incoming notification is set to show even in the foreground
 * before the base class handles it.
 */
package com.netease.messiah;

import android.content.Context;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.pushclient.PushClientReceiver;

import java.util.Random;

public class PushReceiver extends PushClientReceiver
{
	public static final String TAG = ("NGPush_" + "PushReceiver");
	
	private static final Random random = new Random(System.currentTimeMillis());
	
	public PushReceiver() {
		super();
	}
		
	@Override
	public void onGetNewDevId(final Context context, final String regId) 
	{
		Log.d(TAG, "onGetNewDevId");
		Log.d(TAG, "regid:" + regId);
		   
		Push.DevId=regId;
		Push.NativeOnRegistered(true, regId);
	}
	
	@Override	
	public void onReceiveNotifyMessage(Context context, NotifyMessage msg)
	{
		Log.i(TAG, "onReceiveNotifyMessage");
		Log.d(TAG, "notifyMessage=" + msg);
		// Must be set before the base class handles the message for it to apply.
		setForceShowMsgOnFront (true);
		super.onReceiveNotifyMessage (context, msg);
	}
}
