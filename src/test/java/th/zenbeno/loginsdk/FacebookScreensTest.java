/*
 * Drives the share and invite screens under Robolectric with no Facebook service behind them.
 * setUp initialises the Facebook SDK and registers share and invite listeners, each of which
 * appends one line per callback to results, and every test then asserts on that list. logIn
 * installs a current access token, linkShare builds the share intent, and facebookReturns answers
 * the dialog a screen started for a result with a Facebook protocol result intent. The screen's
 * result handling therefore runs as if Facebook had replied. Tests vary whether a token is set,
 * whether a network is present, and which result code comes back.
 */
package th.zenbeno.loginsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Share and game-request invite as the winner channel opens them. Facebook's service is absent: its
 * dialog's answer is delivered to the screen as the Facebook activity returns it.
 */
@RunWith(RobolectricTestRunner.class)
public class FacebookScreensTest {
	/**
	 * Both listeners append here, so a test can check both the order and the number of callbacks.
	 */
	final List<String> results = new ArrayList<>();

	/** The Facebook SDK set up for an app with an id, online, without Play services. */
	public static void facebookSdk() {
		FacebookSdk.setApplicationId("1234567890");
		FacebookSdk.setClientToken("00000000000000000000000000000000");
		// no Play services here: the Facebook SDK's look-up of the advertising id finds none
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
		FacebookSdk.sdkInitialize(RuntimeEnvironment.getApplication());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
	}

	@Before
	public void setUp() {
		// Runs before each test, so every test starts from a freshly initialised SDK.
		facebookSdk();
		// Clears any token a previous test's logIn left behind; tests that need a logged-in user
		// call logIn themselves.
		AccessToken.setCurrentAccessToken(null);
		// This object is never handed to a screen, so the screens can reach results only through
		// what the two setters store.
		LoginSDKListener listener = new LoginSDKListener();
		listener.setShareFacebookListener(new LoginSDKListener.ShareFacebookListener() {
			public void onSuccess(String aPostId, String aDescription) {
				// The description follows the post id, giving for example "success 42_7 Facebook
				// share Success".
				results.add("success " + aPostId + " " + aDescription);
			}

			public void onCancel() {
				results.add("cancel");
			}

			public void onFailed(String aMsg) {
				results.add("failed " + aMsg);
			}
		});
		listener.setInviteFriendFBListener(new LoginSDKListener.InviteFriendFBListener() {
			public void onSuccess(String aPostId) {
				// aPostId is whatever the invite screen reports; after a game request it is the
				// recipient list, such as "[111, 222]".
				results.add("success " + aPostId);
			}

			public void onCancel() {
				results.add("cancel");
			}

			public void onFailed(String aMsg) {
				results.add("failed " + aMsg);
			}
		});
	}

	static void logIn() {
		// The expiry is an hour ahead (3600000 ms), so the token stays current for the whole test.
		AccessToken.setCurrentAccessToken(new AccessToken("token", "1234567890", "42", null, null, null,
				AccessTokenSource.FACEBOOK_APPLICATION_WEB, new Date(System.currentTimeMillis() + 3600000), null, null));
	}

	/** The Facebook dialog the screen opened returns values (Facebook's protocol). */
	static void facebookReturns(Activity activity, Bundle values) {
		// Pops the next activity the screen started for a result, so call it only after the screen
		// has opened its dialog, and once per dialog.
		ShadowActivity.IntentForResult dialog = shadowOf(activity).getNextStartedActivityForResult();
		// createProtocolResultIntent wraps values as Facebook's activity would, keyed to the
		// request intent, so the screen parses them as a real dialog answer.
		shadowOf(activity).receiveResult(dialog.intent, Activity.RESULT_OK,
				NativeProtocol.createProtocolResultIntent(dialog.intent, values, null));
	}

	static Intent linkShare() {
		// The image is static state; clearing it undoes shareAnImageWithoutTheFacebookAppFails, so
		// this share takes the link path.
		ShareFacebookActivity.setImageShare(null);
		return new Intent(RuntimeEnvironment.getApplication(), ShareFacebookActivity.class).putExtra("message", "Title")
				.putExtra("description", "Text").putExtra("content_url", "http://127.0.0.1/game").putExtra("image_url", "");
	}

	@Test
	public void shareALinkReportsThePost() {
		logIn();
		// setup() runs create, start and resume; by then the logged-in screen has opened the share
		// dialog that facebookReturns answers.
		Activity share = Robolectric.buildActivity(ShareFacebookActivity.class, linkShare()).setup().get();
		Bundle values = new Bundle();
		values.putString("post_id", "42_7");
		facebookReturns(share, values);
		// The answer carried only post_id; the description text is supplied by the screen.
		assertEquals(List.of("success 42_7 Facebook share Success"), results);
		assertTrue(share.isFinishing());
	}

	@Test
	public void shareAnImageWithoutTheFacebookAppFails() {
		logIn();
		ShareFacebookActivity.setImageShare(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
		// Gives MediaStore item 1 a writable stream, so the first screen can store the bitmap.
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerOutputStreamSupplier(
				Uri.parse(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/1"), ByteArrayOutputStream::new);
		Robolectric.buildActivity(ShareFacebookActivity.class).setup();
		// the picture cannot be stored (no stream for the next one): the share still ends
		Robolectric.buildActivity(ShareFacebookActivity.class).setup();
		// Both screens report the same failure, whether or not the picture was stored first.
		assertEquals(List.of("failed Please install facebook", "failed Please install facebook"), results);
	}

	@Test
	public void shareOfflineFailsWithoutOpeningFacebook() {
		// With no active network, the screen's connectivity check fails before any Facebook dialog
		// starts.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		Activity share = Robolectric.buildActivity(ShareFacebookActivity.class, linkShare()).setup().get();
		assertEquals(List.of("failed Please check internet connection."), results);
		assertNull(shadowOf(share).getNextStartedActivity());
	}

	@Test
	public void aCancelledOrFailedFacebookLoginIsToldOnce() {
		// Four runs in all: each screen, first with a cancelled login answer and then with an OK
		// answer that carries no data.
		for (Class<? extends Activity> screen : List.of(ShareFacebookActivity.class, InviteFriendFB.class)) {
			for (int result : new int[] {Activity.RESULT_CANCELED, Activity.RESULT_OK}) {
				// The share intent's extras are reused with the target class swapped, so the
				// invite screen gets the same intent.
				Activity activity = Robolectric.buildActivity(screen, linkShare().setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
				// No logIn here, so each screen first starts Facebook's login for a result.
				ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
				// Null data: RESULT_CANCELED gives cancel and RESULT_OK gives failed, so each
				// screen adds cancel then failed.
				shadowOf(activity).receiveResult(login.intent, result, null);
				assertTrue(activity.isFinishing());
			}
		}
		// the share's failure, the invite's cancel and failure
		assertEquals(3, ShadowToast.shownToastCount());
		// Four callbacks but three toasts: the share's cancel is reported with no toast.
		assertEquals(4, results.size());
		// The failure text after "failed " is not fixed; only the order cancel, failed, cancel,
		// failed is checked.
		assertTrue(results.toString(), results.get(0).equals("cancel") && results.get(1).startsWith("failed ")
				&& results.get(2).equals("cancel") && results.get(3).startsWith("failed "));
	}

	@Test
	public void inviteByGameRequestReportsTheRecipients() {
		logIn();
		// Built with no extras; the logged-in screen still opens the game request dialog.
		Activity invite = Robolectric.buildActivity(InviteFriendFB.class).setup().get();
		Bundle values = new Bundle();
		// A game request answer holds the request id plus recipients indexed as to[0], to[1] and
		// so on.
		values.putString("request", "9001");
		values.putString("to[0]", "111");
		values.putString("to[1]", "222");
		facebookReturns(invite, values);
		// Only the recipient ids reach the listener, as a printed list; the request id 9001 does
		// not.
		assertEquals(List.of("success [111, 222]"), results);
	}
}
