/*
 * Connects a native engine to the NTCrashHunterKit crash reporter on Android. initialize reads the
 * project id, app key, engine version and upload URL through native calls on the activity's
 * assets. It then configures the kit, starts crash hunting and registers with native code. After
 * that, each public post or set method returns at once unless setup finished. Otherwise it queues
 * one of the inner Runnables on the activity's UI thread, and that Runnable makes the kit calls.
 */
package com.netease.messiah;

import android.app.Activity;
import android.content.res.AssetManager;
import android.util.Log;

import com.netease.androidcrashhandler.NTCrashHunterKit;
import com.netease.androidcrashhandler.other.NTAssociatedFile;

import java.util.Map;

public class Dump {
	/**
	 * Assigned only by initialize, so getInstance yields null until then.
	 */
	public static Dump instance;
	private final String TAG = "Messiah Dump";
	private Activity m_activity;
	
	/**
	 * Becomes true only once the kit has been configured and started; every post, set and
	 * device-info method checks it first.
	 */
	public static boolean isInitialized;

	/**
	 * Returns the shared instance without creating one.
	 */
	public static Dump getInstance() {
		Log.d("Messiah Dump","getInstance");

		if(instance == null) {
			Log.d("Messiah Dump","instance is null");
		}
		
		return instance;
	}
	
	public Dump(Activity activity) {
		super();
		m_activity = activity;
	}
	
	/**
	 * Must run before the other methods.
	 */
	public void initialize() {
		
		// The instance is published first, so getInstance works even when setup returns early
		// below.
		instance = this;
		AssetManager am = m_activity.getAssets();
		// Device info is collected here so getDeviceInfo and getDeviceInfoDict can read it later.
		DeviceInfo.getInstance().setCtx(m_activity);
		DeviceInfo.getInstance().collectDeviceInfo();
		
		String project = NativeGetProjectId(am);
		String appKey = NativeGetAppKey(am);
		String engineVersion = NativeGetEngineVersion(am);
		
		// If all three values are empty, dump is not configured. Native registration still
		// happens, but isInitialized stays false, so every later post or set is ignored. If only
		// the app key is non-empty, setup continues.
		if(project.equals("") && appKey.equals("") && engineVersion.equals("")) {
			// 没有配置dump参数
			NativeRegisterClass();
			return;
		}
		
		// An empty upload URL leaves the kit's own default in place.
		String uploadUrl = NativeGetUploadUrl(am);
		
		Log.d("Messiah Dump", project);
		Log.d("Messiah Dump", appKey);
		Log.d("Messiah Dump", engineVersion);
		Log.d("Messiah Dump", uploadUrl);
		
		// The kit must be initialised before setParam and startHuntingCrash.
		NTCrashHunterKit.sharedKit().init(m_activity);
		NTCrashHunterKit.sharedKit().setParam("project", project);
        NTCrashHunterKit.sharedKit().setParam("appkey", appKey);
        
        // This placeholder lasts until setResVersion or the entity key "resVersion" replaces it.
        NTCrashHunterKit.sharedKit().setParam("res_version", "N/A");
        NTCrashHunterKit.sharedKit().setParam("engine_version", engineVersion);
        if(!uploadUrl.equals("")) {
        	NTCrashHunterKit.sharedKit().setUrl(uploadUrl);
        }
        
        NTCrashHunterKit.sharedKit().startHuntingCrash();
		// The flag is raised before native registration, so native code registered next finds the
		// guard open.
		isInitialized = true;
		NativeRegisterClass();
	}
	
	/**
	 * Unknown keys are silently ignored; see EntityParamRunnable for the accepted ones.
	 */
	public void setEntityParam(String key,String param) {
		if(!isInitialized) {return;}
		m_activity.runOnUiThread(new EntityParamRunnable(key,param));
	}
	/**
	 * The report is named filename + ".script" and posted under SCRIPT_ERROR.
	 */
	public void postScriptError(String filename, String traceback) {
		if(!isInitialized) {return;}
		m_activity.runOnUiThread(new PostScriptErrorRunnable(filename,traceback));
	}
	public void postScriptErrorWithIdentifier(String identifier, String traceback) {
		if(!isInitialized) {return;}
		m_activity.runOnUiThread(new PostScriptErrorWithIdentifierRunnable(identifier, traceback));
	}
	/**
	 * The report is named title + ".other" and posted under OTHER.
	 */
	public void postOther(String title,String msg) {
		Log.d("Messiah Dump","postOther");

		if(!isInitialized) {return;}
		m_activity.runOnUiThread(new PostOtherRunnable(title,msg));
	}
	public void postOtherWithIdentifier(String identifier, String msg) {
		Log.d("Messiah Dump","postOtherWithIdentifier");

		if(!isInitialized) {return;}
		m_activity.runOnUiThread(new PostOtherWithIdentifierRunnable(identifier, msg));
	}
	public void setResVersion(String version) {
		if(!isInitialized) {return;}
		m_activity.runOnUiThread(new SetResVersionRunnable(version));
	}
	
	//取设备信息
	public String getDeviceInfo() {
		// Returns "" before setup or on any exception. A null string from DeviceInfo also becomes
		// "", and "@chromebook" is appended when that system feature is present.
		if(!isInitialized) {return "";}
		try {
			String deviceInfo =  DeviceInfo.getInstance().getDeviceInfoStr(m_activity);
			if(deviceInfo == null)
				deviceInfo = "";
			if (m_activity.getPackageManager().hasSystemFeature("org.chromium.arc.device_management")){
				deviceInfo += "@chromebook";
			}
			return deviceInfo;
		} catch (Exception e) { 
			return "";
		}
	}
	//取设备信息的map
	public Map<String, String> getDeviceInfoDict() {
		// Returns null before setup or when DeviceInfo throws.
		if(!isInitialized) {return null;}
		try {
			return  DeviceInfo.getInstance().getDeviceInfo();
		} catch (Exception e) { 
			return null;
		}
	}
	
	//static native methods
	public static native String NativeGetProjectId(AssetManager pAssetManager);			//获取项目名
	public static native String NativeGetAppKey(AssetManager pAssetManager);			//获取appKey
	public static native String NativeGetEngineVersion(AssetManager pAssetManager);		//获取引擎版本
	public static native String NativeGetUploadUrl(AssetManager pAssetManager);			//获取上传服务器
	public static native String NativeGetScriptStack();									//取脚本栈
	public static native void   NativeRegisterClass();									//注册回调类    


	//inner runnable classes
	public class SetResVersionRunnable implements Runnable {
		String _version;
		public SetResVersionRunnable(String version) {
			_version = version;
		}
		@Override
		public void run() {
			Log.d("Messiah Dump","setResVersion");
			NTCrashHunterKit.sharedKit().setParam("res_version", _version);
		}
	}
	public class PostOtherWithIdentifierRunnable implements Runnable {
		String _msg;
		String _identifier;
		public PostOtherWithIdentifierRunnable(String identifier, String msg) {
			_msg = msg;
			_identifier = identifier;
		}
		@Override
		public void run() {
			Log.d("Messiah Dump", "postOtherWithIdentifier");
			// The identifier plus ".other" becomes the file name and msg its content; the file is
			// then posted under OTHER.
			NTAssociatedFile _lastFile = NTCrashHunterKit.sharedKit().initWithFile(_identifier + ".other",_msg,"");
			NTCrashHunterKit.sharedKit().postFile(_lastFile,null,"OTHER");
		}
	}
	public class PostOtherRunnable implements Runnable {
		String _title;
		String _msg;
		public PostOtherRunnable(String title,String msg) {
			_title = title;
			_msg = msg;
		}
		@Override
		public void run() {
			Log.d("Messiah Dump","postOther");
			NTAssociatedFile _lastFile = NTCrashHunterKit.sharedKit().initWithFile(_title + ".other",_msg,"");
			NTCrashHunterKit.sharedKit().postFile(_lastFile,null,"OTHER");
		}
	}
	
	public class PostScriptErrorWithIdentifierRunnable implements Runnable {
		String _traceback;
		String _identifier;
		public PostScriptErrorWithIdentifierRunnable(String identifier, String traceback) {
			_traceback = traceback;
			_identifier = identifier;
		}
		@Override
		public void run() {
			Log.d("Messiah Dump", "postScriptErrorWithIdentifier");
			// The same steps as the plain script-error path, but the name comes from the
			// identifier.
			NTAssociatedFile _lastFile = NTCrashHunterKit.sharedKit().initWithFile(_identifier + ".script",_traceback,"");
			NTCrashHunterKit.sharedKit().postFile(_lastFile,null,"SCRIPT_ERROR");
		}
	}
	
	public class PostScriptErrorRunnable implements Runnable {
		String _filename;
		String _traceback;
		public PostScriptErrorRunnable(String filename,String traceback) {
			_filename = filename;
			_traceback = traceback;
		}
		@Override
		public void run() {
			Log.d("Messiah Dump","postScriptError");
			NTAssociatedFile _lastFile = NTCrashHunterKit.sharedKit().initWithFile(_filename + ".script",_traceback,"");
			NTCrashHunterKit.sharedKit().postFile(_lastFile,null,"SCRIPT_ERROR");
		}
	}
	
	/**
	 * Maps script-side keys to kit parameter names: "userName" to "username", "serverName" to
	 * "server_name" and "resVersion" to "res_version", while "info" and "uid" keep their names.
	 * Any other key does nothing.
	 */
	public class EntityParamRunnable implements Runnable {
		String _key;
		String _param;
		public EntityParamRunnable(String key,String param) {
			_key = key;
			_param = param;
		}
		@Override
		public void run() {
			
			if (_key.equals("info")) {
				NTCrashHunterKit.sharedKit().setParam("info", _param);
			}
			else if (_key.equals("uid")) {
				NTCrashHunterKit.sharedKit().setParam("uid", _param);
			}
			else if (_key.equals("userName")) {
                NTCrashHunterKit.sharedKit().setParam("username", _param);
			}
            else if (_key.equals("serverName")) {
                NTCrashHunterKit.sharedKit().setParam("server_name", _param);
            }
			else if (_key.equals("resVersion")) {
				NTCrashHunterKit.sharedKit().setParam("res_version", _param);
			}
		}
	}
}
