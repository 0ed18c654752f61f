/*
 * Keeps a lazily created singleton whose map holds device, memory and app facts read from the
 * context last given to setCtx, and turns them into JSON. getDeviceInfoStr sets the context and
 * collects again on every call, so its JSON shows current memory. getDeviceInfo returns the live
 * map, holding whatever the last collection wrote.
 */
package com.netease.messiah;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The device facts a crash report carries, collected from the context Dump hands in.
 */
public class DeviceInfo {
	private static DeviceInfo instance;
	private Context m_ctx;
	private final Map<String, String> m_deviceInfo = new HashMap<String, String>();

	public static DeviceInfo getInstance() {
		// Created on the first call and reused afterwards.
		if (instance == null) {
			instance = new DeviceInfo();
		}
		return instance;
	}

	public void setCtx(Context ctx) {
		m_ctx = ctx;
	}

	/**
	 * setCtx must come first, because screen, memory and package facts are read through m_ctx.
	 */
	public void collectDeviceInfo() {
		m_deviceInfo.put("brand", Build.BRAND);
		m_deviceInfo.put("model", Build.MODEL);
		m_deviceInfo.put("manufacturer", Build.MANUFACTURER);
		m_deviceInfo.put("os_version", Build.VERSION.RELEASE);
		m_deviceInfo.put("sdk_int", String.valueOf(Build.VERSION.SDK_INT));
		// Build.SUPPORTED_ABIS is joined with commas, for example "arm64-v8a,armeabi-v7a".
		m_deviceInfo.put("cpu_abi", TextUtils.join(",", Build.SUPPORTED_ABIS));
		DisplayMetrics metrics = m_ctx.getResources().getDisplayMetrics();
		// Pixel size from the context's display metrics, such as "1080x2340"; the two values swap
		// with orientation.
		m_deviceInfo.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		((ActivityManager) m_ctx.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memory);
		// totalMem and availMem are byte counts.
		m_deviceInfo.put("total_mem", String.valueOf(memory.totalMem));
		m_deviceInfo.put("avail_mem", String.valueOf(memory.availMem));
		m_deviceInfo.put("package", m_ctx.getPackageName());
		try {
			m_deviceInfo.put("app_version", m_ctx.getPackageManager().getPackageInfo(m_ctx.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, app_version keeps the value from an earlier collection,
			// or stays absent.
			e.printStackTrace();
		}
	}

	/**
	 * Collects the facts again for ctx (free memory changes) and gives them as a JSON object.
	 */
	public String getDeviceInfoStr(Context ctx) {
		setCtx(ctx);
		collectDeviceInfo();
		// A snapshot of the map as it stands after this collection.
		return new JSONObject(m_deviceInfo).toString();
	}

	public Map<String, String> getDeviceInfo() {
		return m_deviceInfo;
	}
}
