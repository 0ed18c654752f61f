package com.huawei.android.os;

/**
 * Stand-in for Huawei's device vibrator API (no such device here): it supports the named effects
 * the game asks for and records which one plays; the device state is shared by every instance.
 */
public class VibratorEx {
    private static final String[] SUPPORTED = {"haptic.grade.strength1", "haptic.grade.strength2",
            "haptic.grade.strength3", "haptic.grade.strength4", "haptic.grade.strength5",
            "haptic.lockscreen.number_unlock_fail"};

    /** The effect playing, null when stopped. */
    public static volatile String playing;
    /** What this device answers for "haptic.grade.value" ("unsupport" on one without grades). */
    public static volatile String gradeValue = "5";

    public VibratorEx() {
    }

    public boolean isSupportHwVibrator(String type) {
        for (String name : SUPPORTED) {
            if (name.equals(type)) {
                return true;
            }
        }
        return false;
    }

    public void setHwVibrator(String type) {
        playing = type;
    }

    public void stopHwVibtator() {
        playing = null;
    }

    public String getHwParameter(String name) {
        return "haptic.grade.value".equals(name) ? gradeValue : null;
    }
}
