/*
 * Bridges a push-notification library to native code through native methods and static fields. The
 * constructor registers the native class, and initialize() must run next: it publishes the
 * singleton, starts the push client, and passes on any notification message attached to the
 * activity. onNewIntent() handles messages that arrive with later intents. The device id and the
 * last opened notification are both sent to native code and cached in the static DevId and
 * NotifyMsg, so native code can also read them through the static getters. The other static
 * methods pass settings, subscriptions and local alarm calls to the library unchanged.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.netease.push.utils.NotifyMessage;
import com.netease.push.utils.PushConstants;
import com.netease.pushclient.NativePushManager;
import com.netease.pushclient.PushManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Push
{
	private static final String TAG = "Messiah Push"; 
	
	private Activity m_activity;
	/**
	 * Only initialize() assigns this, so getInstance() returns null, and logs that case, until
	 * initialize() has run.
	 */
	public static Push instance=null;

	public static Push getInstance() 
	{
		Log.d (TAG, "getSocial");
		if (null == instance)
		{
			Log.d (TAG, "instance is null");
		}   	    	
    	
    	return instance;
	}
	
	/**
	 * The activity is kept both as the push client's context and as the source of a notification
	 * message in initialize().
	 */
	public Push(Activity activity)
	{
		m_activity=activity;
		NativeRegisterClass();
	}
	
	public static native void NativeOnPushNotification(String notifyMsg);
	public static native void NativeOnRegistered(boolean isSuccess, String devId);
	public static native void NativeRegisterClass();

	public void initialize()
    {
		// The singleton is published before the push client is started, so it is already set when
		// the callbacks below run.
		instance=this;
		
		PushManager.init(m_activity, new PushManager.PushManagerCallback() {
			@Override
			public void onInitSuccess() {
				Log.i(TAG, "onInitSuccess");
				
				// On success the service starts with sound off, vibration on and repeat protection
				// off; the static setters below can change these later.
				PushManager.startService();
				
				PushManager.enableSound(false);
				PushManager.enableVibrate(true);
				
				PushManager.enableRepeatProtect(false);

				String devId = PushManager.getDevId();
				// A null id here reports nothing; PushReceiver.onGetNewDevId reports the id when
				// the client delivers one.
				if (null != devId){
					Log.d(TAG, "devId="+devId);
					DevId = devId;
					NativeOnRegistered(true, devId);
				}
				else{
					Log.d(TAG, "devId=null");
				}
			}
			
			@Override
			public void onInitFailed(String errorMessage) {
				Log.e(TAG, "onInitFailed:" + errorMessage);
				// A failure is reported with an empty id, so native code must check the flag
				// rather than the id.
				NativeOnRegistered(false, "");
			}
		});
		
		NotifyMessage msg = NotifyMessage.getFrom(m_activity);
		if (null != msg)
		{
			onPushNotification(msg);
		}
    }
	
	public void onNewIntent(Intent intent)
	{
		NotifyMessage msg = NotifyMessage.getFrom(intent);
		if (null != msg)
		{
			onPushNotification(msg);
		}
	}
	
	/**
	 * Shared with PushReceiver, which overwrites it whenever the client issues a new id.
	 */
	public static String DevId;
	/**
	 * Returns the cached id first, then asks PushManager and caches a non-null answer, and
	 * otherwise returns an empty string, never null.
	 */
	public static String getPushDevId()
	{
		Log.d (TAG, "getPushDevId");
		
		if (null != DevId)
			return DevId;
		
		String devId = PushManager.getDevId();
		if (null != devId)
		{
			DevId = devId;
			return DevId;
		}

		return "";
	}
	
	public static void bindAccount(String accountType,boolean bValidate,boolean bForceBind)
	{
	}
	
	/**
	 * Turns a notification message into one JSON string, caches it in NotifyMsg and hands it to
	 * native code.
	 */
	private void onPushNotification(NotifyMessage msg)
	{
		Log.d(TAG, "getmsg:" + msg);
		Log.d(TAG, "new intent title: " + msg.getTitle());
		Log.d(TAG, "msg: " + msg.getMsg());
		Log.d(TAG, "passjsonstring:" + msg.getPassJsonString());
		Log.d(TAG, "reqid: " + msg.getReqid());
		Log.d(TAG, "ext: " + msg.getExt());
		
		// A failed open report is only logged, so the message is still delivered.
		try{
			PushManager.reportNotificationOpened(m_activity,msg.getReqid());
		}
		catch(Exception e){
			Log.e(TAG, "e: " + e);
		}
		
		// Produces an object with the keys title, msg, passjsonstring, reqid and ext;
		// JSONObject.put drops a key whose value is null. If put throws, nothing is cached or
		// delivered.
		JSONObject json = new JSONObject();
		try{
			json.put("title",msg.getTitle());
			json.put("msg",msg.getMsg());
			json.put("passjsonstring",msg.getPassJsonString());
			json.put("reqid",msg.getReqid());
			json.put("ext",msg.getExt());
		}
		catch(JSONException e){
			Log.e(TAG, "e: " + e);
			return;
		}
		
		final String notifyMsg = json.toString();
		NotifyMsg = notifyMsg;
		NativeOnPushNotification (notifyMsg);
	}
	
	/**
	 * Holds the last delivered JSON and is only replaced by the next notification; getNotification
	 * returns an empty string before any has arrived.
	 */
	public static String NotifyMsg=null;
	public static String getNotification() 
	{
		Log.d (TAG, "getNotification");
		
		if (null != NotifyMsg)
		{
			return NotifyMsg;
		}   	    	

		return "";
	}
	
	public static String getSdkVersion() 
	{
		Log.d (TAG, "getSdkVersion");
		
		return PushManager.getSdkVersion();
	}
	
	/**
	 * Reads a flat JSON object of strings; getString also turns numbers into text. For example,
	 * {"uid":"7","service":"s"} calls subscribe("s", "", "7", "", ""). Unparseable JSON leaves the
	 * map empty, so every argument is an empty string. Note that the argument order is service,
	 * aid, uid, roleId, subscriber.
	 */
	public static void subscribe (String params)
	{
		Map<String,String> paramsMap = new HashMap<String,String>();
		JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(params);
            Iterator<String> iterator = jsonObject.keys();
            while(iterator.hasNext()) {
                String key = iterator.next();
                String value = jsonObject.getString(key);
                paramsMap.put(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
		
		String uid="";
		if(paramsMap.containsKey("uid"))
			uid = paramsMap.get("uid");
		String aid="";
		if(paramsMap.containsKey("aid"))
			aid = paramsMap.get("aid");
		String roleId="";
		if(paramsMap.containsKey("roleId"))
			roleId = paramsMap.get("roleId");
		String subscriber="";
		if(paramsMap.containsKey("subscriber"))
			subscriber = paramsMap.get("subscriber");
		String service="";
		if(paramsMap.containsKey("service"))
		service = paramsMap.get("service");
		
		PushManager.subscribe(service,aid,uid,roleId,subscriber);
	}
	
	/**
	 * These setters only log and pass their value on; they can override the defaults set in
	 * onInitSuccess.
	 */
	public static void enableSound (boolean shouldEnable) 
	{
		Log.d (TAG, "enableSound");
		
		PushManager.enableSound (shouldEnable);
	}
	
	public static void enableVibrate (boolean shouldEnable) 
	{
		Log.d (TAG, "enableVibrate");
		
		PushManager.enableVibrate (shouldEnable);
	}
	
	public static void enableRepeatProtect (boolean shouldEnable)
	{
		Log.d (TAG, "enableRepeatProtect");
		
		PushManager.enableRepeatProtect (shouldEnable);
	}
	
	public static void setRepeatProtectInterval (int interval)
	{
		Log.d (TAG, "setRepeatProtectInterval");
		
		PushManager.setRepeatProtectInterval (interval);
	}
	
	public static boolean checkNotifySetting ()
	{
		Log.d (TAG, "checkNotifySetting");	
		return PushManager.checkNotifySetting();
	}
		
	public static void goToNotificationSetting ()
	{
		Log.d (TAG, "goToNotificationSetting");	
		PushManager.goToNotificationSetting();
	}
	/**
	 * The alarm methods pass their arguments to NativePushManager unchanged and return its boolean
	 * result; the tag names the alarm.
	 */
	public static boolean stopPush (String tag) 
	{
		return NativePushManager.stopPush (tag);
	}
	
	public static boolean newAlarm (String tag, String userLanguage, String title, String content) 
	{
		return NativePushManager.newAlarm (tag, userLanguage, title, content);
	}
	
	public static boolean setAlarmTime (String tag, int hour, int minute, int second, String userTimeZone) 
	{
		return NativePushManager.setAlarmTime (tag, hour, minute, second, userTimeZone);
	}
	
	public static boolean setWeekRepeat (String tag, int dayOfWeek) 
	{
		return NativePushManager.setWeekRepeat (tag, dayOfWeek);
	}
	
	public static boolean setMonthRepeat (String tag, int dayOfMonth) 
	{
		return NativePushManager.setMonthRepeat (tag, dayOfMonth);
	}
	
	public static boolean setMonthRepeatBackwards (String tag, int reverseDay) 
	{
		return NativePushManager.setMonthRepeatBackwards (tag, reverseDay);
	}	
	
	public static boolean setOnce (String tag, int hour, int minute, int second) 
	{
		return NativePushManager.setOnce (tag, hour, minute, second);
	}
	
	public static boolean setOnceLater (String tag, int hour) 
	{
		return NativePushManager.setOnceLater (tag, hour);
	}
	
	public static boolean startAlarm (String tag) 
	{
		return NativePushManager.startAlarm (tag);
	}
	
	public static boolean removeAlarm (String tag) 
	{
		return NativePushManager.removeAlarm (tag);
	}
	
	public static boolean removeAllAlarms () 
	{
		return NativePushManager.removeAllAlarms ();
	}
	
	/**
	 * Built on first use. Each weekday is one bit, from MONDAY=1 to SUNDAY=64, and the groups are
	 * sums: WORKDAY 31 = 1+2+4+8+16, WEEKEND 96 = 32+64, EVERYDAY 127.
	 */
	private static HashMap<String, Integer> WeekConstant = null;
	public static int getWeekConstant (String day) 
	{
		if (null == WeekConstant)
		{
			WeekConstant = new HashMap<String, Integer>();
			WeekConstant.put ("MONDAY", 1);
			WeekConstant.put ("TUESDAY", 2);
			WeekConstant.put ("WEDNESDAY", 4);
			WeekConstant.put ("THURSDAY", 8);
			WeekConstant.put ("FRIDAY", 16);
			WeekConstant.put ("SATURDAY", 32);
			WeekConstant.put ("SUNDAY", 64);
			WeekConstant.put ("WORKDAY", 31);
			WeekConstant.put ("WEEKEND", 96);
			WeekConstant.put ("EVERYDAY", 127);
		}
		// The lookup is case-sensitive; an unknown name such as "monday" returns -1.
		if (WeekConstant.containsKey (day))
		{
			return WeekConstant.get (day);
		}
		return -1;
	}

	public static int getMonthDay (int day)
	{
		return PushConstants.MONTH_DAY(day);
	}
	public static int getMonthDayRange (int day1,int day2)
	{
		return PushConstants.MONTH_DAY_RANGE(day1,day2);
	}
}
