/*
 * Tests HmsAutoManager between the engine and the car's domain SDK. The shadow captures the
 * instance handed over at Initialization and records each command forwarded from the car to the
 * engine. Before InitializeHmsAuto, sends return an empty string and domain functions are off;
 * after it and RegisterDomainCallback, car commands reach the engine and game commands reach the
 * car, until UnregisterDomainCallback.
 */
package com.netease.messiah;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.huawei.hmsauto.intelligence.appmanager.IntelligenceApiManager;
import com.huawei.hmsauto.intelligence.appmanager.domain.DomainManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = HmsAutoManagerTest.ShadowHmsAutoManager.class)
public class HmsAutoManagerTest {
	@Implements(HmsAutoManager.class)
	public static class ShadowHmsAutoManager {
		static HmsAutoManager instance;
		/**
		 * A thread-safe list, as registration runs on a thread of its own.
		 */
		static final List<String> commands = new CopyOnWriteArrayList<>();

		@Implementation
		protected static void NativeSetInstance(HmsAutoManager hmsAuto) {
			instance = hmsAuto;
		}

		@Implementation
		protected static void NativeHmsAutoDomainCallback(String command, String params) {
			commands.add(command + " " + params);
		}
	}

	@Test
	public void carCommandsReachTheEngineAndGameCommandsReachTheCar() throws Exception {
		HmsAutoManager hms = new HmsAutoManager(Robolectric.buildActivity(Activity.class).setup().get());
		hms.Initialization();
		assertSame(hms, ShadowHmsAutoManager.instance);
		// Before InitializeHmsAuto, a send returns "" and the domain functions report disabled.
		assertEquals("", hms.SendDomainCommand(DomainManager.ACTION_KARAOKE_STREAM_SWITCH, "{}"));
		assertFalse(hms.IsDomainFuncEnable());

		assertTrue(hms.InitializeHmsAuto());
		assertTrue(hms.IsDomainFuncEnable());
		DomainManager car = IntelligenceApiManager.getDomainManager();
		hms.RegisterDomainCallback();
		// Registration runs on its own thread.
		String answer = null;
		// Retries every 10 ms, up to 200 times or about 2 s, until the background registration is
		// in place and the push gets an answer instead of null.
		for (int i = 0; i < 200 && answer == null; i++) {
			Thread.sleep(10);
			answer = car.pushCommand(DomainManager.ACTION_ENTERTAINMENT_BRAKE_PEDAL, "{\"value\":1}");
		}
		assertEquals("{\"resultCode\":0}", answer);
		// Commands are recorded in arrival order as command, space, params.
		assertEquals("{\"resultCode\":0}", car.pushCommand(DomainManager.SUBDOMAIN_NAME_KARAOKE, "{}"));
		assertEquals("[" + DomainManager.ACTION_ENTERTAINMENT_BRAKE_PEDAL + " {\"value\":1}, karaoke {}]",
				ShadowHmsAutoManager.commands.toString());

		assertEquals("{\"resultCode\":0}", hms.SendDomainCommand(DomainManager.ACTION_KARAOKE_STREAM_SWITCH, "{}"));
		hms.UnregisterDomainCallback();
		// After unregistering, car pushes are not answered and return null.
		assertNull(car.pushCommand(DomainManager.ACTION_KARAOKE_STREAM_SWITCH, "{}"));
		assertNull(car.pushCommand(DomainManager.ACTION_ENTERTAINMENT_BRAKE_PEDAL, "{}"));
	}
}
