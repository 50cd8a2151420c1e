/*
 * Drives the login screen under Robolectric against the login server that GameServer starts, whose
 * accounts and open login list the tests edit through LoginEndpoints. setUp registers login and
 * register listeners whose callbacks append one line each to results, formatted by record. open,
 * page and view reach a pager page's widgets by resource name. submitLogin and login fill and
 * submit the ID form, and waitFor polls until a condition holds, so background server calls can
 * finish first. openAll restores the full login list after each test, because the page positions
 * depend on it.
 */
package th.zenbeno.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import com.facebook.FacebookActivity;
import com.syverio.client.api.EngineTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.GameServer;
import standin.LoginEndpoints;

/** The login screen as the winner channel opens it, against the stand-in login server. */
@RunWith(RobolectricTestRunner.class)
public class LoginSDKTest {
	/**
	 * Pager positions in the order of the open login list "w3,gu,fb,gp,tw"; they hold only while
	 * all five are open.
	 */
	public static final int W3 = 0, GUEST = 1, FACEBOOK = 2, GOOGLE = 3, TWITTER = 4;
	final List<String> results = new ArrayList<>();
	Application app;

	@Before
	public void setUp() throws Exception {
		GameServer.start();
		app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID, so both guest logins find the same account, which the server keys as
		// "gu|device-1".
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		// no Play services here: the Facebook SDK's look-up of the advertising id finds none
		shadowOf(app).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		// The instance is discarded; only what its constructor sets up on the app is needed.
		new LoginSDKManager(app); // as the channel's onCreate does
		LoginSDKListener listener = new LoginSDKListener();
		listener.setLoginListener(new LoginSDKListener.LoginListener() {
			public void onSuccess(Result result) { record("login ok", result); }
			public void onCancel(Result result) { record("login cancel", result); }
			public void onFailed(Result result) { record("login failed", result); }
		});
		listener.setRegisListener(new LoginSDKListener.RegisListener() {
			public void onSuccess(Result result) { record("regis ok", result); }
			// Register cancel records nothing, so it never counts towards results.size().
			public void onCancel(Result result) { }
			public void onFailed(Result result) { record("regis failed", result); }
		});
	}

	@After
	public void openAll() {
		// Runs after every test, because onlyTheOpenLoginSystemsGetAPage narrows the list and the
		// position constants above assume all five.
		LoginEndpoints.openLogins = "w3,gu,fb,gp,tw";
	}

	void record(String what, Result result) {
		// Lines read as what, user id, " signed" when a social token is present, then the result's
		// text. In "login ok 200006 signed ..." the user id is therefore field 2 after splitting
		// on spaces.
		results.add(what + " " + result.getUserId() + (result.getSocialToken().isEmpty() ? "" : " signed") + " " + result);
	}

	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		EngineTestBase.await(done);
	}

	public static LoginSDK open() throws InterruptedException {
		LoginSDK screen = Robolectric.buildActivity(LoginSDK.class).setup().get();
		// The pager's fragments are attached after setup returns, so open polls until at least one
		// exists.
		waitFor(() -> !screen.getSupportFragmentManager().getFragments().isEmpty());
		return screen;
	}

	public static View page(LoginSDK screen, int position) throws InterruptedException {
		LoginSDK.mViewPager.setCurrentItem(position);
		// A one-slot array lets the polling lambda hand back the view it finds, since a lambda
		// cannot assign a local.
		View[] found = new View[1];
		waitFor(() -> {
			for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
				// Each fragment carries its pager position in its arguments; its view may still be
				// null, so polling continues until it is created.
				if (fragment.getArguments().getInt("position") == position) {
					found[0] = fragment.getView();
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	public static <T extends View> T view(View parent, String id) {
		// Ids are resolved by name through Consts.getResId, so tests use the layout's names rather
		// than R constants.
		return parent.findViewById(Consts.getResId(parent.getContext(), id, "id"));
	}

	/** Fills the page's login form and submits it. */
	public static void submitLogin(View form, String user, String password) {
		((EditText) view(form, "mEtUserIdLogin")).setText(user);
		((EditText) view(form, "mEtPasswordLogin")).setText(password);
		view(form, "mBtLogin").performClick();
	}

	void login(String user, String password, boolean remember) throws InterruptedException {
		// Each call opens a new screen, so the form starts from whatever was remembered last.
		View form = page(open(), W3);
		((ToggleButton) view(form, "mTgRemember")).setChecked(remember);
		// Counting from the current size lets login be called several times in one test.
		int before = results.size();
		submitLogin(form, user, password);
		waitFor(() -> results.size() > before);
	}

	@Test
	public void registerThenLoginWithRememberMe() throws Exception {
		LoginSDK screen = open();
		View form = page(screen, W3);
		// Switches the form to its register fields.
		view(form, "mTgRegis").performClick();
		((EditText) view(form, "mEtUserIdRegis")).setText("player01");
		((EditText) view(form, "mEtPasswordRegis")).setText("secret1");
		((EditText) view(form, "mEtConfirmPasswordRegis")).setText("secret1");
		((EditText) view(form, "mEtEmailRegis")).setText("player01@mail.th");
		view(form, "mBtRegis").performClick();
		// Only the register callback has fired at this point.
		waitFor(() -> results.size() == 1);
		// The user id is whatever the server assigned under "w3|player01", so the test reads it
		// rather than fixing it.
		String userId = LoginEndpoints.accounts.get("w3|player01").userId;
		assertTrue(results.get(0), results.get(0).startsWith("regis ok " + userId + " signed"));
		// A successful register closes the screen.
		assertTrue(screen.isFinishing());

		login("player01", "secret1", true);
		assertTrue(results.get(1), results.get(1).startsWith("login ok " + userId + " signed"));
		// A fresh manager reads what the login stored, which shows the session lasts beyond the
		// screen.
		LoginSDKManager session = new LoginSDKManager(app);
		assertTrue(session.getLoginStatus());
		assertEquals(userId, session.getLoginUserId());
		// The session keeps CMD5 of the password, not the plain text.
		assertEquals(MD5.CMD5("secret1"), session.getLoginUserPassword());
		// the next login page is filled from the remembered account
		View form2 = page(open(), W3);
		// The page refills the plain password, while the session above kept only its CMD5.
		assertEquals("secret1", ((EditText) view(form2, "mEtPasswordLogin")).getText().toString());
		session.logout();
		assertFalse(session.getLoginStatus());
		// another ID (a Thai one) of the same type is remembered in its place, the shared file goes
		// (another game deleted it), and player01 is remembered again
		LoginEndpoints.accounts.put("w3|ผู้เล่น06", new LoginEndpoints.Account("200006", MD5.CMD5("secret6"), ""));
		// A non-ASCII ID checks that remembering handles Thai names.
		login("ผู้เล่น06", "secret6", true);
		assertTrue(results.get(2), results.get(2).startsWith("login ok 200006"));
		rememberedAgain("player01", "secret1");
	}

	/** The shared file is deleted, user logs in with remember on, and the next page shows user. */
	void rememberedAgain(String user, String password) throws InterruptedException {
		// Deletes the remembered-accounts file the page reads, at Consts.CATCH_DIR plus the page's
		// file name, so the next remembered login must write it again.
		new java.io.File(Consts.CATCH_DIR + PageFragment.strFileNameATP).delete();
		login(user, password, true);
		assertEquals(user, ((EditText) view(page(open(), W3), "mEtUserIdLogin")).getText().toString());
	}

	@Test
	public void guestLoginKeepsTheDevicesAccount() throws Exception {
		for (int i = 0; i < 2; i++) {
			// A fixed copy for the lambda, because i changes.
			int logins = i + 1;
			view(page(open(), GUEST), "mBtGuest").performClick();
			waitFor(() -> results.size() == logins);
		}
		assertTrue(results.get(0), results.get(0).startsWith("login ok " + LoginEndpoints.accounts.get("gu|device-1").userId + " signed"));
		// Field 2 is the user id, so both guest logins got the same account.
		assertEquals(results.get(0).split(" ")[2], results.get(1).split(" ")[2]);
	}

	@Test
	public void failedLogins() throws Exception {
		LoginEndpoints.accounts.put("w3|player02", new LoginEndpoints.Account("200002", MD5.CMD5("secret2"), ""));
		login("player02", "wrong22", false);
		// The wrong password comes back through onFailed, with code=1201 in the result's text.
		assertTrue(results.get(0), results.get(0).contains("login failed") && results.get(0).contains("code=1201"));
		// an answer whose SKey does not match the secret of the client's settings
		LoginSDK screen = open();
		// Changing the client's secret after the screen opened makes the SKey check on the answer
		// fail.
		Consts.SECRET_KEY = "another-secret";
		submitLogin(page(screen, W3), "player02", "secret2");
		waitFor(() -> results.size() == 2);
		assertTrue(results.get(1), results.get(1).contains("code=" + Consts.RETURN_SECRET_KEY_ERROR));
		// an empty field and a mismatched confirmation are caught on the device
		View form2 = page(open(), W3);
		((EditText) view(form2, "mEtUserIdLogin")).setText("");
		// The empty-ID check runs on the click itself, so the toast is there without waiting.
		view(form2, "mBtLogin").performClick();
		assertEquals("Please enter your ID.", ShadowToast.getTextOfLatestToast());
		((EditText) view(form2, "mEtUserIdRegis")).setText("player03");
		((EditText) view(form2, "mEtPasswordRegis")).setText("secret3");
		((EditText) view(form2, "mEtConfirmPasswordRegis")).setText("secret4");
		view(form2, "mBtRegis").performClick();
		assertEquals("The password and its confirmation differ.", ShadowToast.getTextOfLatestToast());
		// The sleep and idle give any stray server call time to report back; a count still at 2
		// shows that neither local check reached the server.
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, results.size());
	}

	@Test
	public void deletedAccountIsRestoredOn1102() throws Exception {
		LoginEndpoints.Account account = new LoginEndpoints.Account("200004", MD5.CMD5("secret4"), "");
		// Logging in to a deleted account makes the screen ask whether to restore it.
		account.deleted = true;
		LoginEndpoints.accounts.put("w3|player04", account);
		LoginEndpoints.accounts.put("w3|player09", new LoginEndpoints.Account("200009", MD5.CMD5("secret9"), ""));
		// Logging in player09 first, with remember on, leaves the toggle on for the next page.
		login("player09", "secret9", true);
		results.clear();
		submitLogin(page(open(), W3), "player04", "secret4"); // remember stays on from player09
		// The restore question appears only after the server answers, so the test polls until the
		// AlertDialog is showing.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Accepting restores the account and completes the login in a single callback.
		waitFor(() -> results.size() == 1);
		assertTrue(results.get(0), results.get(0).startsWith("login ok 200004 signed"));
		// The server's own record is no longer marked deleted.
		assertFalse(account.deleted);
		rememberedAgain("player09", "secret9");
	}

	@Test
	public void socialSignInsEndInTheSocialLogin() throws Exception {
		LoginSDK screen = open();
		// Facebook's login screen is asked for (its answer needs its service)
		view(page(screen, FACEBOOK), "mBtLoginFacebook").performClick();
		// Builds the login activity from the intent the Facebook page fired.
		LoginFacebookActivity facebook = Robolectric.buildActivity(LoginFacebookActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
		assertEquals(FacebookActivity.class.getName(), shadowOf(facebook).getNextStartedActivityForResult().intent.getComponent().getClassName());

		// The Google and Twitter pages reuse the id mBtLoginFacebook for their button.
		view(page(screen, GOOGLE), "mBtLoginFacebook").performClick();
		Intent start = shadowOf(screen).getNextStartedActivity();
		th.zenbeno.loginsdk.manko.LoginGoogle google = Robolectric.buildActivity(th.zenbeno.loginsdk.manko.LoginGoogle.class, start).setup().get();
		Intent signIn = shadowOf(google).getNextStartedActivityForResult().intent;
		// what Google's sign-in screen hands back
		Intent account = new Intent().putExtra("googleSignInAccount", com.google.android.gms.auth.api.signin.GoogleSignInAccount.zab(
				"{\"id\":\"4711\",\"tokenId\":\"google-token\",\"email\":\"p@gmail.com\",\"displayName\":\"P\",\"expirationTime\":9999999999,\"obfuscatedIdentifier\":\"x\",\"grantedScopes\":[]}"));
		// Delivered to the request that LoginGoogle started, so its result handling runs as it
		// would after a real sign-in.
		shadowOf(google).receiveResult(signIn, Activity.RESULT_OK, account);
		waitFor(() -> results.size() == 1);
		// Google accounts are keyed "gp|gp@" plus the Google id, here 4711.
		assertTrue(results.get(0), results.get(0).startsWith("login ok " + LoginEndpoints.accounts.get("gp|gp@4711").userId + " signed"));
		// For Google, the stored password is CMD5 of the id token.
		assertEquals(MD5.CMD5("google-token"), new LoginSDKManager(app).getLoginUserPassword());

		view(page(open(), TWITTER), "mBtLoginFacebook").performClick();
		// The Twitter login is a Dialog, found as the latest one shown.
		TwitterLoginActivity twitter = (TwitterLoginActivity) ShadowDialog.getLatestDialog();
		// The callback URL, carrying a token, user id and screen name, is what tells the dialog's
		// WebViewClient that sign-in has finished.
		shadowOf(twitter.mWebView).getWebViewClient().shouldOverrideUrlLoading(twitter.mWebView,
				TwitterLoginActivity.CALLBACK_URL + "?oauth_token=t0&user_id=77&screen_name=bird");
		waitFor(() -> results.size() == 2);
		// Twitter accounts are keyed "tw|tw@" plus the user id, here 77.
		assertTrue(results.get(1), results.get(1).startsWith("login ok " + LoginEndpoints.accounts.get("tw|tw@77").userId + " signed"));
	}

	@Test
	public void googleSignInIsAskedForOnceAcrossARotation() {
		// Both LoginGoogle variants must pass the same check.
		for (Class<? extends Activity> google : List.of(th.zenbeno.loginsdk.manko.LoginGoogle.class, th.zenbeno.loginsdk.mlive.LoginGoogle.class)) {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(google).setup();
			assertNotNull(shadowOf(controller.get()).getNextStartedActivityForResult());
			// recreate() rebuilds the activity as a rotation does; the new instance must not start
			// sign-in again, so nothing new is queued.
			assertNull(shadowOf(controller.recreate().get()).getNextStartedActivityForResult());
		}
	}

	@Test
	public void aFailedOpenLoginCheckNeedsNoRegisterListener() throws Exception {
		LoginSDK screen = open();
		// Clears the register listener, to show that the failed check never calls it.
		new LoginSDKListener().setRegisListener(null);
		LoginSDK.CallCheckSetupLogin check = screen.new CallCheckSetupLogin();
		// The check is pointed at an address where the request fails.
		check.execute("http://127.0.0.1:1/none");
		waitFor(() -> check.getStatus() == AsyncTask.Status.FINISHED);
		assertFalse(screen.isFinishing());
	}

	@Test
	public void onlyTheOpenLoginSystemsGetAPage() throws Exception {
		// Only the ID and guest logins are open.
		LoginEndpoints.openLogins = "w3,gu";
		open();
		// The adapter holds one page per open system.
		assertEquals(2, LoginSDK.mViewPager.getAdapter().getCount());
	}

	@Test
	public void policyConsentIsAskedUntilAllowed() throws Exception {
		open();
		// The policy dialog shows on the first open; its Allow button is found by name.
		View policy = ShadowDialog.getLatestDialog().findViewById(Consts.getResId(app, "mBtAllow", "id"));
		policy.performClick();
		assertTrue(new AppPreferences(app).getPolicyAllowed());
		// Forgets dialogs shown so far, so only the second open's dialogs are checked.
		ShadowDialog.reset();
		open();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertNull(dialog.findViewById(policy.getId()));
		}
	}

	@Test
	public void forgotPasswordOpensTheServersPage() throws Exception {
		LoginSDK screen = open();
		view(page(screen, W3), "mTvForgotPassword").performClick();
		Intent intent = shadowOf(screen).getNextStartedActivity();
		ForgotPasswordActivity forgot = Robolectric.buildActivity(ForgotPasswordActivity.class, intent).setup().get();
		// Lets the WebView's load run on the main looper before the URL is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Consts.listLogin.get(W3).strForgotUrl,
				shadowOf((android.webkit.WebView) forgot.findViewById(Consts.getResId(app, "mWvWebView", "id"))).getLastLoadedUrl());
	}

	@Test
	public void noticePageOpensAtStartAndBannersReportTheirClicks() throws Exception {
		// A plain activity plays the game that opens the notice page.
		Activity game = Robolectric.setupActivity(Activity.class);
		new LoginSDKManager(game).openNoticePage(game);
		// The notice page opens only after a server call, so the test polls for it.
		waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
		assertEquals("http://127.0.0.1:18080/login/notice", shadowOf(game).getNextStartedActivity().getStringExtra("url"));

		LoginSDK screen = open();
		FrameLayout banners = screen.findViewById(Consts.getResId(app, "mFlBanner", "id"));
		// The server sends two banners.
		waitFor(() -> banners.getChildCount() == 2);
		// Clicking the second banner reports id 2 to the server and opens its market link.
		banners.getChildAt(1).performClick();
		waitFor(() -> LoginEndpoints.bannerClicks.contains("2"));
		assertEquals("market://details?id=com.tencent.tmgp.jxqy", shadowOf(screen).getNextStartedActivity().getDataString());
		// a server that shows one banner
		screen.new CallWebServerGetBanner(null, "").onPostExecute("{\"code\":\"101\",\"banner\":[{\"banner_id\":\"3\",\"gid\":\"jxqy\",\"action_type\":\"1\","
				+ "\"check_package\":\"0\",\"package_name\":\"\",\"package_url\":\"http://127.0.0.1:18080/login/notice\",\"image_url\":\"\",\"position\":\"left\",\"animation\":\"none\"}]}");
		// The one-banner answer above rebuilds the views, so child 0 is now banner 3.
		banners.getChildAt(0).performClick();
		waitFor(() -> LoginEndpoints.bannerClicks.contains("3"));
		assertEquals("http://127.0.0.1:18080/login/notice", shadowOf(screen).getNextStartedActivity().getDataString());
	}
}
