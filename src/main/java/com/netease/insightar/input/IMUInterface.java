/*
 * Streams accelerometer, gyroscope and gravity readings from Android's SensorManager to the native
 * engine. A single instance, from getInstance, owns a HandlerThread named IMU on which every
 * sensor callback runs. start picks the sensors, resets the per-sensor counters and registers one
 * listener for all three at the fastest rate, and stop unregisters them. The listener copies each
 * event's values into a reused array per sensor, rebases its timestamp onto wall-clock seconds and
 * passes it to onIMUDataNative with index 0, 1 or 2, while errors go both to the return value and
 * to onSensorErrorNative.
 */
package com.netease.insightar.input;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.netease.insightar.ar.AREnginesAvailability;
import com.netease.insightar.ar.InsightARError;
import com.netease.insightar.commonbase.utils.InsightLog;

public class IMUInterface {
    private static final int MODE_IDLE = 0;
    private static final int MODE_ACTIVE = 1;
    /**
     * Indexes into the per-sensor arrays, also passed as the type argument of onIMUDataNative.
     */
    private static final int GYRO_INDEX = 1;
    private static final int GRAVITY_INDEX = 2;
    private static final int ACCEL_INDEX = 0;
    private static final String logTag = IMUInterface.class.getSimpleName();
    private static IMUInterface instance = null;
    /**
     * Holds MODE_IDLE or MODE_ACTIVE; the listener drops any event that arrives while idle.
     */
    private int running;
    private SensorManager sensorManager = null;
    private HandlerThread handlerThread;
    private Handler handler;
    private Sensor accelSensor = null;
    private Sensor gyroSensor = null;
    private Sensor gravitySensor = null;
    /**
     * Sensor.TYPE_* values chosen in start; each event's sensor type is compared with them to
     * route it.
     */
    private int gyroType;
    private int accelType;
    private int gravityType;
    /**
     * Per sensor: the samples since start. 0 means no sample yet, 1 means the start time is
     * recorded, more than 1 means the baseline is set.
     */
    private int[] sampleCounts = new int[3]; // accel, gyro, gravity
    /**
     * Sensor-clock time, in seconds, of each sensor's second sample, used as its baseline.
     */
    private double[] timestamps = new double[3];
    /**
     * Wall-clock seconds at each sensor's first sample; only indexes 0 to 2 are ever written.
     */
    private double[] startTimes = new double[4];
    private double[] accelValues = new double[3];
    private double[] gyroValues = new double[3];
    private double[] gravityValues = new double[3];
    private int pendingCount = 0;
    private SensorEventListener sensorListener = new SensorEventListener() {

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (running == MODE_IDLE) {
                return;
            }
            // event.timestamp is in nanoseconds, so 2,500,000,000 ns becomes 2.5 s.
            double timestamp = event.timestamp * 0.000000001;
            if (event.sensor.getType() == accelType) {
                accelValues[0] = event.values[0];
                accelValues[1] = event.values[1];
                accelValues[2] = event.values[2];

                // The first sample only records the wall-clock start and is not forwarded; the
                // second sets the sensor-clock baseline, and from then on each sample is sent with
                // time = event time + start - baseline. For example, a start of 1000.0 s and a
                // baseline of 40.0 s send a sample taken at 40.02 s as 1000.02 s.
                if (sampleCounts[ACCEL_INDEX] == 0) {
                    startTimes[ACCEL_INDEX] = System.currentTimeMillis() * 0.001;
                    sampleCounts[ACCEL_INDEX]++;
                    // Only the accelerometer's first sample announces that the sensors are
                    // running.
                    onSensorStartedNative();
                } else if (sampleCounts[ACCEL_INDEX] == 1) {
                    timestamps[ACCEL_INDEX] = event.timestamp * 0.000000001;
                    sampleCounts[ACCEL_INDEX]++;
                } else {
                    sampleCounts[ACCEL_INDEX]++;
                }

                if (sampleCounts[ACCEL_INDEX] > 1) {
                    onIMUDataNative(ACCEL_INDEX, accelValues, timestamp + startTimes[ACCEL_INDEX] - timestamps[ACCEL_INDEX]);
                }
            } else if (event.sensor.getType() == gyroType) {
                // The uncalibrated gyroscope reports its drift estimates in values[3..5];
                // subtracting them gives bias-compensated rates like those of the calibrated
                // sensor.
                if (event.sensor.getType() == Sensor.TYPE_GYROSCOPE_UNCALIBRATED) {
                    gyroValues[0] = event.values[0] - event.values[3];
                    gyroValues[1] = event.values[1] - event.values[4];
                    gyroValues[2] = event.values[2] - event.values[5];
                } else {
                    gyroValues[0] = event.values[0];
                    gyroValues[1] = event.values[1];
                    gyroValues[2] = event.values[2];
                }
                // Same two-step start and baseline as the accelerometer, without the started
                // notification.
                if (sampleCounts[GYRO_INDEX] == 0) {
                    startTimes[GYRO_INDEX] = System.currentTimeMillis() * 0.001;
                    sampleCounts[GYRO_INDEX]++;
                } else if (sampleCounts[GYRO_INDEX] == 1) {
                    timestamps[GYRO_INDEX] = event.timestamp * 0.000000001;
                    sampleCounts[GYRO_INDEX]++;
                } else {
                    sampleCounts[GYRO_INDEX]++;
                }

                if (sampleCounts[GYRO_INDEX] > 1) {
                    onIMUDataNative(GYRO_INDEX, gyroValues, timestamp + startTimes[GYRO_INDEX] - timestamps[GYRO_INDEX]);
                }
            } else if (event.sensor.getType() == gravityType) {
                gravityValues[0] = event.values[0];
                gravityValues[1] = event.values[1];
                gravityValues[2] = event.values[2];

                // Same scheme again for gravity.
                if (sampleCounts[GRAVITY_INDEX] == 0) {

                    startTimes[GRAVITY_INDEX] = System.currentTimeMillis() * 0.001;
                    sampleCounts[GRAVITY_INDEX]++;
                } else if (sampleCounts[GRAVITY_INDEX] == 1) {
                    timestamps[GRAVITY_INDEX] = event.timestamp * 0.000000001;
                    sampleCounts[GRAVITY_INDEX]++;
                } else {
                    sampleCounts[GRAVITY_INDEX]++;
                }

                if (sampleCounts[GRAVITY_INDEX] > 1) {
                    onIMUDataNative(GRAVITY_INDEX, gravityValues, timestamp + startTimes[GRAVITY_INDEX] - timestamps[GRAVITY_INDEX]);
                }
            }
        }
    };

    /**
     * The handler thread is created here, once per instance, and every later start registers its
     * listeners on it.
     */
    private IMUInterface() {
        running = MODE_IDLE;
        startHandlerThread();

    }

    /**
     * Static check that needs no instance: it asks for the default accelerometer, plain gyroscope
     * and gravity sensors, and returns Device_NO_IMU's value for the first one missing, in that
     * order, or Available's value when all three exist.
     */
    static public int CheckSensorAccessible(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            InsightLog.e(logTag, "Could not get SensorManager");
            return AREnginesAvailability.Device_NO_IMU.getValue();
        } else {
            Sensor accelSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            Sensor gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            Sensor gravitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_GRAVITY);
            String msg = "";
            if (accelSensor == null) {
                msg += "Acceleration";
            } else if (gyroSensor == null) {
                msg += "Gyroscope";
            } else if (gravitySensor == null) {
                msg += "Gravity";
            }
            if (msg.isEmpty()) {
                return AREnginesAvailability.Available.getValue();
            } else {
                InsightLog.e(logTag, "Could not get " + msg);
                return AREnginesAvailability.Device_NO_IMU.getValue();
            }
        }
    }

    /**
     * Any existing thread is quit first, so at most one IMU thread belongs to this instance.
     */
    private void startHandlerThread() {
        if (handlerThread != null) {
            stopHandlerThread();
        }
        handlerThread = new HandlerThread("IMU");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    private void stopHandlerThread() {
        handlerThread.quit();
        handler = null;
        handlerThread = null;
    }

    private native void onIMUDataNative(int type, double[] data, double timestamp);

    private native void onSensorErrorNative(int error);

    private native void onSensorStartedNative();

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (handlerThread != null) {
            stopHandlerThread();
        }
    }

    /**
     * Each sensor's sample count divided by the seconds elapsed since its own wall-clock start.
     */
    public double[] getFPS() {
        // Before a sensor's first sample its count is 0, so its rate reads 0.0.
        double[] rate = new double[3];
        for (int i = 0; i < 3; ++i)
            rate[i] = sampleCounts[i] / (System.currentTimeMillis() * 0.001 - startTimes[i]);
        return rate;
    }

    public int start(Context context) {
        Log.i(logTag, "-ar- start imu");
        // Calling start while already active does nothing and returns 0, even with a different
        // Context.
        if (this.running == MODE_ACTIVE) {
            return 0;
        }

        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        if (sensorManager == null) {
            InsightLog.e(logTag, "Cannot access SensorManager");
            running = MODE_IDLE;
            onSensorErrorNative(InsightARError.WARNING_IMU_ACCESS);
            return InsightARError.WARNING_IMU_ACCESS;
        } else {
            int err = 0;
            // The accelerometer is looked up only while accelSensor is still null, so a later
            // start reuses the one found before; the gyroscope and gravity sensors are looked up
            // on every start.
            if (accelSensor == null) {
                InsightLog.w(logTag, "Sensor TYPE_ACCELEROMETER_UNCALIBRATED not available,use TYPE_ACCELEROMETER");
                accelType = Sensor.TYPE_ACCELEROMETER;
                accelSensor = sensorManager.getDefaultSensor(accelType);

            }

            // The uncalibrated gyroscope is preferred, with the calibrated one as the fallback;
            // the listener handles both kinds.
            gyroType = Sensor.TYPE_GYROSCOPE_UNCALIBRATED;
            gyroSensor = sensorManager.getDefaultSensor(gyroType);
            InsightLog.i(logTag, "use TYPE_GYROSCOPE_UNCALIBRATED Sensor");
            if (gyroSensor == null) {
                InsightLog.w(logTag, "Sensor TYPE_GYROSCOPE_UNCALIBRATED not available,use TYPE_GYROSCOPE");
                gyroType = Sensor.TYPE_GYROSCOPE;
                gyroSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE);
            }

            gravityType = Sensor.TYPE_GRAVITY;
            gravitySensor = sensorManager.getDefaultSensor(gravityType);
            // Only the first missing sensor, checked in the order accelerometer, gyroscope,
            // gravity, becomes the error; nothing is registered and running stays MODE_IDLE.
            if (accelSensor == null) {
                err = InsightARError.WARNING_ACCE_ACCESS;
                InsightLog.e(logTag, "No acce Sensor");
            } else if (gyroSensor == null) {
                err = InsightARError.WARNING_GYRO_ACCESS;
                InsightLog.e(logTag, "No gyro Sensor");
            } else if (gravitySensor == null) {
                err = InsightARError.WARNING_GRAV_ACCESS;
                InsightLog.e(logTag, "No grav Sensor");
            } else {
                final int delayMode = SensorManager.SENSOR_DELAY_FASTEST;
                for (int i = 0; i < 3; ++i) // accel, gyro and gravity
                {
                    // Counters and baselines are cleared before registering so the listener starts
                    // its two-step timing over; startTimes is overwritten by each sensor's first
                    // sample.
                    sampleCounts[i] = 0;
                    timestamps[i] = 0.0;
                }

                if (accelSensor != null) {
                    // Passing handler makes the callbacks run on the IMU thread rather than the
                    // caller's.
                    sensorManager.registerListener(sensorListener, accelSensor, delayMode, handler);
                }

                if (gyroSensor != null) {
                    sensorManager.registerListener(sensorListener, gyroSensor, delayMode, handler);
                }

                if (gravitySensor != null) {
                    sensorManager.registerListener(sensorListener, gravitySensor, delayMode, handler);
                }

                running = MODE_ACTIVE;
                return 0;
            }
            onSensorErrorNative(err);
            return err;
        }
    }

    public void stop() {
        if (running == MODE_IDLE) {
            return;
        }

        // The Sensor objects are kept after stop; only the listener registrations and
        // sensorManager are released.
        if (accelSensor != null) {
            sensorManager.unregisterListener(sensorListener, accelSensor);
        }

        if (gyroSensor != null) {
            sensorManager.unregisterListener(sensorListener, gyroSensor);
        }

        if (gravitySensor != null) {
            sensorManager.unregisterListener(sensorListener, gravitySensor);
        }

        sensorManager = null;
        running = MODE_IDLE;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized IMUInterface getInstance() {
        if (instance == null) {
            instance = new IMUInterface();
        }
        return instance;
    }
}
