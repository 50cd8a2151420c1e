/*
 * Builds one pager page for each entry of Consts.listLogin and runs the logins started from those
 * pages. onCreateView inflates a layout chosen by login type and theme: a Facebook, Google or
 * Twitter page that opens another screen, a guest page, or an account page with login and register
 * panes whose clicks check the input and build JSON bodies. Four AsyncTasks POST those bodies and
 * check the returned SKey against a double MD5 built from SECRET_KEY and the user ID. They then
 * save state in AppPreferences and in an encrypted file of remembered accounts, report to
 * LoginSDKListener and finish the activity. newInstance must run before any page is created,
 * because it sets the static context, activity and preferences that every page and task reads.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONObject;

import th.zenbeno.loginsdk.manko.LoginGoogle;

/**
 * Instance fields hold the views of a single page. Static fields hold the context, activity,
 * preferences, running tasks, remembered-account lists and file name; every page and the three
 * static task classes share them, and those tasks never touch a fragment instance.
 * CallWebServerRegis is the only inner class, because it re-enables this page's register button
 * and finishes through getActivity.
 */
public class PageFragment extends Fragment {

    /**
     * Root view that onCreateView returns. For the non-default themes, the Facebook, guest, Google
     * and Twitter pages are still inflated and wired but set to GONE, so they fill their slot in
     * the pager and show nothing.
     */
    View fragmentLayout;

    //Facebook
    Button mBtLoginFacebook;
    /**
     * Reused by the Google and Twitter pages in the default theme, which inflate the Facebook
     * layout and swap its icon and caption; on those pages the same button opens the Google or
     * Twitter login instead.
     */
    TextView mTvFacebook;
    ImageView imgIconFacebook;

    //Guest
    Button mBtGuest;
    /**
     * Shows the localized guest description as an HTML page built by getHtmlData, so its font and
     * size come from there rather than from the layout.
     */
    WebView mWvGuest;

    //Login
    ScrollView mSvLogin;
    /**
     * The register pane starts GONE. The two tab toggles switch which pane is visible by checking
     * the current visibility of mSvLogin and mSvRegis.
     */
    ScrollView mSvRegis;
    Button mBtRegis;
    /**
     * Login and register inputs. The two user-ID fields get a typing cap of intUserNameLenght; the
     * password fields have no cap and rely on the click checks of 6 to 12 characters.
     */
    EditText mEtUserIdLogin, mEtPasswordLogin,
             mEtUserIdRegis, mEtPasswordRegis, mEtConfirmPasswordRegis, mEtEmailRegis;
    /**
     * Each clear icon is INVISIBLE while its field is empty and VISIBLE otherwise, driven by a
     * TextWatcher on that field; tapping the icon empties the field.
     */
    ImageView mIvClearUserIdLogin, mIvClearPasswordLogin,
              mIvClearUserIdRegis, mIvClearPasswordRegis, mIvClearConfirmPasswordRegis, mIvClearEmailRegis;
    TextView mTvForgotPassword;
    TextView mTvRemember;
    /**
     * mTgLogin and mTgRegis act as two tabs, and their click handlers keep exactly one of them
     * checked; mTgRemember decides whether the login task gets "True" or "False" as its remember
     * flag.
     */
    ToggleButton mTgLogin, mTgRegis, mTgRemember;
    /**
     * Visible only when the entry's strRegisRequireEmail is "true". The register click demands an
     * e-mail only while this row is VISIBLE, but the e-mail field's text is sent in every case.
     */
    LinearLayout mLlEmailRegis;


    /**
     * Created anew from an asset on each onCreateView. It is then applied to the page's buttons,
     * captions and inputs, and setLanguage reapplies it to every account-page control.
     */
    Typeface typeFaceFont;

    //Call WebServer
    CallWebServerRegis callWebServerRegis = null;
    /**
     * Static so that the static LoginSocial can start a login as well as the login button. Each
     * start replaces the reference and does not cancel a task that is still running.
     */
    static CallWebServerLogin callWebServerLogin;
    /**
     * Kept static so that the static nested tasks can create them; the restore task is started
     * from the restore prompt of either the guest or the login task.
     */
    static CallWebServerGuest callWebServerGuest = null;
    static CallWebServerRestore callWebServerRestore = null;

    /**
     * Stays 0 until the account-login branch sets it to 50 for e-mail accounts or 12 otherwise. It
     * is both the typing cap and the upper bound of the length check, and the number put into the
     * user-ID length message, which setLanguage fills after it is set.
     */
    int intUserNameLenght = 0;

    /**
     * Validation toasts, filled by setLanguage on account pages for the five handled languages
     * only. For any other language they stay empty, and the toasts then show blank text.
     */
    String
            strNotificationUserIdDifferentPassword = "",
            strNotificationPasswordExiteConfirmPassword = "",
            strNotificationEnterUserId = "",
            strNotificationEnterPassword = "",
            strNotificationLengthUserId = "",
            strNotificationLengthPassword = "",
            strNotificationRegisEmail = "";
    String strNotificationWinnerVipPassword = "";

    /**
     * Text shown and reported whenever a request fails or its reply cannot be handled. It is
     * static because the static tasks read it, so the account page that ran setLanguage last
     * decides its text; before any account page is built it is empty.
     */
    static String strNotificationCannotConnectInternet = "";

    /**
     * Copied from this page's listLogin entry in onCreateView. A blank strUrlRegis hides the
     * register tab, and strAccountType goes into the register body as account_type.
     */
    String
            strUrlRegis = "",
            strAccountType = "";

    /**
     * Index of this page's entry in Consts.listLogin. onCreateView reads it back from the
     * arguments, and every click handler and body builder of the page uses it.
     */
    private int intPosition;

    /**
     * mContext and appPrefs are static and are read during onCreateView, including every resource
     * lookup; newInstance assigns them before the page is created. Every page shares them, so the
     * page built last decides which Context setLanguage reads strings from.
     */
    static Context mContext;
    /**
     * Finished by the tasks when a login ends. On the paths that first show a notification because
     * Consts.ALERT_MESSAGE is "true", it is left open so the notification stays readable.
     */
    static Activity mActivity;
    /**
     * Static, so this refers to the login button of whichever login page was built last, not to
     * the button of any particular instance. The text and font of the latest setLanguage call
     * apply to it.
     */
    static Button mBtLogin;

    /**
     * Recreated from the context on every newInstance call. The tasks write the login status, user
     * ID, user type and remember settings through it, and onCreateView reads the remembered ID and
     * password from it.
     */
    static AppPreferences appPrefs ;

    /**
     * Name of the encrypted file of remembered accounts under Consts.CATCH_DIR: an MD5 hex name
     * with an .atp suffix. It is static so that the static writeTextFile and deleteFile can reach
     * it; checkFile renames the file to the .txt name while reading it and back afterwards.
     */
    static String strFileNameATP = "/" + MD5.CMD5("usernamepasswordrememder") + ".atp";
    /**
     * One key for every account found in the file: the username joined directly to its user type.
     * For example, user "user01" with type "T" gives "user01T". The tasks use it to tell whether a
     * successful login is already stored.
     */
    static ArrayList<String> listCheckRemember;
    /**
     * Accounts whose checksum matched, with their passwords held in plain text in memory;
     * writeTextFile encrypts them again when saving. Null until checkFile loads a file or a
     * remembered login creates the list.
     */
    static ArrayList<RememberObject> listRemember;
    /**
     * Same base name as the shared file, with a .txt suffix. The file carries this name only while
     * checkFile reads it.
     */
    String strFileNameTXT = "/" + MD5.CMD5("usernamepasswordrememder") + ".txt";

    /**
     * One page of the LoginSDK pager for the login method at position in Consts.listLogin. The
     * position travels in the arguments, so a page that the pager re-creates keeps it.
     */
    public static PageFragment newInstance(Context context, Activity activity, int position) {
        mContext = context;
        mActivity = activity;
        // A new preferences object on each call; since the field is static, all pages end up using
        // the one made last.
        appPrefs = new AppPreferences(context);
        PageFragment fragment = new PageFragment();
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The arguments are set only by newInstance; a page created any other way has none, and
        // this line fails.
        intPosition = getArguments().getInt("position");
        // the same font as the LoginSDK screen of the theme
        typeFaceFont = Typeface.createFromAsset(mContext.getAssets(),
                Consts.THEME.equals(Consts.THEME_THAIPLAY) ? "fonts/PSL-SimilanyaBold.ttf" : "fonts/RSU_BOLD.ttf");
        // Chooses the page by this entry's login type. Facebook, guest, Google and Twitter get
        // their own pages, and every other type falls through to the account page with user ID and
        // password.
        if (Consts.listLogin.get(intPosition).strTpye.equals(AccountType.ACCOUNT_TYPE_FACEBOOK) ) {
            // The first theme checked uses the alternative Facebook layout; the next two inflate
            // the same layout and hide the page; any other theme uses the default layout.
            if(Consts.THEME.equals(Consts.THEME_THAIPLAY)) {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_facebook_thaiplay", "layout"), container, false);
            }else if(Consts.THEME.equals(Consts.THEME_MANKO)) {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_facebook_thaiplay", "layout"), container, false);
                fragmentLayout.setVisibility(View.GONE);
            }else if(Consts.THEME.equals(Consts.THEME_MLIVE)) {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_facebook_thaiplay", "layout"), container, false);
                fragmentLayout.setVisibility(View.GONE);
            } else {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_facebook", "layout"), container, false);
            }

            // Views are looked up by resource name through Consts.getResId, so each layout used
            // here must define these ids. A missing id yields a null view and the calls below
            // fail.
            mBtLoginFacebook = (Button) fragmentLayout.findViewById(Consts.getResId(mContext, "mBtLoginFacebook", "id"));
            mTvFacebook = (TextView) fragmentLayout.findViewById(Consts.getResId(mContext, "mTvFacebook", "id"));

            mTvFacebook.setTypeface(typeFaceFont);
            mBtLoginFacebook.setTypeface(typeFaceFont);

            mBtLoginFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every login start first needs a non-empty id from Consts.getUUID. If it is
                    // empty, the permission alert is shown with "XXXX" replaced by the game name,
                    // and nothing is sent.
                    String imei= Consts.getUUID(mContext);
                    if (imei.equals("")) {
                        alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
                        return;
                    }
                    // Hands this entry's login URL to LoginFacebookActivity as the "url" extra and
                    // starts it through the shared context.
                    Intent LoginFacebookIntent = new Intent(mContext, LoginFacebookActivity.class);
                    LoginFacebookIntent.putExtra("url", Consts.listLogin.get(intPosition).strLoginUrl);
                    mContext.startActivity(LoginFacebookIntent);
                }
            });

            // Sets the caption and button text for the five handled languages; the Indonesian case
            // reads resource names ending in _in. For any other language the layout's own text
            // stays.
            if(Consts.LANGUAGE.equals(Consts.TH)){
                mTvFacebook.setText(getResources().getString(Consts.getResId(mContext, "text_login_via_facebook_th", "string")));//ลงชื่อเข้าใช้งานด้วย Facebook
                mBtLoginFacebook.setText(mContext.getString(Consts.getResId(mContext, "text_login_th", "string")));//เข้าสู่ระบบ
            }else if(Consts.LANGUAGE.equals(Consts.ID)){
                mTvFacebook.setText(getResources().getString(Consts.getResId(mContext, "text_login_via_facebook_in", "string")));//ลงชื่อเข้าใช้งานด้วย Facebook
                mBtLoginFacebook.setText(mContext.getString(Consts.getResId(mContext, "text_login_in", "string")));//เข้าสู่ระบบ
            }else if(Consts.LANGUAGE.equals(Consts.EN)){
                mTvFacebook.setText(getResources().getString(Consts.getResId(mContext, "text_login_via_facebook", "string")));//ลงชื่อเข้าใช้งานด้วย Facebook
                mBtLoginFacebook.setText(mContext.getString(Consts.getResId(mContext, "text_login", "string")));//เข้าสู่ระบบ
            }else if(Consts.LANGUAGE.equals(Consts.TC)){
                mTvFacebook.setText(getResources().getString(Consts.getResId(mContext, "text_login_via_facebook_tc", "string")));//ลงชื่อเข้าใช้งานด้วย Facebook
                mBtLoginFacebook.setText(mContext.getString(Consts.getResId(mContext, "text_login_tc", "string")));//เข้าสู่ระบบ
            }else if(Consts.LANGUAGE.equals(Consts.SC)){
                mTvFacebook.setText(getResources().getString(Consts.getResId(mContext, "text_login_via_facebook_sc", "string")));//ลงชื่อเข้าใช้งานด้วย Facebook
                mBtLoginFacebook.setText(mContext.getString(Consts.getResId(mContext, "text_login_sc", "string")));//เข้าสู่ระบบ
            }

        } else if (Consts.listLogin.get(intPosition).strTpye.equals(AccountType.ACCOUNT_TYPE_GUEST)) {

            // Same theme rule as the Facebook page: the first theme checked gets the alternative
            // guest layout, the next two inflate it hidden, and all others use the default guest
            // layout.
            if(Consts.THEME.equals(Consts.THEME_THAIPLAY)) {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_guest_thaiplay", "layout"), container, false);
            }else if(Consts.THEME.equals(Consts.THEME_MANKO)) {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_guest_thaiplay", "layout"), container, false);
                fragmentLayout.setVisibility(View.GONE);
            }else if(Consts.THEME.equals(Consts.THEME_MLIVE)) {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_guest_thaiplay", "layout"), container, false);
                fragmentLayout.setVisibility(View.GONE);
            } else {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_guest", "layout"), container, false);
            }

            mBtGuest = (Button) fragmentLayout.findViewById(Consts.getResId(mContext, "mBtGuest", "id"));
            mWvGuest = (WebView) fragmentLayout.findViewById(Consts.getResId(mContext, "mWvGuest", "id"));
            mWvGuest.getSettings();
            // transparent background for the guest description
            mWvGuest.setBackgroundColor(Color.TRANSPARENT);

            mBtGuest.setTypeface(typeFaceFont);

            // Sends a guest login to this entry's login URL. The body comes from genJsonGuest, the
            // remember flag is "False", the social flag is Consts.FALSE and the login type is
            // guest, and all of these are passed through to the Result.
            mBtGuest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String imei= Consts.getUUID(mContext);
                    if (imei.equals("")) {
                        alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
                        return;
                    }
                    callWebServerGuest = new CallWebServerGuest(
                            genJsonGuest(imei, Consts.getDeviceName(), Consts.getAPIVerison(), Consts.getPhoneNumber(mContext)),
                            "False",
                            Consts.listLogin.get(intPosition).strLoginUrl,
                            Consts.FALSE,
                            AccountType.ACCOUNT_TYPE_GUEST);

                    callWebServerGuest.execute();
                }
            });

            // Wraps the localized description in getHtmlData's page, so the WebView draws it in
            // the bundled font at a size for the device and orientation. No base URL is given.
            if(Consts.LANGUAGE.equals(Consts.TH)){
                mWvGuest.loadDataWithBaseURL(null, getHtmlData(mActivity, getResources().getString(Consts.getResId(mContext, "text_guest_description_th", "string"))), "text/html", "utf-8", null);
                mBtGuest.setText(mContext.getString(Consts.getResId(mContext, "text_login_th", "string")));//เข้าสู่ระบบ
            }else if(Consts.LANGUAGE.equals(Consts.ID)){
                mWvGuest.loadDataWithBaseURL(null, getHtmlData(mActivity, getResources().getString(Consts.getResId(mContext, "text_guest_description_in", "string"))), "text/html", "utf-8", null);
                mBtGuest.setText(mContext.getString(Consts.getResId(mContext, "text_login_in", "string")));//เข้าสู่ระบบ
            }else if(Consts.LANGUAGE.equals(Consts.EN)){
                mWvGuest.loadDataWithBaseURL(null, getHtmlData(mActivity, getResources().getString(Consts.getResId(mContext, "text_guest_description", "string"))), "text/html", "utf-8", null);
                mBtGuest.setText(mContext.getString(Consts.getResId(mContext, "text_login", "string")));//เข้าสู่ระบบ
            }else if(Consts.LANGUAGE.equals(Consts.TC)){
                mWvGuest.loadDataWithBaseURL(null, getHtmlData(mActivity, getResources().getString(Consts.getResId(mContext, "text_guest_description_tc", "string"))), "text/html", "utf-8", null);
                mBtGuest.setText(mContext.getString(Consts.getResId(mContext, "text_login_tc", "string")));//เข้าสู่ระบบ
            }else if(Consts.LANGUAGE.equals(Consts.SC)){
                mWvGuest.loadDataWithBaseURL(null, getHtmlData(mActivity, getResources().getString(Consts.getResId(mContext, "text_guest_description_sc", "string"))), "text/html", "utf-8", null);
                mBtGuest.setText(mContext.getString(Consts.getResId(mContext, "text_login_sc", "string")));//เข้าสู่ระบบ
            }
        } else if (Consts.listLogin.get(intPosition).strTpye.equals(AccountType.ACCOUNT_TYPE_GOOGLE)) {
            // Only the default theme shows a Google page. It is built from the Facebook layout
            // with the Google icon and caption; other themes inflate the guest layout and hide it.
            if(Consts.THEME.equals(Consts.THEME_DEFAULE)) {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_facebook", "layout"), container, false);
                imgIconFacebook = (ImageView) fragmentLayout.findViewById((Consts.getResId(mContext, "imgIconFacebook", "id")));
                mBtLoginFacebook = (Button) fragmentLayout.findViewById(Consts.getResId(mContext, "mBtLoginFacebook", "id"));
                mTvFacebook = (TextView) fragmentLayout.findViewById(Consts.getResId(mContext, "mTvFacebook", "id"));

                imgIconFacebook.setImageResource(Consts.getResId(mContext, "img_gpic_df_2", "drawable"));
                // This setText overload takes a resource id, so the caption comes from the single
                // text_login_via_google string and does not follow Consts.LANGUAGE, unlike the
                // Facebook page.
                mTvFacebook.setText(Consts.getResId(mContext, "text_login_via_google", "string"));

                mTvFacebook.setTypeface(typeFaceFont);
                mBtLoginFacebook.setTypeface(typeFaceFont);

                mBtLoginFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String imei= Consts.getUUID(mContext);

                        if (imei.equals("")) {
                            alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
                            return;
                        }

                        // Started through the fragment's own startActivity rather than the shared
                        // context, so this click needs the fragment to be attached to an activity.
                        Intent GoogleIntent= new Intent(mContext,LoginGoogle.class);
                        startActivity(GoogleIntent);
                    }
                });
            }else {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_guest_thaiplay", "layout"), container, false);
                fragmentLayout.setVisibility(View.GONE);
            }
        }else if (Consts.listLogin.get(intPosition).strTpye.equals(AccountType.ACCOUNT_TYPE_TWITTER)) {
            // Same pattern as the Google page: only the default theme shows a visible Twitter
            // page, and other themes inflate the account layout and hide it.
            if(Consts.THEME.equals(Consts.THEME_DEFAULE)) {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_facebook", "layout"), container, false);
                imgIconFacebook = (ImageView) fragmentLayout.findViewById((Consts.getResId(mContext, "imgIconFacebook", "id")));
                mBtLoginFacebook = (Button) fragmentLayout.findViewById(Consts.getResId(mContext, "mBtLoginFacebook", "id"));
                mTvFacebook = (TextView) fragmentLayout.findViewById(Consts.getResId(mContext, "mTvFacebook", "id"));

                imgIconFacebook.setImageResource(Consts.getResId(mContext, "img_twic_df_2", "drawable"));
                mTvFacebook.setText(Consts.getResId(mContext, "text_login_via_twitter", "string"));

                mTvFacebook.setTypeface(typeFaceFont);
                mBtLoginFacebook.setTypeface(typeFaceFont);

                mBtLoginFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String imei = Consts.getUUID(mContext);

                        if (imei.equals("")) {
                            alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
                            return;
                        }

                        // TwitterLoginActivity is built with the shared context and activity and
                        // opened by calling show() on it; no Intent is used here.
                        new TwitterLoginActivity(mContext, mActivity).show();
                    }
                });

            }else {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_thaiplay", "layout"), container, false);
                fragmentLayout.setVisibility(View.GONE);
            }
        } else {
            // Account page layout by theme. The second and third themes share one layout, so both
            // must define every id looked up below.
            if(Consts.THEME.equals(Consts.THEME_THAIPLAY)) {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_thaiplay", "layout"), container, false);
            }else if(Consts.THEME.equals(Consts.THEME_MANKO)){
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_login_manko", "layout"), container, false);
            }else if(Consts.THEME.equals(Consts.THEME_MLIVE)){
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_login_manko", "layout"), container, false);
            }else{
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_login", "layout"), container, false);
            }

            mTvRemember = (TextView)fragmentLayout.findViewById(Consts.getResId(mContext, "mTvRemember", "id"));
            mTgLogin = (ToggleButton) fragmentLayout.findViewById(Consts.getResId(mContext, "mTgLogin", "id"));
            mTgRegis = (ToggleButton) fragmentLayout.findViewById(Consts.getResId(mContext, "mTgRegis", "id"));
            mTgRemember = (ToggleButton) fragmentLayout.findViewById(Consts.getResId(mContext, "mTgRemember", "id"));
            mSvLogin = (ScrollView) fragmentLayout.findViewById(Consts.getResId(mContext, "mSvLogin", "id"));
            mSvRegis = (ScrollView) fragmentLayout.findViewById(Consts.getResId(mContext, "mSvRegis", "id"));

            // The tags carry the page position, so the panes of several account pages can be told
            // apart. At position 3 they are "mSvLogin3" and "mSvRegis3".
            mSvLogin.setTag("mSvLogin" + intPosition);
            mSvRegis.setTag("mSvRegis" + intPosition);

            // The toggle flips itself on every click. Only on Android M and above is the click
            // also passed on to LoginSDK.clickRememberAccount, together with the toggle.
            mTgRemember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Consts.Log("mTgRemember CLICK 1");
                    if (CheckPermission.isAndroidM()) {
                        Consts.Log("mTgRemember CLICK 2 "+mTgRemember.isChecked());
                        LoginSDK.clickRememberAccount(mTgRemember);
                    }
                }
            });


            // The page opens on the login pane; the register pane appears only through the
            // register tab.
            mSvRegis.setVisibility(View.GONE);

            mTvForgotPassword = (TextView) fragmentLayout.findViewById(Consts.getResId(mContext, "mTvForgotPassword", "id"));
            mBtRegis = (Button) fragmentLayout.findViewById(Consts.getResId(mContext, "mBtRegis", "id"));
            // mBtLogin is static, so this overwrites the button of any account page built earlier.
            // The tasks re-enable whichever button it points to at that moment, and setLanguage
            // styles that same button.
            mBtLogin = (Button) fragmentLayout.findViewById(Consts.getResId(mContext, "mBtLogin", "id"));

            mEtUserIdLogin = (EditText) fragmentLayout.findViewById(Consts.getResId(mContext, "mEtUserIdLogin", "id"));
            mEtPasswordLogin = (EditText) fragmentLayout.findViewById(Consts.getResId(mContext, "mEtPasswordLogin", "id"));
            mEtUserIdLogin.setHintTextColor(Color.GRAY);
            mEtPasswordLogin.setHintTextColor(Color.GRAY);

            mLlEmailRegis = (LinearLayout) fragmentLayout.findViewById(Consts.getResId(mContext, "mLlEmailRegis", "id"));

            mEtUserIdRegis = (EditText) fragmentLayout.findViewById(Consts.getResId(mContext, "mEtUserIdRegis", "id"));
            mEtPasswordRegis = (EditText) fragmentLayout.findViewById(Consts.getResId(mContext, "mEtPasswordRegis", "id"));
            mEtConfirmPasswordRegis = (EditText) fragmentLayout.findViewById(Consts.getResId(mContext, "mEtConfirmPasswordRegis", "id"));
            mEtEmailRegis = (EditText) fragmentLayout.findViewById(Consts.getResId(mContext, "mEtEmailRegis", "id"));
            // Sets the hints and the user-ID limit. An entry whose strAccountIs is "email" gets
            // the e-mail hint and 50 characters; any other entry gets "<strName> ID" and 12. This
            // must run before the length filters and setLanguage, which both read the limit.
            if(Consts.listLogin.get(intPosition).strAccountIs.equals("email")){
                mEtUserIdRegis.setHint(mContext.getString(Consts.getResId(mContext, "text_email", "string")));
                mEtUserIdLogin.setHint(mContext.getString(Consts.getResId(mContext, "text_email", "string")));
                // e-mail accounts allow longer user ids
                intUserNameLenght = 50;
            }else{
                mEtUserIdRegis.setHint(Consts.listLogin.get(intPosition).strName + " ID");
                mEtUserIdLogin.setHint(Consts.listLogin.get(intPosition).strName + " ID");
                intUserNameLenght = 12;
            }
            // The e-mail row is shown only when the entry's value is exactly the string "true".
            if(Consts.listLogin.get(intPosition).strRegisRequireEmail.equals("true")){
                mLlEmailRegis.setVisibility(View.VISIBLE);
            }else {
                mLlEmailRegis.setVisibility(View.GONE);
            }
            mEtUserIdRegis.setHintTextColor(Color.GRAY);
            mEtPasswordRegis.setHintTextColor(Color.GRAY);
            mEtConfirmPasswordRegis.setHintTextColor(Color.GRAY);
            mEtEmailRegis.setHintTextColor(Color.GRAY);

            // A tap on the page background takes focus from all six inputs and hides the keyboard
            // for each, so whichever field was being edited closes its keyboard.
            fragmentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Log.e("PageFragment","mSvLogin CLICK");

                    mEtUserIdRegis.clearFocus();
                    mEtPasswordRegis.clearFocus();
                    mEtConfirmPasswordRegis.clearFocus();
                    mEtEmailRegis.clearFocus();
                    mEtUserIdLogin.clearFocus();
                    mEtPasswordLogin.clearFocus();
                    Utils.hidenKeyboard(mContext,mEtUserIdRegis);
                    Utils.hidenKeyboard(mContext,mEtPasswordRegis);
                    Utils.hidenKeyboard(mContext,mEtConfirmPasswordRegis);
                    Utils.hidenKeyboard(mContext,mEtEmailRegis);
                    Utils.hidenKeyboard(mContext,mEtUserIdLogin);
                    Utils.hidenKeyboard(mContext,mEtPasswordLogin);
                }
            });

            mIvClearUserIdLogin = (ImageView) fragmentLayout.findViewById(Consts.getResId(mContext, "mIvClearUserIdLogin", "id"));
            mIvClearPasswordLogin = (ImageView) fragmentLayout.findViewById(Consts.getResId(mContext, "mIvClearPasswordLogin", "id"));
            mIvClearUserIdRegis = (ImageView) fragmentLayout.findViewById(Consts.getResId(mContext, "mIvClearUserIdRegis", "id"));
            mIvClearPasswordRegis = (ImageView) fragmentLayout.findViewById(Consts.getResId(mContext, "mIvClearPasswordRegis", "id"));
            mIvClearConfirmPasswordRegis = (ImageView) fragmentLayout.findViewById(Consts.getResId(mContext, "mIvClearConfirmPasswordRegis", "id"));
            mIvClearEmailRegis = (ImageView) fragmentLayout.findViewById(Consts.getResId(mContext, "mIvClearEmailRegis", "id"));
            mBtRegis = (Button) fragmentLayout.findViewById(Consts.getResId(mContext, "mBtRegis", "id"));
            mBtLogin = (Button) fragmentLayout.findViewById(Consts.getResId(mContext, "mBtLogin", "id"));

            // Opens ForgotPasswordActivity with the game name and this entry's forgot-password
            // URL. The link is hidden just below when that URL is blank after trimming.
            mTvForgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent ForgotPasswordIntent = new Intent(mContext, ForgotPasswordActivity.class);
                    ForgotPasswordIntent.putExtra(Consts.KEY_GAME_NAME, Consts.GAME_NAME);
                    ForgotPasswordIntent.putExtra(Consts.KEY_FORGOT_PASSWORD_FOR_ACTIVITY, Consts.listLogin.get(intPosition).strForgotUrl);
                    mContext.startActivity(ForgotPasswordIntent);
                }
            });

            // Trimming first means a URL made only of spaces also hides the link.
            if(Consts.listLogin.get(intPosition).strForgotUrl.trim().equals("")){
                mTvForgotPassword.setVisibility(View.GONE);
            }

            // A ToggleButton flips its checked state before this listener runs, so both states are
            // set explicitly. Without that, tapping the register tab while it is already checked
            // would uncheck it and leave no tab checked.
            mTgRegis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSvRegis.getVisibility() == View.GONE) {
                        mSvLogin.setVisibility(View.GONE);
                        mSvRegis.setVisibility(View.VISIBLE);
                    }
                    mTgLogin.setChecked(false);
                    mTgRegis.setChecked(true);
                }
            });

            // Mirror of the register tab: shows the login pane if it was hidden and forces the
            // login tab checked, the register tab unchecked.
            mTgLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mSvLogin.getVisibility() == View.GONE) {
                        mSvLogin.setVisibility(View.VISIBLE);
                        mSvRegis.setVisibility(View.GONE);
                    }
                    mTgRegis.setChecked(false);
                    mTgLogin.setChecked(true);
                }
            });

            mTgLogin.setChecked(true);
            mTgRegis.setChecked(false);

            // Prefills the last user ID saved in preferences. The login task saves that ID even
            // when remember is off, so it is the password that remember controls.
            if(!appPrefs.getRememderID().equals("")) {
                mEtUserIdLogin.setText("" + appPrefs.getRememderID());
            }

            // A remembered password is stored AES-encrypted with the decoded master key. The
            // toggle is checked only after decoding succeeds, so on any cipher exception the
            // password field and the toggle both stay unset.
            if (appPrefs.getRememderPasswordStatus().equals(Consts.TRUE)) {
                if(!appPrefs.getRememderPassword().equals("")) {
                    try {

                        String mPass = AES256Cipher.AES_Decode(appPrefs.getRememderPassword(), Consts.deB64(Consts.MASTER_KEY_SDK));
                        mTgRemember.setChecked(true);
                        mEtPasswordLogin.setText("" + mPass);
                    } catch (UnsupportedEncodingException ex) {
                        ex.printStackTrace();
                    } catch (NoSuchAlgorithmException ex) {
                        ex.printStackTrace();
                    } catch (NoSuchPaddingException ex) {
                        ex.printStackTrace();
                    } catch (InvalidKeyException ex) {
                        ex.printStackTrace();
                    } catch (InvalidAlgorithmParameterException ex) {
                        ex.printStackTrace();
                    } catch (IllegalBlockSizeException ex) {
                        ex.printStackTrace();
                    } catch (BadPaddingException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // These watchers are attached after the prefill above, so prefilled text does not
            // trigger them and the icons are reset to INVISIBLE further down. Text that checkFile
            // sets later does trigger them and shows the icons.
            mEtUserIdLogin.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mEtUserIdLogin.length() > 0) {
                        mIvClearUserIdLogin.setVisibility(View.VISIBLE);
                    } else {
                        mIvClearUserIdLogin.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            mEtPasswordLogin.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mEtPasswordLogin.length() > 0) {
                        mIvClearPasswordLogin.setVisibility(View.VISIBLE);
                    } else {
                        mIvClearPasswordLogin.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            mEtUserIdRegis.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mEtUserIdRegis.length() > 0) {
                        mIvClearUserIdRegis.setVisibility(View.VISIBLE);
                    } else {
                        mIvClearUserIdRegis.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            mEtPasswordRegis.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mEtPasswordRegis.length() > 0) {
                        mIvClearPasswordRegis.setVisibility(View.VISIBLE);
                    } else {
                        mIvClearPasswordRegis.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            mEtConfirmPasswordRegis.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mEtConfirmPasswordRegis.length() > 0) {
                        mIvClearConfirmPasswordRegis.setVisibility(View.VISIBLE);
                    } else {
                        mIvClearConfirmPasswordRegis.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });
            mEtEmailRegis.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (mEtEmailRegis.length() > 0) {
                        mIvClearEmailRegis.setVisibility(View.VISIBLE);
                    } else {
                        mIvClearEmailRegis.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

            // Emptying the field fires its watcher, which hides this icon again.
            mIvClearUserIdLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEtUserIdLogin.setText("");
                }
            });
            mIvClearPasswordLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEtPasswordLogin.setText("");
                }
            });
            mIvClearUserIdRegis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEtUserIdRegis.setText("");
                }
            });
            mIvClearPasswordRegis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEtPasswordRegis.setText("");
                }
            });
            mIvClearConfirmPasswordRegis.setOnClickListener(new View.OnClickListener() {
                @Override
                    public void onClick(View v) {
                    mEtConfirmPasswordRegis.setText("");
                }
            });
            mIvClearEmailRegis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mEtEmailRegis.setText("");
                }
            });

            // All clear icons start hidden, including those of fields prefilled from preferences,
            // until their field's text next changes.
            mIvClearUserIdLogin.setVisibility(View.INVISIBLE);
            mIvClearPasswordLogin.setVisibility(View.INVISIBLE);
            mIvClearUserIdRegis.setVisibility(View.INVISIBLE);
            mIvClearPasswordRegis.setVisibility(View.INVISIBLE);
            mIvClearConfirmPasswordRegis.setVisibility(View.INVISIBLE);
            mIvClearEmailRegis.setVisibility(View.INVISIBLE);

            // Caps typing at the 50 or 12 characters set above; the filter also applies to text
            // set in code. The click checks then require between 6 and this limit, so a limit of
            // 12 allows 6 to 12.
            mEtUserIdLogin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(intUserNameLenght)});
            mEtUserIdRegis.setFilters(new InputFilter[]{new InputFilter.LengthFilter(intUserNameLenght)});

            // Copied into fields because the register click sends strAccountType and posts to
            // strUrlRegis.
            strUrlRegis = Consts.listLogin.get(intPosition).strRegisUrl;
            strAccountType = Consts.listLogin.get(intPosition).strTpye;

            // An entry without a register URL hides the register tab, so the register pane cannot
            // be reached on that page.
            if (strUrlRegis.trim().equals("")) {
                mTgRegis.setVisibility(View.GONE);
            } else {
                mTgRegis.setVisibility(View.VISIBLE);
            }

            // Checks run in this order and stop at the first failure, each showing its toast,
            // focusing the field and opening the keyboard. The order is: user ID present, user ID
            // from 6 to the limit, password present, password from 6 to 12, user ID differs from
            // password, password equals confirmation, e-mail present when its row is shown, and a
            // device id available.
            mBtRegis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mEtUserIdRegis.length() == 0) {
                        showToast(strNotificationEnterUserId);
                        mEtUserIdRegis.requestFocus();
                        Utils.showKeyboard(mContext,mEtUserIdRegis);
                        return;
                    }

                    // With the 12 limit, "abc12" (5 characters) fails and "abc123" passes. Because
                    // the length filter keeps the text within the limit, only the lower bound can
                    // fail here.
                    if (!(mEtUserIdRegis.length() >= 6 && mEtUserIdRegis.length() <= intUserNameLenght)) {
                        showToast(strNotificationLengthUserId);
                        mEtUserIdRegis.requestFocus();
                        Utils.showKeyboard(mContext,mEtUserIdRegis);
                        return;
                    }

                    if (mEtPasswordRegis.length() == 0) {
                        showToast(strNotificationEnterPassword);
                        mEtPasswordRegis.requestFocus();
                        Utils.showKeyboard(mContext,mEtPasswordRegis);
                        return;
                    }
                    if (!(mEtPasswordRegis.length() >= 6 && mEtPasswordRegis.length() <= 12)) {
                        showToast(strNotificationLengthPassword);
                        mEtPasswordRegis.requestFocus();
                        Utils.showKeyboard(mContext,mEtPasswordRegis);
                        return;
                    }

                    // The comparison trims both sides, so "abc123 " counts as equal to "abc123",
                    // while the length checks above count the spaces.
                    if (mEtUserIdRegis.getText().toString().trim().equals(mEtPasswordRegis.getText().toString().trim())) {
                        showToast(strNotificationUserIdDifferentPassword);
                        mEtUserIdRegis.requestFocus();
                        Utils.showKeyboard(mContext,mEtUserIdRegis);
                        return;
                    }

                    // Also trimmed, so a confirmation differing only by trailing spaces is
                    // accepted; the untrimmed texts are the ones sent.
                    if (!mEtPasswordRegis.getText().toString().trim().equals(mEtConfirmPasswordRegis.getText().toString().trim())) {
                        showToast(strNotificationPasswordExiteConfirmPassword);
                        mEtPasswordRegis.requestFocus();
                        Utils.showKeyboard(mContext,mEtPasswordRegis);
                        return;
                    }

                    // The e-mail is required only while its row is visible; when hidden, an empty
                    // e-mail passes.
                    if(mLlEmailRegis.getVisibility() == View.VISIBLE){
                        if(mEtEmailRegis.length() == 0){
                            showToast(strNotificationRegisEmail);
                            mEtEmailRegis.requestFocus();
                            Utils.showKeyboard(mContext,mEtEmailRegis);

                            return;
                        }
                    }


                    // Read even when the row is hidden, because the register body always carries
                    // an email key.
                    String strEmail = mEtEmailRegis.getText().toString();

                    String imei = Consts.getUUID(mContext);
                    if (imei.equals("")) {
                        alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
                        return;
                    }
                    //Send Data
                    mBtRegis.setEnabled(false);
                    // The register button was disabled just before this, and CallWebServerRegis
                    // re-enables it in onPostExecute or onCancelled. The raw user ID and password
                    // are passed besides the body so that the result can carry the MD5 of the
                    // password.
                    callWebServerRegis = new CallWebServerRegis(
                            genJsonRegisParams(
                                    mEtUserIdRegis.getText().toString(),
                                    mEtPasswordRegis.getText().toString(),
                                    mEtConfirmPasswordRegis.getText().toString(),
                                    imei,
                                    Consts.getPhoneNumber(mContext),
                                    Consts.getDeviceName(),
                                    Consts.getAPIVerison(),
                                    strAccountType,
                                    strEmail),
                            mEtUserIdRegis.getText().toString(),
                            mEtPasswordRegis.getText().toString(),
                            Consts.FALSE,
                            strUrlRegis);
                    callWebServerRegis.execute();
                }
            });

            // Same first four checks as registration, on the login inputs; it then reads the
            // remember toggle, the login URL and type of this entry, and the device id before
            // sending.
            mBtLogin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Log.e("PageFragment","CLICK LOGIN");
                    if (mEtUserIdLogin.length() == 0) {
                        showToast(strNotificationEnterUserId);
                        mEtUserIdLogin.requestFocus();
                        Utils.showKeyboard(mContext,mEtUserIdLogin);
                        return;
                    }

                    if (!(mEtUserIdLogin.length() >= 6 && mEtUserIdLogin.length() <= intUserNameLenght)) {
                        showToast(strNotificationLengthUserId);
                        mEtUserIdLogin.requestFocus();
                        Utils.showKeyboard(mContext,mEtUserIdLogin);
                        return;
                    }

                    if (mEtPasswordLogin.length() == 0) {
                        showToast(strNotificationEnterPassword);
                        mEtPasswordLogin.requestFocus();
                        Utils.showKeyboard(mContext,mEtPasswordLogin);
                        return;
                    }

                    if (!(mEtPasswordLogin.length() >= 6 && mEtPasswordLogin.length() <= 12)) {
                        showToast(strNotificationLengthPassword);
                        mEtPasswordLogin.requestFocus();
                        Utils.showKeyboard(mContext,mEtPasswordLogin);
                        return;
                    }

                    // Becomes the task's remember flag. The task stores the password and updates
                    // the shared file only when this value equals Consts.TRUE.
                    String strRemember = mTgRemember.isChecked() ? "True" : "False";
                    String strLoginUrl = Consts.listLogin.get(intPosition).strLoginUrl;

                    String strType = Consts.listLogin.get(intPosition).strTpye;
                    String imei= Consts.getUUID(mContext);

                    // The id is checked after the input checks, so the permission alert appears
                    // only for input that already passed.
                    if (imei.equals("")) {
                        alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
                        return;
                    }

                    // The task re-enables this button only when it is cancelled, in its exception
                    // path, or through Back in the restore prompt; other endings finish the
                    // activity or leave the button disabled.
                    mBtLogin.setEnabled(false);
                    // Login body plus the raw user ID and password. The social flag Consts.FALSE
                    // and the three empty profile fields mark this as an account login rather than
                    // a social one.
                    callWebServerLogin = new CallWebServerLogin(
                            genJsonLoginParams(
                                    mEtUserIdLogin.getText().toString(),
                                    mEtPasswordLogin.getText().toString(),
                                    imei,
                                    Consts.getPhoneNumber(mContext),
                                    Consts.getDeviceName(),
                                    Consts.getAPIVerison(),
                                    strType),
                            mEtUserIdLogin.getText().toString(), mEtPasswordLogin.getText().toString(), strRemember, strLoginUrl, Consts.FALSE, strType, "", "", "");
                    callWebServerLogin.execute();



                }
            });

            // With account sharing enabled, the shared file is read after the preferences prefill,
            // so a stored account of this login type replaces the prefilled ID and password and
            // checks the remember toggle.
            if (Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE)) {
                checkFile(Consts.listLogin.get(intPosition).strTpye);
            }

            // Runs last because the user-ID length message embeds intUserNameLenght, which the
            // branch above has set.
            setLanguage(Consts.LANGUAGE);
        }

        return fragmentLayout;
    }

    /**
     * Applies the page font to every account control, then sets texts, hints and messages for the
     * five handled languages. Any other language gets only the fonts, and the messages keep their
     * previous values.
     */
    private void setLanguage(String language) {
        mTgLogin.setTypeface(typeFaceFont);
        mTgRegis.setTypeface(typeFaceFont);
        mTvForgotPassword.setTypeface(typeFaceFont);
        mBtRegis.setTypeface(typeFaceFont);
        mBtLogin.setTypeface(typeFaceFont);
        mTvRemember.setTypeface(typeFaceFont);
        mEtUserIdRegis.setTypeface(typeFaceFont);
        mEtUserIdLogin.setTypeface(typeFaceFont);
        mEtPasswordRegis.setTypeface(typeFaceFont);
        mEtConfirmPasswordRegis.setTypeface(typeFaceFont);
        mEtPasswordLogin.setTypeface(typeFaceFont);
        mEtEmailRegis.setTypeface(typeFaceFont);
        mTgLogin.setTypeface(typeFaceFont);

        // In each language the tabs get the same text as their label, on-text and off-text, so the
        // caption does not change with the checked state. The register tab and the forgot-password
        // and remember texts are underlined through Html.fromHtml.
        if (language.equals(Consts.TH)) {
            mTgLogin.setText(mContext.getString(Consts.getResId(mContext,
                    "back_to_home_th", "string")));
            mTgLogin.setTextOn(mContext.getString(Consts.getResId(mContext,
                    "back_to_home_th", "string")));
            mTgLogin.setTextOff(mContext.getString(Consts.getResId(mContext,
                    "back_to_home_th", "string")));
            mTgRegis.setText(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "not_have_id_regis_th", "string")) + "</u>"));
            mTgRegis.setTextOn(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "not_have_id_regis_th", "string")) + "</u>"));
            mTgRegis.setTextOff(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "not_have_id_regis_th", "string")) + "</u>"));

            mBtRegis.setText(mContext.getString(Consts.getResId(mContext,
                    "text_regis_th", "string")));
            mBtLogin.setText(mContext.getString(Consts.getResId(mContext,
                    "text_login_th", "string")));
            mTvForgotPassword.setText(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "text_forgot_password_th", "string")) + "</u>"));
            mTvRemember.setText(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "text_remember_th", "string")) + "</u>"));
            
            mEtPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext,
                    "text_password_th", "string")));
            mEtConfirmPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext,
                    "text_confirm_password_th", "string")));
            mEtPasswordLogin.setHint(mContext.getString(Consts.getResId(mContext,
                    "text_password_th", "string")));

            strNotificationUserIdDifferentPassword = mContext
                    .getString(Consts.getResId(mContext,
                            "userid_different_password_th", "string"));

            strNotificationEnterUserId = mContext.getString(Consts.getResId(
                    mContext, "please_enter_id_th", "string"));

            strNotificationEnterPassword = mContext.getString(Consts.getResId(
                    mContext, "please_enter_pass_th", "string"));

            // "XXX" in the message becomes the current limit, for example "12" for an account that
            // is not an e-mail account.
            strNotificationLengthUserId = mContext
                    .getString(Consts.getResId(mContext, "id_length_th",
                            "string")).replace("XXX",
                            String.valueOf(intUserNameLenght));

            strNotificationLengthPassword = mContext.getString(Consts
                    .getResId(mContext, "pass_length_th", "string"));

            strNotificationPasswordExiteConfirmPassword = mContext
                    .getString(Consts.getResId(mContext,
                            "password_exite_confirm_password_th", "string"));

            strNotificationWinnerVipPassword = mContext
                    .getString(Consts.getResId(mContext,
                            "password_aler_6_12_password_th", "string"));

            strNotificationRegisEmail = mContext.getString(Consts.getResId(
                    mContext, "please_enter_email_th", "string"));
            // This static message is rewritten by every account page that runs setLanguage, so the
            // language of the last one wins for all tasks.
            strNotificationCannotConnectInternet = mContext
                    .getString(Consts.getResId(mContext, "text_alert_th",
                            "string"));

        } else if (language.equals(Consts.EN)) {
            mTgLogin.setText(mContext.getString(Consts.getResId(mContext,
                    "back_to_home", "string")));
            mTgLogin.setTextOn(mContext.getString(Consts.getResId(mContext,
                    "back_to_home", "string")));
            mTgLogin.setTextOff(mContext.getString(Consts.getResId(mContext,
                    "back_to_home", "string")));
            mTgRegis.setText(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "not_have_id_regis", "string")) + "</u>"));
            mTgRegis.setTextOn(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "not_have_id_regis", "string")) + "</u>"));
            mTgRegis.setTextOff(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "not_have_id_regis", "string")) + "</u>"));

            mBtRegis.setText(mContext.getString(Consts.getResId(mContext,
                    "text_regis", "string")));
            mBtLogin.setText(mContext.getString(Consts.getResId(mContext,
                    "text_login", "string")));
            mTvForgotPassword.setText(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "text_forgot_password", "string")) + "</u>"));
            mTvRemember.setText(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "text_remember", "string")) + "</u>"));
            
            mEtPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext,
                    "text_password", "string")));
            mEtConfirmPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext,
                    "text_confirm_password", "string")));
            mEtPasswordLogin.setHint(mContext.getString(Consts.getResId(mContext,
                    "text_password", "string")));

            strNotificationUserIdDifferentPassword = mContext
                    .getString(Consts.getResId(mContext,
                            "userid_different_password", "string"));

            strNotificationEnterUserId = mContext.getString(Consts.getResId(
                    mContext, "please_enter_id", "string"));

            strNotificationEnterPassword = mContext.getString(Consts.getResId(
                    mContext, "please_enter_pass", "string"));

            strNotificationLengthUserId = mContext
                    .getString(Consts
                            .getResId(mContext, "id_length", "string"))
                    .replace("XXX", String.valueOf(intUserNameLenght));

            strNotificationLengthPassword = mContext.getString(Consts
                    .getResId(mContext, "pass_length", "string"));

            strNotificationPasswordExiteConfirmPassword = mContext
                    .getString(Consts.getResId(mContext,
                            "password_exite_confirm_password", "string"));

            strNotificationWinnerVipPassword = mContext
                    .getString(Consts.getResId(mContext,
                            "password_aler_6_12_password", "string"));

            strNotificationRegisEmail = mContext.getString(Consts.getResId(
                    mContext, "please_enter_email", "string"));
            strNotificationCannotConnectInternet = mContext
                    .getString(Consts.getResId(mContext, "text_alert_en",
                            "string"));

        } else if (language.equals(Consts.ID)) {
            mTgLogin.setText(mContext.getString(Consts.getResId(mContext,
                    "back_to_home_id", "string")));
            mTgLogin.setTextOn(mContext.getString(Consts.getResId(mContext,
                    "back_to_home_id", "string")));
            mTgLogin.setTextOff(mContext.getString(Consts.getResId(mContext,
                    "back_to_home_id", "string")));
            mTgRegis.setText(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "not_have_id_regis_id", "string")) + "</u>"));
            mTgRegis.setTextOn(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "not_have_id_regis_id", "string")) + "</u>"));
            mTgRegis.setTextOff(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "not_have_id_regis_id", "string")) + "</u>"));

            mBtRegis.setText(mContext.getString(Consts.getResId(mContext,
                    "text_regis_in", "string")));
            mBtLogin.setText(mContext.getString(Consts.getResId(mContext,
                    "text_login_in", "string")));
            mTvForgotPassword.setText(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "text_forgot_password_in", "string")) + "</u>"));
            mTvRemember.setText(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "text_remember_in", "string")) + "</u>"));
            
            mEtPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext,
                    "text_password_in", "string")));
            mEtConfirmPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext,
                    "text_confirm_password_in", "string")));
            mEtPasswordLogin.setHint(mContext.getString(Consts.getResId(mContext,
                    "text_password_in", "string")));

            strNotificationUserIdDifferentPassword = mContext
                    .getString(Consts.getResId(mContext,
                            "userid_different_password_in", "string"));

            strNotificationEnterUserId = mContext.getString(Consts.getResId(
                    mContext, "please_enter_id_in", "string"));

            strNotificationEnterPassword = mContext.getString(Consts.getResId(
                    mContext, "please_enter_pass_in", "string"));

            strNotificationLengthUserId = mContext.getString(
                    Consts.getResId(mContext, "id_length_in", "string"))
                    .replace("XXX", String.valueOf(intUserNameLenght));

            strNotificationLengthPassword = mContext.getString(Consts
                    .getResId(mContext, "pass_length_in", "string"));

            strNotificationPasswordExiteConfirmPassword = mContext
                    .getString(Consts.getResId(mContext,
                            "password_exite_confirm_password_in", "string"));

            strNotificationWinnerVipPassword = mContext
                    .getString(Consts.getResId(mContext,
                            "password_aler_6_12_password_in", "string"));

            strNotificationRegisEmail = mContext.getString(Consts.getResId(
                    mContext, "please_enter_email_in", "string"));
            strNotificationCannotConnectInternet = mContext
                    .getString(Consts.getResId(mContext, "text_alert_in",
                            "string"));

        } else if (language.equals(Consts.TC)) {
            mTgLogin.setText(mContext.getString(Consts.getResId(mContext,
                    "back_to_home_tc", "string")));
            mTgLogin.setTextOn(mContext.getString(Consts.getResId(mContext,
                    "back_to_home_tc", "string")));
            mTgLogin.setTextOff(mContext.getString(Consts.getResId(mContext,
                    "back_to_home_tc", "string")));
            mTgRegis.setText(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "not_have_id_regis_tc", "string")) + "</u>"));
            mTgRegis.setTextOn(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "not_have_id_regis_tc", "string")) + "</u>"));
            mTgRegis.setTextOff(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "not_have_id_regis_tc", "string")) + "</u>"));

            mBtRegis.setText(mContext.getString(Consts.getResId(mContext,
                    "text_regis_tc", "string")));
            mBtLogin.setText(mContext.getString(Consts.getResId(mContext,
                    "text_login_tc", "string")));
            mTvForgotPassword.setText(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "text_forgot_password_tc", "string")) + "</u>"));
            mTvRemember.setText(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "text_remember_tc", "string")) + "</u>"));
            
            mEtPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext,
                    "text_password_tc", "string")));
            mEtConfirmPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext,
                    "text_confirm_password_tc", "string")));
            mEtPasswordLogin.setHint(mContext.getString(Consts.getResId(mContext,
                    "text_password_tc", "string")));

            strNotificationUserIdDifferentPassword = mContext
                    .getString(Consts.getResId(mContext,
                            "userid_different_password_tc", "string"));

            strNotificationEnterUserId = mContext.getString(Consts.getResId(
                    mContext, "please_enter_id_tc", "string"));

            strNotificationEnterPassword = mContext.getString(Consts.getResId(
                    mContext, "please_enter_pass_tc", "string"));

            strNotificationLengthUserId = mContext.getString(
                    Consts.getResId(mContext, "id_length_tc", "string"))
                    .replace("XXX", String.valueOf(intUserNameLenght));

            strNotificationLengthPassword = mContext.getString(Consts
                    .getResId(mContext, "pass_length_tc", "string"));

            strNotificationPasswordExiteConfirmPassword = mContext
                    .getString(Consts.getResId(mContext,
                            "password_exite_confirm_password_tc", "string"));

            strNotificationWinnerVipPassword = mContext
                    .getString(Consts.getResId(mContext,
                            "password_aler_6_12_password_tc", "string"));

            strNotificationRegisEmail = mContext.getString(Consts.getResId(
                    mContext, "please_enter_email_tc", "string"));
            strNotificationCannotConnectInternet = mContext
                    .getString(Consts.getResId(mContext, "text_alert_tc",
                            "string"));
        } else if (language.equals(Consts.SC)) {
            mTgLogin.setText(mContext.getString(Consts.getResId(mContext,
                    "back_to_home_sc", "string")));
            mTgLogin.setTextOn(mContext.getString(Consts.getResId(mContext,
                    "back_to_home_sc", "string")));
            mTgLogin.setTextOff(mContext.getString(Consts.getResId(mContext,
                    "back_to_home_sc", "string")));
            mTgRegis.setText(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "not_have_id_regis_sc", "string")) + "</u>"));
            mTgRegis.setTextOn(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "not_have_id_regis_sc", "string")) + "</u>"));
            mTgRegis.setTextOff(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "not_have_id_regis_sc", "string")) + "</u>"));

            mBtRegis.setText(mContext.getString(Consts.getResId(mContext,
                    "text_regis_sc", "string")));
            mBtLogin.setText(mContext.getString(Consts.getResId(mContext,
                    "text_login_sc", "string")));
            mTvForgotPassword.setText(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "text_forgot_password_sc", "string")) + "</u>"));
            mTvRemember.setText(Html.fromHtml("<u>"
                    + mContext.getString(Consts.getResId(mContext,
                            "text_remember_sc", "string")) + "</u>"));
            
            mEtPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext,
                    "text_password_sc", "string")));
            mEtConfirmPasswordRegis.setHint(mContext.getString(Consts.getResId(mContext,
                    "text_confirm_password_sc", "string")));
            mEtPasswordLogin.setHint(mContext.getString(Consts.getResId(mContext,
                    "text_password_sc", "string")));

            strNotificationUserIdDifferentPassword = mContext
                    .getString(Consts.getResId(mContext,
                            "userid_different_password_sc", "string"));

            strNotificationEnterUserId = mContext.getString(Consts.getResId(
                    mContext, "please_enter_id_sc", "string"));

            strNotificationEnterPassword = mContext.getString(Consts.getResId(
                    mContext, "please_enter_pass_sc", "string"));

            strNotificationLengthUserId = mContext
                    .getString(Consts
                            .getResId(mContext, "id_length_sc", "string"))
                    .replace("XXX", String.valueOf(intUserNameLenght));

            strNotificationLengthPassword = mContext.getString(Consts
                    .getResId(mContext, "pass_length_sc", "string"));

            strNotificationPasswordExiteConfirmPassword = mContext
                    .getString(Consts.getResId(mContext,
                            "password_exite_confirm_password_sc", "string"));

            strNotificationWinnerVipPassword = mContext
                    .getString(Consts.getResId(mContext,
                            "password_aler_6_12_password_sc", "string"));

            strNotificationRegisEmail = mContext.getString(Consts.getResId(
                    mContext, "please_enter_email_sc", "string"));
            strNotificationCannotConnectInternet = mContext
                    .getString(Consts.getResId(mContext, "text_alert_sc",
                            "string"));
        }
        
    }   

    /**
     * Wraps a body in an HTML page that loads RSU_light from the app's assets. The font size is 28
     * by default. On a device that Consts.isTablet does not report as a tablet, it becomes 20 when
     * Consts.getDisplayOrientation returns 0 and 16 otherwise, so tablets keep 28 in both cases.
     */
    private String getHtmlData(Context myContext, String bodyHTML) {

        String head = "<head><style>"
                + "@font-face{font-family: 'RSU_light';"
                + "src: url('file:///android_asset/fonts/RSU_light.ttf');} "
                + "body {font-family: 'RSU_light'; font-size:28;}"
                + "</style></head>";
        // The orientation is read from the shared activity, not from the context passed in, which
        // is used only for the tablet test.
        int orientation = Consts.getDisplayOrientation(mActivity);

        if (orientation == 0) {
            if (!Consts.isTablet(myContext))
                head = "<head><style>"
                        + "@font-face{font-family: 'RSU_light';"
                        + "src: url('file:///android_asset/fonts/RSU_light.ttf');} "
                        + "body {font-family: 'RSU_light'; font-size:20;}"
                        + "</style></head>";
        } else {
            if (!Consts.isTablet(myContext))
                head = "<head><style>"
                        + "@font-face{font-family: 'RSU_light';"
                        + "src: url('file:///android_asset/fonts/RSU_light.ttf');} "
                        + "body {font-family: 'RSU_light'; font-size:16;}"
                        + "</style></head>";
        }
        return "<html>" + head + "<body>" + bodyHTML + "</body></html>";
    }

    /**
     * True only when the password has at least one ASCII letter and at least one digit: "abc123"
     * passes, while "abcdef" and "123456" do not. Letters outside A to Z count as neither.
     */
    private boolean checkPasswordWV(String strPassword) {

        Pattern letter = Pattern.compile("[a-zA-Z]");
        Pattern digit = Pattern.compile("[0-9]");
        Matcher hasLetter = letter.matcher(strPassword);
        Matcher hasDigit = digit.matcher(strPassword);
        return (hasLetter.find()
                && hasDigit.find());
    }

    /**
     * A short toast on the shared context; with an empty message, as for an unhandled language, it
     * shows blank.
     */
    private void showToast(String strText) {

        Toast.makeText(mContext, strText, Toast.LENGTH_SHORT).show();
    }

    /**
     * Packs a login or register outcome into a Result for the game. The social password goes to
     * the Result constructor ahead of strLoginWith, the reverse of this method's own parameter
     * order, so callers must use this method's order. Any exception yields a Result of fifteen
     * empty strings.
     */
    private static th.zenbeno.loginsdk.Result GenJsonResultToGame(String strStatus, String strCode, String strUserId, String strUserName, String strPassword, String strRemember, String strLoginBySocial, String strLoginWith, String strSocialPassword, String strSKey, String strTimeline, String strProfileEmail, String strProfileName, String strProfileImage) {

        th.zenbeno.loginsdk.Result returnResult;
        try {
            if (strTimeline.equals("")) strTimeline = "";
            // With bReturnUsernamePassword off, the user name and password are blanked here,
            // whatever the caller passed; the tasks also store an empty password in that case.
            if (Consts.bReturnUsernamePassword) {
                returnResult = new th.zenbeno.loginsdk.Result(strStatus, strCode, strUserId, strUserName, strPassword, strRemember, strLoginBySocial, strSocialPassword, strLoginWith, Consts.getShareUserAccountStatus(), strSKey, strTimeline, strProfileEmail, strProfileName, strProfileImage);
            } else {
                returnResult = new th.zenbeno.loginsdk.Result(strStatus, strCode, strUserId, "", "", strRemember, strLoginBySocial, strSocialPassword, strLoginWith, Consts.getShareUserAccountStatus(), strSKey, strTimeline, strProfileEmail, strProfileName, strProfileImage);
            }
            Consts.Log("GenJsonResultToGame: " + returnResult);
        } catch (Exception e) {
            // Fallback Result in which every field, status and code included, is empty.
            returnResult = new th.zenbeno.loginsdk.Result("", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
            e.printStackTrace();
        }
        return returnResult;

    }

    /**
     * Builds the register body. Both passwords are encoded the same way: AES with
     * Consts.KEY_AES_S1 and newlines stripped for the S1 login type, MD5 for every other type. A
     * cipher exception leaves any password not yet encoded empty, and the body is still sent. An
     * empty string is returned only if building the JSON throws.
     */
    private String genJsonRegisParams(String strUserName, String strUserPassword, String strConfirmPassword, String strIMEI, String strPhoneNumber, String strModel, String strVersion, String strType, String strEmail) {

        String strEncodedPassword = "";
        String strEncodedConfirmPassword = "";
        // The type is read from this page's entry, not from the strType parameter, which only
        // fills account_type.
        if (Consts.listLogin.get(intPosition).strTpye.equals(AccountType.ACCOUNT_TYPE_S1)) {
            try {
                strEncodedPassword = AES256Cipher.AES_Encode(strUserPassword, Consts.KEY_AES_S1).replace("\n", "");
                strEncodedConfirmPassword = AES256Cipher.AES_Encode(strConfirmPassword, Consts.KEY_AES_S1).replace("\n", "");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
        } else {
            strEncodedPassword = MD5.CMD5(strUserPassword);
            strEncodedConfirmPassword = MD5.CMD5(strConfirmPassword);
        }
        JSONObject jsonObject = new JSONObject();
        try {
            // The account name is lowercased, so "Player01" is sent as "player01"; the checks
            // before were applied to the typed case.
            jsonObject.put("acc_name", strUserName.toLowerCase());
            jsonObject.put("password", strEncodedPassword);
            jsonObject.put("confirmpassword", strEncodedConfirmPassword);
            jsonObject.put("email", strEmail);
            jsonObject.put("Key", Consts.KEY_REGIS);
            jsonObject.put("imei", strIMEI);
            jsonObject.put("platform", "Android");
            jsonObject.put("phonenumber", strPhoneNumber);
            jsonObject.put("model", strModel);
            jsonObject.put("os", strVersion);
            jsonObject.put("account_type", strType);
            Consts.Log("GenJsonRegis: " + jsonObject.toString());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Login body with the same password encoding as the register body and the same lowercasing of
     * the account name, but without confirmation, e-mail or registration key.
     */
    private String genJsonLoginParams(String strUserName, String strUserPassword, String strIMEI, String strPhoneNumber, String strModel, String strVersion, String strType) {

        String strEncodedPassword = "";
        if (Consts.listLogin.get(intPosition).strTpye.equals(AccountType.ACCOUNT_TYPE_S1)) {
            try {
                strEncodedPassword = AES256Cipher.AES_Encode(strUserPassword, Consts.KEY_AES_S1).replace("\n", "");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            } catch (NoSuchPaddingException e) {
                e.printStackTrace();
            } catch (InvalidKeyException e) {
                e.printStackTrace();
            } catch (InvalidAlgorithmParameterException e) {
                e.printStackTrace();
            } catch (IllegalBlockSizeException e) {
                e.printStackTrace();
            } catch (BadPaddingException e) {
                e.printStackTrace();
            }
        } else strEncodedPassword = MD5.CMD5(strUserPassword);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("acc_name", strUserName.toLowerCase());
            jsonObject.put("password", strEncodedPassword);
            jsonObject.put("imei", strIMEI);
            jsonObject.put("platform", "Android");
            jsonObject.put("phonenumber", strPhoneNumber);
            jsonObject.put("model", strModel);
            jsonObject.put("os", strVersion);
            jsonObject.put("account_type", strType);
            Consts.Log("genJsonLoginParams: " + jsonObject.toString());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Body for a social login: the token takes the place of a password, and the chksum and ts
     * fields come from LoginSocial.
     */
    protected static String genJsonLoginSocialParam(String strUserName, String strToken, String strIMEI, String strPhoneNumber, String strModel, String strVersion, String strType, String strChksum, String strTs) {

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("acc_name", strUserName.toLowerCase());
            jsonObject.put("token", strToken);
            jsonObject.put("imei", strIMEI);
            jsonObject.put("platform", "Android");
            jsonObject.put("phonenumber", strPhoneNumber);
            jsonObject.put("model", strModel);
            jsonObject.put("os", strVersion);
            jsonObject.put("account_type", strType);
            jsonObject.put("chksum", strChksum);
            jsonObject.put("ts", strTs);
            Consts.Log("genJsonLoginSocialParam: " + jsonObject.toString());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Entry point for social logins completed elsewhere; it is static and relies on the shared
     * context that newInstance set. After the device id check, it looks up the login URL by type
     * and starts a login task in social mode.
     */
    public static void LoginSocial(String strUserName, String strToken, String strType, String strProfileEmail, String strProfileName, String strProfileImage) {

        String imei = Consts.getUUID(mContext);
        if (imei.equals("")) {
            alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
            return;
        } else {

            String strUrlApi = "";
            // Takes the URL of the first entry with the matching type; adding the list size to ii
            // ends the loop there. With no match the URL stays empty, the request fails in
            // doInBackground, and the task reports the connection message.
            for (int ii = 0; ii < Consts.listLogin.size(); ii++) {
                if (Consts.listLogin.get(ii).strTpye.equals(strType)) {
                    strUrlApi = Consts.listLogin.get(ii).strLoginUrl;
                    ii = ii + Consts.listLogin.size();
                }
            }
            // ts is the current Unix time in seconds, and chksum is the MD5 of the user name
            // followed by it: user "abc" at second 1000 hashes "abc1000". The token is passed as
            // the task's password, remember as Consts.FALSE and the social flag as Consts.TRUE.
            Long seconds = System.currentTimeMillis()/1000;
            callWebServerLogin = new CallWebServerLogin(genJsonLoginSocialParam(strUserName, strToken, imei, Consts.getPhoneNumber(mContext), Consts.getDeviceName(), Consts.getAPIVerison(), strType, MD5.CMD5(strUserName + seconds), seconds.toString()), strUserName, strToken, Consts.FALSE, strUrlApi, Consts.TRUE, strType, strProfileEmail, strProfileName, strProfileImage);
            callWebServerLogin.execute();
        }
    }

    /**
     * Used both when writing and when reading the file. An account read back counts only if the
     * MD5 of username plus decrypted password equals its stored value; for example, "ann" and
     * "pw12345" hash "annpw12345".
     */
    private static String getCheckSumFile(String strUsername, String strPassword) {

        return MD5.CMD5(strUsername + strPassword);
    }

    /**
     * Rewrites the whole shared file from listRemember, under a Check key of Consts.FILE_KEY.
     * Callers run it only when the list is non-empty, so the list is never null here. Any
     * exception is only printed, so a failed write leaves the file as far as it got.
     */
    private static void writeTextFile() {

        try {
            JSONObject jsonData = new JSONObject();
            jsonData.put("Check", Consts.FILE_KEY);

            JSONArray jsonArrAccount = new JSONArray();
            JSONObject jsonUserName;
            for (int ii = 0; ii < listRemember.size(); ii++) {

                Consts.Log("ACCOUNT i == " + ii);
                Consts.Log("ACCOUNT Username == " + listRemember.get(ii).strUsername);
                Consts.Log("ACCOUNT UserType == " + listRemember.get(ii).strUserType);
                jsonUserName = new JSONObject();
                jsonUserName.put("Username", listRemember.get(ii).strUsername);
                // Each password is encrypted on its own with the decoded master key, and the
                // checksum is taken from the plain password so that reading can verify the
                // decryption.
                String strEncodePassword = AES256Cipher.AES_Encode(listRemember.get(ii).strPassword, Consts.deB64(Consts.MASTER_KEY_SDK));
                Consts.Log("strEncodePassword: " + strEncodePassword);
                jsonUserName.put("Password", strEncodePassword);
                jsonUserName.put("CheckSum", getCheckSumFile(listRemember.get(ii).strUsername, listRemember.get(ii).strPassword));
                jsonUserName.put("UserType", listRemember.get(ii).strUserType);
                jsonArrAccount.put(jsonUserName);
                Consts.Log("ACCOUNT ================");
            }
            jsonData.put("Accounts", jsonArrAccount);

            // CATCH_DIR is joined directly to the file name, which supplies the leading slash.
            File myFile = new File(Consts.CATCH_DIR + strFileNameATP);
            myFile.createNewFile();
            FileOutputStream fOut = new FileOutputStream(myFile);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            // The whole JSON text is encrypted again with the same key and written as one string,
            // replacing any earlier content.
            myOutWriter.append(AES256Cipher.AES_Encode(jsonData.toString(), Consts.deB64(Consts.MASTER_KEY_SDK)));
            myOutWriter.close();
            fOut.close();
            Consts.Log("writeTextFile json: " + jsonData.toString());
            Consts.Log("writeTextFile encode: " + AES256Cipher.AES_Encode(jsonData.toString(), Consts.deB64(Consts.MASTER_KEY_SDK)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Renames inside Consts.CATCH_DIR, and only when both the directory and the source file exist;
     * otherwise it does nothing.
     */
    private void renameTextFile(String strNameFileOld, String strNameFileNew) {

        try {
            File sdCard = new File(Consts.CATCH_DIR);
            if (sdCard.exists()) {
                File from = new File(sdCard, strNameFileOld);
                File to = new File(sdCard, strNameFileNew);
                if (from.exists()) from.renameTo(to);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the shared file together with every remembered account in it, not only the account
     * of the current login type.
     */
    private static void deleteFile() {

        File myFile = new File(Consts.CATCH_DIR + strFileNameATP);
        if (myFile.exists()) {
            Consts.Log("DELETE FILE");
            myFile.delete();
        }
    }

    /**
     * Loads the shared file for one page; the parameter receives the page's login type. The file
     * is renamed to the .txt name, read, decrypted and parsed. When Check equals Consts.FILE_KEY,
     * both static lists are rebuilt from the file and replace whatever memory held.
     */
    private void checkFile(String strEmail) {

        JSONObject jsonData;
        try {
            Consts.Log("CHECK FILE USER TYPE : " + strEmail);
            File sdCard = new File(Consts.CATCH_DIR);
            if (sdCard.exists()) {
                Consts.Log("CHECK FILE ATP");
                File myFile = new File(Consts.CATCH_DIR + strFileNameATP);
                if (myFile.exists()) {
                    Consts.Log("CHECK FILE RENAME");
                    renameTextFile(strFileNameATP, strFileNameTXT);
                    File myFileNew = new File(Consts.CATCH_DIR + strFileNameTXT);
                    if (myFileNew.exists()) {

                        Consts.Log("CHECK FILE TXT");
                        String read = "";
                        BufferedReader br = new BufferedReader(new FileReader(myFileNew));
                        String line;
                        // Lines are joined without separators before decryption, so the content
                        // has to be the single encoded string that writeTextFile writes.
                        while ((line = br.readLine()) != null) {
                            read += line;
                        }
                        br.close();

                        Consts.Log("CHECK FILE TEXT ENCODE: " + read);
                        // Uses the same decoded master key as writeTextFile; a wrong key or
                        // damaged content throws into the catch, which renames the file back.
                        jsonData = new JSONObject(AES256Cipher.AES_Decode(read, Consts.deB64(Consts.MASTER_KEY_SDK)));
                        Consts.Log("CHECK FILE JSON: " + jsonData.toString());

                        // When Check differs, the lists keep their old content and the file is
                        // still renamed back below.
                        if (jsonData.getString("Check").equals(Consts.FILE_KEY)) {

                            listCheckRemember = new ArrayList<String>();
                            listRemember = new ArrayList<RememberObject>();
                            JSONObject jsonUserName;
                            JSONArray jsonAccounts = jsonData.getJSONArray("Accounts");
                            for (int ii = 0; ii < jsonAccounts.length(); ii++) {

                                jsonUserName = jsonAccounts.getJSONObject(ii);
                                // Every account's key enters listCheckRemember, even one whose
                                // checksum then fails and which therefore never reaches
                                // listRemember.
                                listCheckRemember.add(jsonUserName.getString("Username") + jsonUserName.getString("UserType"));
                                // only accounts whose stored checksum matches the decrypted password are restored
                                if (jsonUserName.getString("CheckSum").equals(getCheckSumFile(jsonUserName.getString("Username"), AES256Cipher.AES_Decode(jsonUserName.getString("Password"), Consts.deB64(Consts.MASTER_KEY_SDK))))) {
                                    listRemember.add(new RememberObject(jsonUserName.getString("Username"), AES256Cipher.AES_Decode(jsonUserName.getString("Password"), Consts.deB64(Consts.MASTER_KEY_SDK)), jsonUserName.getString("UserType")));

                                    // Prefills this page from the entry of its own login type; if
                                    // several entries share the type, the last one in the file
                                    // wins.
                                    if (jsonUserName.getString("UserType").equals(strEmail)) {

                                        mEtUserIdLogin.setText(jsonUserName.getString("Username"));
                                        mEtPasswordLogin.setText(AES256Cipher.AES_Decode(jsonUserName.getString("Password"), Consts.deB64(Consts.MASTER_KEY_SDK)));
                                        mTgRemember.setChecked(true);
                                    }
                                }
                            }
                        }
                        // Restores the .atp name on the normal path, so the next checkFile,
                        // writeTextFile or deleteFile finds the file under the name they use.
                        renameTextFile(strFileNameTXT, strFileNameATP);
                        return;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // a file that fails to read keeps its name, so the next check still finds it
            renameTextFile(strFileNameTXT, strFileNameATP);
        }
    }

    /**
     * Guest outcome: the user name, password, social password and the three profile fields are
     * always blank, whatever bReturnUsernamePassword says.
     */
    private static th.zenbeno.loginsdk.Result GenJsonResultToGameGuest(String strStatus, String strCode, String strUserId, String strUserName, String strPassword, String strRemember, String strLoginBySocial, String strLoginWith, String strSKey, String strTimeline) {

        th.zenbeno.loginsdk.Result returnResult;
        try {
            if (strTimeline.equals("")) strTimeline = "";
            returnResult = new th.zenbeno.loginsdk.Result(strStatus, strCode, strUserId, "", "", strRemember, strLoginBySocial, "", strLoginWith, Consts.getShareUserAccountStatus(), strSKey, strTimeline, "", "", "");
            Consts.Log("GenJsonResultToGameGuest: " + returnResult.toString());
        } catch (Exception e) {
            returnResult = new th.zenbeno.loginsdk.Result("", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
            e.printStackTrace();
        }
        return returnResult;
    }

    /**
     * Guest login body. Unlike the login bodies, it uses "version" for the API level, "os" for the
     * platform name and "phone" for the number. skey is the MD5 of a fixed string, so it is the
     * same on every request.
     */
    private String genJsonGuest(String strIMEI, String strDevice, String strApi, String strPhone) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("imei", strIMEI);
            jsonObject.put("os", "Android");
            jsonObject.put("model", strDevice);
            jsonObject.put("version", strApi);
            jsonObject.put("phone", strPhone);
            jsonObject.put("skey", MD5.CMD5("GUEST_SKEY_PLACEHOLDER"));
            jsonObject.put("account_type", AccountType.ACCOUNT_TYPE_GUEST);
            Consts.Log("GenJsonGuest: " + jsonObject.toString());
            return jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Shows an alert with a single OK button that cancels it, themed with the CustomDialogTheme
     * style looked up by name on the shared context.
     */
    static void alertMessage(String strMessage) {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(mContext, Consts.getResId(mContext, "CustomDialogTheme", "style"));
        AlertDialog alert = builder.create();
        alert.setMessage(strMessage);
        alert.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alert.show();
    }

    /**
     * Posts the guest body while a cancelable progress dialog is shown. onPostExecute then checks
     * the code and SKey, saves the guest ID or opens the restore prompt, and reports to
     * LoginSDKListener.mLoginListener.
     */
    protected static class CallWebServerGuest extends AsyncTask<String, Void, String> {
        boolean bRunning = true;
        StringBuffer strResponseResult = null;
        int intResponseCode = 0;
        String strUrl = "";
        String strParams = "";
        /**
         * The remember flag, social flag and login type are passed unchanged into every Result and
         * into the restore task.
         */
        String strRememder = "";
        String strLoginByFacebook = "";
        String strLoginWith = "";
        private final String TAG = this.getClass().getSimpleName();
        JSONObject json_data;
        Dialog builder;

        public CallWebServerGuest(String strparams, String strrememder, String strurl,  String strloginbyfacebook, String strloginwith) {
            strParams = strparams;
            strRememder = strrememder;
            strUrl = strurl;
            strLoginByFacebook = strloginbyfacebook;
            strLoginWith = strloginwith;
            strResponseResult = new StringBuffer();

        }
        
        /**
         * Builds the progress dialog from the custom_process_dialog layout. Cancelling the dialog
         * cancels the task, so AsyncTask calls onCancelled instead of onPostExecute once
         * doInBackground returns.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(Consts.getResId(mContext, "custom_process_dialog", "layout"), null);
                TextView text = (TextView) view.findViewById(Consts.getResId(mContext, "text", "id"));
                text.setText("Loading...");
                builder = new Dialog(mContext, Consts.getResId(mContext, "CustomTheme", "style"));
                builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
                builder.setContentView(view);
                builder.setCancelable(true);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                        dialog.cancel();
                    }
                });
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reports a CANCEL result only when a listener is set, closes the dialog, re-enables the
         * shared login button and finishes the activity.
         */
        @Override
        protected void onCancelled() {
            bRunning = false;
            if (LoginSDKListener.mLoginListener != null) {
                LoginSDKListener.mLoginListener.onCancel(GenJsonResultToGameGuest(Consts.CANCEL, "", "", "","",strRememder, strLoginByFacebook, strLoginWith, "", ""));
            }
            if (builder.isShowing()) {
                builder.cancel();
            }
            if (mBtLogin != null) mBtLogin.setEnabled(true);
            mActivity.finish();
        }
        
        /**
         * POSTs the JSON as UTF-8 with the configured timeouts and appends each response line
         * without separators. HttpURLConnection throws from getInputStream for status codes of 400
         * and above. The catch then leaves the response empty but keeps the status code, and
         * onPostExecute treats any code other than 200 as a connection failure.
         */
        @Override
        protected String doInBackground(String... params) {
            
            try {
                // The body runs at most once, because both its end and the catch clear bRunning;
                // the loop only allows leaving early when the task is already cancelled.
                while(bRunning) {
                    
                    // Check if the AsyncTask has been cancel
                    if(isCancelled()) {
                        break;
                    }

                    URL url = new URL(strUrl);
                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("POST");	//POST request
                    con.setReadTimeout(Consts.READ_TIME_OUT);
                    con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setDoOutput(true);
                    
                    // The body is written as raw UTF-8 bytes; the request header names only
                    // application/json.
                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                    wr.write(strParams.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                    
                    intResponseCode = con.getResponseCode();
                    Consts.Log("Sending 'POST' request to URL : " + strUrl);
                    Consts.Log("Post parameters : " + strParams);
                    Consts.Log("Response Code : " + intResponseCode);
                    
                    // The reply is read with the platform's default charset, not the UTF-8 used
                    // for the request.
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;
                    
                    while ((inputLine = in.readLine()) != null) {
                        strResponseResult.append(inputLine);
                    }
                    
                    in.close();
                    Consts.Log(strResponseResult.toString());
                    bRunning = false;
                }
            } catch(Exception e) {
                e.printStackTrace();

                bRunning = false;
            }
            
            return strResponseResult.toString();
        }
        
        /**
         * Only status 200 is parsed. Code "1101" means success and must also pass the SKey check,
         * "1102" opens the restore prompt, and any other code is reported with the server's
         * message. A missing key or malformed JSON throws into the catch at the end.
         */
        @Override
        protected void onPostExecute(String strCallBackCmd) {
                    try {
                        if (intResponseCode == 200) {
                            Consts.Log("CallWebServerGuest RESULT: " + strCallBackCmd);

                            boolean bTimeLine = false;

                            JSONObject json = new JSONObject(strCallBackCmd);
                            if (json.getString("code").equals("1101")) {
                                // Scans every key only to learn whether "timeline" is present with
                                // non-blank text; a blank or missing timeline takes the shorter
                                // SKey form.
                                Iterator<String> iter = json.keys();
                                while (iter.hasNext()) {
                                    String key = iter.next();
                                    Object value = json.get(key);
                                    Consts.Log("key --> " + key + " | value --> " + value);
                                    if (key.trim().equals("timeline") && !json.get(key).toString().trim().equals("")) {
                                        bTimeLine = true;
                                    }
                                }

                                if (bTimeLine) {
                                    // The expected SKey is MD5 applied twice to SECRET_KEY, the
                                    // user ID and the timeline joined by "|". For user ID "42" and
                                    // timeline "t1", the inner input is SECRET_KEY followed by
                                    // "|42|t1". The server value is trimmed before comparing.
                                    if (MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + json.getString("userid") + "|" + json.getString("timeline"))).equals(json.getString("SKey").trim())) {
                                        //REMEMBER
                                        appPrefs.saveUserID(json.getString("userid"));
                                        // A guest success saves the ID as both user and guest ID
                                        // and clears every remember setting, so the account page
                                        // prefills nothing after it.
                                        appPrefs.saveGuestID(json.getString("userid"));
                                        LoginSDK.bClickMoreButton = true;
                                        appPrefs.saveRememberPasswordStatus(Consts.FALSE);
                                        appPrefs.saveRememberID("");
                                        appPrefs.saveRememberPassword("");

                                        // With ALERT_MESSAGE "true", the server message is shown
                                        // and the activity stays open; otherwise the activity is
                                        // finished after the optional notices page.
                                        if (Consts.ALERT_MESSAGE.equals("true")) {
                                            LoginSDK.alertNotify(mActivity, json.getString("message"));
                                        }
                                        LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGameGuest(json.getString("message"), json.getString("code"), json.getString("userid"), "", "", strRememder, strLoginByFacebook, strLoginWith, json.getString("SKey"), json.getString("timeline")));

                                        if (Consts.NOTICES_STATUS.equals("true")) {
                                            Intent myIntent = new Intent(mContext, WebActivity.class);
                                            myIntent.putExtra("url", Consts.URL_NOTICES);
                                            mContext.startActivity(myIntent);
                                        }
                                        if (!Consts.ALERT_MESSAGE.equals("true")) {
                                            mActivity.finish();
                                        }
                                    } else {
                                        // On an SKey mismatch, the failure is reported first; the
                                        // activity then either shows FAILED or is finished.
                                        LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGameGuest(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", strRememder, strLoginByFacebook, strLoginWith, "", ""));
                                        if (builder.isShowing()) {
                                            builder.cancel();
                                        }
                                        if (Consts.ALERT_MESSAGE.equals("true")) {
                                            LoginSDK.alertNotify(mActivity, Consts.FAILED);
                                        } else {
                                            mActivity.finish();
                                        }
                                        return;
                                    }

                                    // Success closes the dialog here and returns, skipping the
                                    // shared close at the end of the try block.
                                    if (builder.isShowing()) {
                                        builder.cancel();
                                    }
                                    return;
                                } else {
                                    // Without a timeline, the inner input is SECRET_KEY, "|" and
                                    // the user ID, and the server SKey is compared untrimmed. This
                                    // success path finishes the activity without showing the
                                    // server message.
                                    if (MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + json.getString("userid"))).equals(json.getString("SKey"))) {
                                        appPrefs.saveUserID(json.getString("userid"));
                                        appPrefs.saveGuestID(json.getString("userid"));
                                        LoginSDK.bClickMoreButton = true;
                                        appPrefs.saveRememberPasswordStatus(Consts.FALSE);
                                        appPrefs.saveRememberID("");
                                        appPrefs.saveRememberPassword("");
                                        LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGameGuest(json.getString("message"), json.getString("code"), json.getString("userid"), "", "", strRememder, strLoginByFacebook, strLoginWith, json.getString("SKey"), ""));
                                        if (Consts.NOTICES_STATUS.equals("true")) {
                                            Intent myIntent = new Intent(mContext, WebActivity.class);
                                            myIntent.putExtra("url", Consts.URL_NOTICES);
                                            mContext.startActivity(myIntent);
                                        }
                                        mActivity.finish();
                                    } else {
                                        // A mismatch on this path does not finish the activity;
                                        // only the dialog is closed further down.
                                        if (Consts.ALERT_MESSAGE.equals("true")) {
                                            LoginSDK.alertNotify(mActivity, Consts.FAILED);
                                        }
                                        LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGameGuest(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", strRememder, strLoginByFacebook, strLoginWith, "", ""));
                                    }
                                }
                            } else {
                                if (json.getString("code").equals("1102")) {
                                    // Missing message or user ID keys default to empty strings, so
                                    // a sparse "1102" reply still opens the prompt.
                                    String strMessage = json.has("message") ? json.getString("message") : "";
                                    String strUserID = json.has("userid") ? json.getString("userid") : "";

                                    alertRestore(strMessage, strUserID);
                                } else {
                                    // Any other code leaves the activity open and reports the
                                    // server's code and message.
                                    if (Consts.ALERT_MESSAGE.equals("true")) {
                                        LoginSDK.alertNotify(mActivity, json.getString("message"));
                                    }
                                    LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGameGuest(json.getString("message"), json.getString("code"), "", "", "", strRememder, strLoginByFacebook, strLoginWith, "", ""));
                                }
                            }
                        } else {
                            // A status code other than 200, including the 0 left by a request that
                            // never connected, is reported as the connection message.
                            Consts.Log("x RESULT: " + strCallBackCmd);
                            if (Consts.ALERT_MESSAGE.equals("true")) {
                                LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);
                            }
                            LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGameGuest(strNotificationCannotConnectInternet, "", "", "", "", strRememder, strLoginByFacebook, strLoginWith, "", ""));
                        }
                        if (builder.isShowing()) {
                            builder.cancel();
                        }
                    } catch (Exception e) {
                        // JSON errors and missing keys land here. The listener is null-checked
                        // only on this path, and the activity is finished only when no alert is
                        // shown.
                        e.printStackTrace();
                        if (Consts.ALERT_MESSAGE.equals("true")) {
                            LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);
                        } else {
                            mActivity.finish();
                        }
                        if (LoginSDKListener.mLoginListener != null) {
                            LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGameGuest(strNotificationCannotConnectInternet, "", "", "", "", strRememder, strLoginByFacebook, strLoginWith, "", ""));
                        }
                        if (builder.isShowing()) {
                            builder.cancel();
                        }
                    }
        }

        /**
         * Asks whether to restore the account. OK starts CallWebServerRestore with the server's
         * user ID, the device id, empty credentials and the guest's flags, but only when
         * Consts.URL_RESTORE_ACCOUNT is not empty. Back re-enables the login button and dismisses
         * the prompt, and the prompt itself cannot be cancelled.
         */
        private void alertRestore(String strMessage, String strUserID) {
            final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogTheme));
            alertDialogBuilder.setMessage(strMessage);
            alertDialogBuilder.setPositiveButton(mContext.getString(R.string.alert_ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            String strUUID = Consts.getUUID(mContext);
                            String strRestoreUrl = Consts.URL_RESTORE_ACCOUNT;
                            if(!strRestoreUrl.equals("")) {
                                callWebServerRestore = new CallWebServerRestore(strRestoreUrl, strUserID, strUUID, "", "", strRememder, Consts.FALSE, strLoginWith);
                                callWebServerRestore.execute();
                            }
                        }
                    });
            alertDialogBuilder.setNeutralButton(mContext.getString(R.string.back),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            if (mBtLogin != null) mBtLogin.setEnabled(true);
                            dialog.dismiss();
                        }
                    });

            alertDialogBuilder.create();
            // The message view exists only once the dialog is shown, so it is looked up on the
            // dialog returned by show() before being centered.
            AlertDialog newDialog = alertDialogBuilder.show();
            TextView textView = (TextView) newDialog.findViewById(android.R.id.message);
            textView.setGravity(Gravity.CENTER);
            newDialog.setCancelable(false);
            newDialog.show();

        }
    }

    /**
     * Shared by account logins and social logins: strLoginBySocial tells them apart, and
     * strPassword holds either the typed password or the social token. Both verify the SKey and
     * save the login, and only account logins touch the remember settings and the shared file.
     */
    protected static class CallWebServerLogin extends AsyncTask<String, Void, String> {
        StringBuffer strResponseResult = null;
        int intResponseCode = 0;
        boolean bRunning = true;
        String strUrl = "";
        String strParams = "";
        String strUserID = "";
        String strPassword = "";
        String strRememder = "";
        String strLoginWith = "";
        String strLoginBySocial = "";
        String strProfileEmail = "";
        String strProfileName = "";
        String strProfileImage = "";
        private final String TAG = this.getClass().getSimpleName();
        Dialog builder;

        /**
         * In this constructor the social flag comes before the login type, the reverse of the
         * order in the Result helpers.
         */
        public CallWebServerLogin(String strparams, String struserid, String strpassword, String strrememder, String strurl,String loginBySocial, String loginWith, String profileEmail, String profileName, String profileImage) {
            strParams = strparams;
            strUserID = struserid;
            strPassword = strpassword;
            strRememder = strrememder;
            strUrl = strurl;
            strLoginWith = loginWith;
            strLoginBySocial = loginBySocial;
            strProfileEmail = profileEmail;
            strProfileName = profileName;
            strProfileImage = profileImage;
            strResponseResult = new StringBuffer();
        }
        
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(Consts.getResId(mContext, "custom_process_dialog", "layout"), null);
                TextView text = (TextView) view.findViewById(Consts.getResId(mContext, "text", "id"));
                text.setText("Loading...");
                builder = new Dialog(mContext, Consts.getResId(mContext, "CustomTheme", "style"));
                builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
                builder.setContentView(view);
                builder.setCancelable(true);
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancel(true);
                        dialog.cancel();
                    }
                });
                builder.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Same cancellation handling as the guest task: it reports CANCEL if a listener is set,
         * closes the dialog, re-enables the login button and finishes the activity.
         */
        @Override
        protected void onCancelled() {
            bRunning = false;
            if (LoginSDKListener.mLoginListener != null) {
                LoginSDKListener.mLoginListener.onCancel(GenJsonResultToGame(Consts.CANCEL, "", "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));
            }
            if (builder.isShowing()) {
                builder.cancel();
            }
            if (mBtLogin != null) mBtLogin.setEnabled(true);
            mActivity.finish();
        }
        
        /**
         * Same single POST as the guest task, with the same handling of error status codes; the
         * "LOGIN SOCIAL" log line is written for account logins too.
         */
        @Override
        protected String doInBackground(String... params) {
            
            try {
                while (bRunning) {

                    // Check if the AsyncTask has been cancel
                    if (isCancelled()) {
                        break;
                    }

                    URL url = new URL(strUrl);
                    Consts.Log(("LOGIN SOCIAL : " + strUrl));

                    HttpURLConnection con = (HttpURLConnection) url.openConnection();
                    con.setRequestMethod("POST");    // POST request
                    con.setReadTimeout(Consts.READ_TIME_OUT);
                    con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setDoOutput(true);

                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                    wr.write(strParams.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();

                    intResponseCode = con.getResponseCode();
                    Consts.Log(("Sending 'POST' request to URL : " + strUrl));
                    Consts.Log(("Post parameters : " + strParams));
                    Consts.Log(("Response Code : " + intResponseCode));

                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(con.getInputStream()));
                    String inputLine;

                    while ((inputLine = in.readLine()) != null) {
                        strResponseResult.append(inputLine);
                    }

                    in.close();
                    Consts.Log(strResponseResult.toString());
                    bRunning = false;
                }
            } catch (Exception e) {
                e.printStackTrace();

                bRunning = false;
            }

            return strResponseResult.toString();
        }

        /**
         * On code "1101", the timeline decides which SKey form is checked, and strLoginBySocial
         * decides what is saved. Code "1102" opens the restore prompt, and other codes and non-200
         * statuses clear the saved login and report failure. The shared close at the end finishes
         * the activity only when no alert is shown.
         */
        @Override
        protected void onPostExecute(String result) {
            try {

                if (intResponseCode == 200) {
                    Consts.Log("RESULT: "+result);
                    JSONObject jObj = new JSONObject(result);

                    if(jObj.getString("code").equals("1101")) {
                        String key = "";
                        String pass = "";
                        boolean timeline_not_null = false;

                        // Encrypted form saved as the remembered password. It is computed for
                        // every success, including social ones where it encrypts the token, but
                        // only the account path stores it.
                        pass = AES256Cipher.AES_Encode(strPassword, Consts.deB64(Consts.MASTER_KEY_SDK));

                        Iterator iterator = jObj.keys();
                        while (iterator.hasNext()) {
                            key = iterator.next().toString();
                            Consts.Log("key --> " + key + " | value --> " + jObj.get(key));
                            if (key.trim().equals("timeline") && !jObj.get(key).toString().trim().equals("")) {
                                timeline_not_null = true;
                            }
                        }

                        if(timeline_not_null) {
                            Consts.Log("TIMELINE MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" + jObj.getString("userid") + "|" + jObj.getString("timeline")));
                            Consts.Log("TIMELINE MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jObj.getString("userid") + "|" + jObj.getString("timeline"))));

                            if (MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jObj.getString("userid") + "|" + jObj.getString("timeline"))).equals(jObj.getString("SKey").trim())) {
                                LoginSDK.bClickMoreButton = true;
                                // Account login: marks the user as logged in, saves the user ID
                                // and its login type, then applies the remember flag.
                                if (strLoginBySocial.equals(Consts.FALSE)) {
                                    appPrefs.saveLoginStatus(true);
                                    appPrefs.saveUserID(jObj.getString("userid"));
                                    appPrefs.saveUserType(strLoginWith, jObj.getString("userid"));

                                    // Remember on: saves the status, the typed ID and the
                                    // encrypted password, then, when sharing is enabled, updates
                                    // the shared list and file.
                                    if (strRememder.equals(Consts.TRUE)) {
                                        Consts.Log("Login rememder true");
                                        appPrefs.saveRememberPasswordStatus(Consts.TRUE);
                                        appPrefs.saveRememberID(strUserID);
                                        appPrefs.saveRememberPassword(pass);

                                        // Keeps the newest account for each login type. If the
                                        // username-plus-type key is new, every entry of that type
                                        // is removed from both lists and the new one is added:
                                        // with ("ann", "T") stored, a login as "ben" with "T"
                                        // leaves only ("ben", "T"). A known key just gets its
                                        // password updated.
                                        if (Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE)) {
                                            // Both lists can still be null here if checkFile never
                                            // loaded a file, for example when the shared file did
                                            // not exist yet.
                                            if (listCheckRemember == null) {
                                                listCheckRemember = new ArrayList<String>();
                                                listCheckRemember.clear();
                                            }
                                            if (listRemember == null) {
                                                listRemember = new ArrayList<RememberObject>();
                                                listRemember.clear();
                                            }
                                            Consts.Log("listCheckRemember " + listCheckRemember.size());
                                            Consts.Log("listRemember " + listRemember.size());
                                            if (!listCheckRemember.contains(strUserID + strLoginWith)) {
                                                for (int i = 0; i < listRemember.size(); i++) {
                                                    if (listRemember.get(i).strUserType.equals(strLoginWith)) {
                                                        listCheckRemember.remove(listRemember.get(i).strUsername + strLoginWith);
                                                        listRemember.remove(i);
                                                        // Stepping back after a removal makes the loop read
                                                        // the entry that moved into the freed index.
                                                        i--;
                                                    }
                                                }
                                                listCheckRemember.add(strUserID + strLoginWith);
                                                listRemember.add(new RememberObject(strUserID, strPassword, strLoginWith));
                                                Consts.Log("11 listRemember add  strUserID " + strUserID + ", strLoginWith " + strLoginWith);
                                            } else {
                                                for (int i = 0; i < listRemember.size(); i++) {
                                                    Consts.Log("22 listRemember add  listRemember.get(i).strUsername " + listRemember.get(i).strUsername + ", listRemember.get(i).strUserType " + listRemember.get(i).strUserType);
                                                    if (listRemember.get(i).strUserType.equals(strLoginWith) && listRemember.get(i).strUsername.equals(strUserID)) {
                                                        listRemember.get(i).strPassword = strPassword;
                                                    }
                                                }
                                            }
                                            // The file is rewritten only when at least one account
                                            // remains, so an empty list never produces an empty
                                            // file.
                                            if (listRemember.size() > 0) {
                                                writeTextFile();
                                            }
                                        }
                                    } else {
                                        // With remember off, the ID is still saved for prefilling
                                        // but the password is cleared. When sharing is enabled,
                                        // the whole shared file is deleted, including accounts of
                                        // other login types.
                                        appPrefs.saveRememberPasswordStatus(Consts.FALSE);
                                        appPrefs.saveRememberID(strUserID);
                                        appPrefs.saveRememberPassword("");
                                        if (Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE)) {
                                            deleteFile();
                                        }
                                    }
                                    // With bReturnUsernamePassword on, the MD5 of the password is
                                    // stored and passed to the game; with it off, both are empty.
                                    if (Consts.bReturnUsernamePassword) {
                                        appPrefs.saveUserPassword(MD5.CMD5(strPassword));
                                        LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jObj.getString("message"), jObj.getString("code"), jObj.getString("userid"), strUserID, MD5.CMD5(strPassword), strRememder, strLoginBySocial, strLoginWith, "", jObj.getString("SKey"), jObj.getString("timeline"), "", "", ""));
                                        if (Consts.NOTICES_STATUS.equals("true")) {
                                            Intent i = new Intent(mContext, WebActivity.class);
                                            i.putExtra("url", Consts.URL_NOTICES);
                                            mContext.startActivity(i);
                                        }

                                    } else {
                                        appPrefs.saveUserPassword("");
                                        LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jObj.getString("message"), jObj.getString("code"), jObj.getString("userid"), strUserID, "", strRememder, strLoginBySocial, strLoginWith, "", jObj.getString("SKey"), jObj.getString("timeline"), "", "", ""));
                                        if (Consts.NOTICES_STATUS.equals("true")) {
                                            Intent i = new Intent(mContext, WebActivity.class);
                                            i.putExtra("url", Consts.URL_NOTICES);
                                            mContext.startActivity(i);
                                        }

                                    }

                                } else {

                                    //Social
                                    appPrefs.saveLoginStatus(true);
                                    // Social login saves the status, user ID and type but no
                                    // remember data. The token reaches the game as the social
                                    // password only when bReturnUsernamePassword is on, and in
                                    // that case its MD5 is stored.
                                    appPrefs.saveUserID(jObj.getString("userid"));
                                    appPrefs.saveUserType(strLoginWith, jObj.getString("userid"));

                                    if (Consts.bReturnUsernamePassword) {
                                        LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jObj.getString("message"), jObj.getString("code"), jObj.getString("userid"), strUserID, "", strRememder, strLoginBySocial, strLoginWith, strPassword, jObj.getString("SKey"), jObj.getString("timeline"), strProfileEmail, strProfileName, strProfileImage));
                                        appPrefs.saveUserPassword(MD5.CMD5(strPassword));
                                        if (Consts.NOTICES_STATUS.equals("true")) {
                                            Intent i = new Intent(mContext, WebActivity.class);
                                            i.putExtra("url", Consts.URL_NOTICES);
                                            mContext.startActivity(i);
                                        }

                                    } else {
                                        LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jObj.getString("message"), jObj.getString("code"), jObj.getString("userid"), strUserID, "", strRememder, strLoginBySocial, strLoginWith, "", jObj.getString("SKey"), jObj.getString("timeline"), strProfileEmail, strProfileName, strProfileImage));
                                        appPrefs.saveUserPassword("");
                                        if (Consts.NOTICES_STATUS.equals("true")) {
                                            Intent i = new Intent(mContext, WebActivity.class);
                                            i.putExtra("url", Consts.URL_NOTICES);
                                            mContext.startActivity(i);
                                        }

                                    }
                                }
                                // Every timeline success ends here, closing the dialog and
                                // finishing the activity whatever ALERT_MESSAGE says.
                                if (builder.isShowing()) {
                                    builder.cancel();
                                }
                                mActivity.finish();
                                return;
                            } else {
                                // A mismatched SKey clears the saved login, reports
                                // RETURN_SECRET_KEY_ERROR and finishes without showing any alert.
                                Consts.Log("strCheckSKey != S_KEY");
                                appPrefs.saveLoginStatus(false);
                                appPrefs.saveUserID("");
                                appPrefs.saveUserPassword("");
                                LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGame(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));
                                if (builder.isShowing()) {
                                    builder.cancel();
                                }
                                mActivity.finish();
                                return;
                            }

                        }else {
                                // Without a timeline, the SKey is checked against the user ID
                                // alone and untrimmed. The success branches mirror the timeline
                                // ones, but pass an empty timeline and do not return, so the
                                // shared close below runs afterwards.
                                Consts.Log("MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" + jObj.getString("userid")));
                                Consts.Log("MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jObj.getString("userid"))));
                                if (MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jObj.getString("userid"))).equals(jObj.getString("SKey"))) {
                                    LoginSDK.bClickMoreButton = true;
                                    if (strLoginBySocial.equals(Consts.FALSE)) {
                                        appPrefs.saveLoginStatus(true);
                                        appPrefs.saveUserID(jObj.getString("userid"));
                                        appPrefs.saveUserType(strLoginWith, jObj.getString("userid"));

                                        if (strRememder.equals(Consts.TRUE)) {
                                            appPrefs.saveRememberPasswordStatus(Consts.TRUE);
                                            appPrefs.saveRememberID(strUserID);
                                            appPrefs.saveRememberPassword(pass);

                                            if (Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE)) {
                                                if (listCheckRemember == null) {
                                                    listCheckRemember = new ArrayList<String>();
                                                    listCheckRemember.clear();
                                                }
                                                if (listRemember == null) {
                                                    listRemember = new ArrayList<RememberObject>();
                                                    listRemember.clear();
                                                }
                                                Consts.Log("listCheckRemember " + listCheckRemember.size());
                                                Consts.Log("listRemember " + listRemember.size());
                                                if (!listCheckRemember.contains(strUserID + strLoginWith)) {
                                                    for (int i = 0; i < listRemember.size(); i++) {
                                                        if (listRemember.get(i).strUserType.equals(strLoginWith)) {
                                                            listCheckRemember.remove(listRemember.get(i).strUsername + strLoginWith);
                                                            listRemember.remove(i);
                                                            i--;
                                                        }
                                                    }
                                                    listCheckRemember.add(strUserID + strLoginWith);
                                                    listRemember.add(new RememberObject(strUserID, strPassword, strLoginWith));
                                                    Consts.Log("11 listRemember add  strUserID " + strUserID + ", strLoginWith " + strLoginWith);
                                                } else {
                                                    for (int i = 0; i < listRemember.size(); i++) {
                                                        Consts.Log("22 listRemember add  listRemember.get(i).strUsername " + listRemember.get(i).strUsername + ", listRemember.get(i).strUserType " + listRemember.get(i).strUserType);
                                                        if (listRemember.get(i).strUserType.equals(strLoginWith) && listRemember.get(i).strUsername.equals(strUserID)) {
                                                            listRemember.get(i).strPassword = strPassword;
                                                        }
                                                    }
                                                }


                                                if (listRemember.size() > 0) {
                                                    writeTextFile();
                                                }
                                            }
                                        } else {
                                            appPrefs.saveRememberPasswordStatus(Consts.FALSE);
                                            appPrefs.saveRememberID(strUserID);
                                            appPrefs.saveRememberPassword("");
                                            if (Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE)) {

                                                deleteFile();
                                            }
                                        }

                                        if (Consts.bReturnUsernamePassword) {
                                            appPrefs.saveUserPassword(MD5.CMD5(strPassword));
                                            LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jObj.getString("message"), jObj.getString("code"), jObj.getString("userid"), strUserID, MD5.CMD5(strPassword), strRememder, strLoginBySocial, strLoginWith, "", jObj.getString("SKey"), "", "", "", ""));
                                            // On this path the activity is finished before the
                                            // notices page is started from the shared context, the
                                            // reverse of the order on the timeline path.
                                            mActivity.finish();
                                            if (Consts.NOTICES_STATUS.equals("true")) {
                                                Intent i = new Intent(mContext, WebActivity.class);
                                                i.putExtra("url", Consts.URL_NOTICES);
                                                mContext.startActivity(i);
                                            }

                                        } else {
                                            appPrefs.saveUserPassword("");
                                            LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jObj.getString("message"), jObj.getString("code"), jObj.getString("userid"), strUserID, "", strRememder, strLoginBySocial, strLoginWith, "", jObj.getString("SKey"), "", "", "", ""));
                                            mActivity.finish();
                                            if (Consts.NOTICES_STATUS.equals("true")) {
                                                Intent i = new Intent(mContext, WebActivity.class);
                                                i.putExtra("url", Consts.URL_NOTICES);
                                                mContext.startActivity(i);
                                            }

                                        }

                                    } else {
                                        // Social success without a timeline: same saving as the
                                        // timeline path, with an empty timeline and the profile
                                        // fields passed through to the game.
                                        appPrefs.saveLoginStatus(true);
                                        appPrefs.saveUserID(jObj.getString("userid"));
                                        appPrefs.saveUserType(strLoginWith, jObj.getString("userid"));

                                        if (Consts.bReturnUsernamePassword) {
                                            LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jObj.getString("message"), jObj.getString("code"), jObj.getString("userid"), strUserID, "", strRememder, strLoginBySocial, strLoginWith, strPassword, jObj.getString("SKey"), "", strProfileEmail, strProfileName, strProfileImage));
                                            appPrefs.saveUserPassword(MD5.CMD5(strPassword));
                                            mActivity.finish();
                                            if (Consts.NOTICES_STATUS.equals("true")) {
                                                Intent i = new Intent(mContext, WebActivity.class);
                                                i.putExtra("url", Consts.URL_NOTICES);
                                                mContext.startActivity(i);
                                            }

                                        } else {
                                            LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jObj.getString("message"), jObj.getString("code"), jObj.getString("userid"), strUserID, "", strRememder, strLoginBySocial, strLoginWith, "", jObj.getString("SKey"), "", strProfileEmail, strProfileName, strProfileImage));
                                            appPrefs.saveUserPassword("");
                                            mActivity.finish();

                                            if (Consts.NOTICES_STATUS.equals("true")) {
                                                Intent i = new Intent(mContext, WebActivity.class);
                                                i.putExtra("url", Consts.URL_NOTICES);
                                                mContext.startActivity(i);
                                            }

                                        }

                                    }
                                } else {
                                    // Here a mismatch may show a FAILED alert, then falls through
                                    // to the shared close, which finishes the activity only when
                                    // no alert is shown.
                                    appPrefs.saveLoginStatus(false);
                                    appPrefs.saveUserID("");
                                    appPrefs.saveUserPassword("");
                                    if (Consts.ALERT_MESSAGE.equals("true")) {
                                        LoginSDK.alertNotify(mActivity, Consts.FAILED);
                                    }
                                    LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGame(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));

                                }
                            }

                        }else if(jObj.getString("code").equals("1102")) {
                        // The restore prompt replaces the normal ending: the progress dialog is
                        // closed and the method returns before the finish. The login button stays
                        // disabled until Back is pressed or a later task re-enables it.
                        alertRestore(jObj.has("message") ? jObj.getString("message") : "",jObj.has("userid") ? jObj.getString("userid") : "");
                        builder.cancel();
                        return;
                    }else {
                        // Any other code clears the saved login and reports the server's code and
                        // message, with the alert shown only when ALERT_MESSAGE is "true".
                        appPrefs.saveLoginStatus(false);
                        appPrefs.saveUserID("");
                        appPrefs.saveUserPassword("");
                        if (Consts.ALERT_MESSAGE.equals("true")) {
                            LoginSDK.alertNotify(mActivity, jObj.getString("message"));
                        }
                        LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGame(jObj.getString("message"), jObj.getString("code"), "", "", "" , strRememder , strLoginBySocial , strLoginWith , "" , "" , "", "", "", ""));
                    }
                } else {
                    // A non-200 status, including the 0 left when no connection was made, reports
                    // the connection message without touching the saved login.
                    if (Consts.ALERT_MESSAGE.equals("true")) {
                        LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);
                    }
                    LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGame(strNotificationCannotConnectInternet, "", "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));
                }
                if (builder.isShowing()) {
                    builder.cancel();
                }

                // Reached by the failure paths that did not return; with an alert shown, the
                // activity stays open so the alert can be read.
                if (!Consts.ALERT_MESSAGE.equals("true")) {
                    mActivity.finish();
                }

            } catch (Exception e) {
                // Unlike the other failure paths, this one re-enables the login button so the user
                // can try again, and it never finishes the activity.
                e.printStackTrace();

                if (mBtLogin != null) {
                    mBtLogin.setEnabled(true);
                }
                appPrefs.saveLoginStatus(false);
                appPrefs.saveUserID("");
                appPrefs.saveUserPassword("");
                if (Consts.ALERT_MESSAGE.equals("true")) {
                    LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);
                }
                LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGame(strNotificationCannotConnectInternet, "", "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));

                if (builder.isShowing()) {
                    builder.cancel();
                }
            }
        } //end postexecu

        /**
         * Same prompt as the guest task, but the restore task receives this login's typed user ID,
         * password or token, remember flag and social flag. A restored account is then saved the
         * same way this login would have been.
         */
        private void alertRestore(String message, final String userid) {
            ContextThemeWrapper cw = new ContextThemeWrapper(mContext, R.style.AlertDialogTheme);
            AlertDialog.Builder builder = new AlertDialog.Builder(cw);
            builder.setMessage(message);
            builder.setPositiveButton(mContext.getString(R.string.alert_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strUUID = Consts.getUUID(mContext);
                    String strUrl = Consts.URL_RESTORE_ACCOUNT;
                    if (!strUrl.equals("")) {
                        callWebServerRestore = new CallWebServerRestore(strUrl, userid, strUUID, strUserID, strPassword, strRememder, strLoginBySocial, strLoginWith);
                        callWebServerRestore.execute();
                    }

                }
            });
            builder.setNeutralButton(mContext.getString(R.string.back), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mBtLogin != null) mBtLogin.setEnabled(true);
                    dialog.dismiss();
                }
            });

            // Both create() and show() build a dialog; the one returned by show() is kept so that
            // its message view can be centered.
            AlertDialog dialog = builder.create();
            dialog = builder.show();
            TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
            messageView.setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
            dialog.show();
        }
    } //end call

    /**
     * Inner, non-static task: it re-enables this page's register button and finishes through
     * getActivity, so it holds the fragment until it ends. Results go to
     * LoginSDKListener.mRegisListener, and its progress dialog cannot be cancelled.
     */
    protected class CallWebServerRegis extends AsyncTask<String, Void, String> {
        private final String TAG = getClass().getSimpleName();

        String strParams = null;
        String strUserID, strPassword, strLoginByFacebook;
        String strUrl;
        boolean bRunning = true;
        StringBuffer strResponseResult = null;
        int intResCode = 0;
        Dialog builder;

        /**
         * Keeps the raw user ID and password beside the body; only their MD5 and the ID reach the
         * result.
         */
        public CallWebServerRegis(String strParams, String strUserID, String strPassword, String strLoginByFacebook, String strUrl) {
            this.strParams = strParams;
            this.strUserID = strUserID;
            this.strPassword = strPassword;
            this.strLoginByFacebook = strLoginByFacebook;
            this.strUrl = strUrl;
            strResponseResult = new StringBuffer();
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute() executes in UI thread, before doInBackground() get called by the
         * system.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(Consts.getResId(
                        mContext, "custom_process_dialog", "layout"), null);
                TextView result = (TextView) view.findViewById(Consts.getResId(mContext, "text", "id"));
                result.setText("Loading...");

                builder = new Dialog(mContext, Consts.getResId(mContext, "CustomTheme", "style"));
                builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
                builder.setContentView(view);
                builder.setCancelable(false);
                builder.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Reports CANCEL with remember Consts.FALSE, closes the dialog, re-enables the register
         * button and finishes the activity through the fragment.
         */
        @Override
        protected void onCancelled() {
            bRunning = false;

            LoginSDKListener.mRegisListener.onCancel(GenJsonResultToGame(
                    Consts.CANCEL,
                    "",
                    "",
                    "",
                    "",
                    Consts.FALSE, strLoginByFacebook, "", "", "", "", "", "", ""));

            if (builder.isShowing()) {
                builder.cancel();
            }
            mBtRegis.setEnabled(true);
            getActivity().finish();
        }

        /**
         * An IOException from the request is caught inside the loop and any other exception
         * outside it; either way the loop ends after one pass, and the status code keeps whatever
         * value it had reached.
         */
        @Override
        protected String doInBackground(String... params) {

            try {

                // Do the task in a loop, and check periodically for isCancelled().
                while (bRunning && !isCancelled()) {

                    try {
                        URL obj = new URL(strUrl);
                        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                        //add request header
                        con.setRequestMethod("POST");
                        con.setReadTimeout(Consts.READ_TIME_OUT);
                        con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);

                        con.setRequestProperty("Content-Type", "application/json");

                        // Send post request
                        con.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                        wr.write(strParams.getBytes("UTF-8"));
                        wr.flush();
                        wr.close();

                        intResCode = con.getResponseCode();

                        Consts.Log("Sending 'POST' request to URL : " + strUrl);
                        Consts.Log("Response Code : " + intResCode);

                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(con.getInputStream()));
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            strResponseResult.append(inputLine);
                        }
                        in.close();
                        // print result
                        Consts.Log(strResponseResult.toString());

                        bRunning = false;

                    } catch (IOException e) {
                        e.printStackTrace();
                        bRunning = false;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                bRunning = false;
            }

            // You have to return something to conform with this class definition.
            return strResponseResult.toString();
        }

        /**
         * Registration succeeds only with code "1101" and a matching SKey, computed as in the
         * login task. It saves only the user ID, not the login status or remember data. It hands
         * the game the MD5 of the password, which GenJsonResultToGame blanks unless
         * bReturnUsernamePassword is on.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                if (intResCode == 200) {
                    Consts.Log("RESULT: " + result);
                    JSONObject json = new JSONObject(result);

                    // As in the other tasks, the keys are scanned only to find a non-blank
                    // "timeline", which selects the longer SKey input.
                    if (json.getString("code").equals("1101")) {
                        boolean returnCheckTimeline = false;
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next();
                            Consts.Log("key --> " + key + " | value --> " + json.get(key));

                            if (key.trim().equals("timeline")) {
                                if (!json.get(key).toString().trim().equals("")) {
                                    // Exist
                                    returnCheckTimeline = true;
                                }
                            }
                        }

                        // With a timeline, the server SKey is trimmed before the comparison; on
                        // success the activity is left to the shared close, and no notices page is
                        // opened.
                        if (returnCheckTimeline) {
                            Consts.Log("TIMELINE MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" + json.getString("userid") + "|" + json.getString("timeline")));
                            Consts.Log("TIMELINE MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + json.getString("userid") + "|" + json.getString("timeline"))));

                            if (MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + json.getString("userid") + "|" + json.getString("timeline"))).equals(json.getString("SKey").trim())) {
                                appPrefs.saveUserID(json.getString("userid"));

                                LoginSDK.bClickMoreButton = true;

                                if (Consts.ALERT_MESSAGE.equals("true")) {
                                    LoginSDK.alertNotify(mActivity, json.getString("message"));
                                }
                                LoginSDKListener.mRegisListener.onSuccess(GenJsonResultToGame(json.getString("message"),
                                        json.getString("code"),
                                        json.getString("userid"),
                                        strUserID,
                                        MD5.CMD5(strPassword),
                                        Consts.FALSE, strLoginByFacebook, "", "",
                                        json.getString("SKey"),
                                        json.getString("timeline"),
                                        "",
                                        "",
                                        ""));

                            } else {
                                if (Consts.ALERT_MESSAGE.equals("true")) {
                                    LoginSDK.alertNotify(mActivity, Consts.FAILED);
                                }
                                LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(Consts.FAILED,
                                        Consts.RETURN_SECRET_KEY_ERROR,
                                        "",
                                        "",
                                        "",
                                        Consts.FALSE, strLoginByFacebook, "", "", "", "", "", "", ""));
                            }
                        } else {
                            Consts.Log("MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" + json.getString("userid")));
                            Consts.Log("MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + json.getString("userid"))));

                            if (MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + json.getString("userid"))).equals(json.getString("SKey"))) {
                                appPrefs.saveUserID(json.getString("userid"));

                                LoginSDK.bClickMoreButton = true;

                                if (Consts.ALERT_MESSAGE.equals("true")) {
                                    LoginSDK.alertNotify(mActivity, json.getString("message"));
                                }
                                LoginSDKListener.mRegisListener.onSuccess(GenJsonResultToGame(json.getString("message"),
                                        json.getString("code"),
                                        json.getString("userid"),
                                        strUserID,
                                        MD5.CMD5(strPassword),
                                        Consts.FALSE, strLoginByFacebook, "", "",
                                        json.getString("SKey"), "", "", "", ""));

                            } else {
                                if (Consts.ALERT_MESSAGE.equals("true")) {
                                    LoginSDK.alertNotify(mActivity, Consts.FAILED);
                                }
                                LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(Consts.FAILED,
                                        Consts.RETURN_SECRET_KEY_ERROR,
                                        "",
                                        "",
                                        "",
                                        Consts.FALSE, strLoginByFacebook, "", "", "", "", "", "", ""));
                                // Only the mismatch without a timeline finishes at once, before
                                // the shared close below.
                                getActivity().finish();
                            }
                        }

                    } else {
                        // registration failed
                        if (Consts.ALERT_MESSAGE.equals("true")) {
                            LoginSDK.alertNotify(mActivity, json.getString("message"));
                        }
                        // Any code other than "1101" is reported with the server's code and
                        // message, and the user ID and password fields are left empty.
                        LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(json.getString("message"),
                                json.getString("code"),
                                "",
                                "",
                                "",
                                Consts.FALSE, strLoginByFacebook, "", "", "", "", "", "", ""));

                    }

                } else {
                    if (Consts.ALERT_MESSAGE.equals("true")) {
                        LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);
                    }
                    LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(strNotificationCannotConnectInternet,
                            "",
                            "",
                            "",
                            "",
                            Consts.FALSE, strLoginByFacebook, "", "", "", "", "", "", ""));
                }


                // Shared ending for every path that did not throw: the dialog is closed, the
                // register button is re-enabled, and the activity is finished unless an alert is
                // shown.
                if (builder.isShowing()) {
                    builder.cancel();
                }
                mBtRegis.setEnabled(true);
                if (!Consts.ALERT_MESSAGE.equals("true")) {
                    mActivity.finish();
                }
            } catch (Exception e) {
                // Parse errors and missing keys are reported as the connection message. The
                // activity is finished only when no alert is shown, and the button is re-enabled
                // for another try.
                e.printStackTrace();

                LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(strNotificationCannotConnectInternet,
                        "",
                        "",
                        "",
                        "",
                        Consts.FALSE, strLoginByFacebook, "", "", "", "", "", "", ""));
                if (builder.isShowing()) {
                    builder.cancel();
                }
                mBtRegis.setEnabled(true);
                if (Consts.ALERT_MESSAGE.equals("true")) {
                    LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);
                } else {
                    mActivity.finish();
                }
            }

        }

    }

    /**
     * Asks the server to restore an account flagged with code "1102" and, on success, completes
     * that login the way the login task would. It is created only by the restore prompts of the
     * guest and login tasks, which pass their flags through.
     */
    protected static class CallWebServerRestore extends AsyncTask<String, Void, String> {
        private final String TAG = this.getClass().getSimpleName();
        String strParams;
        String strUrl;
        Dialog builder;
        boolean bRunning;
        StringBuffer strResponseResult;
        int intResponseCode;
        String strUserID;
        String strPassword;
        String strRememder;
        String strLoginBySocial;
        String strLoginWith;

        //***** Constructor
        public CallWebServerRestore(String url, String strUID, String strIMEI, String strUserID, String strPassword, String strRememder, String strLoginBySocial, String strLoginWith) {
            bRunning = true;
            strResponseResult = null;
            intResponseCode = 0;

            // The body is built at construction from the server's user ID and the device id; the
            // typed credentials are kept only for saving after success.
            this.strParams = genJsonUserData(strUID, strIMEI);
            this.strUrl = url;
            this.strUserID = strUserID;
            this.strPassword = strPassword;
            this.strRememder = strRememder;
            this.strLoginBySocial = strLoginBySocial;
            this.strLoginWith = strLoginWith;
            strResponseResult = new StringBuffer();

            Consts.Log("strURL: " + url);
        }

        /**
         * Restore body holding uid, imei and an skey that is the MD5 of a fixed string; an
         * exception during building yields an empty body.
         */
        private String genJsonUserData(String strUId, String strImei) {
            JSONObject jsonObject = new JSONObject();

            try {
                Consts.Log("strUId : " + strUId);
                Consts.Log("strImei : " + strImei);

                jsonObject.put("uid", strUId);
                jsonObject.put("imei", strImei);
                jsonObject.put("skey", MD5.CMD5("YOUR_SDK_SKEY"));

                Consts.Log("genJsonVerified: " + jsonObject.toString());

                return jsonObject.toString();
            } catch (Exception ex) {
                ex.printStackTrace();
                return "";
            }
        }

        /**
         * Not wrapped in a try like the other tasks, so a missing layout, id or style throws out
         * of execute(). Cancelling the dialog cancels the task.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = inflater.inflate(Consts.getResId(mContext, "custom_process_dialog", "layout"), null);

            TextView text = view.findViewById(Consts.getResId(mContext, "text", "id"));
            text.setText("Loading...");

            builder = new Dialog(mContext, Consts.getResId(mContext, "CustomTheme", "style"));
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.setContentView(view);
            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                    dialog.cancel();
                }
            });
            builder.show();
        }

        /**
         * Cancelling only stops the loop: no listener is told, and the activity and login button
         * are left as they are.
         */
        @Override
        protected void onCancelled() {
            bRunning = false;
        }

        /**
         * Same single POST as the other tasks; an exception leaves the response empty and ends the
         * loop.
         */
        @Override
        protected String doInBackground(String... params) {
            DataOutputStream wr = null;
            HttpURLConnection conn;

            try {
                while ((bRunning) && (!isCancelled())) {
                    String url = strUrl;
                    Consts.Log(TAG + " Verify URL " + url);
                    URL obj = new URL(url);
                    conn = (HttpURLConnection) obj.openConnection();

                    conn.setRequestMethod("POST");
                    conn.setReadTimeout(Consts.READ_TIME_OUT);//milliseconds
                    conn.setConnectTimeout(Consts.CONNECTION_TIME_OUT);

                    //add request header
                    conn.setRequestProperty("Content-Type", "application/json");

                    conn.setDoOutput(true);

                    wr = new DataOutputStream(conn.getOutputStream());
                    wr.write(strParams.getBytes("UTF-8"));
                    wr.flush();
                    wr.close();
                    intResponseCode = conn.getResponseCode();
                    Consts.Log(TAG + " Sending 'POST' request to URL : " + url);
                    Consts.Log(TAG + " Post parameters : " + strParams);
                    Consts.Log(TAG + " Response Code : " + intResponseCode);
                    BufferedReader bufferReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                    String inputLine;

                    while ((inputLine = bufferReader.readLine()) != null) {
                        strResponseResult.append(inputLine);
                    }
                    bufferReader.close();

                    Consts.Log(strResponseResult.toString());
                    bRunning = false;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                bRunning = false;
            }
            return strResponseResult.toString();
        }

        /**
         * There is no status-code check here: the body is parsed whatever the status. An empty
         * body from a failed request makes the JSONObject constructor throw into the catch, which
         * reports the connection message. The progress dialog is closed first.
         */
        @Override
        protected void onPostExecute(String result) {
            try {
                if (builder.isShowing()) {
                    builder.dismiss();
                }

                Consts.Log("RESULT : " + result);

                if (result != null) {
                    JSONObject obj = new JSONObject(result);
                    String strCode = "";

                    if (obj.has("message")) {
                        obj.getString("message");
                    }

                    // A reply without a code leaves strCode empty, which falls through to the
                    // plain failure at the end.
                    if (obj.has("code")) {
                        strCode = obj.getString("code");
                    }

                    if (strCode.equals("1101")) {
                        // This local hides the field of the same name. It is the encrypted form
                        // saved as the remembered password, while this.strPassword stays plain for
                        // the shared list and for the MD5 passed to the game.
                        String strPassword = AES256Cipher.AES_Encode(this.strPassword, Consts.deB64(Consts.MASTER_KEY_SDK));

                        Iterator<?> keys = obj.keys();
                        Boolean bTimeline = false;

                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            Consts.Log("key --> " + key + " | value --> " + obj.get(key));

                            if (key.trim().equals("timeline")) {
                                if (!obj.get(key).toString().trim().equals("")) {
                                    bTimeline = true;
                                }
                            }
                        }

                        // Timeline path: SKey from SECRET_KEY, user ID and timeline, compared with
                        // the trimmed server value.
                        if (bTimeline) {
                            Consts.Log("TIMELINE MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" + obj.getString("userid") + "|" + obj.getString("timeline")));
                            Consts.Log("TIMELINE MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + obj.getString("userid") + "|" + obj.getString("timeline"))));

                            String strCheckSKey = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + obj.getString("userid") + "|" + obj.getString("timeline")));

                            // A mismatch clears the saved login, reports RETURN_SECRET_KEY_ERROR
                            // and finishes the activity without an alert.
                            if (!strCheckSKey.equals(obj.getString("SKey").trim())) {
                                Consts.Log("strCheckSKey != S_KEY");
                                appPrefs.saveLoginStatus(false);
                                appPrefs.saveUserID("");
                                appPrefs.saveUserPassword("");
                                LoginSDKListener.mLoginListener.onFailed(PageFragment.GenJsonResultToGame(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));

                                if (builder.isShowing()) {
                                    builder.cancel();
                                }

                                mActivity.finish();

                                return;
                            }

                            // From here on, the timeline path saves the login status, ID and type
                            // for social and account logins alike.
                            LoginSDK.bClickMoreButton = true;

                            appPrefs.saveLoginStatus(true);
                            appPrefs.saveUserID(obj.getString("userid"));
                            appPrefs.saveUserType(strLoginWith, obj.getString("userid"));

                            // The remember branch runs for any login whose flag equals
                            // Consts.TRUE. The clearing branch below runs only for account logins,
                            // so a social login without remember skips both.
                            if (strRememder.equals(Consts.TRUE)) {
                                Consts.Log("Login rememder true");
                                appPrefs.saveRememberPasswordStatus(Consts.TRUE);
                                appPrefs.saveRememberID(this.strUserID);
                                appPrefs.saveRememberPassword(strPassword);

                                if (Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE)) {
                                    if(listCheckRemember==null){
                                        listCheckRemember = new ArrayList<>();
                                        listCheckRemember.clear();
                                    }
                                    if(listRemember==null) {
                                        listRemember = new ArrayList<>();
                                        listRemember.clear();
                                    }

                                    Consts.Log("listCheckRemember "+listCheckRemember.size());
                                    Consts.Log("listRemember "+listRemember.size());

                                    // Same per-type replacement as the login task: a new key
                                    // removes the stored entries of that type before the new
                                    // account is added, and a known key only updates its password.
                                    if(!listCheckRemember.contains(this.strUserID + this.strLoginWith)) {
                                        for (int i = 0; i < PageFragment.listRemember.size(); i++) {
                                            if (listRemember.get(i).strUserType.equals(this.strLoginWith)) {
                                                listCheckRemember.remove(listRemember.get(i).strUsername + this.strLoginWith);
                                                listRemember.remove(i);
                                                i--;
                                            }
                                        }

                                        listCheckRemember.add(this.strUserID + this.strLoginWith);
                                        listRemember.add(new RememberObject(this.strUserID, this.strPassword, this.strLoginWith));
                                        Consts.Log("11 listRemember add  strUserID "+this.strUserID+", strLoginWith "+this.strLoginWith);
                                    }else{
                                        for (int i = 0; i < PageFragment.listRemember.size(); i++) {
                                            Consts.Log("22 listRemember add  listRemember.get(i).strUsername "+listRemember.get(i).strUsername +", listRemember.get(i).strUserType "+listRemember.get(i).strUserType);
                                            if(listRemember.get(i).strUserType.equals(this.strLoginWith) && listRemember.get(i).strUsername.equals(this.strUserID)) {
                                                listRemember.get(i).strPassword = this.strPassword;
                                            }
                                        }
                                    }
                                    if (listRemember.size() > 0) {
                                        writeTextFile();
                                    }
                                }
                            } else if (strLoginBySocial.equals(Consts.FALSE)) {
                                // Remember off on an account login: keeps the ID for prefilling,
                                // clears the password, and deletes the shared file when sharing is
                                // enabled.
                                appPrefs.saveRememberPasswordStatus(Consts.FALSE);
                                appPrefs.saveRememberID(this.strUserID);
                                appPrefs.saveRememberPassword("");
                                if (Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE)) {
                                    deleteFile();
                                }
                            }

                            // The timeline result carries an empty timeline field, like every
                            // result of this task.
                            if (Consts.bReturnUsernamePassword) {
                                appPrefs.saveUserPassword(MD5.CMD5(this.strPassword));
                                LoginSDKListener.mLoginListener.onSuccess(PageFragment.GenJsonResultToGame(obj.getString("message"), obj.getString("code"), obj.getString("userid"), this.strUserID, MD5.CMD5(this.strPassword), strRememder, strLoginBySocial, strLoginWith, "", obj.getString("SKey"), "", "", "", ""));

                                if (Consts.NOTICES_STATUS.equals("true")) {
                                    Intent intent = new Intent(mContext, WebActivity.class);
                                    intent.putExtra("url", Consts.URL_NOTICES);
                                    mContext.startActivity(intent);
                                }
                            } else {
                                appPrefs.saveUserPassword("");
                                LoginSDKListener.mLoginListener.onSuccess(PageFragment.GenJsonResultToGame(obj.getString("message"), obj.getString("code"), obj.getString("userid"), this.strUserID, "", strRememder, strLoginBySocial, strLoginWith, "", obj.getString("SKey"), "", "", "", ""));

                                if (Consts.NOTICES_STATUS.equals("true")) {
                                    Intent intent = new Intent(mContext, WebActivity.class);
                                    intent.putExtra("url", Consts.URL_NOTICES);
                                    mContext.startActivity(intent);
                                }
                            }

                            if (builder.isShowing()) {
                                builder.cancel();
                            }

                            // Timeline successes always finish the activity and return, so the
                            // checks below see only replies without a timeline.
                            mActivity.finish();
                            return;
                        }

                        Consts.Log("MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" + obj.getString("userid")));
                        Consts.Log("MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + obj.getString("userid"))));

                        // Without a timeline, the SKey comes from SECRET_KEY and the user ID
                        // alone, and the server value is compared untrimmed.
                        String strCheckSKey = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + obj.getString("userid")));
                        if (strCheckSKey.equals(obj.getString("SKey"))) {
                            LoginSDK.bClickMoreButton = true;

                            // Account and social logins split here exactly as in the login task's
                            // path without a timeline.
                            if (strLoginBySocial.equals(Consts.FALSE)) {
                                appPrefs.saveLoginStatus(true);
                                appPrefs.saveUserID(obj.getString("userid"));
                                appPrefs.saveUserType(strLoginWith, obj.getString("userid"));

                                if (strRememder.equals(Consts.TRUE)) {
                                    appPrefs.saveRememberPasswordStatus(Consts.TRUE);
                                    appPrefs.saveRememberID(this.strUserID);
                                    appPrefs.saveRememberPassword(strPassword);

                                    if (Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE)) {
                                        if(listCheckRemember==null){
                                            listCheckRemember = new ArrayList<>();
                                            listCheckRemember.clear();
                                        }
                                        if(listRemember==null) {
                                            listRemember = new ArrayList<>();
                                            listRemember.clear();
                                        }

                                        Consts.Log("listCheckRemember "+listCheckRemember.size());
                                        Consts.Log("listRemember "+listRemember.size());

                                        if(!listCheckRemember.contains(this.strUserID + this.strLoginWith)) {
                                            for (int i = 0; i < PageFragment.listRemember.size(); i++) {
                                                if (listRemember.get(i).strUserType.equals(this.strLoginWith)) {
                                                    listCheckRemember.remove(listRemember.get(i).strUsername + this.strLoginWith);
                                                    listRemember.remove(i);
                                                    i--;
                                                }
                                            }

                                            listCheckRemember.add(this.strUserID + this.strLoginWith);
                                            listRemember.add(new RememberObject(this.strUserID, this.strPassword, this.strLoginWith));
                                            Consts.Log("11 listRemember add  strUserID "+this.strUserID+", strLoginWith "+this.strLoginWith);
                                        }else{
                                            for (int i = 0; i < PageFragment.listRemember.size(); i++) {
                                                Consts.Log("22 listRemember add  listRemember.get(i).strUsername "+listRemember.get(i).strUsername +", listRemember.get(i).strUserType "+listRemember.get(i).strUserType);
                                                if(listRemember.get(i).strUserType.equals(this.strLoginWith) && listRemember.get(i).strUsername.equals(this.strUserID)) {
                                                    listRemember.get(i).strPassword = this.strPassword;
                                                }
                                            }
                                        }

                                        if (listRemember.size() > 0) {
                                            writeTextFile();
                                        }
                                    }
                                } else {
                                    appPrefs.saveRememberPasswordStatus(Consts.FALSE);
                                    appPrefs.saveRememberID(this.strUserID);
                                    appPrefs.saveRememberPassword("");
                                    if (Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE)) {
                                        deleteFile();
                                    }
                                }

                                if (Consts.bReturnUsernamePassword) {
                                    appPrefs.saveUserPassword(MD5.CMD5(this.strPassword));
                                    LoginSDKListener.mLoginListener.onSuccess(PageFragment.GenJsonResultToGame(obj.getString("message"), obj.getString("code"), obj.getString("userid"), this.strUserID, MD5.CMD5(this.strPassword), strRememder, strLoginBySocial, strLoginWith, "", obj.getString("SKey"), "", "", "", ""));
                                    mActivity.finish();

                                    if (Consts.NOTICES_STATUS.equals("true")) {
                                        Intent intent = new Intent(mContext, WebActivity.class);
                                        intent.putExtra("url", Consts.URL_NOTICES);
                                        mContext.startActivity(intent);
                                    }
                                } else {
                                    appPrefs.saveUserPassword("");
                                    LoginSDKListener.mLoginListener.onSuccess(PageFragment.GenJsonResultToGame(obj.getString("message"), obj.getString("code"), obj.getString("userid"), this.strUserID, "", strRememder, strLoginBySocial, strLoginWith, "", obj.getString("SKey"), "", "", "", ""));
                                    mActivity.finish();

                                    if (Consts.NOTICES_STATUS.equals("true")) {
                                        Intent intent = new Intent(mContext, WebActivity.class);
                                        intent.putExtra("url", Consts.URL_NOTICES);
                                        mContext.startActivity(intent);
                                    }
                                }
                            } else {
                                // A social restore saves the status, ID and type. It passes the
                                // token as the social password only when bReturnUsernamePassword
                                // is on.
                                appPrefs.saveLoginStatus(true);
                                appPrefs.saveUserID(obj.getString("userid"));
                                appPrefs.saveUserType(strLoginWith, obj.getString("userid"));

                                if (Consts.bReturnUsernamePassword) {
                                    // social logins hand the password over as the social password
                                    LoginSDKListener.mLoginListener.onSuccess(PageFragment.GenJsonResultToGame(obj.getString("message"), obj.getString("code"), obj.getString("userid"), this.strUserID, "", strRememder, strLoginBySocial, strLoginWith, this.strPassword, obj.getString("SKey"), "", "", "", ""));
                                    appPrefs.saveUserPassword(MD5.CMD5(this.strPassword));
                                    mActivity.finish();

                                    if (Consts.NOTICES_STATUS.equals("true")) {
                                        Intent intent = new Intent(mContext, WebActivity.class);
                                        intent.putExtra("url", Consts.URL_NOTICES);
                                        mContext.startActivity(intent);
                                    }
                                } else {
                                    LoginSDKListener.mLoginListener.onSuccess(PageFragment.GenJsonResultToGame(obj.getString("message"), obj.getString("code"), obj.getString("userid"), this.strUserID, "", strRememder, strLoginBySocial, strLoginWith, "", obj.getString("SKey"), "", "", "", ""));
                                    appPrefs.saveUserPassword("");
                                    mActivity.finish();

                                    if (Consts.NOTICES_STATUS.equals("true")) {
                                        Intent intent = new Intent(mContext, WebActivity.class);
                                        intent.putExtra("url", Consts.URL_NOTICES);
                                        mContext.startActivity(intent);
                                    }
                                }
                            }
                        } else {
                            // A mismatch clears the saved login, shows FAILED when alerts are on,
                            // and reports; the activity stays open.
                            appPrefs.saveLoginStatus(false);
                            appPrefs.saveUserID("");
                            appPrefs.saveUserPassword("");

                            if(Consts.ALERT_MESSAGE.equals("true")) {
                                LoginSDK.alertNotify(mActivity, Consts.FAILED);
                            }

                            LoginSDKListener.mLoginListener.onFailed(PageFragment.GenJsonResultToGame(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));
                        }
                    } else {
                        // Any other code, "1102" included, is reported with the server's message;
                        // the dialog is already closed and the activity stays open.
                        LoginSDKListener.mLoginListener.onFailed(PageFragment.GenJsonResultToGame(obj.getString("message"), obj.getString("code"), "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));
                    }
                }
            } catch (Exception ex) {
                // JSON errors, missing keys or a missing listener end here with the connection
                // message; nothing is finished and the login button is not re-enabled.
                ex.printStackTrace();

                LoginSDKListener.mLoginListener.onFailed(PageFragment.GenJsonResultToGame(strNotificationCannotConnectInternet, "", "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));
            }
        }
    }
}
