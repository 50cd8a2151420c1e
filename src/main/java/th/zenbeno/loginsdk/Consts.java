/*
 * Keeps the login SDK's fixed strings and JSON keys next to the static settings read from
 * configuration. setUpSystem reads the raw resource setupurl whole and hands the text to
 * setURLAllSystem, which rebuilds listLogin from the "Login" array and then assigns the URL and
 * flag fields one by one in a fixed order, stopping at the first error. The settings are plain
 * static fields with no locking. Most other methods wrap Android APIs for logging, resource
 * lookup, device and screen facts, and Base64 decoding.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Settings and helpers shared by every screen of the login SDK. The values under the KEY_ names
 * come from the raw resource setupurl, which setUpSystem (or LoginSDK on start) parses into the
 * fields below; until then every String holds "" and never null.
 */
public class Consts {

    /**
     * Tag of every message written through Log(String).
     */
    private static final String TAG = "LoginSDK";

    // values written and compared by the screens
    public static final String TRUE = "True";
    public static final String FALSE = "False";
    public static final String FAILED = "Failed";
    public static final String CANCEL = "Cancel";
    /**
     * A code held as text, so it matches another string only through equals.
     */
    public static final String RETURN_SECRET_KEY_ERROR = "1104";
    /**
     * Lowercase, unlike TRUE; String equals is case-sensitive, so the two are not interchangeable.
     */
    public static final String SHARE_USER_ACCOUNT_ENABLE = "true";

    /**
     * Theme names; THEME holds whatever the setupurl theme key gives, with no check against these.
     */
    public static final String THEME_THAIPLAY = "ThaiPlay";
    public static final String THEME_MANKO = "Manko";
    public static final String THEME_MLIVE = "MLive";
    public static final String THEME_DEFAULE = "Default";

    /**
     * ConstsInvite copies TH, TC and SC from here, so a change here changes the invite screens'
     * language codes too.
     */
    public static final String TH = "TH";
    public static final String EN = "EN";
    public static final String ID = "ID";
    public static final String TC = "TC";
    public static final String SC = "SC";

    // the banner server's "animation" values
    public static final String BANNER_ANIM_NONE = "none";
    public static final String BANNER_ANIM_FADE_IN = "fadein";
    public static final String BANNER_ANIM_UP = "up";
    public static final String BANNER_ANIM_DOWN = "down";
    public static final String BANNER_ANIM_LEFT = "left";
    public static final String BANNER_ANIM_RIGHT = "right";

    /**
     * 30000 is 30 seconds when read as milliseconds, as Android's connection and read timeouts
     * are.
     */
    public static final int READ_TIME_OUT = 30000;
    public static final int CONNECTION_TIME_OUT = 30000;

    /**
     * Holds the remember-me file; LoginSDK creates the last path element.
     */
    public static final String CATCH_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.zenbeno";
    public static final String FILE_KEY = "zenbeno-accounts";
    /**
     * Base64 of the AES key of the remembered passwords and of the shared-account file.
     */
    public static final String MASTER_KEY_SDK = "emKeNoYdse6rc3mkxsScmg6zFJ2lyBPuea5tBJdoNNS=";
    /**
     * AES key of the passwords of s1 accounts, shared with their server.
     */
    public static final String KEY_AES_S1 = "zenbeno-s1-account-password-key!";
    /**
     * Sent as "Key" with each registration; the login server knows it too.
     */
    public static final String KEY_REGIS = "zenbeno-register";

    // intent extra keys
    public static final String KEY_FORGOT_PASSWORD_FOR_ACTIVITY = "url";
    /**
     * Takes its value from Params.SERVER_ID, so the extra key changes whenever that constant does.
     */
    public static final String KEY_SERVER_ID = Params.SERVER_ID;

    // keys of the setupurl JSON
    public static final String KEY_JSON_LOGIN_SELECT_ON = "login_select_on";
    /**
     * Each key must match its setupurl key exactly, case included, or getString throws for it in
     * setURLAllSystem.
     */
    public static final String KEY_GET_INFO_URL = "info_url";
    public static final String KEY_GET_MORE_URL = "more_url";
    public static final String KEY_GET_TOPUP_URL = "topup_url";
    public static final String KEY_GET_VERIFIED_URL = "verified_url";
    public static final String KEY_GET_NOTICES_URL = "notices_url";
    public static final String KEY_GET_BANNER_URL = "get_banner_url";
    public static final String KEY_CLICK_BANNER_URL = "click_banner_url";
    public static final String KEY_BANNER_AUTHEN = "banner_authen_key";
    public static final String KEY_GAME_ID = "game_id";
    public static final String KEY_GAME_NAME = "game_name";
    public static final String KEY_LANGUAGE = "language";
    public static final String KEY_GAME_SERVER = "game_server";
    public static final String KEY_COUNTRY = "country";
    public static final String KEY_SHARE_USER_ACCOUNT_STATUS = "share_user_account_status";
    public static final String KEY_SECRET_KEY = "secret_key";
    public static final String KEY_NOTICES_STATUS = "notices_status";
    public static final String KEY_GET_OTP = "get_otp_url";
    public static final String KEY_WEB_OTP = "web_otp_url";
    public static final String KEY_PUSH_ID = "push_notification_id";
    public static final String KEY_REGIS_PUSH_URL = "regis_push_url";
    public static final String KEY_STARVISION_APP_ID = "starvision_app_id";
    public static final String KEY_SETTING_PUSH_URL = "setting_push_url";
    public static final String KEY_LOCAL_PUSH_URL = "local_push_url";
    public static final String KEY_SECRET_KEY_PUSH = "secret_key_push";
    public static final String KEY_INVITE_MESSAGE = "invite_message";
    public static final String KEY_URL_INVITE_SENDING = "invite_sending_url";
    public static final String KEY_URL_INVITE_GET_FRIEND_AMOUNT = "invite_get_friend_amount_url";
    public static final String KEY_URL_GET_GIFT_REWARD = "get_gift_reward_url";
    public static final String KEY_URL_GET_REWARD = "get_reward_url";
    public static final String KEY_URL_FACEBOOK_FANPAGE = "facebook_fanpage_url";
    public static final String KEY_GET_DELETE_ACC = "delete_acc_url";
    public static final String KEY_GET_USER_DELETE = "get_user_delete_url";
    public static final String KEY_RESTORE_ACCOUNT = "restore_account_url";
    public static final String KEY_ENABLE_FACEBOOK_AUTO_DELETE_SESSION = "enable_facebook_auto_delete_session";
    public static final String KEY_BANNER_STATUS = "banner_status";
    public static final String KEY_THEME = "theme";
    public static final String KEY_POLICY_URL = "policy_url";
    public static final String KEY_CHECK_OPEN_LOGIN_SYSTEM = "check_open_login_url";
    public static final String KEY_COUNT_SHARED = "count_shared_url";
    public static final String KEY_ALERT_MESSAGE = "alert_message";

    // read from setupurl
    public static ArrayList<LoginInfo> listLogin = new ArrayList<LoginInfo>();
    /**
     * Compared with each trimmed login type but not trimmed itself: a value of " guest " matches
     * no entry, and every LoginInfo then gets false.
     */
    public static String LOGIN_SELECT_ON = "";
    public static String URL_INFO = "";
    public static String URL_MORE = "";
    public static String URL_TOPUP = "";
    public static String URL_VERIFIED = "";
    public static String URL_NOTICES = "";
    public static String URL_GET_BANNER = "";
    public static String URL_CLICK_BANNER = "";
    public static String BANNER_AUTHEN_KEY = "";
    public static String GAME_ID = "";
    public static String GAME_NAME = "";
    public static String LANGUAGE = "";
    public static String GAME_SERVER = "";
    public static String COUNTRY = "";
    public static String SHARE_USER_ACCOUNT_STATUS = "";
    public static String SECRET_KEY = "";
    public static String NOTICES_STATUS = "";
    public static String URL_GET_OTP = "";
    public static String URL_WEB_OTP = "";
    public static String PUSH_NOTIFICATION_ID = "";
    public static String URL_REGIS_PUSH_NOTIFICATION = "";
    public static String STARVISION_APP_ID = "";
    public static String URL_SETTING_PUSH_NOTIFICATION = "";
    public static String URL_LOCAL_PUSH_NOTIFICATION = "";
    public static String SECRET_KEY_PUSH = "";
    public static String INVITE_MESSAGE = "";
    public static String URL_INVITE_SENDING = "";
    public static String URL_INVITE_GET_FRIEND_AMOUNT = "";
    public static String URL_GET_GIFT_REWARD = "";
    public static String URL_GET_REWARD = "";
    public static String URL_FACEBOOK_FANPAGE = "";
    public static String URL_DELETE_ACC = "";
    public static String URL_GET_USER_DELETE = "";
    public static String URL_RESTORE_ACCOUNT = "";
    /**
     * Starts false by default, like bEnableBanner; both change only when setURLAllSystem reaches
     * their keys.
     */
    public static boolean bFacebookSessionAutoDelete;
    public static boolean bEnableBanner = false;
    public static String THEME = "";
    public static String POLICY_URL = "";
    public static String CHECK_OPEN_LOGIN_URL = "";
    public static String COUNT_SHARED_URL = "";
    public static String ALERT_MESSAGE = "";

    // set by LoginSDK.setLanguage and LoginSDK.setPage
    public static boolean bSetLanguage = false;
    public static String SET_LANGUAGE = "";
    public static boolean bSetPage = false;
    public static int SET_PAGE = 0;

    /**
     * Page the login pager opens on; 99 opens the page of the default login (login_select_on).
     */
    public static int intPageSelect = 99;
    /**
     * Hands the typed user name and the MD5 of the password to the game in the Result.
     */
    public static boolean bReturnUsernamePassword = true;

    public static void Log(String strMessage) {
        Log.d(TAG, strMessage);
    }

    /**
     * 0 when no resource of that name and type exists.
     */
    public static int getResId(Context context, String strName, String strType) {
        // strType is the resource type folder, such as "raw" in setUpSystem; the name is looked up
        // in the app's own package.
        return context.getResources().getIdentifier(strName, strType, context.getPackageName());
    }

    /**
     * Reads the raw resource setupurl into the fields above, as LoginSDK does on start.
     */
    public static void setUpSystem(Context context) {
        try {
            // A missing setupurl gives id 0, and openRawResource then throws
            // Resources.NotFoundException, which the catch below logs; every field keeps its
            // current value.
            InputStream is = context.getResources().openRawResource(getResId(context, "setupurl", "raw"));
            // The buffer is sized from available() and filled by one read; the bytes become a
            // String in the platform default charset, UTF-8 on Android.
            byte[] b = new byte[is.available()];
            is.read(b);
            is.close();
            setURLAllSystem(new String(b));
        } catch (Exception e) {
            // Failure is only logged: the caller gets no result and cannot tell that the settings
            // were not read.
            Log("CAN'T NOT SET URL.");
            e.printStackTrace();
        }
    }

    /**
     * Parses the setupurl JSON into Consts. listLogin is replaced first, so a failure leaves it
     * holding only the entries added before the error. Every value is read with getString, which
     * throws on a missing key. The catch then skips every assignment after that key, and those
     * Consts fields keep their earlier values, so the order of reads matters when a key may be
     * absent.
     */
    static void setURLAllSystem(String strJson) {
        try {

            // A new list is assigned, so a reference to the old list taken before this call keeps
            // the old entries.
            Consts.listLogin = new ArrayList<LoginInfo>();
            Consts.listLogin.clear();

            JSONObject obj = new JSONObject(strJson);
            // Read first: if "Login" is missing, nothing below runs, listLogin stays empty and
            // LOGIN_SELECT_ON keeps its earlier value.
            JSONArray m_jArry = obj.getJSONArray("Login");

            // Read before the loop because each entry's type is compared with it.
            Consts.LOGIN_SELECT_ON = obj.getString(Consts.KEY_JSON_LOGIN_SELECT_ON);

            // Entries keep the array's order, and entries with the same type are all added.
            for (int i = 0; i < m_jArry.length(); i++) {
                JSONObject jo_inside = m_jArry.getJSONObject(i);
                // Entries whose trimmed type equals login_select_on differ from the rest only in
                // the sixth constructor argument.
                if(jo_inside.getString("type").trim().equals(Consts.LOGIN_SELECT_ON)) {
                    // Every value is trimmed: a type of " fb " becomes "fb" and, with
                    // login_select_on "fb", this entry gets true as its sixth argument.
                    Consts.listLogin.add(new LoginInfo(jo_inside.getString("name").trim()
                            , jo_inside.getString("type").trim()
                            , jo_inside.getString("login_url").trim()
                            , jo_inside.getString("regis_url").trim()
                            , jo_inside.getString("forgot_url").trim()
                            , true
                            , jo_inside.getString("regis_require_email").trim()
                            , jo_inside.getString("account_is").trim()
                            , false));
                } else {
                    Consts.listLogin.add(new LoginInfo(jo_inside.getString("name").trim()
                            , jo_inside.getString("type").trim()
                            , jo_inside.getString("login_url").trim()
                            , jo_inside.getString("regis_url").trim()
                            , jo_inside.getString("forgot_url").trim()
                            , false
                            , jo_inside.getString("regis_require_email").trim()
                            , jo_inside.getString("account_is").trim()
                            , false
                    ));
                }
            }

            Consts.Log("ARRAY LOGIN: " + Consts.listLogin.toString());
            Consts.Log("LIST LOGIN: " + Consts.listLogin.size());

            // Example of the order rule: if more_url is absent, URL_INFO is set but URL_MORE and
            // every field after it keep their earlier values.
            Consts.URL_INFO = obj.getString(Consts.KEY_GET_INFO_URL);
            Consts.URL_MORE = obj.getString(Consts.KEY_GET_MORE_URL);
            Consts.URL_TOPUP = obj.getString(Consts.KEY_GET_TOPUP_URL);
            Consts.URL_VERIFIED = obj.getString(Consts.KEY_GET_VERIFIED_URL);
            Consts.URL_NOTICES = obj.getString(Consts.KEY_GET_NOTICES_URL);
            Consts.URL_GET_BANNER = obj.getString(Consts.KEY_GET_BANNER_URL);
            Consts.URL_CLICK_BANNER = obj.getString(Consts.KEY_CLICK_BANNER_URL);
            Consts.BANNER_AUTHEN_KEY = obj.getString(Consts.KEY_BANNER_AUTHEN);
            Consts.GAME_ID = obj.getString(Consts.KEY_GAME_ID);
            Consts.GAME_NAME = obj.getString(Consts.KEY_GAME_NAME);
            Consts.LANGUAGE = obj.getString(Consts.KEY_LANGUAGE);
            Consts.GAME_SERVER = obj.getString(Consts.KEY_GAME_SERVER);
            Consts.COUNTRY = obj.getString(Consts.KEY_COUNTRY);
            Consts.SHARE_USER_ACCOUNT_STATUS = obj.getString(Consts.KEY_SHARE_USER_ACCOUNT_STATUS);
            Consts.SECRET_KEY = obj.getString(Consts.KEY_SECRET_KEY);
            Consts.NOTICES_STATUS = obj.getString(Consts.KEY_NOTICES_STATUS);
            Consts.URL_GET_OTP = obj.getString(Consts.KEY_GET_OTP);
            Consts.URL_WEB_OTP = obj.getString(Consts.KEY_WEB_OTP);
            Consts.PUSH_NOTIFICATION_ID = obj.getString(Consts.KEY_PUSH_ID);
            Consts.URL_REGIS_PUSH_NOTIFICATION = obj.getString(Consts.KEY_REGIS_PUSH_URL);
            Consts.STARVISION_APP_ID = obj.getString(Consts.KEY_STARVISION_APP_ID);
            Consts.URL_SETTING_PUSH_NOTIFICATION = obj.getString(Consts.KEY_SETTING_PUSH_URL);
            Consts.URL_LOCAL_PUSH_NOTIFICATION = obj.getString(Consts.KEY_LOCAL_PUSH_URL);
            Consts.SECRET_KEY_PUSH = obj.getString(Consts.KEY_SECRET_KEY_PUSH);
            Consts.INVITE_MESSAGE = obj.getString(Consts.KEY_INVITE_MESSAGE);
            Consts.URL_INVITE_SENDING = obj.getString(Consts.KEY_URL_INVITE_SENDING);
            Consts.URL_INVITE_GET_FRIEND_AMOUNT = obj.getString(Consts.KEY_URL_INVITE_GET_FRIEND_AMOUNT);
            Consts.URL_GET_GIFT_REWARD = obj.getString(Consts.KEY_URL_GET_GIFT_REWARD);
            Consts.URL_GET_REWARD = obj.getString(Consts.KEY_URL_GET_REWARD);
            Consts.URL_FACEBOOK_FANPAGE = obj.getString(Consts.KEY_URL_FACEBOOK_FANPAGE);
            // DELETE ACCOUNT
            Consts.URL_DELETE_ACC = obj.getString(Consts.KEY_GET_DELETE_ACC);
            // USER DELETE
            Consts.URL_GET_USER_DELETE = obj.getString(Consts.KEY_GET_USER_DELETE);
            // RESTORE ACCOUNT
            Consts.URL_RESTORE_ACCOUNT = obj.getString(Consts.KEY_RESTORE_ACCOUNT);

            // Any value other than exactly "false", including "False", turns auto delete on.
            if (obj.getString(Consts.KEY_ENABLE_FACEBOOK_AUTO_DELETE_SESSION).equals("false")) {
                bFacebookSessionAutoDelete = false;
            } else {
                bFacebookSessionAutoDelete = true;
            }

            // Same rule as above: only the exact string "false" disables banners.
            if (obj.getString(Consts.KEY_BANNER_STATUS).equals("false")) {
                Consts.bEnableBanner = false;
            } else {
                Consts.bEnableBanner = true;
            }

            Consts.THEME = obj.getString(Consts.KEY_THEME);
            Consts.POLICY_URL = obj.getString(Consts.KEY_POLICY_URL);
            Consts.CHECK_OPEN_LOGIN_URL = obj.getString(Consts.KEY_CHECK_OPEN_LOGIN_SYSTEM);
            Consts.COUNT_SHARED_URL = obj.getString(Consts.KEY_COUNT_SHARED);
            Consts.ALERT_MESSAGE = obj.getString(Consts.KEY_ALERT_MESSAGE);

        } catch (Exception e) {
            // Only the stack trace is printed, so unlike setUpSystem's failure nothing goes out
            // under TAG.
            e.printStackTrace();
        }
    }

    /**
     * The device id sent as "imei"; "" when the device gives none.
     */
    public static String getUUID(Context context) {
        // ANDROID_ID from Settings.Secure; on Android 8.0 and later it differs per app signing key
        // and user, not only per device.
        String strId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return strId == null ? "" : strId;
    }

    /**
     * null when the number is unknown or may not be read.
     */
    public static String getPhoneNumber(Context context) {
        // getLine1Number may itself return null or an empty string; the catch turns a
        // SecurityException, thrown when the phone permission is not granted, or any other failure
        // into null.
        try {
            return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Manufacturer and model joined by one space, with no check for a model name that already
     * starts with the manufacturer.
     */
    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    public static String getAPIVerison() {
        // The API level as decimal text: Android 6.0 gives "23".
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    public static boolean isTablet(Context context) {
        // Masks out the screen size bits: large (3) and xlarge (4) count as tablets, small (1) and
        // normal (2) do not.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static int getDisplayHeight(Activity activity) {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        // getMetrics gives the height available to the app, which can leave out system bars such
        // as the navigation bar, and the height and width swap when the screen turns.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    /**
     * The screen's rotation, 0 in its natural orientation.
     */
    public static int getDisplayOrientation(Activity activity) {
        // One of Surface.ROTATION_0 to ROTATION_270, values 0 to 3; a device whose natural
        // orientation is landscape gives 0 in landscape.
        return activity.getWindowManager().getDefaultDisplay().getRotation();
    }

    public static String getShareUserAccountStatus() {
        // Returns the setupurl text as read; compare it with SHARE_USER_ACCOUNT_ENABLE, which is
        // lowercase.
        return SHARE_USER_ACCOUNT_STATUS;
    }

    /**
     * Decodes with the platform default charset; text that is not valid Base64 makes Base64.decode
     * throw IllegalArgumentException, which is not caught here.
     */
    public static String deB64(String strData) {
        return new String(Base64.decode(strData, Base64.DEFAULT));
    }
}
