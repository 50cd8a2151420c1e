/*
 * Checks the privacy dialog the SDK shows at game start when the config names a privacy page. Each
 * test sets that page and records generic callbacks in heard. privacyDialog then starts the game
 * and idles the main looper before taking the latest dialog. Agreeing stores a positive agreement
 * time and creates the channel. Declining stores zero, exits through the game's ExitCallBack and
 * leaves the channel uncreated. The dialog comes back once the config's agreementUpdateTime is
 * later than the stored agreement time.
 */
package com.syverio.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.syverio.client.api.EngineTestBase;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.utils.XGSharePreferenceUtils;
import com.syverio.client.core.dialog.PrivacyDialogView;
import com.tencent.tmgp.jxqy.R;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PrivacyGateTest extends CoreTestBase {
	private static final String PRIVACY_URL = "http://127.0.0.1:18080/page/privacy";
	private final List<String> heard = new ArrayList<>();

	/** A package whose config names a privacy page. */
	@Before
	public void privacyPage() throws Exception {
		EngineTestBase.configWith("XgPrivacyUrl", PRIVACY_URL);
		// Each callback is kept as "code customInfo", e.g. "200 privacyUpdate" after agreeing.
		SYVERIO.getInstance().setXgGenericCallBack((code, customInfo, result) -> heard.add(code + " " + customInfo));
	}

	private Dialog privacyDialog() {
		startGame();
		// Work that startGame posts to the main looper has not run until it is idled, so the
		// dialog might not yet be the latest one.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void thePageShowsDespiteAFailedPictureAndAgreeingStartsTheSdk() {
		Dialog dialog = privacyDialog();
		WebView page = dialog.findViewById(R.id.wv_xg_privacy);
		// The page is loaded with the language appended as a query parameter.
		assertEquals(PRIVACY_URL + "?lang=en", shadowOf(page).getLastLoadedUrl());
		// A picture of the page (no main frame) fails to load.
		WebResourceRequest picture = (WebResourceRequest) Proxy.newProxyInstance(WebResourceRequest.class.getClassLoader(),
				new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false);
		// The proxy answers false to every method, so isForMainFrame() is false: the error is for
		// a subresource and must not hide the page.
		shadowOf(page).getWebViewClient().onReceivedError(page, picture, null);
		shadowOf(page).getWebViewClient().onPageFinished(page, PRIVACY_URL + "?lang=en");
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(View.GONE, dialog.findViewById(R.id.rl_progressbar).getVisibility());
		// Showing the dialog does not create the channel; only the user's answer decides.
		assertFalse(channelCreated);

		dialog.findViewById(R.id.bt_agree).performClick();
		assertEquals("[200 privacyUpdate]", heard.toString());
		assertTrue(XGSharePreferenceUtils.getInstance(app).getLongValue("agreeXgPrivacyTime") > 0);
		assertTrue(channelCreated);
	}

	@Test
	public void decliningExitsThroughTheGamesExitCallback() {
		Dialog dialog = privacyDialog();
		// The exit callback is registered before the decline, so the decline finds it to call
		// doExit.
		SYVERIO.getInstance().exit(activity, new ExitCallBack() {
			public void onNoChannelExiter() {
			}

			public void doExit() {
				heard.add("doExit");
			}
		}, "");
		dialog.findViewById(R.id.bt_disagree).performClick();
		assertEquals("[doExit]", heard.toString());
		// After a decline the key is present and holds 0, rather than being absent.
		assertTrue(XGSharePreferenceUtils.getInstance(app).contains("agreeXgPrivacyTime"));
		assertEquals(0, XGSharePreferenceUtils.getInstance(app).getLongValue("agreeXgPrivacyTime"));
		assertFalse(channelCreated);
	}

	@Test
	public void anAgreementUpdatedSinceTheUserAgreedIsAskedAgain() {
		long now = System.currentTimeMillis();
		XGSharePreferenceUtils preferences = XGSharePreferenceUtils.getInstance(app);
		preferences.setLongValue("agreeXgPrivacyTime", now - 60000);
		// Agreed 60 s ago, agreement updated 120 s ago: the agreement is newer, so no privacy
		// dialog shows and the channel is created.
		preferences.setStringValue("syverio_config_key", "{\"agreementUpdateTime\":\"" + (now - 120000) + "\"}");
		assertFalse(privacyDialog() instanceof PrivacyDialogView);
		assertTrue(channelCreated);

		// The update moves to 30 s ago, after the agreement 60 s ago, so the user is asked again.
		preferences.setStringValue("syverio_config_key", "{\"agreementUpdateTime\":\"" + (now - 30000) + "\"}");
		assertTrue(privacyDialog() instanceof PrivacyDialogView);
	}
}
