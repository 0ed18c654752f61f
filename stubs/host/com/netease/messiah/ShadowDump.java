package com.netease.messiah;

import android.content.res.AssetManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The engine's stand-in for Dump's NativeGet* calls: the engine reads the project, app key, engine
 * version and upload URL from its own config; here each answers "" (nothing configured) unless a
 * test or try sets it.
 */
@Implements(Dump.class)
public class ShadowDump {
	public static String projectId = "";
	public static String appKey = "";
	public static String engineVersion = "";
	public static String uploadUrl = "";
	public static String scriptStack = "";

	@Implementation
	protected static String NativeGetProjectId(AssetManager pAssetManager) {
		return projectId;
	}

	@Implementation
	protected static String NativeGetAppKey(AssetManager pAssetManager) {
		return appKey;
	}

	@Implementation
	protected static String NativeGetEngineVersion(AssetManager pAssetManager) {
		return engineVersion;
	}

	@Implementation
	protected static String NativeGetUploadUrl(AssetManager pAssetManager) {
		return uploadUrl;
	}

	@Implementation
	protected static String NativeGetScriptStack() {
		return scriptStack;
	}

	/** Back to "" (nothing configured); Robolectric does not reset a custom shadow's fields. */
	public static void reset() {
		projectId = "";
		appKey = "";
		engineVersion = "";
		uploadUrl = "";
		scriptStack = "";
	}
}
