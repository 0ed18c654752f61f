package com.huawei.hmsauto.intelligence.appmanager.domain;

import android.content.Context;

import com.huawei.hmsauto.intelligence.exception.DteRemoteException;

/**
 * Every method body throws, so this class only supplies signatures and constants to compile
 * against.
 */
public class DomainManager {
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
		throw new RuntimeException("stub");
	}

	/**
	 * unregister domain callback. in external platform.
	 *
	 * @param callback the callback
	 * @param subDomain the sub domain
	 */
	public void unregisterDomainCallback(DomainCallback callback, String subDomain) {
		throw new RuntimeException("stub");
	}

	/**
	 * Send a domain command to the domain platform.
	 *
	 * @param subDomain the sub domain
	 * @param cmds The concrete commands to be executed.
	 * @return The execute result
	 */
	public String sendDomainCommand(String subDomain, String cmds) {
		throw new RuntimeException("stub");
	}

	/**
	 * isDomainFuncEnabled.
	 *
	 * @param feature The feature to check.
	 * @return if enable.
	 */
	public String isDomainFuncEnabled(String feature) {
		throw new RuntimeException("stub");
	}

	/**
	 * Takes a feature name like isDomainFuncEnabled and also returns a String; the body always
	 * throws.
	 */
	public String getDomainCharacteristics(String feature) {
		throw new RuntimeException("stub");
	}
}
