/*
 * Defines the integer status codes the AR SDK reports: 0 for success and 1 through 26 for errors
 * and warnings. getErrorMessage turns any code into readable text. Each matched message starts
 * with an upper-case tag and a period, followed by a sentence. Codes are plain ints, so any value
 * can be passed, and unmatched values fall back to a default message.
 */
package com.netease.insightar.ar;

/**
 * error code defines
 */
@SuppressWarnings("unused")
public class InsightARError {
    /**
     * SUCCESS has no case in getErrorMessage, so getErrorMessage(0) returns "ERROR_UNKOWN".
     */
    public static final int SUCCESS = 0;

    /**
     * Codes 1 to 5 cover camera failures, and the messages for 1 and 4 also name missing
     * permission as a possible cause.
     */
    public static final int ERROR_CAMERA_DEVICE = 1;
    public static final int ERROR_CAMERA_PERMISSION = 2;
    public static final int ERROR_CAMERA_TIMEOUT = 3;
    public static final int ERROR_CAMERA_DISABLE = 4;
    public static final int ERROR_CAMERA_UNKNOWN = 5;


    /**
     * Codes 6 to 9 are WARNING_ codes, and WARNING_ codes also sit at 14 and at 16 to 19, between
     * ERROR_ codes. Severity therefore cannot be read from a numeric range, so compare against the
     * named constants.
     */
    public static final int WARNING_IMU_ACCESS = 6;
    public static final int WARNING_ACCE_ACCESS = 7;
    public static final int WARNING_GYRO_ACCESS = 8;
    public static final int WARNING_GRAV_ACCESS = 9;

    /**
     * Differs from WARNING_IMU_ACCESS (6): its message ties the missing sensors to a scene that
     * needs them.
     */
    public static final int ERROR_NO_IMU_DATA = 10;

    /**
     * Codes 11 and 12 separate a missing config file from one that is present but wrong. Code 13
     * covers failed key and secret authentication, and its message also points at the network.
     */
    public static final int ERROR_CONFIGFILE_NOT_FOUND = 11;
    public static final int ERROR_CONFIGFILE_ERROR = 12;
    public static final int ERROR_APP_KEY_SECRET_ERROR = 13;

    public static final int WARNING_AR_RUNGING = 14;

    public static final int ERROR_DEVICE_UNSUPPORTED = 15;

    /**
     * Codes 16 to 19 describe tracking conditions while running rather than setup failures.
     */
    public static final int WARNING_INSUFFICIENT_FEATURES = 16;
    public static final int WARNING_TRACK_BAD = 17;
    public static final int WARNING_LOW_LIGHT = 18;

    public static final int WARNING_EXCESSIVE_MOTION = 19;
    /**
     * ERROR_IMU_ACCESS (20) and WARNING_IMU_ACCESS (6) are separate values with separate messages.
     */
    public static final int ERROR_IMU_ACCESS = 20;
    public static final int ERROR_API_LEVEL = 21;
    public static final int ERROR_ARCORE_INIT_FAIL = 22;
    public static final int ERROR_ARCORE_RESUME_FAIL = 23;
    public static final int ERROR_PARAM = 24;
    public static final int ERROR_ASSETSFILE_NOT_FOUND = 25;

    /**
     * 26 is the highest defined code; any larger value reaches the default branch.
     */
    public static final int ERROR_CLOUD_SERVICE_DETECT_TIMEOUT = 26;

    /**
     * 根据错误码获取详细信息
     * Get Error Message according to Error Code
     **/
    public static String getErrorMessage(int errorCode) {
        // Returned for any code without a case, including 0, negatives and values above 26; for
        // example, -1 and 27 both give "ERROR_UNKOWN".
        String message = "ERROR_UNKOWN";
        // Cases use the constants above, so renumbering a constant moves its message with it. Two
        // constants sharing a value would not compile, as duplicate case labels.
        switch (errorCode) {
            case ERROR_CAMERA_DEVICE:
                message = "ERROR_CAMERA_DEVICE.Camera may be in use,or maybe permission is not granted";
                break;
            case ERROR_CAMERA_PERMISSION:
                message = "ERROR_CAMERA_PERMISSION.Camera permission is not granted";
                break;
            case ERROR_CAMERA_TIMEOUT:
                message = "ERROR_CAMERA_TIMEOUT.Opening camera is out of wait Time";
                break;
            case ERROR_CAMERA_DISABLE:
                message = "ERROR_CAMERA_DISABLE.Camera is not available,or permission may be not granted";
                break;
            case ERROR_CAMERA_UNKNOWN:
                message = "ERROR_CAMERA_UNKNOWN.Camera is not available with unknown reason";
                break;
            case WARNING_IMU_ACCESS:
                message = "WARNING_IMU_ACCESS.This device's IMU sensor service is not available";
                break;
            case WARNING_ACCE_ACCESS:
                message = "WARNING_ACCE_ACCESS.This device's accelerator sensor is not available";
                break;
            case WARNING_GYRO_ACCESS:
                message = "WARNING_GYRO_ACCESS.This device's gyroscrope sensor is not available";
                break;
            case WARNING_GRAV_ACCESS:
                message = "WARNING_GRAV_ACCESS.This device's gravity sensor is not available";
                break;
            case ERROR_NO_IMU_DATA:
                message = "ERROR_NO_IMU_DATA.This type ARScene is running with IMU sensors which is not available";
                break;
            case ERROR_CONFIGFILE_NOT_FOUND:
                message = "ERROR_CONFIGFILE_NOT_FOUND.InsightAR SDK config files is missing,please check the files configured in MR";
                break;
            case ERROR_CONFIGFILE_ERROR:
                message = "ERROR_CONFIGFILE_ERROR.InsightAR SDK config files is Wrong, please check the files configured in MR";
                break;
            case ERROR_APP_KEY_SECRET_ERROR:
                message = "ERROR_APP_KEY_SECRET_ERROR.Checking authentication work went wrong, please check the network, AppKey or AppSecret ";
                break;
            case WARNING_AR_RUNGING:
                message = "WARNING_AR_RUNGING.Current ARScene is running";
                break;
            case ERROR_DEVICE_UNSUPPORTED:
                message = "ERROR_DEVICE_UNSUPPORTED.Sorry this device is not support by InsightAR,maybe because OS version is too low,or performace is not satisfied";
                break;
            case WARNING_INSUFFICIENT_FEATURES:
                message = "WARNING_INSUFFICIENT_FEATURES.This environment may be too simple and lack of features for AR-Tracking";
                break;
            case WARNING_TRACK_BAD:
                message = "WARNING_TRACK_BAD.Sorry ,AR is working badly right now";
                break;
            case WARNING_LOW_LIGHT:
                message = "WARNING_LOW_LIGHT.This environment may be too dark.Please move to somewhere brighter";
                break;
            case WARNING_EXCESSIVE_MOTION:
                message = "WARNING_EXCESSIVEMOTION.Your movement was too fast";
                break;
            case ERROR_IMU_ACCESS:
                message = "ERROR_IMU_ACCESS.Some problem occur when accessing sensors";
                break;
            case ERROR_API_LEVEL:
                message = "ERROR_API_LEVEL.This device's API level may be not in supported list";
                break;
            case ERROR_ARCORE_INIT_FAIL:
                message = "ERROR_ARCORE_INIT_FAIL.Failed to init ARCore";
                break;
            case ERROR_ARCORE_RESUME_FAIL:
                message = "ERROR_ARCORE_RESUME_FAIL.Failed to resume ARCore";
                break;
            case ERROR_PARAM:
                message = "ERROR_PARAM.Failed to init AREngine for inputting wrong parameter";
                break;
            case ERROR_ASSETSFILE_NOT_FOUND:
                // The bracketed alg_assets_path is literal text in the message; nothing is filled
                // in here.
                message = "ERROR_ASSETSFILE_NOT_FOUND.Failed to load [alg_assets_path]/config.txt";
                break;
            case ERROR_CLOUD_SERVICE_DETECT_TIMEOUT:
                message = "ERROR_CLOUD_SERVICE_DETECT_TIMEOUT.Cloud recognition service detecting timeout";
                break;
            default:
                break;
        }
        return message;
    }

}
