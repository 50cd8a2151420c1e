package com.syverio.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.provider.MediaStore;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.utils.RUtils;
import com.syverio.client.api.utils.XGSharePreferenceUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.GameServer;
import standin.SdkEndpoints;

public class CoreEntryTest extends CoreTestBase {
	private static boolean received(String path, String key, String value) {
		List<Map<String, String>> requests = SdkEndpoints.received.getOrDefault(path, List.of());
		synchronized (requests) {
			return requests.stream().anyMatch(request -> value.equals(request.get(key)));
		}
	}

	@Test
	public void theFetchedGameConfigIsCachedAndGivesTheDownloadUrlAndTheQqGroup() throws Exception {
		SdkEndpoints.gameConfig.addProperty("openActivationCode", false);
		try {
			startGame();
			// The config counts as cached once the preference key holds a non-empty value.
			await(() -> !XGSharePreferenceUtils.getInstance(app).getStringValue("syverio_config_key").isEmpty());
			assertFalse(GameConfig.getInstance().openActivationCodeSwitch);
		} finally {
			SdkEndpoints.gameConfig.addProperty("openActivationCode", true);
		}
		await(() -> received("/whale/event", "eventId", "xg.getgameconfig.begin"));
		assertEquals(GameServer.BASE + "/page/download", SYVERIO.getInstance().callXGMethod("getAppDownloadUrl", null, null, ""));

		assertTrue(SYVERIO.getInstance().joinQQGroup(""));
		// The QQ key sits percent-encoded inside the started intent's URI, so the test matches
		// "%26k%3D" rather than "&k=".
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("%26k%3Dstandin-qq-key"));
		await(() -> received("/qq/group/join", "groupId", "100000"));
	}

	@Test
	public void aPictureIsSavedToTheAlbumAndTheModulesAreProbed() throws Exception {
		startGame();
		File picture = new File(app.getCacheDir(), "shot.jpg");
		Files.write(picture.toPath(), new byte[]{1, 2, 3});
		ByteArrayOutputStream album = new ByteArrayOutputStream();
		// The stream is registered for the URI that the first MediaStore insert receives
		// (".../1"), so the picture's bytes land in album.
		shadowOf(app.getContentResolver()).registerOutputStream(Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), album);
		SYVERIO.getInstance().callXGMethod("savePictureToAlbum", picture.getPath(), null, "");
		assertEquals(RUtils.getString(app, "syverio_core_save_picture_to_album_success"), ShadowToast.getTextOfLatestToast());
		// All 3 bytes of the file reach the album.
		assertEquals(3, album.size());
		assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues().getAsLong(MediaStore.Images.Media.DATE_TAKEN) > 0);

		assertEquals("{\"qrcode\":false,\"share\":false,\"TPNS\":false,\"firebase\":false,\"adjust\":false}",
				SYVERIO.getInstance().callXGMethod("getOperationToolInfo", null, null, ""));
	}
}
