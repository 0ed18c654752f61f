/*
 * Checks that OppoHyperBoost, once initialized on a Robolectric activity, registers with the
 * HyperBoost client and passes each vibrate and specific action to it as a request string, in call
 * order. The later calls go through the static getInstance, so initialize must run first.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.oplus.ocs.hyperboost.HyperBoostUnit;
import com.oplus.ocs.hyperboost.HyperBoostUnitClient;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OppoHyperBoostTest {
	@Test
	public void connectsRegistersAndForwardsActions() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		OppoHyperBoost boost = new OppoHyperBoost(activity);
		boost.initialize();
		HyperBoostUnitClient client = HyperBoostUnit.getHyperBoostClient(activity);
		// Clearing before the looper idles leaves registerClient as the first expected request, so
		// registration is only recorded once queued main-thread work runs.
		client.requests.clear();
		shadowOf(Looper.getMainLooper()).idle();
		OppoHyperBoost.getInstance().appActionVibrate(1);
		OppoHyperBoost.getInstance().gameActionVibrate(2);
		OppoHyperBoost.getInstance().specificAction("boost");
		assertEquals(Arrays.asList("registerClient", "appActionVibrate 1", "gameActionVibrate 2", "specificAction boost"),
				client.requests);
	}
}
