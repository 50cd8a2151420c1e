/*
 * Wraps one private SharedPreferences file named "AppPreferences" with a typed getter and saver
 * per setting: app and game ids, notification setup, remembered login data, permission and policy
 * flags, Facebook data, and share or invite texts. Every saver goes through the single Editor made
 * in the constructor and commits at once, so each value is written before the call returns.
 * Getters fall back to a fixed default when a key was never saved: an empty string, false or zero,
 * except the notification setting, which defaults to "1". Two settings add a caller-supplied
 * suffix to their key, so one setting can hold many entries.
 */
package th.zenbeno.loginsdk;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {
	/**
	 * File name passed to getSharedPreferences; changing it points every accessor at a new, empty
	 * file and leaves values saved under the old name unread.
	 */
	private static final String APP_SHARED_PREFS = "AppPreferences";
	private SharedPreferences sharedPrefs;
	/**
	 * Created once and shared by all savers; because each saver commits right after its single
	 * put, no change stays pending between calls.
	 */
	private SharedPreferences.Editor prefsEditor;

	/**
	 * Every instance opens the same named file in private mode, so separate instances read and
	 * write the same stored values; the context is used only here and is not kept.
	 */
	public AppPreferences(Context context) {
		this.sharedPrefs = context.getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
		this.prefsEditor = sharedPrefs.edit();
	}

	// KEY_PREFS_APP_ID
	private final String KEY_PREFS_APP_ID = "app_id";

	public String getAppId() {
		// Returns "" when nothing was saved, so callers cannot tell an unset id from one saved as
		// an empty string.
		return sharedPrefs.getString(KEY_PREFS_APP_ID, "");
	}

	public void saveAppId(String value) {
		// Under the SharedPreferences contract, putting a null String removes the key, so the
		// getter then returns its default; the same holds for every String saver in this class.
		prefsEditor.putString(KEY_PREFS_APP_ID, value);
		// commit() writes to disk synchronously on the calling thread and returns a success flag
		// that is not checked here; every saver below follows this pattern.
		prefsEditor.commit();
	}

	// KEY_PREFS_NOTIFICATION_REGIS_STATUS
	private final String KEY_PREFS_NOTIFICATION_REGIS_STATUS = "notification_regis";

	public boolean getNotificationRegisStatus() {
		// Defaults to false until saveNotificationRegisStatus stores a value.
		return sharedPrefs.getBoolean(KEY_PREFS_NOTIFICATION_REGIS_STATUS, false);
	}

	public void saveNotificationRegisStatus(boolean value) {
		prefsEditor.putBoolean(KEY_PREFS_NOTIFICATION_REGIS_STATUS, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_NOTIFICATION_TOKEN_ID
	public static final String KEY_PREFS_NOTIFICATION_TOKEN_ID = "notification_token_id";

	public String getNotificationTokenId() {
		return sharedPrefs.getString(KEY_PREFS_NOTIFICATION_TOKEN_ID, "");
	}

	public void saveNotificationTokenId(String value) {
		prefsEditor.putString(KEY_PREFS_NOTIFICATION_TOKEN_ID, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_NOTIFICATION_NAME
	public static final String KEY_PREFS_NOTIFICATION_NAME = "notification_name";

	public String getNotificationName() {
		return sharedPrefs.getString(KEY_PREFS_NOTIFICATION_NAME, "");
	}

	public void saveNotificationName(String value) {
		prefsEditor.putString(KEY_PREFS_NOTIFICATION_NAME, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_NOTIFICATION_PACKAGE
	public static final String KEY_PREFS_NOTIFICATION_PACKAGE = "notification_package";

	public String getNotificationPackage() {
		return sharedPrefs.getString(KEY_PREFS_NOTIFICATION_PACKAGE, "");
	}

	public void saveNotificationPackage(String value) {
		prefsEditor.putString(KEY_PREFS_NOTIFICATION_PACKAGE, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_SETTING_NOTIFICATION
	public static final String KEY_PREFS_SETTING_NOTIFICATION = "setting_notification";

	public String getSettingNotification() {
		// Unlike the other strings this defaults to "1", so the setting reads as "1" until another
		// value is saved; saving null removes the key and brings back "1".
		return sharedPrefs.getString(KEY_PREFS_SETTING_NOTIFICATION, "1");
	}

	public void saveSettingNotification(String value) {
		prefsEditor.putString(KEY_PREFS_SETTING_NOTIFICATION, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_LOCAL_NOTIFICATION
	public static final String KEY_PREFS_LOCAL_NOTIFICATION = "local_notification";

	public String getLocalNotification() {
		return sharedPrefs.getString(KEY_PREFS_LOCAL_NOTIFICATION, "");
	}

	public void saveLocalNotification(String value) {
		prefsEditor.putString(KEY_PREFS_LOCAL_NOTIFICATION, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_SETUP_LOCAL_NOTIFICATION_DATE
	public static final String KEY_PREFS_SETUP_LOCAL_NOTIFICATION_DATE = "setup_local_notification_date";

	public String getSetupLocalNotificationDate() {
		return sharedPrefs.getString(KEY_PREFS_SETUP_LOCAL_NOTIFICATION_DATE, "");
	}

	public void saveSetupLocalNotificationDate(String value) {
		prefsEditor.putString(KEY_PREFS_SETUP_LOCAL_NOTIFICATION_DATE, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_SETUP_LOCAL_NOTIFICATION_STATUS
	public static final String KEY_PREFS_SETUP_LOCAL_NOTIFICATION_STATUS = "setup_local_notification_status";

	/**
	 * Unboxes nothing itself: the primitive from getBoolean is autoboxed, so the returned Boolean
	 * is never null.
	 */
	public Boolean getSetupLocalNotificationStatus() {
		return sharedPrefs.getBoolean(KEY_PREFS_SETUP_LOCAL_NOTIFICATION_STATUS, false);
	}

	public void saveSetupLocalNotificationStatus(boolean value) {
		prefsEditor.putBoolean(KEY_PREFS_SETUP_LOCAL_NOTIFICATION_STATUS, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_LOCAL_NOTIFICATION_ITEM
	public static final String KEY_PREFS_LOCAL_NOTIFICATION_ITEM = "local_notification_item_";

	public String getLocalNotificationItem(String id) {
		// The key is the prefix plus the id, e.g. id "3" reads "local_notification_item_3"; each
		// item lives under its own key and nothing here lists which ids exist.
		return sharedPrefs.getString(KEY_PREFS_LOCAL_NOTIFICATION_ITEM + id, "");
	}

	public void saveLocalNotificationItem(String id, String value) {
		prefsEditor.putString(KEY_PREFS_LOCAL_NOTIFICATION_ITEM + id, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_LOCAL_NOTIFICATION_SIZE
	public static final String KEY_PREFS_LOCAL_NOTIFICATION_SIZE = "local_notification_size";

	public int getLocalNotificationSize() {
		// Defaults to 0 when no size was saved; the count is stored separately from the item keys,
		// so it matches them only if callers update both.
		return sharedPrefs.getInt(KEY_PREFS_LOCAL_NOTIFICATION_SIZE, 0);
	}

	public void saveLocalNotificationSize(int value) {
		prefsEditor.putInt(KEY_PREFS_LOCAL_NOTIFICATION_SIZE, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_GUEST_ID
	public static final String KEY_PREFS_GUEST_ID = "guest_id";

	public String getGuestID() {
		return sharedPrefs.getString(KEY_PREFS_GUEST_ID, "");
	}

	public void saveGuestID(String value) {
		prefsEditor.putString(KEY_PREFS_GUEST_ID, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_REMEMBER_ID
	public static final String KEY_PREFS_REMEMBER_ID = "remember_id";

	public String getRememderID() {
		return sharedPrefs.getString(KEY_PREFS_REMEMBER_ID, "");
	}

	public void saveRememberID(String value) {
		prefsEditor.putString(KEY_PREFS_REMEMBER_ID, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_REMEMBER_PASSWORD
	public static final String KEY_PREFS_REMEMBER_PASSWORD = "remember_password";

	public String getRememderPassword() {
		return sharedPrefs.getString(KEY_PREFS_REMEMBER_PASSWORD, "");
	}

	public void saveRememberPassword(String value) {
		prefsEditor.putString(KEY_PREFS_REMEMBER_PASSWORD, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_REMEMBER_PASSWORD_STATUS
	public static final String KEY_PREFS_REMEMBER_PASSWORD_STATUS = "remember_password_status";

	/**
	 * Kept as a String rather than a boolean and defaults to "", so callers must compare against
	 * the exact string they saved.
	 */
	public String getRememderPasswordStatus() {
		return sharedPrefs.getString(KEY_PREFS_REMEMBER_PASSWORD_STATUS, "");
	}

	public void saveRememberPasswordStatus(String value) {
		prefsEditor.putString(KEY_PREFS_REMEMBER_PASSWORD_STATUS, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_LOGIN_STATUS
	public static final String KEY_PREFS_LOGIN_STATUS = "login_status";

	public boolean getLoginStatus() {
		return sharedPrefs.getBoolean(KEY_PREFS_LOGIN_STATUS, false);
	}

	public void saveLoginStatus(boolean value) {
		prefsEditor.putBoolean(KEY_PREFS_LOGIN_STATUS, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_COUNTRY
	public static final String KEY_PREFS_COUNTRY = "country";

	public String getCountry() {
		return sharedPrefs.getString(KEY_PREFS_COUNTRY, "");
	}

	public void saveCountry(String value) {
		prefsEditor.putString(KEY_PREFS_COUNTRY, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_GAME_ID
	public static final String KEY_PREFS_GAME_ID = "game_id";

	public String getGameId() {
		return sharedPrefs.getString(KEY_PREFS_GAME_ID, "");
	}

	public void saveGameId(String value) {
		prefsEditor.putString(KEY_PREFS_GAME_ID, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_USER_ID
	public static final String KEY_PREFS_USER_ID = "user_id";

	public String getUserID() {
		return sharedPrefs.getString(KEY_PREFS_USER_ID, "");
	}

	public void saveUserID(String value) {
		prefsEditor.putString(KEY_PREFS_USER_ID, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_USER_PASSWORD
	public static final String KEY_PREFS_USER_PASSWORD = "user_password";

	public String getUserPassword() {
		return sharedPrefs.getString(KEY_PREFS_USER_PASSWORD, "");
	}

	public void saveUserPassword(String value) {
		prefsEditor.putString(KEY_PREFS_USER_PASSWORD, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_USER_TYPE
	public static final String KEY_PREFS_USER_TYPE = "user_type_";

	public String getUserType(String id) {
		// Reads the per-id key "user_type_" + id; an id never saved returns "".
		return sharedPrefs.getString(KEY_PREFS_USER_TYPE + id, "");
	}

	/**
	 * Takes the value first and the id second, the reverse of saveLocalNotificationItem; e.g.
	 * saveUserType("x", "42") writes "x" under "user_type_42".
	 */
	public void saveUserType(String value, String id) {
		prefsEditor.putString(KEY_PREFS_USER_TYPE + id, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_USER_ID_FOR_TOPUP
	public static final String KEY_PREFS_USER_ID_FOR_TOPUP = "user_id_for_topup";

	public String getUserIdForTopup() {
		return sharedPrefs.getString(KEY_PREFS_USER_ID_FOR_TOPUP, "");
	}

	public void saveUserIdForTopup(String value) {
		prefsEditor.putString(KEY_PREFS_USER_ID_FOR_TOPUP, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_OPEN_APP_FRIST
	private final String KEY_PREFS_OPEN_APP_FRIST = "open_app_frist";

	public boolean getOpenAppFrist() {
		return sharedPrefs.getBoolean(KEY_PREFS_OPEN_APP_FRIST, false);
	}

	public void saveOpenAppFrist(boolean value) {
		prefsEditor.putBoolean(KEY_PREFS_OPEN_APP_FRIST, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_OPEN_APP_FRIST_CALENDA
	private final String KEY_PREFS_OPEN_APP_FRIST_CALENDA = "open_app_frist_calenda";

	public long getOpenAppFristCalenda() {
		// Stored as a long with 0 as the default, so a stored 0 and a missing value read the same.
		return sharedPrefs.getLong(KEY_PREFS_OPEN_APP_FRIST_CALENDA, 0);
	}

	public void saveOpenAppFristCalenda(long value) {
		prefsEditor.putLong(KEY_PREFS_OPEN_APP_FRIST_CALENDA, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_SEND_MOBILE_DATA
	private final String KEY_PREFS_SEND_MOBILE_DATA = "send_mobile_data";

	public boolean getSendMobileData() {
		return sharedPrefs.getBoolean(KEY_PREFS_SEND_MOBILE_DATA, false);
	}

	public void saveSendMobileData(boolean value) {
		prefsEditor.putBoolean(KEY_PREFS_SEND_MOBILE_DATA, value);
		prefsEditor.commit();
	}

	private final String KEY_PREFS_SEND_FRIEND_CONTACT = "send_mobile_contact";

	/**
	 * The stored key is "send_mobile_contact", distinct from the "send_mobile_data" flag above;
	 * each key may hold only one type, since reading it with a getter of another type throws
	 * ClassCastException.
	 */
	public boolean getSendFriendContact() {
		return sharedPrefs.getBoolean(KEY_PREFS_SEND_FRIEND_CONTACT, false);
	}

	public void saveSendFriendContact(boolean value) {
		prefsEditor.putBoolean(KEY_PREFS_SEND_FRIEND_CONTACT, value);
		prefsEditor.commit();
	}

	/**
	 * The stored key equals the constant's own name, as with the write-storage key below; changing
	 * the string would leave values already saved under the old key unread.
	 */
	private final String KEY_PREFS_PERMISSION_READ_PHONE_STATE = "KEY_PREFS_PERMISSION_READ_PHONE_STATE";

	public boolean getPermissionReadPhoneState() {
		return sharedPrefs.getBoolean(KEY_PREFS_PERMISSION_READ_PHONE_STATE, false);
	}

	public void savePermissionReadPhoneState(boolean value) {
		prefsEditor.putBoolean(KEY_PREFS_PERMISSION_READ_PHONE_STATE, value);
		prefsEditor.commit();
	}

	private final String KEY_PREFS_PERMISSION_WRITE_EXTERNAL_STORAGE = "KEY_PREFS_PERMISSION_WRITE_EXTERNAL_STORAGE";

	public boolean getPermissionWriteStorage() {
		return sharedPrefs.getBoolean(KEY_PREFS_PERMISSION_WRITE_EXTERNAL_STORAGE, false);
	}

	public void savePermissionWriteStorage(boolean value) {
		prefsEditor.putBoolean(KEY_PREFS_PERMISSION_WRITE_EXTERNAL_STORAGE, value);
		prefsEditor.commit();
	}

	// KEY_PREFS_USER_ADS_ID
	public static final String KEY_PREFS_USER_ADS_ID = "KEY_PREFS_USER_ADS_ID";

	public String getUserAdsId() {
		return sharedPrefs.getString(KEY_PREFS_USER_ADS_ID, "");
	}

	public void saveUserAdsId(String value) {
		prefsEditor.putString(KEY_PREFS_USER_ADS_ID, value);
		prefsEditor.commit();
	}

	/**
	 * Reads as false, meaning not allowed, until savePolicyAllowed(true) is called.
	 */
	public static final String KEY_PREFS_POLICY_ALLOWED = "KEY_PREFS_POLICY_ALLOWED";

	public boolean getPolicyAllowed() {
		return sharedPrefs.getBoolean(KEY_PREFS_POLICY_ALLOWED, false);
	}

	public void savePolicyAllowed(boolean value) {
		prefsEditor.putBoolean(KEY_PREFS_POLICY_ALLOWED, value);
		prefsEditor.commit();
	}

	//INVITE USER
	public static final String KEY_PREFS_INVITE_USER_ID = "invite_user_id";

	public String getInviteUserId() {
		return sharedPrefs.getString(KEY_PREFS_INVITE_USER_ID, "");
	}

	public void saveInviteUserId(String value) {
		prefsEditor.putString(KEY_PREFS_INVITE_USER_ID, value);
		prefsEditor.commit();
	}

	/**
	 * The Facebook id and the access token below are separate keys, each committed on its own, so
	 * saving both takes two disk writes and a failure between them leaves one updated and one
	 * stale.
	 */
	public static final String KEY_PREFS_USER_FACEBOOK_ID = "user_facebook_id";

	public String getUserFacebookId() {
		return sharedPrefs.getString(KEY_PREFS_USER_FACEBOOK_ID, "");
	}

	public void saveUserFacebookId(String value) {
		prefsEditor.putString(KEY_PREFS_USER_FACEBOOK_ID, value);
		prefsEditor.commit();
	}

	public static final String KEY_PREFS_USER_FACEBOOK_ACCESS_TOKEN = "user_facebook_access_token";

	public String getUserFacebookAccessToken() {
		return sharedPrefs.getString(KEY_PREFS_USER_FACEBOOK_ACCESS_TOKEN, "");
	}

	public void saveUserFacebookAccessToken(String value) {
		prefsEditor.putString(KEY_PREFS_USER_FACEBOOK_ACCESS_TOKEN, value);
		prefsEditor.commit();
	}

	// SHARE facebook
	public static final String KEY_PREFS_FACEBOOK_LINK = "facebook_link";

	public String getFacebookLink() {
		return sharedPrefs.getString(KEY_PREFS_FACEBOOK_LINK, "");
	}

	public void saveFacebookLink(String value) {
		prefsEditor.putString(KEY_PREFS_FACEBOOK_LINK, value);
		prefsEditor.commit();
	}

	public static final String KEY_PREFS_SHARE_MESSAGE = "share_message";

	public String getShareMessage() {
		return sharedPrefs.getString(KEY_PREFS_SHARE_MESSAGE, "");
	}

	public void saveShareMessage(String value) {
		prefsEditor.putString(KEY_PREFS_SHARE_MESSAGE, value);
		prefsEditor.commit();
	}

	// INVITE MESSAGE
	public static final String KEY_PREFS_INVITE_MESSAGE = "invite_message";

	/**
	 * Returns "" when no invite message was saved, the same default as the share message above.
	 */
	public String getInviteMessage() {
		return sharedPrefs.getString(KEY_PREFS_INVITE_MESSAGE, "");
	}

	public void saveInviteMessage(String value) {
		prefsEditor.putString(KEY_PREFS_INVITE_MESSAGE, value);
		prefsEditor.commit();
	}
}
