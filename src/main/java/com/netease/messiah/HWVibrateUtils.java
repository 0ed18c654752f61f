/*
 * Reaches an optional vibrator class by reflection, so the code compiles and runs on devices where
 * that class does not exist. Each call loads the class by name, looks up one method, creates a
 * fresh instance and invokes the method on it. No state is kept between calls. Each of the six
 * caught reflection exceptions is logged as a warning and swallowed, so callers see a no-op, or
 * false from the support check.
 */
package com.netease.messiah;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HWVibrateUtils {
    private static final String TAG = "VibrateUtils";

    /**
     * Looked up at run time with Class.forName, so a missing class surfaces as
     * ClassNotFoundException rather than a load failure of this class.
     */
    private static final String VIBRATOREX_CLASS_NAME = "com.huawei.android.os.VibratorEx";
    private static final String VIBRATOREX_METHOD_ISSUPPORT = "isSupportHwVibrator";
    private static final String VIBRATOREX_METHOD_SETHWVIBRATOR = "setHwVibrator";
    /**
     * Must match the exact method name on the looked-up class, because getMethod matches by
     * string.
     */
    private static final String VIBRATOREX_METHOD_STOPHWVIBRATOR = "stopHwVibtator";

    /**
     * Effect names that callers pass as vibratorType to the support check and to setHwVibrator.
     */
    public static final String HW_VIBRATOR_TYPE_GRADE_STRENGTH1 = "haptic.grade.strength1";
    public static final String HW_VIBRATOR_TYPE_GRADE_STRENGTH2 = "haptic.grade.strength2";
    public static final String HW_VIBRATOR_TYPE_GRADE_STRENGTH3 = "haptic.grade.strength3";
    public static final String HW_VIBRATOR_TYPE_GRADE_STRENGTH4 = "haptic.grade.strength4";
    public static final String HW_VIBRATOR_TYPE_GRADE_STRENGTH5 = "haptic.grade.strength5";
    public static final String HW_VIBRATOR_TYPE_LOCKSCREEN_NUMBER_UNLOCK_FAIL = "haptic.lockscreen.number_unlock_fail";

    /**
     * Asks the reflected class whether it can play the given effect name, by invoking its
     * one-String-argument support method on a new instance.
     */
    public static boolean isSupportHwVibrator(String vibratorType) {
        // Starts as false and is only replaced by the invoked method's result, so any caught
        // failure before that point leaves the answer false.
        Boolean isSupportHwVibrator = false;
        try {
            Class<?> vibratorExClass = Class.forName(VIBRATOREX_CLASS_NAME);
            Method isSupportMethod = vibratorExClass.getMethod(VIBRATOREX_METHOD_ISSUPPORT, String.class);
            // newInstance needs an accessible no-argument constructor; without one, an
            // InstantiationException or IllegalAccessException is logged here.
            isSupportHwVibrator = (Boolean) isSupportMethod.invoke(vibratorExClass.newInstance(), vibratorType);
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "NoSuchMethodException isSupportHwVibrator");
        } catch (IllegalAccessException e) {
            Log.w(TAG, " IllegalAccessException");
        } catch (InstantiationException e) {
            Log.w(TAG, " InstantiationException");
        } catch (InvocationTargetException e) {
            Log.w(TAG, " InvocationTargetException");
        } catch (ClassNotFoundException e) {
            Log.w(TAG, " ClassNotFoundException");
        } catch (IllegalArgumentException e) {
            Log.w(TAG, " IllegalArgumentException");
        }
        return isSupportHwVibrator;
    }

    /**
     * Plays the named effect through the reflected class; no result or error reaches the caller,
     * only the log.
     */
    public static void setHwVibrator(String vibratorType) {
        try {
            Class<?> vibratorExClass = Class.forName(VIBRATOREX_CLASS_NAME);
            Method setHwVibrator = vibratorExClass.getMethod(VIBRATOREX_METHOD_SETHWVIBRATOR, String.class);
            setHwVibrator.invoke(vibratorExClass.newInstance(), vibratorType);
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "NoSuchMethodException setHwVibrator");
        } catch (IllegalAccessException e) {
            Log.w(TAG, " IllegalAccessException");
        } catch (InstantiationException e) {
            Log.w(TAG, " InstantiationException");
        } catch (InvocationTargetException e) {
            Log.w(TAG, " InvocationTargetException");
        } catch (ClassNotFoundException e) {
            Log.w(TAG, " ClassNotFoundException");
        } catch (IllegalArgumentException e) {
            Log.w(TAG, " IllegalArgumentException");
        }
    }

    /**
     * Stops any running effect by invoking the no-argument stop method on a new instance.
     */
    public static void stopHwVibrator() {
        try {
            Class<?> vibratorExClass = Class.forName(VIBRATOREX_CLASS_NAME);
            // No parameter types are given, so only a stop method that takes no arguments is
            // matched.
            Method stopHwVibrator = vibratorExClass.getMethod(VIBRATOREX_METHOD_STOPHWVIBRATOR);
            stopHwVibrator.invoke(vibratorExClass.newInstance());
        } catch (NoSuchMethodException e) {
            Log.w(TAG, "NoSuchMethodException stopHwVibtator");
        } catch (IllegalAccessException e) {
            Log.w(TAG, " IllegalAccessException");
        } catch (InstantiationException e) {
            Log.w(TAG, " InstantiationException");
        } catch (InvocationTargetException e) {
            Log.w(TAG, " InvocationTargetException");
        } catch (ClassNotFoundException e) {
            Log.w(TAG, " ClassNotFoundException");
        } catch (IllegalArgumentException e) {
            Log.w(TAG, " IllegalArgumentException");
        }
    }
}
