/*
 * Robolectric tests for InsightARSession, reached through an InsightAr bridge started in setup,
 * with the natives of both replaced by RecordingShadows. Each test calls the session's callbacks
 * directly and compares the recorded call lines, starting with the INIT line from start. Other
 * tests call the session's private static probes through reflection against the application
 * Context and check the availability codes they return for a given device setup.
 */
package com.netease.insightar.ar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.view.Surface;

import com.netease.insightar.RecordingShadows;
import com.netease.messiah.InsightAr;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RecordingShadows.ShadowInsightAr.class, RecordingShadows.ShadowInsightARSession.class})
public class InsightARSessionTest {
    // The init line for start("/data/ar"): the config and assets paths under that folder.
    private static final String INIT = "init /data/ar/config /data/ar/assets";
    // The recorded form of anchor()'s center and rotation arrays.
    private static final String POSE = "[1.0, 2.0, 3.0] [0.0, 0.0, 0.0, 1.0]";
    private InsightAr insightAr;
    private InsightARSession session;

    @Before
    public void startTheBridge() {
        RecordingShadows.calls.clear();
        insightAr = new InsightAr(Robolectric.buildActivity(Activity.class).setup().get());
        insightAr.start("/data/ar");
        // The session is read from the bridge's private field, so the tests act on the same
        // session that start created.
        session = ReflectionHelpers.getField(insightAr, "mArSession");
    }

    // A complete anchor named "poster" of the given type; the tests pass 0 and 1.
    private static InsightARAnchorData anchor(int type) {
        InsightARAnchorData data = new InsightARAnchorData();
        data.type = type;
        data.identifier = "poster";
        data.center = new float[]{1, 2, 3};
        data.rotation = new float[]{0, 0, 0, 1};
        data.scale = new float[]{1, 1, 1};
        data.isValid = 1;
        return data;
    }

    @Test
    public void imageAnchorsReachTheEngineAndOtherTypesAreDropped() {
        session.onARAnchorAdded(anchor(0));
        session.onARAnchorUpdated(anchor(0));
        session.onARAnchorRemoved(anchor(0));
        // A type 1 anchor and a null removal add no line and throw nothing.
        session.onARAnchorAdded(anchor(1));
        session.onARAnchorRemoved(null);
        assertEquals(Arrays.asList(INIT, "added poster " + POSE + " true", "updated poster " + POSE + " true", "removed poster"),
                RecordingShadows.calls);
    }

    @Test
    public void trackingBindsTheTextureOncePerSessionAndForwardsTheCameraPose() {
        InsightARResult result = new InsightARResult();
        result.state = 2;
        result.param.width = 640;
        result.param.height = 480;
        result.param.fov = new float[]{60, 45};
        result.camera.center_opengl = new float[]{1, 2, 3};
        result.camera.quaternion_opengl = new float[]{0, 0, 0, 1};
        // State 2 twice gives one bind (texture 7 at 640x480) and two camera lines; state 3 gives
        // nothing; after stop and a new start, state 7 binds again.
        session.onARUpdate(result);
        session.onARUpdate(result);
        result.state = 3;
        session.onARUpdate(result);
        insightAr.stop();
        insightAr.start("/data/ar");
        result.state = 7;
        session.onARUpdate(result);
        String camera = "camera 60.0 45.0 " + POSE;
        assertEquals(Arrays.asList(INIT, "bind 7 640 480", camera, camera, "stop", INIT, "bind 7 640 480", camera),
                RecordingShadows.calls);
    }

    @Test
    public void startRegistersTheBridgeOnceAndStopRemovesIt() {
        // A second start records INIT again, yet the removal reaches the engine once; after stop,
        // the removal records nothing.
        insightAr.start("/data/ar");
        session.onARAnchorRemoved(anchor(0));
        insightAr.stop();
        session.onARAnchorRemoved(anchor(0));
        assertEquals(Arrays.asList(INIT, INIT, "removed poster", "stop"), RecordingShadows.calls);
    }

    @Test
    public void errorsReachTheBridgeWithTheirMessage() {
        session.onARError(InsightARError.ERROR_APP_KEY_SECRET_ERROR);
        // The error is logged under tag InsightAR, starting with the error's name.
        assertTrue(ShadowLog.getLogsForTag("InsightAR").get(0).msg.startsWith("ERROR_APP_KEY_SECRET_ERROR.Checking"));
        // SUCCESS has no message of its own and answers "ERROR_UNKOWN" as written.
        assertEquals("ERROR_UNKOWN", InsightARError.getErrorMessage(InsightARError.SUCCESS));
    }

    // Calls a private static probe of InsightARSession that takes one Context, passing the
    // application.
    private static Object probe(String name) {
        return ReflectionHelpers.callStaticMethod(InsightARSession.class, name,
                ClassParameter.from(Context.class, RuntimeEnvironment.getApplication()));
    }

    @Test
    public void engineProbesAnswerByWhatTheDeviceHas() {
        Context app = RuntimeEnvironment.getApplication();
        int available = AREnginesAvailability.Available.getValue();
        // With the cached loader cleared, the probes run their lookups again rather than reusing a
        // prior result.
        ReflectionHelpers.setStaticField(InsightARSession.class, "gRefDexClassLoader", null);
        ComponentName main = new ComponentName(app, "com.netease.game.MessiahNativeActivity");
        // no launchable activity, no loader for the engine apps
        shadowOf(app.getPackageManager()).removeActivity(main);
        assertEquals(AREnginesAvailability.Unknown_Error.getValue(), probe("checkHWARAvty"));
        assertEquals(AREnginesAvailability.Unknown_Error.getValue(), probe("checkARCoreAvty"));
        // Adding the main activity back with an ACTION_MAIN filter turns both answers into
        // Available.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, new IntentFilter(Intent.ACTION_MAIN));
        assertEquals(available, probe("checkHWARAvty"));
        assertEquals(available, probe("checkARCoreAvty"));

        assertEquals(AREnginesAvailability.Device_NO_IMU.getValue(), probe("checkInsightAvty"));
        // With accelerometer, gyroscope and gravity sensors present, the probe answers Available.
        for (int type : new int[]{Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GRAVITY})
            shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(type));
        assertEquals(available, probe("checkInsightAvty"));
        String abi = Build.CPU_ABI;
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", "x86");
        assertEquals(AREnginesAvailability.Device_Arch_NotSupport.getValue(), probe("checkInsightAvty"));
        // CPU_ABI is static, so it is put back for later tests.
        ReflectionHelpers.setStaticField(Build.class, "CPU_ABI", abi);
    }

    @Test
    public void displayInfoIsRotationWidthAndHeight() {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // With rotation 90 the probe returns the rotation, then 320 and 470, the default display's
        // width and height.
        assertArrayEquals(new int[]{Surface.ROTATION_90, 320, 470}, (int[]) probe("getDisplayInfo"));
    }
}
