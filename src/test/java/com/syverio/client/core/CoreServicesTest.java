package com.syverio.client.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.fenredor.data.client.whalesdk.impl.WhaleSDKKeyEvent;
import com.syverio.client.api.EngineTestBase;
import com.syverio.client.api.SDKFactory;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.unity3d.SYVERIOUnity3DWrapper;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.core.activity.XGCommonWebActivity;
import com.syverio.client.core.activity.XGFaceRecogActivity;
import com.syverio.client.core.bind.security.BindSecurityAppActivity;
import com.syverio.client.core.service.AuthService;
import com.tencent.tmgp.jxqy.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import standin.PlayBilling;
import standin.SdkEndpoints;

/**
 * Exercises the services behind callXGMethod after a real login through CoreTestBase: face
 * recognition, the bind page, role-name records, the whale module's key-event counters and the
 * security-app bind. Answers sent toward Unity are read as "code customInfo result" through
 * unityAnswer. Answers given straight to a Java callback are collected in heard. Each flow starts
 * activities from MainActivity, and the test builds and drives these through Robolectric from the
 * intent MainActivity started.
 */
public class CoreServicesTest extends CoreTestBase {
	/**
	 * Synchronized because callbacks may add to it off the test thread.
	 */
	private final List<String> heard = Collections.synchronizedList(new ArrayList<>());

	/**
	 * Starts, logs in and grants the camera, audio and phone-state permissions before asking for
	 * face recognition, then builds the activity from the intent that request started.
	 */
	private XGFaceRecogActivity faceRecognition() throws Exception {
		startGame();
		login();
		shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE);
		SYVERIOUnity3DWrapper.getInstance().callXGMethod("faceRecognition", null, "face");
		return Robolectric.buildActivity(XGFaceRecogActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
	}

	/** The generic answer Unity got: "code customInfo result". */
	private static String unityAnswer() throws Exception {
		JSONObject answer = EngineTestBase.unity("onXGGenericCallBack");
		return answer.getInt("code") + " " + answer.getString("customInfo") + " " + answer.getString("result");
	}

	@Test
	public void faceRecognitionLoadsTheServersPageAndHearsItsResult() throws Exception {
		XGFaceRecogActivity page = faceRecognition();
		WebView web = page.findViewById(R.id.webView);
		await(() -> shadowOf(web).getLastLoadedUrl() != null);
		// The page URL is the server's face page followed by this test's uid.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith(SdkEndpoints.facePage + "?uid=" + uid));
		// A successful detection answers 200 with an empty JSON result and closes the page.
		page.detectSuccess();
		assertEquals("200 face {}", unityAnswer());
		assertTrue(page.isFinishing());
	}

	@Test
	public void noFacePageFromTheServerFailsTheRecognition() throws Exception {
		String facePage = SdkEndpoints.facePage;
		// An empty face page from the server must answer 999 with "mLoadUrl is empty"; the static
		// is restored in finally because other tests share it.
		SdkEndpoints.facePage = "";
		try {
			XGFaceRecogActivity page = faceRecognition();
			assertEquals("999 face {\"msg\":\"mLoadUrl is empty\"}", unityAnswer());
			assertTrue(page.isFinishing());
		} finally {
			SdkEndpoints.facePage = facePage;
		}
	}

	@Test
	public void theBindPageAndTheRoleRecordsComeFromTheActivityServer() throws Exception {
		startGame();
		login();
		JSONObject role = new JSONObject().put("uid", uid).put("zoneId", "z1").put("serverId", "s1").put("roleId", "r1");
		SYVERIO.getInstance().onEnterGame(RoleInfo.parseJson(role));
		SYVERIOUnity3DWrapper unity = SYVERIOUnity3DWrapper.getInstance();
		unity.callXGMethod("bindInfoToGameWithBrowser", "{\"type\":\"1\"}", "bind");
		assertEquals("200 bind {}", unityAnswer());
		Intent page = shadowOf(activity).getNextStartedActivity();
		assertEquals(XGCommonWebActivity.class.getName(), page.getComponent().getClassName());
		// The bind page URL carries the current role's id followed by the requested type.
		assertTrue(page.getStringExtra("extra_url").contains("&roleId=r1&type=1"));
		// Building the web activity from that intent shows that it loads exactly the passed URL.
		WebView web = Robolectric.buildActivity(XGCommonWebActivity.class, page).setup().get().findViewById(R.id.webView);
		assertEquals(page.getStringExtra("extra_url"), shadowOf(web).getLastLoadedUrl());

		// role is one mutable JSONObject, so each call sends the latest name: Bren once, then Ayla
		// twice.
		for (String name : new String[]{"Bren", "Ayla", "Ayla"}) {
			unity.callXGMethod("recordRoleInfo", role.put("roleName", name).put("type", "1").toString(), "role");
			assertEquals("200 role {}", unityAnswer());
		}
		unity.callXGMethod("getRoleNamesSortByWeight", "5", "names");
		// Ayla, recorded twice, is returned ahead of Bren, recorded once.
		assertEquals("200 names [\"Ayla\",\"Bren\"]", unityAnswer());
	}

	@Test
	public void theSdksKeyEventsAreCountedByTheWhaleModule() throws Exception {
		// Appended to the "winner" list that CoreTestBase installed, before startGame creates the
		// channels.
		SDKFactory.getSDKs().add(new com.syverio.client.impl.XGChannelImpl());
		PlayBilling.start().payNext();
		startGame();
		// Counters are read after startup, so only the steps that follow are counted.
		Map<String, String> before = WhaleSDKKeyEvent.getInstance().getCallNumberMap();
		login();
		RoleInfo role = RoleInfo.parseJson(new JSONObject().put("uid", uid).put("roleId", "r1"));
		SYVERIO.getInstance().onCreateRole(role);
		SYVERIO.getInstance().onEnterGame(role);
		SYVERIO.getInstance().pay(activity, PayInfo.parseJson(new JSONObject().put("uid", uid).put("productId", "gem.60")
				.put("totalAmount", 600).put("payAmount", 600)), payCallBack);
		// The pay counter is bumped asynchronously, so the test waits for it before reading the
		// others.
		await(() -> !WhaleSDKKeyEvent.getInstance().getCallNumberMap().get("payNumber").equals(before.get("payNumber")));
		Map<String, String> after = WhaleSDKKeyEvent.getInstance().getCallNumberMap();
		// Login, role creation, entering the game and the one payment must each raise their
		// counter by exactly 1; the counter name is the assertion message.
		for (String counter : new String[]{"accountLoginNumber", "roleRegisterNumber", "roleLoginNumber", "payNumber"}) {
			assertEquals(counter, Integer.parseInt(before.get(counter)) + 1, Integer.parseInt(after.get(counter)));
		}
	}

	@Test
	public void theSecurityAppsTokenOrItsAbsenceReachesTheGame() throws Exception {
		startGame();
		login();
		XGInfo.setAuthInfo(AuthService.authInfo("winner", "102", "tk+1/2=", uid, ""));
		SYVERIO.getInstance().callXGMethod("bindSecurityApp", "", (code, customInfo, result) -> heard.add(code + " " + customInfo + " " + result), "bind");
		BindSecurityAppActivity screen = Robolectric.buildActivity(BindSecurityAppActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
		// This local app is the started intent and hides the field of the same name, hence
		// this.app further down.
		Intent app = shadowOf(screen).getNextStartedActivity();
		assertTrue(app.getDataString().startsWith("ks://security.main.activity?from=xg&xgAppId=1024&deviceId="));
		assertEquals(XGInfo.getAuthInfo(), app.getData().getQueryParameter("authInfo"));
		// An OK result holding token and uid is passed on as code 0 with expiredTime 0.
		shadowOf(screen).receiveResult(app, Activity.RESULT_OK, new Intent().putExtra("token", "tk").putExtra("uid", uid));
		assertEquals("[0 bind {\"token\":\"tk\",\"uid\":\"" + uid + "\",\"expiredTime\":0}]", heard.toString());

		// Robolectric now refuses intents that no installed activity handles, so the security app
		// cannot be opened.
		shadowOf(this.app).checkActivities(true);
		SYVERIO.getInstance().callXGMethod("bindSecurityApp", "", (code, customInfo, result) -> heard.add(code + " " + result), "bind");
		Robolectric.buildActivity(BindSecurityAppActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
		// That case answers 1910 with an empty JSON result.
		assertEquals("1910 {}", heard.get(1));
	}
}
