/*
 * Opens each account screen of the login SDK (bind, delete, more page, mall, card top-up and OTP)
 * against LoginEndpoints and AccountEndpoints and records every outcome through the
 * LoginSDKListener callbacks into results. Tests seed accounts, cards and the device id first,
 * call listenForResults before the screen runs, and poll with waitFor because answers come back on
 * other threads. Assertions compare the exact result strings and the endpoints' stored state
 * afterwards.
 */
package th.zenbeno.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syverio.client.api.EngineTestBase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.AccountEndpoints;
import standin.GameServer;
import standin.LoginEndpoints;

/**
 * The account screens as the winner channel opens them, against the stand-in server: each result
 * ends in the listener of LoginSDKListener that the channel sets.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
	/**
	 * Each callback appends one entry such as "success …", "failed …", "otp N", "close" or
	 * "cancel", so tests compare order and count.
	 */
	final List<String> results = new ArrayList<>();
	Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A fixed ANDROID_ID, so every test reads the same device id.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		GameServer.start();
		// Fills the Consts values the screens read, among them URL_MORE checked below.
		Consts.setUpSystem(app);
	}

	/** Runs the main looper until done holds (the server answers on other threads), 10 s at most. */
	public static void waitFor(BooleanSupplier done) throws InterruptedException {
		EngineTestBase.await(done, 10_000);
	}

	public static View view(Activity activity, String id) {
		return activity.findViewById(Consts.getResId(activity, id, "id"));
	}

	static void account(String userId) {
		// Guest accounts are keyed "gu|" + id with empty password; a bound account later appears
		// under "w3|" + name.
		LoginEndpoints.accounts.put("gu|" + userId, new LoginEndpoints.Account(userId, "", ""));
	}

	void listenForResults() {
		// The delete and verify callbacks share the "success"/"failed" prefixes, so a test relies
		// on only one of them firing.
		LoginSDKListener listener = new LoginSDKListener();
		listener.setVerifiedAccountListener(new LoginSDKListener.VerifiedListener() {
			public void onSuccess(String aMsg) {
				results.add("success " + aMsg);
			}

			public void onFailed(String aMsg) {
				results.add("failed " + aMsg);
			}
		});
		listener.setDeleteAccountListener(new LoginSDKListener.DeleteCallBackListener() {
			public void onSuccessListener(String aUserid) {
				results.add("success " + aUserid);
			}

			public void onFailedListener(String aError_msg) {
				results.add("failed " + aError_msg);
			}
		});
		listener.setTopupMallListener(new LoginSDKListener.TopupMallListener() {
			public void onClose() {
				results.add("close");
			}
		});
		listener.setTopupSerialListener(new LoginSDKListener.TopupSerialListener() {
			public void onSuccess(String aAmount) {
				results.add("success " + aAmount);
			}

			public void onCancel() {
				results.add("cancel");
			}

			public void onFailed(String aMsg) {
				results.add("failed " + aMsg);
			}
		});
		listener.setOTPListener(new LoginSDKListener.CheckOTPListener() {
			public void onCheckOTPResult(int aFlag) {
				results.add("otp " + aFlag);
			}
		});
	}

	@Test
	public void bindAccountBindsTheGuestToAnIdOnceThePasswordsMatch() throws Exception {
		account("2001");
		listenForResults();
		VerifiedAccountDialog dialog = new VerifiedAccountDialog(Robolectric.setupActivity(Activity.class));
		dialog.setUserIdForVerified("2001", AccountType.ACCOUNT_TYPE_W3);
		dialog.show();
		((EditText) dialog.findViewById(R.id.etVerifiedAccount_Username)).setText("player05");
		((EditText) dialog.findViewById(R.id.etVerifiedAccount_Password)).setText("secret1");
		((EditText) dialog.findViewById(R.id.etVerifiedAccount_ConfirmPassword)).setText("secret2");
		dialog.findViewById(R.id.btVerifiedAccount_Submit).performClick();
		// Mismatched passwords are caught before any request: a toast and no result.
		assertEquals("The password and its confirmation differ.", ShadowToast.getTextOfLatestToast());

		((EditText) dialog.findViewById(R.id.etVerifiedAccount_ConfirmPassword)).setText("secret1");
		dialog.findViewById(R.id.btVerifiedAccount_Submit).performClick();
		waitFor(() -> !results.isEmpty());
		// The payload is the server's JSON with the status, MsgCode 1101 and the guest's UserID.
		assertTrue(results.get(0), results.get(0).startsWith("success {\"Status\":\"Your account is bound to player05.\",\"MsgCode\":\"1101\",\"UserID\":\"2001\""));
		assertEquals(1, results.size());
		// The bound account stores CMD5 of the password, not the password itself.
		assertEquals(MD5.CMD5("secret1"), LoginEndpoints.accounts.get("w3|player05").password);
	}

	@Test
	public void deleteAccountShowsTheAccountAndDeletesItOnConfirm() throws Exception {
		account("2002");
		listenForResults();
		Activity activity = Robolectric.buildActivity(DeleteAccountActivity.class,
				new Intent(app, DeleteAccountActivity.class).putExtra(Params.USER_ID, "2002")).setup().get();
		// The delete layout becomes visible only after the server has answered with the account.
		waitFor(() -> view(activity, "layoutDelete").getVisibility() == View.VISIBLE);
		assertEquals("2002", ((TextView) view(activity, "mTvUserID")).getText().toString());

		view(activity, "mBtSubmit").performClick();
		// Submit first asks for confirmation; only its positive button sends the delete.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> !results.isEmpty());
		// The SKey is CMD5 applied twice to a string that ends in the user id.
		assertEquals("success {\"Status\":\"The account is deleted.\",\"MsgCode\":\"1101\",\"UserID\":\"2002\",\"SKey\":\""
				+ MD5.CMD5(MD5.CMD5("zenbeno-login-secret|2002")) + "\"}", results.get(0));
		// The account is kept but flagged deleted, and the activity closes.
		assertTrue(LoginEndpoints.accounts.get("gu|2002").deleted && activity.isFinishing());
	}

	@Test
	public void deleteAccountWithoutAnIdSendsNothingAndAnUnknownIdFails() throws Exception {
		listenForResults();
		// Without USER_ID the activity finishes at once.
		assertTrue(Robolectric.buildActivity(DeleteAccountActivity.class).setup().get().isFinishing());
		Robolectric.buildActivity(DeleteAccountActivity.class,
				new Intent(app, DeleteAccountActivity.class).putExtra(Params.USER_ID, "9999")).setup();
		waitFor(() -> !results.isEmpty());
		// An extra idle lets any late callback run, so the single entry proves the first activity
		// reported nothing.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("failed This ID does not exist."), results);
	}

	@Test
	public void morePageOpensTheSignedPageOfTheServer() {
		new AppPreferences(app).saveUserID("2007");
		Activity more = Robolectric.buildActivity(MoreActivity.class,
				new Intent(app, MoreActivity.class).putExtra(Consts.KEY_SERVER_ID, "s2")).setup().get();
		String url = shadowOf((WebView) view(more, "mWvWebView")).getLastLoadedUrl();
		// The URL starts with URL_MORE, the saved user id and the game's path, and holds the
		// server id as a path segment.
		assertTrue(url, url.startsWith(Consts.URL_MORE + "2007/jxqy/") && url.contains("/s2/"));
	}

	@Test
	public void aCertificateErrorNeverLoadsTheMallOrTheMorePage() {
		for (Class<? extends Activity> page : List.of(MallActivity.class, MoreActivity.class)) {
			WebView web = (WebView) view(Robolectric.setupActivity(page), "mWvWebView");
			List<String> answers = new ArrayList<>();
			SslErrorHandler handler = new SslErrorHandler() {
				public void proceed() { answers.add("proceed"); }
				public void cancel() { answers.add("cancel"); }
			};
			// Calls the WebView client as the WebView would for an untrusted certificate.
			shadowOf(web).getWebViewClient().onReceivedSslError(web, handler,
					new SslError(SslError.SSL_UNTRUSTED, new SslCertificate("a", "b", (Date) null, null), "https://127.0.0.1/"));
			// Even the warning's positive button ends in cancel: the handler never receives
			// proceed.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(List.of("cancel"), answers);
		}
	}

	Activity topup(String userId) throws Exception {
		Activity topup = Robolectric.buildActivity(TopupSerialActivity.class, new Intent(app, TopupSerialActivity.class)
				.putExtra(Params.USER_ID, userId).putExtra(Params.SERVER_ID, "s1|r9")).setup().get();
		// Ready once the list shows two entries from the server.
		waitFor(() -> ((ListView) view(topup, "mLvTopup")).getAdapter().getCount() == 2);
		return topup;
	}

	public static void submitCard(Activity topup, String serial, String pin) {
		((EditText) view(topup, "mEtSerial")).setText(serial);
		((EditText) view(topup, "mEtPin")).setText(pin);
		view(topup, "mBtSubmit").performClick();
	}

	@Test
	public void cardTopUpWithoutOtpCreditsTheCardAmount() throws Exception {
		account("2004");
		// A 50-unit card for this serial and PIN; a correct submit reports its amount.
		AccountEndpoints.issueCard("TrueMoney", "S-2004", "1234", 50);
		listenForResults();
		// With no phone number set, the check reports flag 0 and the top-up goes ahead directly.
		new CheckOTP().startCheckOTP(Robolectric.setupActivity(Activity.class), "2004", "1.0");
		waitFor(() -> results.size() == 1);
		Activity topup = topup("2004");
		submitCard(topup, "S-2004", "1234");
		waitFor(() -> results.size() == 2);
		assertEquals(List.of("otp 0", "success 50"), results);
		assertTrue(topup.isFinishing());
	}

	@Test
	public void cardTopUpFailsWithAWrongPinAndCancelsOnClose() throws Exception {
		account("2005");
		AccountEndpoints.issueCard("TrueMoney", "S-2005", "1234", 50);
		listenForResults();
		submitCard(topup("2005"), "S-2005", "9999");
		waitFor(() -> results.size() == 1);
		view(topup("2005"), "mBtClose").performClick();
		// Closing a second top-up screen reports cancel after the earlier failure.
		assertEquals(List.of("failed The card number or PIN is wrong.", "cancel"), results);
	}

	@Test
	public void cardTopUpAsksForTheOtpSentToThePhoneFirst() throws Exception {
		account("2006");
		// Grants phone permissions and sets a line number; with them the first check reports flag
		// 9999.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
		shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+66812345678");
		listenForResults();
		new CheckOTP().startCheckOTP(Robolectric.setupActivity(Activity.class), "2006", "1.0");
		waitFor(() -> results.size() == 1);
		Activity otp = Robolectric.buildActivity(OTPActivity.class, new Intent(app, OTPActivity.class)
				.putExtra(Params.USER_ID, "2006").putExtra(Params.APP_VERSION, "1.0")).setup().get();
		((EditText) view(otp, "mEtOTP")).setText(AccountEndpoints.otps.get("2006") + "0");
		view(otp, "mBtSubmit").performClick();
		waitFor(() -> "The OTP is wrong.".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) view(otp, "mEtOTP")).setText(AccountEndpoints.otps.get("2006"));
		view(otp, "mBtSubmit").performClick();
		waitFor(otp::isFinishing);
		Intent next = shadowOf(otp).getNextStartedActivity();
		assertEquals(TopupSerialActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2006", next.getStringExtra(Params.USER_ID));
		// A second check after the OTP was accepted reports 0.
		new CheckOTP().startCheckOTP(otp, "2006", "1.0");
		waitFor(() -> results.size() == 2);
		assertEquals(List.of("otp 9999", "otp 0"), results);
	}
}
