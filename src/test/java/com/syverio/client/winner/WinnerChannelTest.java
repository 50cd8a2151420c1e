/*
 * Drives the winner channel through SYVERIOUnity3DWrapper: login, account binding, pay in the
 * mall, card top-up and phone OTP, sharing, friend invites and rewards, account deletion and the
 * user center. channels() installs only XGChannelImpl. Each test follows one path: a wrapper call
 * makes the game start a login-SDK screen, started() waits for that Intent, and the test builds or
 * opens the screen and acts on its views. unity(name) then reads what reached Unity. Accounts are
 * made on demand in LoginEndpoints with fresh uids, and after each test the config shipped in
 * assets is loaded again.
 */
package com.syverio.client.winner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static th.zenbeno.loginsdk.AccountScreensTest.submitCard;
import static th.zenbeno.loginsdk.AccountScreensTest.view;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.syverio.client.api.EngineTestBase;
import com.syverio.client.api.unity3d.SYVERIOUnity3DWrapper;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.inner.XGChannel;
import com.syverio.client.winner.impl.XGChannelImpl;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import standin.AccountEndpoints;
import standin.LoginEndpoints;
import standin.SdkEndpoints;
import th.zenbeno.invitefb.InviteFriendSDK;
import th.zenbeno.invitefb.InviteRewardsTest;
import th.zenbeno.loginsdk.AppPreferences;
import th.zenbeno.loginsdk.DeleteAccountActivity;
import th.zenbeno.loginsdk.InviteFriendFB;
import th.zenbeno.loginsdk.LoginSDK;
import th.zenbeno.loginsdk.LoginSDKListener;
import th.zenbeno.loginsdk.LoginSDKTest;
import th.zenbeno.loginsdk.MD5;
import th.zenbeno.loginsdk.MallActivity;
import th.zenbeno.loginsdk.MoreActivity;
import th.zenbeno.loginsdk.OTPActivity;
import th.zenbeno.loginsdk.Params;
import th.zenbeno.loginsdk.R;
import th.zenbeno.loginsdk.ShareFacebookActivity;
import th.zenbeno.loginsdk.TopupSerialActivity;
import th.zenbeno.loginsdk.VerifiedAccountDialog;
import th.zenbeno.loginsdk.WebActivity;

/**
 * The winner channel as a Unity script reaches it through SYVERIO: the login SDK's screens it opens
 * against the stand-in server, and each result back at Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class WinnerChannelTest extends EngineTestBase {
    /**
     * Static, so instances of the test class take uids 500001, 500002 and so on without reusing
     * one.
     */
    private static final AtomicInteger nextUid = new AtomicInteger(500001);
    private final SYVERIOUnity3DWrapper unity = SYVERIOUnity3DWrapper.getInstance();
    private final Application app = RuntimeEnvironment.getApplication();

    @Override
    protected XGChannel[] channels() {
        // Only the channel under test is installed, so each result at Unity comes from it.
        return new XGChannel[] {new XGChannelImpl()};
    }

    @Before
    public void setUp() {
        // A fixed ANDROID_ID keeps the device id the channel sends the same on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        unity.setCallback();
    }

    @After
    public void shippedConfig() {
        // Reloading the asset config undoes configWith calls such as payThroughWinner's, so they
        // do not carry over to the next test.
        XGInfo.loadFromAssertConfig(app);
    }

    /** The next screen of that class the game started (others skipped). */
    private Intent started(Class<?> screen) throws Exception {
        // A one-slot array lets the lambda hand back the Intent, since captured locals must be
        // effectively final.
        Intent[] found = new Intent[1];
        await(() -> {
            // Each poll takes one started Intent off the queue, and Intents for other screens are
            // dropped for good, e.g. the notice page's WebActivity before LoginSDK.
            Intent next = shadowOf(game).getNextStartedActivity();
            if (next != null && next.getComponent().getClassName().equals(screen.getName())) {
                found[0] = next;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** A new account "winner" + uid of the login server, past the SDK's activation gate: its uid. */
    private static String account() {
        String uid = String.valueOf(nextUid.getAndIncrement());
        // Keyed by "w3|" plus the user name, with the MD5 of "secret1" as the stored password.
        LoginEndpoints.accounts.put("w3|winner" + uid, new LoginEndpoints.Account(uid, MD5.CMD5("secret1"), ""));
        SdkEndpoints.activate(uid);
        return uid;
    }

    /** The game asks for a login; the player submits the account's form on the screen it opened. */
    private LoginSDK login(String uid, String password) throws Exception {
        unity.login("{}");
        started(LoginSDK.class);
        // The awaited Intent is discarded; LoginSDKTest.open supplies the screen that is used.
        LoginSDK screen = LoginSDKTest.open();
        // The W3 page gets user name "winner" + uid and the given password.
        LoginSDKTest.submitLogin(LoginSDKTest.page(screen, LoginSDKTest.W3), "winner" + uid, password);
        return screen;
    }

    private String loggedIn() throws Exception {
        String uid = account();
        login(uid, "secret1");
        // Waits for the login result, so the caller goes on with a logged-in user.
        unity("onLoginSuccess");
        return uid;
    }

    /** A package whose pay channel is winner. */
    private void payThroughWinner() throws Exception {
        // Routes unity.pay to the winner channel; shippedConfig restores the shipped value
        // afterwards.
        configWith("XgPayChannelId", "winner");
    }

    @Test
    public void startReportsInitAndOpensTheNoticePage() throws Exception {
        assertEquals(200, unity("onInitSuccess").getInt("code"));
        // The notice page is the local server's /login/notice path.
        assertEquals("http://127.0.0.1:18080/login/notice", started(WebActivity.class).getStringExtra("url"));
    }

    @Test
    public void loginOnTheLoginScreenReachesTheGameWithTheServersUid() throws Exception {
        String uid = account();
        login(uid, "secret1");
        JSONObject authInfo = new JSONObject(unity("onLoginSuccess").getString("authInfo"));
        assertEquals(uid, authInfo.getString("uid"));
        assertEquals("winner", authInfo.getString("channelId"));
        assertEquals("102", authInfo.getString("planId"));
        // Only the token's length is fixed, at 32 characters.
        assertEquals(32, authInfo.getString("token").length());
        assertEquals("1", unity.getUserState());
    }

    @Test
    public void aWrongPasswordFailsTheLoginAndBackCancelsIt() throws Exception {
        LoginSDK screen = login(account(), "wrong1");
        // A wrong password gives 1100.
        assertEquals(1100, unity("onLoginFail").getInt("code"));
        // The policy is saved as allowed before Back; the cancel (1200) is checked with that
        // preference set.
        new AppPreferences(app).savePolicyAllowed(true);
        screen.onBackPressed();
        assertEquals(1200, unity("onLoginCancel").getInt("code"));
    }

    private JSONObject bind(String userName) throws Exception {
        unity.bindAccount("{}");
        // The dialog appears asynchronously, so the test waits until it is the latest one.
        await(() -> ShadowDialog.getLatestDialog() instanceof VerifiedAccountDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etVerifiedAccount_Username)).setText(userName);
        ((EditText) dialog.findViewById(R.id.etVerifiedAccount_Password)).setText("secret2");
        ((EditText) dialog.findViewById(R.id.etVerifiedAccount_ConfirmPassword)).setText("secret2");
        dialog.findViewById(R.id.btVerifiedAccount_Submit).performClick();
        JSONObject answer = unity("onXGGenericCallBack");
        assertEquals("bindAccount", answer.getString("customInfo"));
        return answer;
    }

    @Test
    public void bindAccountBindsTheLoggedInAccountAndFailsWithoutOne() throws Exception {
        // Before any login, binding answers 9999.
        assertEquals(9999, bind("nobody").getInt("code"));
        String uid = loggedIn();
        JSONObject answer = bind("bound" + uid);
        assertEquals(200, answer.getInt("code"));
        assertEquals(uid, new JSONObject(answer.getString("result")).getString("UserID"));
        // After binding, both user names map to the very same Account object.
        assertSame(LoginEndpoints.accounts.get("w3|winner" + uid), LoginEndpoints.accounts.get("w3|bound" + uid));
    }

    @Test
    public void payInTheMallEndsUnknownWhenTheMallCloses() throws Exception {
        payThroughWinner();
        String uid = loggedIn();
        // "MALL" in additionalParams sends the pay to MallActivity.
        unity.pay("{\"gameTradeNo\":\"g1\",\"serverId\":\"s1\",\"roleId\":\"r9\",\"additionalParams\":\"MALL\"}");
        Intent mall = started(MallActivity.class);
        // serverId and roleId arrive joined as "s1|r9" in SERVER_ID.
        assertEquals("s1|r9", mall.getStringExtra(Params.SERVER_ID));
        Activity screen = Robolectric.buildActivity(MallActivity.class, mall).setup().get();
        // The mall page shows the logged-in account's ID and name with the pay's server and role.
        assertEquals("<html><body>ID " + uid + "<br>Name winner" + uid + "<br>Server s1<br>Role r9</body></html>", page(screen));
        view(screen, "mBtClose").performClick();
        JSONObject others = unity("onPayOthers");
        // Closing the mall leaves the outcome open: 2090 with the game's trade number.
        assertEquals(2090, others.getInt("code"));
        assertEquals("g1", others.getString("gameTradeNo"));
    }

    private Activity topup(String uid) throws Exception {
        // Here uid carries the "winner__" prefix, unlike the other pay calls.
        unity.pay("{\"uid\":\"winner__" + uid + "\",\"gameTradeNo\":\"g2\",\"serverId\":\"s1\",\"roleId\":\"r9\"}");
        Activity topup = Robolectric.buildActivity(TopupSerialActivity.class, started(TopupSerialActivity.class)).setup().get();
        // Two rows in the list mark the top-up screen as loaded.
        await(() -> ((ListView) view(topup, "mLvTopup")).getAdapter().getCount() == 2);
        return topup;
    }

    @Test
    public void cardTopUpPaysTheCardsAmountAndAWrongPinFailsWithTheServersMessage() throws Exception {
        payThroughWinner();
        String uid = account();
        // A card with serial "S-" + uid, PIN 1234 and a value of 50.
        AccountEndpoints.issueCard("TrueMoney", "S-" + uid, "1234", 50);
        // PIN 9999 does not match, so the server's message comes back in channelMsg.
        submitCard(topup(uid), "S-" + uid, "9999");
        JSONObject fail = unity("onPayFail");
        assertEquals(2000, fail.getInt("code"));
        assertEquals("The card number or PIN is wrong.", fail.getString("channelMsg"));
        // A second pay opens a fresh top-up screen; with the right PIN, channelMsg carries the
        // card's 50.
        submitCard(topup(uid), "S-" + uid, "1234");
        JSONObject success = unity("onPaySuccess");
        assertEquals("50", success.getString("channelMsg"));
        assertEquals("g2", success.getString("gameTradeNo"));
    }

    @Test
    public void aPhoneNotYetConfirmedGetsTheOtpScreenWithTheRoleAndClosingItCancels() throws Exception {
        payThroughWinner();
        // With both permissions and a line number set, the channel can read the phone number.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_PHONE_NUMBERS);
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number("+66812345678");
        String uid = account();
        unity.pay("{\"uid\":\"" + uid + "\",\"serverId\":\"s1\",\"roleId\":\"r9\"}");
        Intent otp = started(OTPActivity.class);
        // USER_ID, APP_VERSION and SERVER_ID must reach the OTP screen, the last as "s1|r9".
        assertEquals(uid + " 1.0 s1|r9", otp.getStringExtra(Params.USER_ID) + " "
                + otp.getStringExtra(Params.APP_VERSION) + " " + otp.getStringExtra(Params.SERVER_ID));
        // Finishing the OTP screen without a confirmation ends the pay as cancelled, code 2100.
        Robolectric.buildActivity(OTPActivity.class, otp).setup().get().finish();
        assertEquals(2100, unity("onPayCancel").getInt("code"));
    }

    @Test
    public void shareOpensTheFacebookShareAndHandsOnItsResult() throws Exception {
        unity.openXgShare("{\"shareTitle\":\"t\",\"shareContent\":\"c\",\"shareLinkUrl\":\"http://127.0.0.1/l\"}");
        // shareLinkUrl is passed on as content_url.
        assertEquals("http://127.0.0.1/l", started(ShareFacebookActivity.class).getStringExtra("content_url"));
        // Calls the static listener directly, in place of a share screen reporting back.
        LoginSDKListener.mShareFacebookListener.onSuccess("post-1", "shared");
        assertEquals("shared", unity("onShareSuccess").getString("result"));
        LoginSDKListener.mShareFacebookListener.onCancel();
        assertEquals("The sharing has been cancelled.", unity("onShareFail").getString("error"));
    }

    @Test
    public void inviteFriendOpensTheGameRequestAndHandsOnItsRecipients() throws Exception {
        // The call answers "success" at once; the recipients arrive later through the generic
        // callback.
        assertEquals("success", unity.callXGMethod("inviteFriend", "", "invite"));
        started(InviteFriendFB.class);
        // The recipient list is passed to Unity unchanged as result.
        LoginSDKListener.mInviteFriendFBListener.onSuccess("[111, 222]");
        JSONObject answer = unity("onXGGenericCallBack");
        assertEquals(200, answer.getInt("code"));
        assertEquals("invite", answer.getString("customInfo"));
        assertEquals("[111, 222]", answer.getString("result"));
    }

    @Test
    public void inviteFriendRewardOpensTheRewardsScreenForTheLoggedInUser() throws Exception {
        String uid = loggedIn();
        assertTrue(unity.isMethodSupport("inviteFriendReward"));
        assertEquals("success", unity.callXGMethod("inviteFriendReward", "", "reward"));
        Intent intent = started(InviteFriendSDK.class);
        Intent expected = InviteRewardsTest.invite(uid);
        // Only the expected Intent's keys are compared, so extra extras on the started Intent do
        // not fail the test.
        for (String key : expected.getExtras().keySet()) {
            assertEquals(key, expected.getStringExtra(key), intent.getStringExtra(key));
        }
    }

    @Test
    public void deleteAccountDeletesTheLoggedInAccountWhichIsOfferedForRestoreAtTheNextLogin() throws Exception {
        String uid = loggedIn();
        unity.callXGMethod("deleteAccount", "", "delete");
        Activity delete = Robolectric.buildActivity(DeleteAccountActivity.class, started(DeleteAccountActivity.class)).setup().get();
        // Submit is pressed only once the delete layout is visible.
        await(() -> view(delete, "layoutDelete").getVisibility() == View.VISIBLE);
        view(delete, "mBtSubmit").performClick();
        // Confirms the deletion in the alert dialog.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        JSONObject answer = unity("onXGGenericCallBack");
        assertEquals(200, answer.getInt("code"));
        assertEquals(uid, new JSONObject(answer.getString("result")).getString("UserID"));

        // Logging in again with the deleted account's name and password brings up the restore
        // question.
        login(uid, "secret1");
        await(() -> "This account was deleted. Restore it?".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    }

    @Test
    public void userCenterLoadsTheLoggedInAccountsPage() throws Exception {
        String uid = loggedIn();
        unity.openUserCenter("{}");
        Activity more = Robolectric.buildActivity(MoreActivity.class, started(MoreActivity.class)).setup().get();
        // The user center page shows the logged-in account's ID and name.
        assertEquals("<html><body>ID " + uid + "<br>Name winner" + uid + "</body></html>", page(more));
    }

    /** The page the screen's WebView loads, as the login server answers it. */
    private static String page(Activity screen) throws Exception {
        // Fetches the WebView's last loaded URL directly, so the text is what the login server
        // answers for it.
        try (InputStream page = new URL(shadowOf((WebView) view(screen, "mWvWebView")).getLastLoadedUrl()).openStream()) {
            return new String(page.readAllBytes());
        }
    }
}
