/*
 * Hosts the game engine's native activity. It applies library fixes and loads native libraries,
 * builds the engine's Java-side components, and forwards lifecycle, surface, focus, sensor,
 * permission and intent events to native code and to those components. Most helpers are static and
 * reach the activity through the instance field set in defaultOnCreate, so engine calls into them
 * are valid only after onCreate has run. It also answers engine queries about the device, storage
 * and memory, chooses and records a writable data directory, and copies assets out of the APK or
 * expansion obb files into it, reporting single-file copies through Platform.OnFileUnzipped. Lazy
 * caches for device info, the data directory, obb handles, obb mpk offsets and asset pack lists
 * are filled on first use and guarded by boolean flags, while patcher dialogs, hints and
 * resolution changes are posted to the UI thread.
 */
package com.netease.game;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.EGL14;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.os.storage.StorageManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.netease.messiah.AACRichTap;
import com.netease.messiah.AceProvider;
import com.netease.messiah.CCChat;
import com.netease.messiah.CCLive;
import com.netease.messiah.Channel;
import com.netease.messiah.Dump;
import com.netease.messiah.Font;
import com.netease.messiah.H65MessiahWebView;
import com.netease.messiah.HmsAutoManager;
import com.netease.messiah.HuaweiHapticsKit;
import com.netease.messiah.InsightAr;
import com.netease.messiah.MessiahSpeechRecognizer;
import com.netease.messiah.MessiahWebView;
import com.netease.messiah.OppoHyperBoost;
import com.netease.messiah.Photo;
import com.netease.messiah.Photographer;
import com.netease.messiah.Platform;
import com.netease.messiah.Push;
import com.netease.messiah.R;
import com.netease.messiah.Record;
import com.netease.messiah.Social;
import com.netease.messiah.Sound;
import com.netease.messiah.SplashDialog;
import com.netease.messiah.SystemInterface;
import com.netease.sofix.SOFixManager;
import com.netease.sofix.SOLoader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements SensorEventListener itself, so the activity is the listener that onResume registers
 * for the light sensor and onPause unregisters.
 */
public class MessiahNativeActivity extends MessiahNativeActivityBase
	implements ActivityCompat.OnRequestPermissionsResultCallback, SensorEventListener
{
	// AppSofix
	private static SOFixManager soFixManager;
	/**
	 * Called at the very end of defaultOnCreate, after every component, sensor and listener is in
	 * place.
	 */
	public native void NativeRegisterActivity();

	/**
	 * Assigned in defaultOnCreate and dereferenced by most static helpers below, so those helpers
	 * must not be called before onCreate.
	 */
	private static MessiahNativeActivity instance;
	private static SystemInterface systemInterface;
	private static Dump dump;
	private static Platform platform;
	private static Channel channel;
	private static InsightAr mInsightAr;
	/**
	 * Answers false unconditionally.
	 */
	public static boolean isTraceable()
	{
		return false;
	}

	// Default activity messiah
	static public native void NativeRegisterClass();

	private static String TAG = "Messiah Native Activity";

	/**
	 * Read when a patcher alert is built: 0 adds a cancel button, and any other value makes the
	 * dialog non-cancelable with only the confirm button.
	 */
	private static int alertStyle;
	/**
	 * Holds the patcher alert currently shown, or null when none is open; it is only read and
	 * written inside runnables posted to the UI thread.
	 */
	private static AlertDialog alertdialog;

	/**
	 * Request codes passed to requestPermissions and matched in onRequestPermissionsResult to name
	 * the result RECORD, CAMERA, STORAGE or OTHER.
	 */
	private static final int REQUEST_RECORDING = 0;
	private static final int REQUEST_CAMERA = 1;
	private static final int REQUSET_STORAGE = 2;
	private static final int REQUEST_OTHER = 3;

	/**
	 * Last root view size seen; the global layout listener reports a size to Platform only when it
	 * differs from these.
	 */
	private static int rootViewHeight;
	private static int rootViewWidth;

	/**
	 * Holds 19 until defaultOnCreate replaces it with the manifest's target SDK; queryPermission
	 * chooses its permission check by this value.
	 */
	private static int targetSdkVersion = 19;

	//sensor
	private static SensorManager sensorManager;
	/**
	 * May be null on devices without a light sensor; onSensorChanged compares each event's sensor
	 * against it.
	 */
	private static Sensor illuminanceSensor;
	// orientation values reported through Platform.SetScreenOrientation
	private static int mOrientation = 4;
	/**
	 * Created in defaultOnCreate, enabled again in onResume and disabled in onPause and onDestroy.
	 */
	private static OrientationEventListener mOrientationListener = null;

	private static MessiahWebView webview;
	private static H65MessiahWebView h65webview;

	private static CCChat ccChat;
	private static CCLive ccLive;
	
	private static MessiahSpeechRecognizer speechRecognizer;

	private static Photo photo;
	private static Photographer photographer;

	private static Sound sound;
	private static Social social;
	private static Font font;

	private static Push push;
	
	private static Record record;

	// for Huawei
	private static HuaweiHapticsKit hapticskit;
	private static HmsAutoManager mHmsAutoManager;
	
	// for oppo
	private static OppoHyperBoost hyperBoost;
	// for aac richtap
	private static AACRichTap aacRichTap;

	/**
	 * Set at the start of onDestroy so surface callbacks that still arrive skip their native
	 * calls.
	 */
	private boolean mDestroyed = false;

	/**
	 * Asset pack names read from playAssets.lst by initPlayAssetInfo, one list per delivery group;
	 * they stay null until that method first runs.
	 */
	private static List<String> playAssetInstallTimePackList;
	private static List<String> playAssetFastFollowPackList;
	private static List<String> playAssetOnDemandPackList;
	private static boolean playAssetInfoInit = false;
	
	/**
	 * The SOFix steps and SOLoader.Load run before super.onCreate, so they are complete before the
	 * base class's onCreate starts. locateAppFileDirectory is called directly here and does not
	 * fill the appFileDirectory cache, so getAppFileDirectory locates the directory again on its
	 * first use.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		Log.v(TAG,"onCreate");

		// AppSofix
		soFixManager = new SOFixManager(this);
		soFixManager.initStorageStatus(locateAppFileDirectory(),getFilesDir().getAbsolutePath());
		soFixManager.soFix();
		soFixManager.doClean();
		SOLoader.Load();

		super.onCreate(savedInstanceState);

		defaultOnCreate();

		// The splash shows while the game starts; the engine calls SplashDialog.removeSplash when
		// it is ready, and the patcher's hint and repair texts show on it meanwhile.
		SplashDialog.showSplash(this, 0, false);

		// Add your own custom code here, this will be execute after defaultOnCreate
	}

	/**
	 * Builds each component with the activity as context and initializes it at once. Order matters
	 * in a few places: instance is set before anything that may reach the static helpers, platform
	 * exists before handleFramerate and SystemInterface use it, and NativeRegisterActivity runs
	 * only after all components and listeners are ready.
	 */
	private void defaultOnCreate() {
		Log.d(TAG, "messiah Default onCreate");
		// The class registration is the first step, before instance is assigned or any component
		// is built.
		MessiahNativeActivity.NativeRegisterClass();

		instance = this;
		// Keeps the display on while this window is visible, so the screen does not dim during
		// play.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Default set landscape.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		// The immersive flags set here are applied again in onResume and whenever the window
		// regains focus.
		setNavigationBarVisibility();
		handleNotch();

		// Cache application target SDK version
		targetSdkVersion = instance.getApplicationInfo().targetSdkVersion;

		mInsightAr = new InsightAr(this);
		mInsightAr.initialize();
		channel = new Channel(this);
		channel.preinitialize();
		// channel gets three set-up calls in a fixed order: preinitialize, initialize, then
		// defaultOnCreate.
		channel.initialize();
		channel.defaultOnCreate();

		
		dump = new Dump(this);
		dump.initialize();
		
		platform = new Platform(this);
		platform.initialize();
		handleFramerate();

		systemInterface = new SystemInterface(this,platform);
		systemInterface.initialize();

		webview = new MessiahWebView(this);
		webview.initialize();

		h65webview = new H65MessiahWebView(this);
		h65webview.initialize();

		ccChat = new CCChat(this);
		ccChat.initialize();
		
		
		speechRecognizer = new MessiahSpeechRecognizer(this);
		speechRecognizer.initialize();
		
		ccLive = new CCLive(this);
		ccLive.initialize();

		photo = new Photo(this);
		photo.initialize();

		photographer = new Photographer(this);
		photographer.initialize();

		
		sound = new Sound(this);
		sound.initialize();

		
		font = new Font(this);
		font.initialize();

		
		social = new Social(this);
		social.initialize();

		push = new Push(this);
		push.initialize();
		
		record = new Record(this);
		record.initialize();

		hapticskit = new HuaweiHapticsKit(this);
		hapticskit.initialize();

		hyperBoost = new OppoHyperBoost(this);
		hyperBoost.initialize();

		aacRichTap = new AACRichTap(this);
		aacRichTap.initialize();

		mHmsAutoManager = new HmsAutoManager(this);
		mHmsAutoManager.Initialization();
		// light sensor
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// getDefaultSensor answers null when the device has no light sensor.
		illuminanceSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);

		// 初始化 AceProvider
		AceProvider.getInstance().initialize();

		// mOrientation starts at 4 and becomes 3 when the display already sits at ROTATION_90, so
		// getScreenOrientation is correct before the listener sees any change.
		if (instance.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_90) {
			mOrientation = 3;
		}
		// Only readings strictly between 45 and 135 degrees, or between 225 and 315, change the
		// value; readings near 0 or 180 keep the last one. For example a reading of 100 while
		// mOrientation is 4 sets 3 and calls Platform.SetScreenOrientation(3); a following reading
		// of 110 does nothing, because only changes are sent.
		mOrientationListener = new OrientationEventListener(MessiahNativeActivity.this,
				SensorManager.SENSOR_DELAY_GAME) {
			@Override
			public void onOrientationChanged(int orientation) {
				// Unknown is reported when the tilt cannot be judged, such as when the device lies
				// flat, and is ignored so the last value stands.
				if (orientation == OrientationEventListener.ORIENTATION_UNKNOWN) {
					return;
				}
				if (orientation > 45 && orientation < 135) {
					if (mOrientation != 3) {
						mOrientation = 3;
						Platform.SetScreenOrientation(mOrientation);
					}
				} else if (orientation > 225 && orientation < 315) {
					if (mOrientation != 4) {
						mOrientation = 4;
						Platform.SetScreenOrientation(mOrientation);
					}
				}
			}
		};
		// canDetectOrientation is false without a usable sensor, and the listener then stays off.
		if (mOrientationListener.canDetectOrientation()) {
			mOrientationListener.enable();
		} else {
			mOrientationListener.disable();
		}

		//listen screen size change
		final View activityRootView = getWindow().getDecorView().getRootView();
		// If no layout pass has run yet these sizes are 0, so the first real layout differs from
		// them and gets reported.
		rootViewHeight = activityRootView.getRootView().getHeight();
		rootViewWidth = activityRootView.getRootView().getWidth();
		// Global layout fires on every layout pass; the size comparison inside filters out passes
		// that leave the root size unchanged.
		activityRootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				final int currentHeight = activityRootView.getRootView().getHeight();
				final int currentWidth = activityRootView.getRootView().getWidth();
				if (rootViewWidth != currentWidth || rootViewHeight != currentHeight) {
					rootViewWidth = currentWidth;
					rootViewHeight = currentHeight;
					Log.d(TAG, "APP_CMD_GLOBAL_LAYOUT_CHANGED: " + Integer.toString(rootViewWidth) + " " + Integer.toString(rootViewHeight));
					Platform.OnViewConfigChanged(rootViewWidth, rootViewHeight);
				}
			}
		});

		NativeRegisterActivity();
	}

	/**
	 * Returns the last value held in mOrientation: 4 at start, or 3 or 4 as set by the rotation
	 * check and the orientation listener.
	 */
	static int getScreenOrientation() {
		return mOrientation;
	}

	static int getRootViewHeight() {
		return rootViewHeight;
	}

	static int getRootViewWidth() {
		return rootViewWidth;
	}

	/**
	 * Filled once by getDeviceInfo with model, GPU, GL and CPU entries; deviceInfoGuard marks it
	 * as built.
	 */
	private static Map<String, String> deviceInfo;
	private static boolean deviceInfoGuard = false;

	/**
	 * Reads all of /proc/cpuinfo into memory first. Each line containing Hardware stores the text
	 * between its first and second colon under Hardware, the last such line winning, and the same
	 * part of the first line is stored under CPU. The text keeps the space after the colon: a line
	 * "Hardware\t: X" stores " X". A read failure keeps the lines read so far, possibly none, in
	 * which case neither key is added.
	 */
	static void getCpuInfo(){
		List<String> str = new ArrayList<>();
		try {
			FileReader fr = new FileReader("/proc/cpuinfo");
			BufferedReader br = new BufferedReader(fr,8192);
			String line;
			while ((line = br.readLine()) != null) {
				str.add(line);
			}
			br.close();
		}
		catch (IOException e) {}
		for (String line : str) {
			if (line.contains("Hardware")) {
        		String[] arrCpu = line.split(":");
        		if (arrCpu.length >= 2) {
					deviceInfo.put("Hardware", arrCpu[1]);
				}
			}
		}
		if (str.size() > 0) {
			String[] arrCpu = str.get(0).split(":");
			if (arrCpu.length > 1) {
				deviceInfo.put("CPU", arrCpu[1]);
			}
		}
	}

	/**
	 * Puts "unknow" under all four GL keys first, so each key exists even when a later step throws
	 * and the catch only prints. It then makes a 100 by 100 pbuffer with an 8-bit RGBA config
	 * without depth or stencil, makes it current on a context that asks for client version 3 and
	 * falls back to the default version, and reads the renderer and vendor strings through it.
	 */
	static void getGPUInfo(){
		int[] version = new int[2];
		int[] attrList = {
				EGL10.EGL_WIDTH,
				100,
				EGL10.EGL_HEIGHT,
				100,
				EGL10.EGL_NONE
		};
		int[] attributes = {
				EGL10.EGL_DEPTH_SIZE, 0,
				EGL10.EGL_STENCIL_SIZE, 0,
				EGL10.EGL_RED_SIZE, 8,
				EGL10.EGL_GREEN_SIZE, 8,
				EGL10.EGL_BLUE_SIZE, 8,
				EGL10.EGL_ALPHA_SIZE, 8,
				EGL10.EGL_NONE
		};
		try {
			deviceInfo.put("gl_renderer", "unknow");
			deviceInfo.put("gl_vendor", "unknow");
			deviceInfo.put("gl_version", "unknow");
			deviceInfo.put("GPU", "unknow");
			EGL10 egl = (EGL10) EGLContext.getEGL();
			EGLDisplay display = egl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);
			egl.eglInitialize(display, version);
		
			int[] configsCount = new int[1];
			// The first call, with a null array, only counts matching configs; the second fills an
			// array of that size. With no match the array is empty, configs[0] throws, and the
			// catch leaves the placeholders in place.
			egl.eglChooseConfig(display, attributes, null, 0, configsCount);
			EGLConfig[] configs = new EGLConfig[configsCount[0]];
				
			egl.eglChooseConfig(display, attributes, configs, configsCount[0], configsCount);		
			EGLConfig mGLConfig = configs[0];	
			EGLContext mGLContext = egl.eglCreateContext(
				display, 
				mGLConfig, 
				EGL10.EGL_NO_CONTEXT, 
				new int[]{
					EGL14.EGL_CONTEXT_CLIENT_VERSION, 3,
					EGL10.EGL_NONE
				});
			// EGL_NO_CONTEXT means version 3 was refused, so a context is requested again without
			// attributes.
			if (mGLContext == EGL10.EGL_NO_CONTEXT){
				mGLContext = egl.eglCreateContext(display, mGLConfig, EGL10.EGL_NO_CONTEXT, null);
			}

			EGLSurface surface = egl.eglCreatePbufferSurface(display, mGLConfig, attrList);
			egl.eglMakeCurrent(display, surface, surface, mGLContext);
			GL10 gl = (GL10) mGLContext.getGL(); 
			deviceInfo.put("gl_renderer",gl.glGetString(GL10.GL_RENDERER));
			deviceInfo.put("gl_vendor",gl.glGetString(GL10.GL_VENDOR));
			ActivityManager manager = (ActivityManager) instance.getSystemService(ACTIVITY_SERVICE);
			// reqGlEsVersion holds the major version in its high 16 bits and the minor in its low
			// 16, so printing it in base 16 turns 0x30002 into "30002".
			String openEsVersion = Integer.toString(manager.getDeviceConfigurationInfo().reqGlEsVersion, 16);
			deviceInfo.put("gl_version", openEsVersion);
			// GPU holds the same renderer string as gl_renderer.
			deviceInfo.put("GPU", gl.glGetString(GL10.GL_RENDERER));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The first call builds the map: model from Build.MODEL, then the GPU and GL entries, then the
	 * CPU entries; the GPU probe uses instance, so the activity must exist by then. Unknown keys
	 * and null values answer an empty string, never null.
	 */
	static String getDeviceInfo(String key){
		if(!deviceInfoGuard){
			deviceInfo = new HashMap<>();
			deviceInfo.put("model", Build.MODEL);
			getGPUInfo();
			getCpuInfo();
			// The guard is set only after the map is filled, and the map is built once per
			// process.
			deviceInfoGuard = true;
		}
		if(deviceInfo != null && deviceInfo.containsKey(key) && deviceInfo.get(key) != null){
			return deviceInfo.get(key);
		}else{
			return "";
		}
	}

	public String getAppFileDirectoryPath() { return getAppFileDirectory();}

	/**
	 * Cache for the data directory, shared by getAppFileDirectory and getAvailableSize; the guard
	 * makes the locate step and Photo.initPath run once per process.
	 */
	static private String appFileDirectory = "";
	static private boolean appFileDirectoryGuard = false;

	/**
	 * The first call locates the directory, which also writes it to the stamp file, and passes it
	 * to Photo.initPath; later calls return the cached string.
	 */
	static String getAppFileDirectory() {
		if (!appFileDirectoryGuard) {
			appFileDirectory = instance.locateAppFileDirectory();
			appFileDirectoryGuard = true;
			Photo.initPath(appFileDirectory);
		}
		return appFileDirectory;
	}

	/**
	 * Averages horizontal and vertical dpi and rounds half up: xdpi 400.5 and ydpi 402.3 average
	 * 401.4, plus 0.5 gives 401.9, truncated to 401.
	 */
	static int getDensityDpi() {
		DisplayMetrics metrics = new DisplayMetrics();
		instance.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int dpi = (int)((metrics.xdpi + metrics.ydpi) * 0.5 + 0.5);
		Log.d(TAG,"MessiahNativeActivity.getDensityDpi: " +  String.valueOf(dpi));
		return dpi;
	}

	/**
	 * Fills the same cache as getAppFileDirectory when needed, then answers the free space of the
	 * data directory's volume in KiB: 5,368,709,120 free bytes give 5,242,880. A failed StatFs
	 * gives 0.
	 */
	static int getAvailableSize() {
		if (!appFileDirectoryGuard) {
			appFileDirectory = instance.locateAppFileDirectory();
			appFileDirectoryGuard = true;
			Photo.initPath(appFileDirectory);
		}
		// 此处为游戏获取应用可写子目录的所在存储空间可用容量的接口。
		long volume = instance.getVolumeSize(appFileDirectory);
		Log.d(TAG,"MessiahNativeActivity.getAvailableSize: " +  String.valueOf(volume)+" "+appFileDirectory);
		int result = (int)(volume/1024);
		Log.d(TAG,"MessiahNativeActivity.getAvailableSize: " +  String.valueOf(result) + "K" + " "+appFileDirectory);
		return result;
	}

	/**
	 * availMem in bytes; values above 2,147,483,647 bytes answer Integer.MAX_VALUE.
	 */
	static int getAvailableMemory() {
		// Taking the minimum in long before the int cast keeps large values from wrapping:
		// 3,000,000,000 bytes become 2,147,483,647 rather than a negative number.
		ActivityManager am = (ActivityManager) instance.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo outinfo = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(outinfo);
		int memory = (int)Math.min(outinfo.availMem, Integer.MAX_VALUE);
		Log.d(TAG,"MessiahNativeActivity.getAvailableMemory: " +  String.valueOf(memory));
		return memory;
	}

	/**
	 * A 524,288-byte copy buffer shared by unzipBatch, unzipFile, unzipPackageFile and
	 * unzipObbFile, so no two of these may run at once on different threads.
	 */
	static private byte[] unzipbuffer = new byte[512 * 1024];

	/**
	 * Scans every entry of the installed APK as a zip and copies each entry whose name starts with
	 * assets/ followed by any listed prefix into the data directory, keeping its path below
	 * assets. An empty prefix matches every asset, and existing files are overwritten. Any
	 * IOException ends the whole batch silently, leaving the files copied before it.
	 */
	static void unzipBatch(ArrayList<String> assetList) {
		try {
			String path = getAppFileDirectory();
			String apkFilePath = instance.getPackageResourcePath();
			ZipFile zipFile = new ZipFile(apkFilePath);
			Enumeration<?> enu = zipFile.entries();

			while (enu.hasMoreElements()) {
				ZipEntry zipElement = (ZipEntry) enu.nextElement();
				String entryName = zipElement.getName();

				boolean needunzip = false;
				for (String assetPrefix : assetList) {
					if (entryName.startsWith("assets/" + assetPrefix)) {
						needunzip = true;
						break;
					}
				}

				if (needunzip) {
					// substring(6) drops "assets" but keeps the slash, so assets/Engine/a.bin
					// becomes /Engine/a.bin and the target path has a doubled slash, which File
					// accepts.
					String filepath = entryName.substring(6);
					byte[] buf = unzipbuffer;
					if (zipElement.isDirectory()) {
						File targetDir = new File(path + "/" + filepath);
						if (!targetDir.exists()) {
							targetDir.mkdirs();
						}
					} else {
						InputStream ins = zipFile.getInputStream(zipElement);
						int count;
						File outFile = new File(path + "/" + filepath);
						if(!outFile.getParentFile().exists()){
							outFile.getParentFile().mkdirs();
						}
						if (!outFile.exists()) {
							outFile.createNewFile();
						}
						// FileOutputStream truncates an existing file, so old content is replaced
						// rather than appended to.
						OutputStream out = new FileOutputStream(outFile);
						while ((count = ins.read(buf)) > 0) {
							out.write(buf, 0, count);
						}
						out.close();
						ins.close();
					}
				}
			}
			zipFile.close();
		} 
		catch (IOException e) {
		}
	}

	/**
	 * Name of the file in getFilesDir that records the built version of the last full asset unzip.
	 */
	static private String UNZIP_ASSET_STAMP = "messiah_unzip_tag";
	// when set, assets are unzipped only once per built version
	static private boolean unzipAssetOnce = false;

	/**
	 * Reads the first line of Engine/Config/Built.version, then, only when unzipAssetOnce is set,
	 * compares it with the stamp file and returns early on a match. Otherwise it reads assets.lst,
	 * one prefix per line, and hands the list to unzipBatch. With unzipAssetOnce false every call
	 * unzips again and no stamp is written.
	 */
	static void unzipAssets() {
		boolean needUnzip = true;
		AssetManager manager = instance.getAssets();
		String builtVersion = "";
		try{
			InputStream ins = manager.open("Engine/Config/Built.version");
			BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
			builtVersion = reader.readLine();
		}
		catch(IOException e){}
		if (unzipAssetOnce) {
			// getFilesDir is the user-writable data directory
			String filesPath = instance.getFilesDir().getPath();
			// A missing stamp file leaves needUnzip true, so the first launch always unzips.
			try {
				FileReader fr = new FileReader(filesPath + "/" + UNZIP_ASSET_STAMP);
				BufferedReader br = new BufferedReader(fr);
				String readUnzipAssetStamp = br.readLine();
				Log.d(TAG, "before unzip assets " + readUnzipAssetStamp);
				needUnzip = !readUnzipAssetStamp.equals(builtVersion);
				br.close();
			} 
			catch (FileNotFoundException e) {} 
			catch (IOException e) {}
		}
		if (!needUnzip) {
			Log.d(TAG, "No need to unzip assets");
			return;
		}
		try {
			InputStream ins = manager.open("assets.lst");
			ArrayList<String> assetList = new ArrayList<String>();
			Scanner scanner = new Scanner(ins, "UTF-8");
			while (scanner.hasNextLine()) {
				String line = scanner.nextLine();
				assetList.add(line);
			}
			scanner.close();
			unzipBatch(assetList);
		} 
		catch (IOException e) {
			// Without assets.lst nothing is unzipped and no stamp is written, so a later call
			// tries again.
			return;
		}
		if (unzipAssetOnce) {
			Log.d(TAG, "assets unzipped.");
			String filesPath = instance.getFilesDir().getPath();
			File file = new File(filesPath, UNZIP_ASSET_STAMP);
			FileWriter fw;
			try {
				fw = new FileWriter(file);
				// An empty version is replaced by the stamp name so the file is never empty;
				// builtVersion stays empty in that case, so the next comparison fails and the next
				// call unzips again.
				if(builtVersion.equals("")){
					fw.write(UNZIP_ASSET_STAMP);

				}
				else{
					fw.write(builtVersion);
				}
				fw.close();
			} 
			catch (IOException e) {
				Log.d(TAG, "exception when unzip assets");
				e.printStackTrace();
			}
		}
	}

	/**
	 * Walks an asset path depth first. AssetManager.list gives no children for a file, so such a
	 * path is copied by unzipFile, while each child of a directory is visited in turn. An empty
	 * asset directory also lists nothing and goes to unzipFile, whose open then fails quietly. A
	 * list failure ends that branch silently.
	 */
	static void unzipItem(String itemPath) {
		AssetManager mgr = instance.getAssets();
		try {
			String[] list = mgr.list(itemPath);
			if (list.length == 0) {
				unzipFile(itemPath);
			} 
			else {
				for (String curFile : list) {
					unzipItem(itemPath + "/" + curFile);
				}
			}
		} 
		catch (IOException e) {
			return;
		}
	}

	/**
	 * Copies one asset to the same relative path under the data directory, deleting any old file
	 * first and creating missing parent directories; failures return without any report.
	 */
	static void unzipFile(String assetPath) {
		AssetManager mgr = instance.getAssets();
		try {
			InputStream ins = mgr.open(assetPath);
			File file = new File(getAppFileDirectory() + "/" + assetPath);
			if (file.exists())
				file.delete();
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(file);
			byte buf[] = unzipbuffer;
			int count;
			while ((count = ins.read(buf)) > 0) {
				out.write(buf, 0, count);
			}
			ins.close();
			out.close();
		} 
		catch (IOException e) {
			return;
		}
	}

	/**
	 * Copies TotalPackage/<assetPath> from the APK assets to LocalData/Patch/<assetPath> in the
	 * data directory. Platform.OnFileUnzipped gets false when opening, creating or copying fails,
	 * and true after both streams close.
	 */
	static void unzipPackageFile(String assetPath) {

		AssetManager mgr = instance.getAssets();
		try
		{
			InputStream ins = mgr.open("TotalPackage/" + assetPath);
			File file = new File(getAppFileDirectory() + "/LocalData/Patch/" + assetPath);

			if (file.exists())
				file.delete();
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();

			OutputStream out = new FileOutputStream(file);
			byte buf[] = unzipbuffer;
			int count;
			while ((count = ins.read(buf)) > 0)
			{
				out.write(buf, 0, count);
			}
			ins.close();
			out.close();
		} 
		catch (IOException e)
		{
			Platform.OnFileUnzipped(assetPath, false);
			return;
		}
		Platform.OnFileUnzipped(assetPath, true);
	}

	/**
	 * Joined to the external storage root and followed by the package name to form
	 * <root>/Android/obb/<package>.
	 */
	private static final String OBB_PATH_PREFIX = "/Android/obb/";
	/**
	 * Open handles to the main and patch expansion files, kept open across unzipObbFile calls
	 * until finishUnzip closes them.
	 */
	static private ZipFile mainObbFile;
	static private ZipFile patchObbFile;
	static private boolean obbInit = false;

	/**
	 * Sets obbInit first, so storage that is not mounted or a missing directory is not scanned
	 * again until finishUnzip clears the flag. A file counts when named main.* or patch.* and
	 * ending in .<package>.obb; each is opened as a zip, or its handle is set to null when that
	 * fails. The scan stops after two matching files, whatever their prefixes.
	 */
	static void initObb() {
		obbInit = true;
		String packageName = instance.getPackageName();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File externalStorageDir = Environment.getExternalStorageDirectory();
			File obbDir = new File(externalStorageDir.toString() + OBB_PATH_PREFIX + packageName);
			if (!obbDir.exists()) {
				return;
			}
			File[] obbFiles = obbDir.listFiles();
			if (obbFiles == null) {
				return;
			}
			int obbFilesFound = 0;
			for (File obbFile : obbFiles) {
				if (obbFile.isFile() && (obbFile.getName().startsWith("main.") || obbFile.getName().startsWith("patch."))) {
					if (obbFile.getName().endsWith("." + packageName + ".obb")) {
						final String fullPath = obbFile.getPath();
						if (obbFile.getName().startsWith("main.")) {
							try {
								mainObbFile = new ZipFile(fullPath);
							} 
							catch (IOException e) {
								mainObbFile = null;
							}
						} 
						else {
							try {
								patchObbFile = new ZipFile(fullPath);
							} 
							catch (IOException e) {
								patchObbFile = null;
							}
						}
						obbFilesFound++;
						if (obbFilesFound == 2) {
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Opens the obb files on first use, picks the patch or main handle, and copies its
	 * TotalPackage/<assetPath> entry to LocalData/Patch/<assetPath>. Platform.OnFileUnzipped gets
	 * false for a missing obb, a missing entry or an IOException, and true after the copy.
	 */
	static void unzipObbFile(String assetPath, boolean patch) {
		if (!obbInit)
			initObb();
		ZipFile zipFile;
		if (patch) {
			zipFile = patchObbFile;
		} else {
			zipFile = mainObbFile;
		}
		if (zipFile == null) {
			Platform.OnFileUnzipped(assetPath, false);
			return;
		}
		try {
			ZipEntry target = zipFile.getEntry("TotalPackage/" + assetPath);

			if (target == null) {
				Log.d(TAG, "File not found in obb: " + assetPath);
				Platform.OnFileUnzipped(assetPath, false);
				return;
			}

			InputStream ins = zipFile.getInputStream(target);
			File file = new File(getAppFileDirectory() + "/LocalData/Patch/" + assetPath);
			if (file.exists())
				file.delete();
			if (!file.getParentFile().exists())
				file.getParentFile().mkdirs();

			OutputStream out = new FileOutputStream(file);
			byte buf[] = unzipbuffer;
			int count;
			while ((count = ins.read(buf)) > 0) {
				out.write(buf, 0, count);
			}
			ins.close();
			out.close();
		} catch (IOException e) {
			Platform.OnFileUnzipped(assetPath, false);
			return;
		}
		Platform.OnFileUnzipped(assetPath, true);
	}

	/**
	 * Closes both obb handles, ignoring close errors, and clears obbInit so the next unzipObbFile
	 * scans the directory again.
	 */
	static void finishUnzip() {
		if (mainObbFile != null) {
			try {
				mainObbFile.close();
			} catch (IOException e) {
			}
			mainObbFile = null;
		}
		if (patchObbFile != null) {
			try {
				patchObbFile.close();
			} catch (IOException e) {
			}
			patchObbFile = null;
		}
		obbInit = false;
	}

	/**
	 * State for obb files that carry an mpk: the path of each obb accepted by analyzeObbMpk, and
	 * per entry name its data offset and stored size within that file. The maps stay null when
	 * that obb is absent or rejected, so callers check obbMpkExists before asking for offsets or
	 * sizes.
	 */
	static private boolean obbMpkInit = false;
	static private String obbMpkMainPath;
	static private String obbMpkPatchPath;
	static private Map<String, Long> obbMpkMainFileOffset;
	static private Map<String, Long> obbMpkMainFileSize;
	static private Map<String, Long> obbMpkPatchFileOffset;
	static private Map<String, Long> obbMpkPatchFileSize;

	/**
	 * True when the main obb (patch false) or the patch obb (patch true) passed analyzeObbMpk.
	 */
	static boolean obbMpkExists(boolean patch) {
		if (!obbMpkInit)
			initObbMpk();
		return (!patch && obbMpkMainPath != null) ||
			   ( patch && obbMpkPatchPath != null);
	}

	/**
	 * Answers an empty string when the requested obb was not accepted.
	 */
	static String obbMpkGetFilePath(boolean patch){
		if (!obbMpkInit)
			initObbMpk();
		if (!patch && obbMpkMainPath != null)
			return obbMpkMainPath;
		else if (patch && obbMpkPatchPath != null)
			return obbMpkPatchPath;
		else
			return "";
	}

	/**
	 * Byte offset of the named entry's data from the start of the obb file, or -1 for a name not
	 * in the map.
	 */
	static long obbMpkGetFileOffset(String fileName, boolean patch) {
		if (!obbMpkInit)
			initObbMpk();
		if (patch) {
			if (obbMpkPatchFileOffset.containsKey(fileName))
				return obbMpkPatchFileOffset.get(fileName);
		}
		else {
			if (obbMpkMainFileOffset.containsKey(fileName))
				return obbMpkMainFileOffset.get(fileName);
		}
		return -1;
	}

	/**
	 * Stored size of the named entry, 0 for directories, or -1 for a name not in the map.
	 */
	static long obbMpkGetFileSize(String fileName, boolean patch) {
		if (!obbMpkInit)
			initObbMpk();
		if (patch) {
			if (obbMpkPatchFileSize.containsKey(fileName))
				return obbMpkPatchFileSize.get(fileName);
		}
		else {
			if (obbMpkMainFileSize.containsKey(fileName))
				return obbMpkMainFileSize.get(fileName);
		}
		return -1;
	}

	/**
	 * Accepts the obb only when it holds Resources.mpkinfo, then walks entries in order, taking
	 * the first local header to start at byte 0 and each entry's data to be followed directly by
	 * the next header. The name length is the String length, which equals the header's byte count
	 * for ASCII names. Example: first entry a.mpk, no extra field, 100 stored bytes gives data at
	 * 0+30+5+0=35 and the next header at 135; a next entry b gives data at 135+30+1=166.
	 */
	static boolean analyzeObbMpk(String path, Map<String, Long> offsetMap, Map<String, Long> sizeMap) {
		// The obb is treated as an mpk obb only if it contains Resources.mpkinfo.
		boolean found = false;
		try {
			ZipFile zipFile = new ZipFile(path);
			Enumeration<?> enu = zipFile.entries();
			ZipEntry target = zipFile.getEntry("Resources.mpkinfo");
			if (target == null)
				return false;
			found = true;
			long offset = 0;
			while (enu.hasMoreElements()) {
				ZipEntry zipElement = (ZipEntry) enu.nextElement();
				// We use local file header rather than headers in the central directory, since we want to remap the mpk and local file
				// header is convenient for us. The layout of a local file header is shown below.
				// Offset | Bytes | Description
				//      0 |     4 | Magic number (0x04034b50)
				//      4 |     2 | Minimum version required to extract
				//      6 |     2 | General purpose bit flag
				//      8 |     2 | Compression method
				//     10 |     2 | File last modification time
				//     12 |     2 | File last modification date
				//     14 |     4 | CRC-32 of uncompressed data
				//     18 |     4 | Compressed size (or 0xffffffff for ZIP64)
				//     22 |     4 | Uncompressed size (or 0xffffffff for ZIP64)
				//     26 |     2 | File name length (n)
				//     28 |     2 | Extra field length (m)
				//     30 |     n | File name
				//   30+n |     m | Extra field
				int nameLen = zipElement.getName().length();
				long extraLen = zipElement.getExtra() == null ? 0 : zipElement.getExtra().length;
				long currOffset = offset + 30 + nameLen + extraLen; // initial offset is the offset of local file header of first zip entry.
				// Directories add no bytes, and files add their compressed size because the stored
				// bytes are what follow the header.
				long currSize = zipElement.isDirectory() ? 0 : zipElement.getCompressedSize();

				offsetMap.put(zipElement.getName(), currOffset);
				sizeMap.put(zipElement.getName(), currSize);
				offset = currOffset + currSize;
			}
		}
		catch (IOException e) {}
		return found;
	}

	/**
	 * Uses the same directory scan as initObb, but checks each matching obb with analyzeObbMpk
	 * instead of keeping it open; fresh maps are made for it and dropped again when it is
	 * rejected. obbMpkInit is private and never cleared, so the scan runs once per process.
	 */
	static void initObbMpk() {
		if (obbMpkInit)
			return;
		obbMpkInit = true;
		String packageName = instance.getPackageName();
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File externalStorageDir = Environment.getExternalStorageDirectory();
			File obbDir = new File(externalStorageDir.toString() + OBB_PATH_PREFIX + packageName);
			if (!obbDir.exists()) {
				return;
			}
			File[] obbFiles = obbDir.listFiles();
			if (obbFiles == null) {
				return;
			}
			int obbFilesFound = 0;
			for (File obbFile : obbFiles) {
				if (obbFile.isFile() && (obbFile.getName().startsWith("main.") || obbFile.getName().startsWith("patch."))) {
					if (obbFile.getName().endsWith("." + packageName + ".obb")) {
						final String fullPath = obbFile.getPath();
						if (obbFile.getName().startsWith("main.")) {
							obbMpkMainFileOffset = new HashMap<String, Long>();
							obbMpkMainFileSize = new HashMap<String, Long>();
							if(analyzeObbMpk(fullPath, obbMpkMainFileOffset, obbMpkMainFileSize))
								obbMpkMainPath = fullPath;
							else {
								obbMpkMainFileOffset = null;
								obbMpkMainFileSize = null;
							}
						}
						else {
							obbMpkPatchFileOffset = new HashMap<String, Long>();
							obbMpkPatchFileSize = new HashMap<String, Long>();
							if (analyzeObbMpk(fullPath, obbMpkPatchFileOffset, obbMpkPatchFileSize))
								obbMpkPatchPath = fullPath;
							else {
								obbMpkPatchFileOffset = null;
								obbMpkPatchFileSize = null;
							}
						}
						obbFilesFound++;
						if (obbFilesFound == 2) {
							return;
						}
					}
				}
			}
		}
	}

	/**
	 * Joins the lines of playAssets.lst without separators and parses the result as a JSON object
	 * whose install_time, fast_follow and on_demand arrays fill the three lists;
	 * {"install_time":["a"],"on_demand":["b","c"]} gives counts 1, 0 and 2. A missing key leaves
	 * its list empty, a missing file leaves all three empty, and a JSON error keeps what was added
	 * before it. The flag is set before reading, so none of these cases is retried.
	 */
	static void initPlayAssetInfo() {
		if (playAssetInfoInit)
			return;
		playAssetInfoInit = true;
		playAssetInstallTimePackList = new ArrayList<String>();
		playAssetFastFollowPackList = new ArrayList<String>();
		playAssetOnDemandPackList = new ArrayList<String>();
		AssetManager mgr = instance.getAssets();
		String jsonStr;
		try {
			InputStream ins = mgr.open("playAssets.lst");
			BufferedReader reader = new BufferedReader(new InputStreamReader(ins));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			jsonStr = sb.toString();
		}
		catch(IOException e) {
			return;
		}

		try {
			JSONObject json = new JSONObject(jsonStr);
			{
				JSONArray stringArr = json.optJSONArray("install_time");
				if (stringArr != null) {
					for(int i=0,len=stringArr.length();i<len;i++) {
						String packName = stringArr.getString(i);
						playAssetInstallTimePackList.add(packName);
					}
				}
			}
			{
				JSONArray stringArr = json.optJSONArray("fast_follow");
				if (stringArr != null) {
					for(int i=0,len=stringArr.length();i<len;i++) {
						String packName = stringArr.getString(i);
						playAssetFastFollowPackList.add(packName);
					}
				}
			}
			{
				JSONArray stringArr = json.optJSONArray("on_demand");
				if (stringArr != null) {
					for(int i=0,len=stringArr.length();i<len;i++) {
						String packName = stringArr.getString(i);
						playAssetOnDemandPackList.add(packName);
					}
				}
			}
		}
		catch(JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each pack getter initializes the lists on first use, so the engine may call any of them
	 * first.
	 */
	static int getPlayAssetInstallTimePackCount() {
		if (!playAssetInfoInit) {
			initPlayAssetInfo();
		}
		return playAssetInstallTimePackList.size();
	}

	/**
	 * An idx at or past the list size answers an empty string instead of throwing.
	 */
	static String getPlayAssetInstallTimePackName(int idx) {
		if (!playAssetInfoInit) {
			initPlayAssetInfo();
		}
		if (idx>=playAssetInstallTimePackList.size()) {
			return "";
		}
		return playAssetInstallTimePackList.get(idx);
	}

	static int getPlayAssetFastFollowPackCount() {
		if (!playAssetInfoInit) {
			initPlayAssetInfo();
		}
		return playAssetFastFollowPackList.size();
	}

	static String getPlayAssetFastFollowPackName(int idx) {
		if (!playAssetInfoInit) {
			initPlayAssetInfo();
		}
		if (idx>=playAssetFastFollowPackList.size()) {
			return "";
		}
		return playAssetFastFollowPackList.get(idx);
	}

	static int getPlayAssetOnDemandPackCount() {
		if (!playAssetInfoInit) {
			initPlayAssetInfo();
		}
		return playAssetOnDemandPackList.size();
	}

	static String getPlayAssetOnDemandPackName(int idx) {
		if (!playAssetInfoInit) {
			initPlayAssetInfo();
		}
		if (idx>=playAssetOnDemandPackList.size()) {
			return "";
		}
		return playAssetOnDemandPackList.get(idx);
	}

	/**
	 * From KitKat on, IMMERSIVE_STICKY lets a swipe show the bars briefly before they hide again;
	 * older versions get the same flags without it. Devices of one manufacturer below Android P
	 * get one extra flag bit before the flags reach the decor view.
	 */
	private void setNavigationBarVisibility() {
		int uiOptions;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		}
		else {
			uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN |
					View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
					View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
					View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
		}

		if ("meizu".toLowerCase().equals(Build.MANUFACTURER.toLowerCase())
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
			uiOptions = uiOptions | 0x00000080;
		}
		getWindow().getDecorView().setSystemUiVisibility(uiOptions);
	}
	
	private void handleNotch() {
		// allow drawing into the display cutout area
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			// SHORT_EDGES lets the window extend into the display cutout along the short edges,
			// which in landscape are the left and right sides.
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}
	}

	/**
	 * Asks platform for a 60 Hz refresh rate once at startup; no code in this class changes it
	 * later.
	 */
	private void handleFramerate() {
		platform.setScreenRefreshRate(60.0f);
	}

	/**
	 * Chooses the data directory in this order: getFilesDir when external storage is removable and
	 * not mounted; the stamped path if it is still a writable directory; getExternalFilesDir when
	 * writable with at least EXPECT_FREE_SPACE free; otherwise any writable mounted volume with
	 * more free space than the current choice, as <volume>/<package>. Each new choice is written
	 * to the stamp, while a reused stamped path is not rewritten. Example: an external files
	 * directory with 800 MB free and a writable volume with 5 GB free give <volume>/<package>.
	 */
	private String locateAppFileDirectory() {
		// getFilesDir is the user-writable data directory
		String filesPath = getFilesDir().getPath();
		if (Environment.isExternalStorageRemovable()) {
			if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				recordAppFileDirectory(filesPath, filesPath);
				return filesPath;
			}
		}
		// A missing or unreadable stamp leaves lastPath null, so the search below runs.
		String lastPath = null;
		try {
			FileReader fr = new FileReader(filesPath + "/" + APP_FILE_DIRECTORY_STAMP);
			BufferedReader br = new BufferedReader(fr);
			lastPath = br.readLine();
			br.close();
		} 
		catch (FileNotFoundException e) {} 
		catch (IOException e) {}
		if (lastPath != null) {
			// External storage may have been ejected, so check the recorded path is still usable.
			File lastPathFile = new File(lastPath);
			if (lastPathFile.exists() && lastPathFile.isDirectory() && lastPathFile.canWrite()) {
				Log.d(TAG, "locateAppFileDirectory, path from file: " + lastPath);
				return lastPath;
			}
		}
		// getExternalFilesDir answers null when shared storage is unavailable.
		File internalFolder = getExternalFilesDir(null);
		String chosenPath;
		// A writable external files directory short of 1 GiB stays the candidate and only loses to
		// a volume with more free space; when it is null or not writable the candidate becomes
		// getFilesDir.
		if (internalFolder != null && internalFolder.canWrite()){
			chosenPath = internalFolder.getPath();
			if (getVolumeSize(chosenPath) >= EXPECT_FREE_SPACE){
				recordAppFileDirectory(filesPath, chosenPath);
				return chosenPath;
			}
		}
		else{
			chosenPath = filesPath;
		}
		long maxVolume = getVolumeSize(chosenPath);
		// getVolumePaths/getVolumeState are not public API, so they are looked up by reflection.
		StorageManager manager = (StorageManager) getSystemService(Context.STORAGE_SERVICE);
		Method mMethodGetPaths;
		Method mMethodGetState;
		try {
			// If either looked-up method is missing, the current candidate is recorded and
			// returned.
			mMethodGetPaths = manager.getClass().getMethod("getVolumePaths");
			mMethodGetState = manager.getClass().getMethod("getVolumeState", String.class);
		} 
		catch (NoSuchMethodException e) {
			recordAppFileDirectory(filesPath, chosenPath);
			return chosenPath;
		}
		if (mMethodGetPaths != null && mMethodGetState != null) {
			try {
				String[] paths = (String[]) mMethodGetPaths.invoke(manager);
				for (int i = 0;i < paths.length;i++) {
					String path = paths[i];
					Log.d(TAG, "locateAppFileDirectory, iterate volume: " + path);

					// Only mounted volumes are measured, and a larger one is taken only if its
					// root is writable; maxVolume then rises, so every later volume must beat the
					// new size. Any reflection failure keeps the choice made so far.
					if (((String) mMethodGetState.invoke(manager, path)).equals(Environment.MEDIA_MOUNTED)) {
						long volumeSize = getVolumeSize(paths[i]);
						Log.d(TAG, "locateAppFileDirectory, volume size: " + String.valueOf(volumeSize));
						if (volumeSize > maxVolume) {
							File fullPath = new File(paths[i]);
							if (fullPath.canWrite()) {
								fullPath = new File(fullPath, getPackageName());
								fullPath.mkdirs();
								chosenPath = fullPath.getPath();
								Log.d(TAG, "locateAppFileDirectory, create directory: " + chosenPath);
								maxVolume = volumeSize;
							}
						}
					}
				}
			} 
			catch (Exception ex) {}
		}
		recordAppFileDirectory(filesPath, chosenPath);
		return chosenPath;
	}

	/**
	 * File in getFilesDir whose first line holds the last chosen data directory path.
	 */
	static private String APP_FILE_DIRECTORY_STAMP = "messiah_app_file_directory";

	/**
	 * Overwrites the stamp with the bare path, without a newline, which readLine reads back whole.
	 * Write failures are only printed, so the next launch searches again.
	 */
	private void recordAppFileDirectory(String parent, String path) {
		File file = new File(parent, APP_FILE_DIRECTORY_STAMP);
		FileWriter fw;
		try {
			fw = new FileWriter(file);
			fw.write(path);
			fw.close();
		} 
		catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 1,073,741,824 bytes (1 GiB); the int product fits because 2^30 is below Integer.MAX_VALUE.
	 */
	static private long EXPECT_FREE_SPACE = 1024 * 1024 * 1024;

	/**
	 * Compares the free space on the primary external storage with expect; a StatFs failure leaves
	 * 0, so the answer is then false for any positive expect.
	 */
	private boolean checkExternalStorageEnough(long expect) {
		long availableSize = 0;
		try {
			File path = Environment.getExternalStorageDirectory();
			StatFs statfs = new StatFs(path.getPath());
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long blocSize = statfs.getBlockSizeLong();
				long availableBlocks = statfs.getAvailableBlocksLong();
				availableSize = blocSize * availableBlocks;
			} else {
				int blockSize = statfs.getBlockSize();
				int availableBlocks = statfs.getAvailableBlocks();
				// Casting before multiplying keeps the product in long: 4096-byte blocks times
				// 1,000,000 free blocks make 4,096,000,000, past int range.
				availableSize = (long) blockSize * availableBlocks;
			}
		} 
		catch (Exception e) {
		}
		return availableSize >= expect;
	}

	/**
	 * Free bytes available to the app on the volume holding path, read through StatFs; 0 when
	 * StatFs fails, such as for a path that does not exist.
	 */
	private long getVolumeSize(String path) {
		long availableSize = 0;
		try {
			StatFs statfs = new StatFs(path);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				long blocSize = statfs.getBlockSizeLong();
				long availableBlocks = statfs.getAvailableBlocksLong();
				availableSize = blocSize * availableBlocks;
			} else {
				int blockSize = statfs.getBlockSize();
				int availableBlocks = statfs.getAvailableBlocks();
				// The cast comes before the multiply so the product is computed in long and cannot
				// wrap.
				availableSize = (long) blockSize * availableBlocks;
			}
		} catch (Exception e) {
		}
		return availableSize;
	}

	/**
	 * ccLive pauses before the base class; native code and the other components follow. Audio
	 * focus is released only when held, and the light sensor and orientation listeners stop so
	 * neither delivers while paused; onResume restores each of these.
	 */
	protected void onPause() {
		Log.d(TAG, "native activity onPause");
		ccLive.onPause();
		super.onPause();
		NativeOnPause();
		photographer.onPause();
		channel.OnPause();
		if (systemInterface.getAudioFocusState())
			systemInterface.abandonAudioFocus();
		sensorManager.unregisterListener(this);
		mOrientationListener.disable();
	}

	/**
	 * onStart, onRestart and onStop only forward to channel after the base class has run.
	 */
	protected void onStart() {
		Log.d(TAG, "native activity onStart");
		super.onStart();
		channel.onStart();
	}

	protected void onRestart() {
		Log.d(TAG, "native activity onRestart");
		super.onRestart();
		channel.onRestart();
	}

	protected void onStop() {
		Log.d(TAG, "native activity onStop");
		super.onStop();
		channel.onStop();
	}

	/**
	 * mDestroyed is set before anything else so late surface callbacks skip native code.
	 * System.exit(0) ends the whole process, so each component's teardown has to finish in the
	 * calls before it.
	 */
	protected void onDestroy() {
		Log.d(TAG, "native activity onDestroy");
		mDestroyed = true;
		aacRichTap.onDestroy();
		platform.onDestroy();
		ccChat.onDestroy();
		ccLive.onDestroy();
		channel.onDestroy();
		mOrientationListener.disable();
		System.exit(0);
		super.onDestroy();
	}

	/**
	 * Native code resumes right after the base class, before the components. Audio focus is
	 * requested only when not already held, the immersive flags are applied again, the light
	 * sensor is registered at normal rate, and ccLive resumes last.
	 */
	protected void onResume() {
		Log.d(TAG, "native activity onResume");
		super.onResume();
		NativeOnResume();
		photographer.onResume();
		channel.onResume();
		if(!systemInterface.getAudioFocusState())
			systemInterface.requestAudioFocus();
		setNavigationBarVisibility();
		sensorManager.registerListener(this, illuminanceSensor, SensorManager.SENSOR_DELAY_NORMAL);
		if (mOrientationListener.canDetectOrientation()) {
			mOrientationListener.enable();
		} else {
			mOrientationListener.disable();
		}
		ccLive.onResume();
	}

	/**
	 * Each surface callback runs the base class first, then forwards to native code only while the
	 * activity is not being destroyed.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		Log.d(TAG, "native activity surfaceCreated");
		super.surfaceCreated(holder);
		if (!mDestroyed)
			NativeOnSurfaceCreated();
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		Log.d(TAG, "native activity surfaceChanged");
		super.surfaceChanged(holder, format, width, height);
		if (!mDestroyed)
			NativeOnSurfaceChanged(format,width,height);
	}

	public void surfaceRedrawNeeded(SurfaceHolder holder) {
		Log.d(TAG, "native activity surfaceRedrawNeeded");
		super.surfaceRedrawNeeded(holder);
		if (!mDestroyed)
			NativeOnSurfaceRedrawNeeded();
			
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		Log.d(TAG, "native activity surfaceDestroyed");
		super.surfaceDestroyed(holder);
		if (!mDestroyed)
			NativeOnSurfaceDestroyed();
	}

	/**
	 * photo sees the result first; channel receives it only when photo answers that it did not
	 * handle it.
	 */
	protected void onActivityResult(int request, int result, Intent data) {
		Log.d(TAG, "native activity onActivityResult");
		super.onActivityResult(request, result, data);
		if (!photo.onActivityResult(request, result, data))
			channel.onActivityResult(request, result, data);
	}

	/**
	 * Native code and the components hear the change first; regaining focus then reapplies the
	 * immersive flags, since system UI shown meanwhile can bring the bars back.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		Log.d(TAG, "native activity onWindowFocusChanged");
		super.onWindowFocusChanged(hasFocus);
		NativeOnWindowFocusChanged(hasFocus);
		channel.onWindowFocusChanged(hasFocus);
		systemInterface.customOnWindowFocusChanged(hasFocus);
		if (hasFocus) {
			setNavigationBarVisibility();
		}
	}

	/**
	 * Sends the stored orientation value to Platform again, and lets the splash adjust only when
	 * the new configuration is landscape.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.d(TAG, "native activity onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
		channel.onConfigurationChanged(newConfig);

		Platform.SetScreenOrientation(MessiahNativeActivity.getScreenOrientation());
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			SplashDialog.onConfigurationChanged(this);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		Log.d(TAG, "native activity onAccuracyChanged");
	}

	/**
	 * Only events from the light sensor reach platform, with values[0] being the light level in
	 * lux.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		Log.d(TAG, "native activity onSensorChanged");
		if (event.sensor == illuminanceSensor) {
			platform.setIlluminance(event.values[0]);
		}
	}

	/**
	 * Both channel and push see every new intent, channel first.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		Log.d(TAG, "native activity onNewIntent");
		super.onNewIntent(intent);
		channel.onNewIntent(intent);
		push.onNewIntent(intent);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		Log.d(TAG, "native activity onSaveInstanceState");
		super.onSaveInstanceState(outState);
		channel.onSaveInstanceState(outState);
	}

	/**
	 * channel is told after the base class has handled the back press.
	 */
	@Override
	public void onBackPressed() {
		Log.d(TAG, "native activity onBackPressed");
		super.onBackPressed();
		channel.onBackPressed();
	}

	/**
	 * channel sees every result first. An empty grantResults, which arrives when the request is
	 * interrupted, is passed on as -999; otherwise the first result is passed, PERMISSION_GRANTED
	 * (0) or PERMISSION_DENIED (-1). Any request code other than the three known ones is reported
	 * as OTHER.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		channel.onRequestPermissionsResult(requestCode, permissions, grantResults);
		int result = -999;
		if (grantResults.length != 0) {
			result = grantResults[0]; // only care about one requirement per query
		}
		if (requestCode == REQUEST_RECORDING) {
			Log.d(TAG, "native activity onRequestPermissionsResult: Received response for recording permission request.");
			Platform.OnRequestPermissionsResult("RECORD", result);
		} else if (requestCode == REQUEST_CAMERA) {
			Log.d(TAG, "native activity onRequestPermissionsResult: Received response for camera permission request.");
			Platform.OnRequestPermissionsResult("CAMERA", result);
		}else if (requestCode == REQUSET_STORAGE) {
			Log.d(TAG, "native activity onRequestPermissionsResult: Received response for stogage permission request.");
			Platform.OnRequestPermissionsResult("STORAGE", result);
		} else{
			Log.d(TAG, "native activity onRequestPermissionsResult: Received response for other request.");
			Platform.OnRequestPermissionsResult("OTHER", result);
		}
	}

	/**
	 * Maps RECORD, CAMERA and STORAGE to platform permission names; any other string is used as a
	 * permission name just as given. True when the user denied the permission before without
	 * choosing not to be asked again.
	 */
	static boolean needPermissionRationale(String requirement) {
		if (requirement.equals("RECORD"))
			requirement = Manifest.permission.RECORD_AUDIO;
		else if (requirement.equals("CAMERA"))
			requirement = Manifest.permission.CAMERA;
		else if (requirement.equals("STORAGE"))
			requirement = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		return ActivityCompat.shouldShowRequestPermissionRationale(instance, requirement);
	}

	/**
	 * Maps the engine's RECORD, CAMERA and STORAGE names to permissions and request codes; other
	 * names go through as they are with their own request code, so their result is reported as
	 * OTHER.
	 */
	static void requestPermission(String requirement) {
		// Both branches below send the same request, so the rationale check only changes the log
		// line; the outcome arrives later in onRequestPermissionsResult.
		int request = REQUEST_OTHER;
		String reply = "OTHER";
		if (requirement.equals("RECORD")) {
			requirement = Manifest.permission.RECORD_AUDIO;
			request = REQUEST_RECORDING;
			reply = "RECORD";
		} else if (requirement.equals("CAMERA")) {
			requirement = Manifest.permission.CAMERA;
			request = REQUEST_CAMERA;
			reply = "CAMERA";
		} else if (requirement.equals("STORAGE")) {
			requirement = Manifest.permission.WRITE_EXTERNAL_STORAGE;
			request = REQUSET_STORAGE;
			reply = "STORAGE";
		}
		boolean permission = queryPermission(requirement);
		if (!permission) {
			Log.d(TAG, "native activity request Permission: not PERMISSION_GRANTED");
			if (ActivityCompat.shouldShowRequestPermissionRationale(instance, requirement)) {
				Log.d(TAG, "native activity shouldShowRequestPermissionRationale: YES");
				ActivityCompat.requestPermissions(
					instance,
					new String[]{ requirement },
					request);
					
			} 
			else {
				Log.d(TAG, "native activity shouldShowRequestPermissionRationale: NO");
				ActivityCompat.requestPermissions(
					instance,
					new String[]{ requirement },
					request);
			}
		} 
		else {
			// When already granted, the reply uses the same short name as onRequestPermissionsResult.
			Platform.OnRequestPermissionsResult(reply, PackageManager.PERMISSION_GRANTED);
			Log.d(TAG, "native activity requestCameraPermission: PERMISSION_GRANTED");
		}
	}

	static boolean queryPermission(String requirement) {
		// Map requirement to Manifest.permission
		if (requirement.equals("RECORD"))
			requirement = Manifest.permission.RECORD_AUDIO;
		else if (requirement.equals("CAMERA"))
			requirement = Manifest.permission.CAMERA;
		else if (requirement.equals("STORAGE"))
			requirement = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		// Below API-23, permissions are granted at install time.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Apps targeting M or later use the runtime check; lower targets use
			// PermissionChecker, which also treats a permission turned off through app ops as not
			// granted.
			if (targetSdkVersion >= Build.VERSION_CODES.M) {
				return ActivityCompat.checkSelfPermission(instance, requirement) ==
					PackageManager.PERMISSION_GRANTED;
			} 
			else {
				return PermissionChecker.checkSelfPermission(instance, requirement) ==
					PackageManager.PERMISSION_GRANTED;
			}
		} 
		else {
			return true;
		}
	}

	/**
	 * Takes a View so it can serve as a click handler named in a layout; it only tells Platform
	 * that repair was chosen.
	 */
	public void onClickPatchRepair(View v) {
		Log.d(TAG, "onClickPatchRepair");
		Platform.OnPatcherRepair();
	}

	/**
	 * Patcher UI calls post their work to the UI thread, where views and dialogs must be touched,
	 * and return to the caller at once.
	 */
	static void showPatcherHint(String tip, String progress) {
		instance.runOnUiThread(new ShowPatcherHintRunnable(tip, progress));
	}

	static void showPatcherAlert(String msg, String title) {
		instance.runOnUiThread(new ShowPatcherAlertRunnable(msg, title));
	}

	/**
	 * Dismisses and forgets the open alert on the UI thread; it does nothing when no alert is
	 * open.
	 */
	static void closePatcherAlert() {
		instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (alertdialog != null) {
					alertdialog.dismiss();
					alertdialog = null;
				}
			}
		});
	}

	/**
	 * Affects the next alert built, not one already showing.
	 */
	static void setPatcherAlertStyle(int type) {
		alertStyle = type;
	}

	static void showPatcherRepair(String msg) {
		instance.runOnUiThread(new ShowPatcherRepairRunnable(msg));
	}

	/**
	 * Parses space-separated milliseconds as a pattern that starts with a pause: "0 100 50 200"
	 * waits 0, vibrates 100, pauses 50, vibrates 200. Repeat index -1 plays it once. Any parse
	 * failure, such as a double space making an empty part, skips the vibration silently.
	 */
	static void vibrate(String pattern) {
		try {
			String[] parts = pattern.split(" ");
			if (parts.length < 1) return;
			Vibrator vibrator = (Vibrator) instance.getSystemService(Context.VIBRATOR_SERVICE);
			long[] parsedPattern = new long[parts.length];
			for (int i = 0; i < parts.length; i++) {
				parsedPattern[i] = Long.parseLong(parts[i]);
			}
			vibrator.vibrate(parsedPattern, -1);
		} 
		catch (Exception e) {

		}
	}

	static String getAdvertisingId() {
		return channel.getAdvertisingId();
	}

	/**
	 * SHA-1 of the first signing certificate, Base64-encoded with DEFAULT flags, which end the
	 * text with a newline; any failure answers an empty string.
	 */
	static String getSignature() {
		String signature = "";
		try {
			PackageInfo info = instance.getPackageManager().getPackageInfo(instance.getPackageName(), PackageManager.GET_SIGNATURES);
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			md.update(info.signatures[0].toByteArray());
			signature = Base64.encodeToString(md.digest(), Base64.DEFAULT);
		} 
		catch (Exception e) {
		}
		return signature;
	}

	/**
	 * Multi-window mode exists from Android N on; older versions and any exception answer false.
	 */
	public static boolean isGameInMultiWindowMode(){
		try{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
				return false;
			} else {
				return instance.isInMultiWindowMode();
			}
		}catch (Exception e){
			return false;
		}
	}

	static String getPackageIdentifier(){
		return instance.getPackageName();
	}

	public static String getApkFilesDir() {
		return instance.getFilesDir().getPath();
	}

	/**
	 * Starts a shell, writes the command and a newline to its stdin and closes it so the shell
	 * exits once the command ends, then reads stdout to its end and waits for the process. Output
	 * on stderr is not part of the result. Any exception answers null, and the finally block
	 * closes both streams and destroys the process in every case.
	 */
	public static String exec(String cmd) {
		BufferedOutputStream bos = null;
		BufferedInputStream bis  = null;
		Process              process = null;
		String               result;
		try {
			process = Runtime.getRuntime().exec("sh");
			bos = new BufferedOutputStream(process.getOutputStream());
			bis = new BufferedInputStream(process.getInputStream());
			bos.write(cmd.getBytes());
			bos.write('\n');
			bos.flush();
			bos.close();
			result = getStrFromBufferInputSteam(bis);
			process.waitFor();
		} catch (Exception e) {
			return null;
		} finally {
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (process != null) {
				process.destroy();
			}
		}
		return result;
	}

	/**
	 * Reads 512-byte chunks until end of stream, decoding each chunk on its own with the default
	 * charset; an exception answers what was read so far, and a null stream gives an empty string.
	 */
	static private String getStrFromBufferInputSteam(BufferedInputStream bufferedInputStream) {
		if (null == bufferedInputStream) {
			return "";
		}
		int BUFFER_SIZE = 512;
		byte[] buffer   = new byte[BUFFER_SIZE];
		StringBuilder result = new StringBuilder();
		try {
			while (true) {
				int read = bufferedInputStream.read(buffer);
				if (read > 0) {
					result.append(new String(buffer, 0, read));
				}
				if (read < 0) {
					break;
				}
			}
			return result.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result.toString();
	}

	/**
	 * Finishes this activity, starts a new activity with the same intent, and then kills the
	 * current process.
	 */
	public void RestartActivity()
	{
		super.finish();
		Intent intent = this.getIntent();
		startActivity(intent);
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Entry points into the native engine, called from the lifecycle, surface and focus callbacks
	 * above.
	 */
	public native void NativeOnPause();

	public native void NativeOnResume();

	public native void NativeOnSurfaceChanged(int format, int width, int height);

	public native void NativeOnSurfaceCreated();

	public native void NativeOnSurfaceDestroyed();

	public native void NativeOnSurfaceRedrawNeeded();

	public native void NativeOnWindowFocusChanged(boolean hasFocus);

	/**
	 * Reached only on the UI thread through ScaleResolutionRunnable.
	 */
	public native void NativeScaleResolution(float rate);

	/**
	 * Carries the rate over to the UI thread, where NativeScaleResolution is called on the current
	 * instance.
	 */
	static public class ScaleResolutionRunnable implements Runnable {

		float _rate;
		
		public ScaleResolutionRunnable(float rate) {
			_rate = rate;
		}

		@Override
		public void run() {

			MessiahNativeActivity.instance.NativeScaleResolution(_rate);
		}

	}

	static void scaleResolution(final float rate) {
		//切换分辨率进入c++
		instance.runOnUiThread(new ScaleResolutionRunnable(rate));
	}

	/**
	 * Replaces any open alert with a new one in MessiahAlertDialogStyle. Confirm reports 1 to
	 * Platform.OnPatcherAlert; with alertStyle 0 a cancel button reports 0, otherwise back cannot
	 * cancel the dialog. Touching outside never closes it.
	 */
	static public class ShowPatcherAlertRunnable implements Runnable {
		
		String _msg;
		String _title;
		
		public ShowPatcherAlertRunnable(String msg, String title) {
			_msg = msg;
			_title = title;
		}

		@Override
		public void run() {
			// The old dialog is dismissed before alertdialog is reassigned, so at most one patcher
			// alert stays on screen.
			if(alertdialog != null){
				alertdialog.dismiss();
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(instance,R.style.MessiahAlertDialogStyle);
			builder.setPositiveButton(R.string.messiah_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dlg, int which) {
					Platform.OnPatcherAlert(1);
				}
			}); 
			if (alertStyle == 0) {
				builder.setNegativeButton(R.string.messiah_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dlg, int which) {
						Platform.OnPatcherAlert(0);
					}
				});
			}
			else {
				builder.setCancelable(false);
			}
			builder.setMessage(_msg).setTitle(_title);
			alertdialog = builder.create();
			alertdialog.setCanceledOnTouchOutside(false);
			alertdialog.show();
		}
	}

	/**
	 * Shows the patcher hint and progress text on the splash.
	 */
	static public class ShowPatcherHintRunnable implements Runnable {

		String _tip;
		String _progress;

		public ShowPatcherHintRunnable(String tip, String progress) {
			_tip = tip;
			_progress = progress;
		}

		@Override
		public void run() {
			SplashDialog.showPatcherHint(_tip, _progress);
		}
	}

	/**
	 * Shows the patcher repair message on the splash.
	 */
	static public class ShowPatcherRepairRunnable implements Runnable {

		String _tip;

		public ShowPatcherRepairRunnable(String tip) {
			_tip = tip;
		}

		@Override
		public void run() {
			SplashDialog.showPatcherRepair(_tip);
		}
	}

}
