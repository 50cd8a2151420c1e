/*
 * Runs WhaleSDKKeyEvent under Robolectric with a local config file that turns GDT reporting on,
 * while the game config has Ocean on. The first test checks that the event counters survive a
 * simulated process restart. It also checks that each MediaSdk recorder gets only the events it
 * should. The second test checks that recorders switched off get nothing. Both recorders' event
 * lists are cleared before each test. After each test the shipped config is reloaded and the
 * Douyin switch is set back on, so later tests start from the defaults.
 */
package com.fenredor.data.client.whalesdk.impl;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.GameConfig;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.MediaSdk;

@RunWith(RobolectricTestRunner.class)
public class WhaleSDKKeyEventTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/** A package whose SDK config turns GDT on; the game config has Ocean on by default. */
	@Before
	public void packageWithBothMediaSdks() throws Exception {
		MediaSdk.OCEAN.events.clear();
		MediaSdk.GDT.events.clear();
		File config = new File(app.getDir(XGInfo.CONFIG_DIR, 0), XGInfo.CONFIG_NAME);
		// Written before loadFromLocalConfig so that the loaded config has GDT reporting switched
		// on.
		Files.write(config.toPath(), "{\"enableReportDataToGDT\":true}".getBytes());
		XGInfo.loadFromLocalConfig(app);
	}

	@After
	public void shippedConfig() {
		XGInfo.loadFromAssertConfig(app);
		GameConfig.getInstance().enableReportDataToDouyin = true;
	}

	/** A new process: the singleton is gone, init reads the stored counters. */
	private WhaleSDKKeyEvent restart() throws Exception {
		// Clearing the static singleton by reflection makes getInstance build a fresh object, and
		// init then reloads the counters from storage, as a new process would.
		Field instance = WhaleSDKKeyEvent.class.getDeclaredField("mWhaleSDKKeyEvent");
		instance.setAccessible(true);
		instance.set(null, null);
		WhaleSDKKeyEvent keyEvent = WhaleSDKKeyEvent.getInstance();
		keyEvent.init(app);
		return keyEvent;
	}

	private void reportEachEvent(WhaleSDKKeyEvent keyEvent) {
		keyEvent.reportDeviceConnect(app);
		keyEvent.reportAccountLogin(app);
		keyEvent.reportRoleRegister(app);
		keyEvent.reportRoleLogin(app);
		// 600 is the amount that appears as "amount":600 in the expected purchase events.
		keyEvent.reportPurchase(app, 600);
		keyEvent.reportResume(app);
		keyEvent.reportPause(app);
	}

	/**
	 * Builds the expected counter map, with the same value for each of the five counters.
	 */
	private static Map<String, String> counters(String value) {
		Map<String, String> counters = new HashMap<>();
		for (String key : asList("activityNumber", "accountLoginNumber", "roleRegisterNumber", "roleLoginNumber", "payNumber")) {
			counters.put(key, value);
		}
		return counters;
	}

	@Test
	public void countersOutliveARestartAndEachMediaSdkGetsEachEventOnce() throws Exception {
		// The first run reports each event once, so after the next restart all five counters must
		// read back as "1".
		reportEachEvent(restart());
		WhaleSDKKeyEvent afterRestart = restart();
		assertEquals(counters("1"), afterRestart.getCallNumberMap());
		// One more device connect raises only activityNumber to "2", which a third restart then
		// reads back.
		afterRestart.reportDeviceConnect(app);
		assertEquals("2", restart().getCallNumberMap().get("activityNumber"));

		String purchase = "purchase {\"content_type\":\"\",\"content_name\":\"\",\"content_id\":\"\",\"content_number\":1,"
				+ "\"payment_channel\":\"acme\",\"currency\":\"%s\",\"amount\":600,\"is_success\":true}";
		String account = " {\"method\":\"acme\",\"is_success\":true}";
		// Ocean gets register, purchase in ¥ and resume. GDT also gets login and pause, and prices
		// in CNY. Neither list has a device-connect or role-login event.
		assertEquals(asList("register" + account, String.format(purchase, "¥"), "resume com.tencent.tmgp.jxqy"), MediaSdk.OCEAN.events);
		assertEquals(asList("register" + account, "login" + account, String.format(purchase, "CNY"),
				"resume com.tencent.tmgp.jxqy", "pause com.tencent.tmgp.jxqy"), MediaSdk.GDT.events);
	}

	@Test
	public void switchedOffMediaSdksGetNothingWhileTheCountersStillCount() throws Exception {
		// Douyin is switched off, and reloading the shipped config undoes the local file that
		// turned GDT on.
		GameConfig.getInstance().enableReportDataToDouyin = false;
		XGInfo.loadFromAssertConfig(app);
		WhaleSDKKeyEvent keyEvent = restart();
		reportEachEvent(keyEvent);
		// The counters still count with both reporters switched off.
		assertEquals(counters("1"), keyEvent.getCallNumberMap());
		assertEquals(Collections.emptyList(), MediaSdk.OCEAN.events);
		assertEquals(Collections.emptyList(), MediaSdk.GDT.events);
	}
}
