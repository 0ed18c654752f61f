/*
 * Tests HuaweiHapticsKit against a VibratorEx stub whose static playing and gradeValue fields
 * stand for device state; the @After method restores them. It covers setting and reading haptic
 * parameters, the model-dependent direction answer, and the reports the kit logs under the tag
 * HapticsKit once the main looper runs.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.huawei.android.os.VibratorEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HuaweiHapticsKitTest {
	private HuaweiHapticsKit kit;

	@Before
	public void buildAsTheActivityDoes() {
		kit = new HuaweiHapticsKit(Robolectric.buildActivity(Activity.class).setup().get());
		kit.initialize();
		assertSame(kit, HuaweiHapticsKit.getInstance());
	}

	@After
	public void resetDevice() {
		VibratorEx.playing = null;
		// "5" is the grade value the first test reads back.
		VibratorEx.gradeValue = "5";
	}

	@Test
	public void parametersReachTheVibratorAndAreReported() {
		kit.setParameter(HWVibrateUtils.HW_VIBRATOR_TYPE_GRADE_STRENGTH3);
		// An unknown type leaves the vibrator unchanged and is reported with code 1.
		kit.setParameter("haptic.unknown");
		assertEquals(HWVibrateUtils.HW_VIBRATOR_TYPE_GRADE_STRENGTH3, VibratorEx.playing);
		assertEquals("5", kit.getParameter("haptic.grade.value"));
		// With model ANA-AN00 the direction is "Z", unless the grade reads "unsupport", which is
		// returned as is; LIO-AN00 gives "X".
		ShadowBuild.setModel("ANA-AN00");
		assertEquals("Z", kit.getParameter("haptic.direction.value"));
		VibratorEx.gradeValue = "unsupport";
		assertEquals("unsupport", kit.getParameter("haptic.direction.value"));
		ShadowBuild.setModel("LIO-AN00");
		assertEquals("X", kit.getParameter("haptic.direction.value"));
		// An unknown parameter returns null but is still reported with code 0.
		assertNull(kit.getParameter("haptic.other"));

		// Each request becomes the kit's DeviceConfig, and its report is logged.
		ShadowLog.clear();
		shadowOf(Looper.getMainLooper()).idle();
		StringBuilder reports = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HapticsKit")) {
			reports.append(item.msg).append('\n');
		}
		assertTrue(reports.toString(), reports.toString().startsWith(
				"report setParameter code 0 value haptic.grade.strength3\nreport setParameter code 1 value haptic.unknown\n"));
		assertTrue(reports.toString().endsWith("report getParameter code 0 value haptic.other\n"));
	}

	@Test
	public void namedVibrationPlaysSupportedTypesAndStops() {
		kit.setHwVibrator(HWVibrateUtils.HW_VIBRATOR_TYPE_GRADE_STRENGTH1);
		assertEquals(HWVibrateUtils.HW_VIBRATOR_TYPE_GRADE_STRENGTH1, VibratorEx.playing);
		// An unsupported type leaves the previous vibration playing; stopping clears it.
		kit.setHwVibrator("haptic.none");
		assertEquals(HWVibrateUtils.HW_VIBRATOR_TYPE_GRADE_STRENGTH1, VibratorEx.playing);
		kit.stopHwVibrator();
		assertNull(VibratorEx.playing);
	}
}
