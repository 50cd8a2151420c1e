package th.zenbeno.invitefb;

import android.util.Log;

import th.zenbeno.loginsdk.Consts;

/**
 * Settings of the invite screens: the invite server's URLs, which InviteFriendSDK takes from the
 * extras it is started with, and the flags the screens share.
 */
public class ConstsInvite {

	public static final String TH = Consts.TH;
	public static final String TC = Consts.TC;
	public static final String SC = Consts.SC;

	public static String LINK_FACEBOOK = "";
	public static String URL_SEND_INVITE_FRIEND = "";
	public static String URL_GET_FRIEND_AMOUNT = "";
	public static String URL_GET_GIFT_REWARD = "";
	public static String URL_GET_REWARD = "";

	/**
	 * Language of the invite screens (TH, TC, SC; any other value is English).
	 */
	public static String strSetLanguage = "";

	/**
	 * Set before InviteFriendSDK opens or returns from another screen: its next onResume or onPause
	 * plays the slide animation once.
	 */
	public static boolean bIntent = false;

	/**
	 * False while the friend grid scrolls: FriendAdapter animates new rows only when it is true.
	 */
	public static boolean bAnimation = true;

	public static void debug(String strTag, String strMessage) {
		Log.d(strTag, strMessage);
	}
}
