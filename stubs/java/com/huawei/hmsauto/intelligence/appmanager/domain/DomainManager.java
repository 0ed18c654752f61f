package com.huawei.hmsauto.intelligence.appmanager.domain;

import android.content.Context;

import com.huawei.hmsauto.intelligence.exception.DteRemoteException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the car platform's domain service: it keeps the registered callbacks per sub domain,
 * answers the calls plainly, and pushCommand plays the car's part. getInstance and
 * getDomainCharacteristics stay compile-only and throw.
 */
public class DomainManager {
	private final Map<String, DomainCallback> callbacks = new ConcurrentHashMap<>();

	/**
	 * Every action constant below begins with this name followed by a dot, then the sub domain,
	 * then "general" and the command.
	 */
	public static final String DOMAIN_NAME = "domaincommand";

	// ACTION_ENTERTAINMENT'S sub command

	public static final String ACTION_ENTERTAINMENT_ACCELERATION_PEDAL = "domaincommand.entertainment.general.accelerationPedal";

	/**
	 * The action constants are plain strings, so a typo in a caller compiles and only fails when
	 * matched at run time.
	 */
	public static final String ACTION_ENTERTAINMENT_BRAKE_PEDAL = "domaincommand.entertainment.general.brakePedal";

	public static final String ACTION_ENTERTAINMENT_STEERING_WHEEL_ROTATION_ANGLE = "domaincommand.entertainment.general.rotationAngle";

	public static final String ACTION_ENTERTAINMENT_STEERING_WHEEL_KEY_LEFT = "domaincommand.entertainment.general.steeringWheelLeftKey";

	public static final String ACTION_ENTERTAINMENT_STEERING_WHEEL_KEY_RIGHT = "domaincommand.entertainment.general.steeringWheelRightKey";

	public static final String ACTION_ENTERTAINMENT_STEERING_WHEEL_KEY_MAIN = "domaincommand.entertainment.general.steeringWheelMainKey";

	public static final String ACTION_ENTERTAINMENT_ATMOSPHERE_LAMP_STATUS = "domaincommand.entertainment.general.atmosphereLampStatus";

	public static final String ACTION_ENTERTAINMENT_ATMOSPHERE_LAMP_COLOR = "domaincommand.entertainment.general.atmosphereLampColor";

	public static final String ACTION_ENTERTAINMENT_ATMOSPHERE_LAMP_BRIGHTNESS = "domaincommand.entertainment.general.atmosphereLampBrightness";

	public static final String ACTION_ENTERTAINMENT_ATMOSPHERE_LAMP_MUSIC_SYNC = "domaincommand.entertainment.general.atmosphereLampSyncedToMusicSwitch";

	// ACTION_KARAOKE's sub command

	public static final String ACTION_KARAOKE_USB_PERMISSION_REQUEST = "domaincommand.karaoke.general.usbPermissionRequest";
	/**
	 * Karaoke actions share the "domaincommand.karaoke.general" prefix, matching
	 * SUBDOMAIN_NAME_KARAOKE.
	 */
	public static final String ACTION_KARAOKE_STREAM_SWITCH = "domaincommand.karaoke.general.karaokeStreamSwitch";

	/**
	 * These values are the second segment of the matching action constants, so renaming one means
	 * changing both.
	 */
	public static final String SUBDOMAIN_NAME_ENTERTAINMENT = "entertainment";
	public static final String SUBDOMAIN_NAME_KARAOKE = "karaoke";

	/**
	 * Get instance of DomainMgr
	 *
	 * @param context the context
	 * @return DomainMgr {@link DomainManager}
	 */
	public static DomainManager getInstance(Context context) {
		// Calling this always throws, so no caller can obtain an instance from this class.
		throw new RuntimeException("stub");
	}

	/**
	 * register domain callback. to external platform.
	 *
	 * @param callback the callback
	 * @param subDomain the sub domain
	 * @throws DteRemoteException the DteRemoteException
	 */
	public void registerDomainCallback(DomainCallback callback, String subDomain) throws DteRemoteException {
		// Declares the checked DteRemoteException, while unregisterDomainCallback declares none;
		// callers must handle it only here.
		for (String name : subDomainNames(subDomain)) {
			callbacks.put(name, callback);
		}
	}

	/**
	 * unregister domain callback. in external platform.
	 *
	 * @param callback the callback
	 * @param subDomain the sub domain
	 */
	public void unregisterDomainCallback(DomainCallback callback, String subDomain) {
		for (String name : subDomainNames(subDomain)) {
			callbacks.remove(name, callback);
		}
	}

	/**
	 * The car's part: pushes a command (an action such as ACTION_KARAOKE_STREAM_SWITCH, or a sub
	 * domain name) to the callback registered for its sub domain and returns its answer, or null
	 * when none is registered.
	 */
	public String pushCommand(String command, String cmd) {
		String[] segments = command.split("\\.");
		DomainCallback callback = callbacks.get(segments.length > 1 ? segments[1] : command);
		return callback == null ? null : callback.onCommand(command, cmd);
	}

	/**
	 * Takes {"domainName":...,"subDomainName":[...]} or a single sub domain name.
	 */
	private static String[] subDomainNames(String subDomain) {
		try {
			JSONArray names = new JSONObject(subDomain).getJSONArray("subDomainName");
			String[] result = new String[names.length()];
			for (int i = 0; i < result.length; i++) {
				result[i] = names.getString(i);
			}
			return result;
		} catch (JSONException e) {
			return new String[] {subDomain};
		}
	}

	/**
	 * Send a domain command to the domain platform.
	 *
	 * @param subDomain the sub domain
	 * @param cmds The concrete commands to be executed.
	 * @return The execute result
	 */
	public String sendDomainCommand(String subDomain, String cmds) {
		return "{\"resultCode\":0}";
	}

	/**
	 * isDomainFuncEnabled.
	 *
	 * @param feature The feature to check.
	 * @return if enable.
	 */
	public String isDomainFuncEnabled(String feature) {
		return "{\"resultCode\":1}";
	}

	/**
	 * Takes a feature name like isDomainFuncEnabled and also returns a String; the body always
	 * throws.
	 */
	public String getDomainCharacteristics(String feature) {
		throw new RuntimeException("stub");
	}
}
