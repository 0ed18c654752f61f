/*
 * Connects a vehicle intelligence domain service to native code in both directions. Native calls
 * reach the service through SendDomainCommand, and the service's commands come back through one
 * static callback that forwards them to the native side. The intended order is Initialization to
 * hand this object to native, InitializeHmsAuto to set up the API and fetch mDomainManager, then
 * register, send and unregister. Those later calls all use mDomainManager, and every public method
 * catches Throwable, logs it and returns a default instead of throwing.
 */
package com.netease.messiah;

import android.app.Activity;
import android.util.Log;

import com.huawei.hmsauto.intelligence.appmanager.IntelligenceApiManager;
import com.huawei.hmsauto.intelligence.appmanager.domain.DomainCallback;
import com.huawei.hmsauto.intelligence.appmanager.domain.DomainManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HmsAutoManager
{
	public static native void NativeHmsAutoDomainCallback(String a_sDomainCommand, String a_sDomainReturnParams);
	public static native void NativeSetInstance(HmsAutoManager a_oHmsAuto);
	private Activity mMainActivity;
	/**
	 * Static so that every instance registers and unregisters the same callback object; the
	 * unregister call has to pass the one that was registered.
	 */
	private static DomainCallback mDomainCallback;
	private DomainManager mDomainManager;
	private static HmsAutoManager mInstance;

	public HmsAutoManager(Activity a_oActivity) 
	{
		mMainActivity = a_oActivity;
		// Only the first construction creates the callback, and later instances reuse it.
		if(mDomainCallback == null)
		{
			mDomainCallback = (a_sDomainCommand, a_sDomainReturnParams) ->
																		  {
																			Log.v("MessiahHMS", "DomainCallback Command:" + a_sDomainCommand);
																			Log.v("MessiahHMS", "DomainCallback Return Parameters:" + a_sDomainReturnParams);
																			// The native handler runs before the reply is built,
																			// so the service's call waits until native code
																			// returns.
																			NativeHmsAutoDomainCallback(a_sDomainCommand, a_sDomainReturnParams);
																			JSONObject jsonObject = new JSONObject();
																			try 
																			{
																				jsonObject.put("resultCode", 0);
																			} 
																			catch (JSONException jsonException) 
																			{
																				Log.e("MessiahHMS", jsonException.getMessage());
																			}
																			// The reply is {"resultCode":0} whatever the command
																			// was; if the put fails it is "{}".
																			return jsonObject.toString();
																		  };
		}
	}
	
	public void Initialization()
	{
		mInstance = this;
		// Gives native code the object it will call back into; the static field keeps it reachable
		// from Java as well.
		NativeSetInstance(mInstance);
	}
	
	/**
	 * Sends an empty JSON object "{}" and reads resultCode from the reply: 1 gives true, and any
	 * other value gives false, for example {"resultCode":0}. A reply that is not JSON or has no
	 * resultCode throws inside the try and also gives false, as does a call made before
	 * InitializeHmsAuto.
	 */
	public boolean IsDomainFuncEnable()
	{
		boolean bResult = false;
		try
		{
			Log.v("MessiahHMS", "IsDomainFuncEnable");
			JSONObject jsonObject = new JSONObject();
			String sResult = mDomainManager.isDomainFuncEnabled(jsonObject.toString());
			JSONObject oReturnObject = new JSONObject(sResult);
			int nDomainFunctionEnable = oReturnObject.getInt("resultCode");
			if(nDomainFunctionEnable == 1)
			{
				bResult = true;
			}
		}
		catch (Throwable r)
		{
			Log.e("MessiahHMS", "IsDomainFuncEnable Error!");
			Log.e("MessiahHMS", r.getMessage());
		}
		return bResult;
	}

	/**
	 * Returns true only when the API init returns 0 and the domain check then reports enabled.
	 */
	public boolean InitializeHmsAuto()
	{
		boolean bResult = false;
		try
		{
			Log.v("MessiahHMS", "InitializeHmsAuto Init");
			int nResult = IntelligenceApiManager.init(mMainActivity);
			if(nResult != 0)
			{
				Log.e("MessiahHMS", "InitializeHmsAuto IntelligenceApiManager Init Error");
				return false;
			}
			// Assigned before the enable check, so mDomainManager is set even when this method
			// returns false for a disabled domain.
			mDomainManager = IntelligenceApiManager.getDomainManager();
			Log.v("MessiahHMS", "InitializeHmsAuto Check Domain Function Enable");
			bResult = IsDomainFuncEnable();
			if(!bResult)
			{
				Log.e("MessiahHMS", "InitializeHmsAuto Domain Function Not Enable");
				return false;
			}
			bResult = true;
		}
		catch (Throwable r)
		{
			Log.e("MessiahHMS", "InitializeHmsAuto Error!");
			Log.e("MessiahHMS", r.getMessage());
		}
		return bResult;
	}

	public void RegisterDomainCallback()
	{
		// Registration runs on a new thread, so this method returns before the registration
		// finishes, and errors there are only logged.
		new Thread(() ->
				   {
					 try
					 {
						 Log.v("MessiahHMS", "Register Callback In Thread");
						 JSONObject jsonDomainObject = new JSONObject();
						 // Builds
						 // {"domainName":"domaincommand","subDomainName":["karaoke","entertainment"]},
						 // and the unregister payload below repeats the same values.
						 jsonDomainObject.put("domainName", "domaincommand");
						 JSONArray subDomainNames = new JSONArray();
						 subDomainNames.put(0, "karaoke");
						 subDomainNames.put(1, "entertainment");
						 jsonDomainObject.put("subDomainName", subDomainNames);
						 mDomainManager.registerDomainCallback(mDomainCallback, jsonDomainObject.toString());
					 }
					 catch (Throwable r)
					 {
						 Log.e("MessiahHMS", "RegisterDomainCallback DomainCallback Error!");
						 Log.e("MessiahHMS", r.getMessage());
					 }
				   }).start();
	}

	public void UnregisterDomainCallback()
	{
		try 
		{
			JSONObject jsonDomainObject = new JSONObject();
			jsonDomainObject.put("domainName", "domaincommand");
			JSONArray subDomainNames = new JSONArray();
			subDomainNames.put(0, "karaoke");
			subDomainNames.put(1, "entertainment");
			jsonDomainObject.put("subDomainName", subDomainNames);
			// Passes the same static callback that registration used.
			mDomainManager.unregisterDomainCallback(mDomainCallback, jsonDomainObject.toString());
		}
		catch (Throwable r)
		{
			Log.e("MessiahHMS", "FinalizeHmsAuto Error!");
			Log.e("MessiahHMS", r.getMessage());
		}
	}
	
	/**
	 * Forwards a native command and its parameter string unchanged and returns the service's
	 * reply. On any thrown error it returns "", so an empty reply and a failure look the same to
	 * the caller.
	 */
	public String SendDomainCommand(String a_sDomainCommand, String a_sDomainParams)
	{
		String sResult = "";
		try
		{
			Log.v("MessiahHMS", "SendDomainCommand DomainCommand:" + a_sDomainCommand);
			Log.v("MessiahHMS", "SendDomainCommand DomainParams:" + a_sDomainParams);
			sResult = mDomainManager.sendDomainCommand(a_sDomainCommand, a_sDomainParams);
		}
		catch (Throwable r)
		{
			Log.e("MessiahHMS", "SendDomainCommand Error!");
			Log.e("MessiahHMS", r.getMessage());
		}
		return sResult;
	}
}
