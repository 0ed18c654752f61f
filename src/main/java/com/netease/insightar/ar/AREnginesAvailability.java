package com.netease.insightar.ar;

/**
 * Availability codes of the AR engines; 0 (Available) means the engine can run.
 */
public enum AREnginesAvailability {
    /**
     * Use getValue, not ordinal(), so reordering constants cannot change a code.
     */
    Available(0),
    Unknown_Error(1),
    Check_Timeout(2),
    Device_OS_NotSupport(3),
    Device_Arch_NotSupport(4),
    Device_Camere_Disable(5),
    Device_NO_IMU(6),
    AREngine_NotInstalled(7),
    AREngine_Too_Old(8),
    JVM_Error(9);

    private final int value;

    AREnginesAvailability(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
