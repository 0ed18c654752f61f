/*
 * Checks that InsightAr's initialize registers with the AR SDK exactly once, recorded by
 * RecordingShadows, and becomes the singleton, and that its camera check asks for the permission
 * while it is missing.
 */
package com.netease.messiah;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.netease.insightar.RecordingShadows;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingShadows.ShadowInsightAr.class)
public class InsightArTest {

    @Test
    public void activityBuildsTheBridgeThatRegistersAndAsksForTheCamera() {
        // The recorded calls are static, so they are cleared before building.
        RecordingShadows.calls.clear();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // as MessiahNativeActivity.defaultOnCreate builds it
        InsightAr insightAr = new InsightAr(activity);
        insightAr.initialize();
        assertEquals(Collections.singletonList("register"), RecordingShadows.calls);
        assertSame(insightAr, InsightAr.getInstance());

        // Without the permission the check is false and requests CAMERA with request code 1.
        assertFalse(insightAr.isCameraAvaiable());
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // Once granted, the same check returns true.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(insightAr.isCameraAvaiable());
    }
}
