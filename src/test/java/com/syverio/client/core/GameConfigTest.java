package com.syverio.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.utils.XGSharePreferenceUtils;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import standin.SdkEndpoints;

public class GameConfigTest extends CoreTestBase {
	private static boolean received(String path, String key, String value) {
		List<Map<String, String>> requests = SdkEndpoints.received.getOrDefault(path, List.of());
		synchronized (requests) {
			return requests.stream().anyMatch(request -> value.equals(request.get(key)));
		}
	}

	@Test
	public void theFetchedConfigIsCachedAndGivesTheDownloadUrlAndTheQqGroup() throws Exception {
		SdkEndpoints.gameConfig.addProperty("openActivationCode", false);
		try {
			startGame();
			await(() -> !XGSharePreferenceUtils.getInstance(app).getStringValue("syverio_config_key").isEmpty());
			assertFalse(GameConfig.getInstance().openActivationCodeSwitch);
		} finally {
			SdkEndpoints.gameConfig.addProperty("openActivationCode", true);
		}
		await(() -> received("/whale/event", "eventId", "xg.getgameconfig.begin"));
		assertEquals(SdkEndpoints.BASE + "/page/download", SYVERIO.getInstance().callXGMethod("getAppDownloadUrl", null, null, ""));

		assertTrue(SYVERIO.getInstance().joinQQGroup(""));
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("%26k%3Dstandin-qq-key"));
		await(() -> received("/qq/group/join", "groupId", "100000"));
	}
}
