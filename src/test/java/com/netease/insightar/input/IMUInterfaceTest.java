/*
 * Tests the IMU singleton under Robolectric, with a shadow that records each call it forwards to
 * the engine in RecordingShadows.calls. Every test starts with an empty call list and a null
 * singleton. Fake sensors are registered on the shadow sensor manager, and events are pushed to
 * whatever listeners start registered. One test checks the codes start returns when sensors are
 * absent. The other checks which samples are forwarded, the per-sensor rates from getFPS, and that
 * stop removes every listener.
 */
package com.netease.insightar.input;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.netease.insightar.RecordingShadows;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingShadows.ShadowIMUInterface.class)
public class IMUInterfaceTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowSensorManager sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));

    @Before
    public void reset() {
        RecordingShadows.calls.clear();
        // Nulling the static field makes getInstance build a fresh object, so listeners and rate
        // counters from an earlier test cannot carry over.
        ReflectionHelpers.setStaticField(IMUInterface.class, "instance", null);
    }

    private Sensor add(int type) {
        Sensor sensor = ShadowSensor.newInstance(type);
        sensors.addSensor(sensor);
        return sensor;
    }

    /**
     * Delivers one event, with the given timestamp and values, to every listener registered on the
     * shadow manager for any sensor.
     */
    private void send(Sensor sensor, long timestamp, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setTimestamp(timestamp).setValues(values).build());
    }

    @Test
    public void startNamesTheFirstMissingSensor() {
        IMUInterface imu = IMUInterface.getInstance();
        // With no sensors the code is 7. Adding the accelerometer moves it to 8, and adding the
        // gyroscope moves it to 9, so each code points at a different absent sensor.
        assertEquals(7, imu.start(app));
        add(Sensor.TYPE_ACCELEROMETER);
        assertEquals(8, imu.start(app));
        add(Sensor.TYPE_GYROSCOPE);
        assertEquals(9, imu.start(app));
        assertEquals(Arrays.asList("sensorError 7", "sensorError 8", "sensorError 9"), RecordingShadows.calls);
        // None of the failed starts leaves a listener behind.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void samplesFromTheSecondOnReachTheEngine() {
        Sensor accel = add(Sensor.TYPE_ACCELEROMETER);
        Sensor gyro = add(Sensor.TYPE_GYROSCOPE_UNCALIBRATED);
        Sensor gravity = add(Sensor.TYPE_GRAVITY);
        IMUInterface imu = IMUInterface.getInstance();
        assertEquals(0, imu.start(app));
        for (long t = 1; t <= 2; t++) {
            send(accel, t, 1, 2, 3);
            // uncalibrated rates less their drift
            send(gyro, t, 1, 2, 3, 0.5f, 0.5f, 0.5f);
            send(gravity, t, 0, 0, 9.5f);
        }
        // Only the second round shows up, so each sensor's first sample is not forwarded. Indexes
        // 0, 1 and 2 are accelerometer, gyroscope and gravity, and the gyroscope values are 1-0.5,
        // 2-0.5 and 3-0.5.
        assertEquals(Arrays.asList("imu 0 [1.0, 2.0, 3.0]", "imu 1 [0.5, 1.5, 2.5]", "imu 2 [0.0, 0.0, 9.5]"), RecordingShadows.calls);
        // two samples each over the two seconds since each sensor's first one
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        // Two samples over two seconds gives 1 per second for each sensor.
        assertArrayEquals(new double[]{1, 1, 1}, imu.getFPS(), 0.01);
        // restarted, each sensor at its own steady rate for a second: 100, 50 and 25 samples a second
        imu.stop();
        assertEquals(0, imu.start(app));
        for (int tick = 0; tick < 100; tick++) {
            send(accel, tick, 1, 2, 3);
            if (tick % 2 == 0) send(gyro, tick, 1, 2, 3, 0, 0, 0);
            if (tick % 4 == 0) send(gravity, tick, 0, 0, 9.5f);
            ShadowSystemClock.advanceBy(Duration.ofMillis(10));
        }
        // 100 ticks 10 ms apart make one second: 100 accelerometer events, 50 gyroscope events on
        // even ticks and 25 gravity events on every fourth tick.
        assertArrayEquals(new double[]{100, 50, 25}, imu.getFPS(), 0.01);
        imu.stop();
        assertTrue(sensors.getListeners().isEmpty());
    }
}
