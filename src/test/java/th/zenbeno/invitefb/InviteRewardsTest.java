/*
 * Starts the invite-with-rewards activity with the extras from invite(), hands it the friend list
 * and request result its Facebook callbacks would deliver, and checks the gift dialog, the counter
 * and the screens its buttons open; the gift list activity is checked against a reachable and an
 * unreachable URL. Server answers come on other threads, so each check waits with waitFor.
 */
package th.zenbeno.invitefb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;
import static th.zenbeno.loginsdk.AccountScreensTest.waitFor;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.internal.WebDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Method;

import standin.GameServer;
import th.zenbeno.loginsdk.AppPreferences;
import th.zenbeno.loginsdk.Consts;
import th.zenbeno.loginsdk.FacebookScreensTest;
import th.zenbeno.loginsdk.WebActivity;

/**
 * The invite-with-rewards screen started with the extras built from the login SDK's settings, and
 * the gift list, against the stand-in invite server. Facebook's friend list and request dialog are
 * absent: their answers are handed to the screen as their callbacks hand them on.
 */
@RunWith(RobolectricTestRunner.class)
public class InviteRewardsTest {

	@Before
	public void setUp() throws Exception {
		FacebookScreensTest.facebookSdk();
		// Gives every data source an empty media description, so Robolectric's MediaPlayer has one
		// for any sound the screens play.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
		GameServer.start();
		// Fills the Consts values that invite() copies into extras, so it runs before any intent
		// is built.
		Consts.setUpSystem(RuntimeEnvironment.getApplication());
	}

	/** The extras InviteFriendSDK requires, from the URLs of the login SDK's settings. */
	public static Intent invite(String userId) {
		return new Intent(RuntimeEnvironment.getApplication(), InviteFriendSDK.class)
				.putExtra("game_id", Consts.GAME_ID).putExtra("invite_user_id", userId).putExtra("country", Consts.COUNTRY)
				.putExtra("KEY_URL_FACEBOOK_FANPAGE", Consts.URL_FACEBOOK_FANPAGE)
				.putExtra("KEY_URL_SEND_INVITE_FRIEND", Consts.URL_INVITE_SENDING)
				.putExtra("KEY_URL_GET_FRIEND_AMOUNT", Consts.URL_INVITE_GET_FRIEND_AMOUNT)
				.putExtra("KEY_URL_GIFT_REWARD", Consts.URL_GET_GIFT_REWARD)
				.putExtra("KEY_URL_GET_REWARD", Consts.URL_GET_REWARD)
				.putExtra("KEY_INVITE_MESSAGE", Consts.INVITE_MESSAGE);
	}

	@Test
	public void invitingFiveFriendsEarnsTheFirstGift() throws Exception {
		InviteFriendSDK screen = Robolectric.buildActivity(InviteFriendSDK.class, invite("3001")).setup().get();
		JSONArray friends = new JSONArray();
		for (int i = 1; i <= 5; i++) {
			// Each friend has an id from "101" to "105", a name, and picture.data.url on the local
			// server.
			friends.put(new JSONObject().put("id", "10" + i).put("name", "Friend " + i)
					.put("picture", new JSONObject().put("data", new JSONObject().put("url", "http://127.0.0.1:18080/account/picture?id=" + i))));
		}
		// Runs the friend-amount task directly with the friend array, in place of the friend-list
		// callback.
		screen.new CallWebServerFriendAmount(InviteFriendSDK.getJsonFriendAmount(Consts.GAME_ID, Consts.COUNTRY, ""), friends).execute();
		GridView grid = (GridView) screen.findViewById(R.id.gvFriend);
		waitFor(() -> grid.getAdapter().getCount() == 5);
		for (int i = 0; i < 5; i++) {
			// Building each row's view and clicking it selects that friend, so all five are chosen
			// before sending.
			grid.getAdapter().getView(i, null, grid).performClick();
		}
		screen.findViewById(R.id.btSendInvite).performClick();
		Bundle request = new Bundle();
		request.putString("request", "9001");
		// sendSuccessToListener is private in WebDialog; invoking it with request id 9001 plays
		// the request dialog reporting success.
		Method success = WebDialog.class.getDeclaredMethod("sendSuccessToListener", Bundle.class);
		success.setAccessible(true);
		success.invoke(ShadowDialog.getLatestDialog(), request);
		// The gift dialog is up once the latest dialog has a btok button.
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btok) != null);
		Dialog gift = ShadowDialog.getLatestDialog();
		// The second text of the first row in llRoot holds the first gift: "1.Gold 500".
		assertEquals("1.Gold 500", ((TextView) ((LinearLayout) ((LinearLayout) gift.findViewById(R.id.llRoot)).getChildAt(0)).getChildAt(1)).getText().toString());
		// The counter label ends with the five friends just invited.
		assertEquals(getString(R.string.invitefb_sum_friend) + " 5", ((TextView) screen.findViewById(R.id.tvInvitedFriend)).getText().toString());

		screen.findViewById(R.id.btGoFacebook).performClick();
		Intent fanPage = shadowOf(screen).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), fanPage.getComponent().getClassName());
		assertEquals(Consts.URL_FACEBOOK_FANPAGE, fanPage.getStringExtra("url"));
		screen.findViewById(R.id.ivGift5).performClick();
		// Tapping a gift icon opens the gift list.
		assertEquals(ShowGiftActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aCancelledShareKeepsTheInviteScreen() {
		InviteFriendSDK screen = Robolectric.buildActivity(InviteFriendSDK.class, invite("3003")).setup().get();
		// The first activity started for result is taken off the queue so the next one is the
		// share's.
		shadowOf(screen).getNextStartedActivityForResult(); // Facebook's login
		screen.findViewById(R.id.btShare).performClick();
		// Answering the share with RESULT_CANCELED and no data must leave the invite screen open.
		shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		assertFalse(screen.isFinishing());
	}

	static String getString(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void giftListShowsTheItemsOfEachGift() throws Exception {
		// The gift list reads its URL from a static field, so each test sets it before starting
		// the activity.
		ConstsInvite.URL_GET_GIFT_REWARD = Consts.URL_GET_GIFT_REWARD;
		// The gift list takes the user from preferences, not from its intent.
		new AppPreferences(RuntimeEnvironment.getApplication()).saveInviteUserId("3002");
		Activity list = Robolectric.setupActivity(ShowGiftActivity.class);
		LinearLayout gift200 = (LinearLayout) list.findViewById(R.id.ll_iteam_200);
		// Loaded once the 200 section has two children; the second one's first text is the gift.
		waitFor(() -> gift200.getChildCount() == 2);
		assertEquals("2.Gem 200", ((TextView) ((LinearLayout) gift200.getChildAt(1)).getChildAt(0)).getText().toString());
	}

	@Test
	public void giftListTellsWhenTheServerCannotBeReached() throws Exception {
		// Nothing listens on port 1, so the request fails and the screen shows an alert.
		ConstsInvite.URL_GET_GIFT_REWARD = "http://127.0.0.1:1/none";
		Robolectric.setupActivity(ShowGiftActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
	}
}
