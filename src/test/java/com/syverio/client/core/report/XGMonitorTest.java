/*
 * Checks that monitor events are cached by MonitorCacheManager, sent to /monitor/report and then
 * dropped from the cache, and that whale events reach /whale/event. newProcess uses reflection to
 * reset three things: the cache's helper, SYVERIO's whaleStarted flag and WhaleSdkUtils' held
 * list. After that, startGame behaves as a first start. The waits go through cachedAfterASend,
 * which moves the main looper's clock forward before reading the cache, so delayed sends run
 * without real waiting.
 */
package com.syverio.client.core.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.unity3d.SYVERIOUnity3DWrapper;
import com.syverio.client.core.CoreTestBase;
import com.syverio.client.report.XGReporter;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import standin.SdkEndpoints;

public class XGMonitorTest extends CoreTestBase {
	/**
	 * A singleton shared by all tests, which is why newProcess resets its state instead of making
	 * a new one.
	 */
	private final MonitorCacheManager cache = MonitorCacheManager.getInstance();

	/** The cached events, after the sending thread's next turns. */
	private List<JSONObject> cachedAfterASend() {
		// Each poll moves the looper clock 11 s ahead, running whatever was posted for that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
		return cache.getEventsFromCacheDB();
	}

	/** As in a new process: no monitor cache yet, the whale module not started. */
	private void newProcess() throws Exception {
		Field helper = MonitorCacheManager.class.getDeclaredField("helper");
		helper.setAccessible(true);
		helper.set(cache, null);
		// whaleStarted is an instance field of the SYVERIO singleton, so it is reset on
		// getInstance().
		Field whaleStarted = SYVERIO.class.getDeclaredField("whaleStarted");
		whaleStarted.setAccessible(true);
		whaleStarted.set(SYVERIO.getInstance(), false);
		Field held = WhaleSdkUtils.class.getDeclaredField("held");
		held.setAccessible(true);
		// held is static, so it is set on null; a fresh empty list drops whale events left by
		// earlier tests.
		held.set(null, new ArrayList<>());
	}

	@Test
	public void aFirstStartsEarlyEventsReachTheServer() throws Exception {
		newProcess();
		SdkEndpoints.received.clear();
		startGame();
		// Both must hold: the cache has drained and at least one whale event has arrived.
		await(() -> cachedAfterASend().isEmpty() && SdkEndpoints.received.containsKey("/whale/event"));
		String reports = SdkEndpoints.received.get("/monitor/report").toString();
		for (String action : new String[]{"xgUserPrivacyBegin", "xgUserPrivacyResult", "xgGetGameConfigBegin"}) {
			// The action is the assertion message, so a failure names the report that is missing.
			assertTrue(action, reports.contains(action));
		}
		Map<String, String> whale = SdkEndpoints.received.get("/whale/event").get(0);
		assertEquals("xg.getgameconfig.begin " + app.getPackageName(), whale.get("eventId") + " " + whale.get("moPackageName"));
		// Fails if the device id is empty or no activity was counted.
		assertFalse(whale.get("moDeviceId").isEmpty() || whale.get("activityNumber").equals("0"));
	}

	@Test
	public void theGamesEventsFromAnEngineReachTheServer() throws Exception {
		newProcess();
		startGame();
		SYVERIOUnity3DWrapper.getInstance().onEnterGame("{\"uid\":\"" + uid + "\",\"roleId\":\"r1\"}");
		// Events travel as a JSON string inside the report, so the expected text escapes its
		// quotes, as in \"event\":\"enterGame\".
		await(() -> cachedAfterASend().isEmpty() && SdkEndpoints.received.get("/monitor/report").toString()
				.contains("{\\\"event\\\":\\\"enterGame\\\",\\\"uid\\\":\\\"" + uid));
	}

	@Test
	public void eventsAreCachedThenSentAndDropped() throws Exception {
		// a new process: the game's start begins the cache and its sending thread
		newProcess();
		startGame();
		// Drains the events of the start first, so the trace below is found among few entries.
		await(() -> cachedAfterASend().isEmpty());
		XGMonitor.getInstance().addCommonAttributes("tp3chan", "google");
		// trade_no carries uid so the event can be picked out in the cache and in the sent
		// reports.
		XGReporter.getInstance().xgTrace("ksPayBegin", "", "", "recharge", new JSONObject().put("trade_no", uid));
		// the game config's own event may land in the cache too
		JSONObject event = cache.getEventsFromCacheDB().stream()
				.filter(cached -> cached.optString("action").equals("ksPayBegin")).findFirst().get();
		assertEquals("ksPayBegin recharge google " + uid, event.getString("action") + " " + event.getString("category") + " "
				+ event.getString("tp3chan") + " " + event.getString("trade_no"));

		await(() -> cachedAfterASend().isEmpty());
		List<Map<String, String>> reports = SdkEndpoints.received.get("/monitor/report");
		// Holding the list's lock while streaming it keeps reports added at the same time from
		// disturbing the iteration.
		synchronized (reports) {
			assertTrue(reports.stream().anyMatch(report -> report.get("events").contains(uid)));
		}
	}
}
