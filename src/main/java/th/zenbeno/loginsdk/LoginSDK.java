/*
 * Shows a full-screen login picker for a game and reports cancellation to the game through
 * LoginSDKListener. onCreate loads the raw "setupurl" resource into Consts, then either builds the
 * screen at once or first fetches, through CallCheckSetupLogin, the login systems the server has
 * open. setupAllFirst picks a layout by Consts.THEME and hands off to setObject or setObjectManko.
 * Both trim the shared static Consts.listLogin to open systems and tie selector views to a
 * NonSwipeableViewPager of PageFragment pages. CallWebServerGetBanner then feeds a Handler-driven
 * banner slideshow that onPause stops and onResume restarts, while static fields let static
 * permission and dialog helpers act on the newest instance.
 */
package th.zenbeno.loginsdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

import th.zenbeno.loginsdk.manko.LoginGoogle;

/**
 * Must be started as an activity before any static helper below runs, because onCreate is what
 * fills mContext, mActivity, appPrefs and chkInternet. The instance is also its own
 * OnClickListener, and that listener handles only the close button.
 */
public class LoginSDK extends FragmentActivity implements OnClickListener {

    private static String TAG = "LoginSDK";
    /**
     * Set to the newest instance in onCreate and read by PagerAdapter.getItem, goToSettings,
     * alertMessage and GenJsonClickBanner. A second LoginSDK replaces these fields for every
     * caller.
     */
    static Context mContext;
    static Activity mActivity;

    FrameLayout mFlRoot;
    RelativeLayout mRlRoot;
    FragmentManager mFragmentManager;
    /**
     * Public and static so other code can switch pages. It is reassigned whenever setObject or
     * setObjectManko runs, so it refers to the pager of the last screen built.
     */
    public static NonSwipeableViewPager mViewPager;
    RelativeLayout mRlPleaseSelectLogin;
    PagerAdapter mAdapterViewPager;
    HorizontalScrollView mHScLoginItemRoot;
    LinearLayout mHScLoginItem;
    TextView mTvHeader;

    FrameLayout mFlBanner;
    Button mBtClose;

    // BANNER
    ArrayList<BannerInfo> listBanner;
    /**
     * Kept parallel with listTextView: index i in both lists belongs to the same selector item.
     * The click handlers rely on this when they bounce one icon and reset the rest. Both lists are
     * recreated in setObject and setObjectManko.
     */
    ArrayList<ImageView> listImageView;
    ArrayList<TextView> listTextView;
    /**
     * Static and created in onCreate. The banner fetch and the banner click listeners check
     * isOnline on it before posting to the server.
     */
    static ChkInternet chkInternet;
    ImageLoaderBanner imageLoader;
    Typeface typeFaceFont;
    Animation anim;
    /**
     * Set only when a banner response has code "101". onResume uses it to decide whether to repost
     * the slide runnable, so no slide is scheduled before banners exist.
     */
    boolean bGetBannerSuccess = false;
    boolean bLoginFacebook = false;

    static AppPreferences appPrefs;

    String strNotificationUserIdDifferentPassword = "";
    String strNotificationPasswordExiteConfirmPassword = "";
    String strNotificationEnterUserId = "";
    String strNotificationEnterPassword = "";
    String strNotificationLengthUserId = "";
    String strNotificationLengthPassword = "";
    /**
     * Both names are "/" plus the MD5.CMD5 value of the same fixed text and differ only in
     * extension. onDestroy renames the .txt file to the .atp name inside Consts.CATCH_DIR.
     */
    String strFileNameTXT = "/" + MD5.CMD5("usernamepasswordrememder") + ".txt";
    static String strFileNameATP = "/" + MD5.CMD5("usernamepasswordrememder") + ".atp";
    int intPageSelect = 0;

    public static boolean bClickMoreButton;

    CallWebServerGetBanner callWebServerGetBanner = null;
    CallWebServerClickBanner callWebServerClickBanner = null;

    boolean bFristTop = true;
    boolean bFristBottom = true;
    /**
     * Set to the last banner's index when the banners load (that view lies on top), so the first
     * slide wraps to 0.
     */
    int intImageViewSelectTop = 1;
    int intImageViewSelectBottom = 1;

    // Theme 2
    LinearLayout mLlLoginItemTop;
    LinearLayout mLlLoginItemBottom;
    ImageView mIvSystemIcon;
    ProgressBar mLoginProgress;
    /**
     * Filled from the server's comma-separated "message" in CallCheckSetupLogin.onPostExecute. It
     * stays null when no check URL is configured, and then both screen builders open every login
     * entry instead of consulting it.
     */
    ArrayList<String> listSystemOpen;

    /**
     * Static because clickRememberAccount, alertMessage and the permission callbacks all reach it.
     * It holds whichever toggle was last passed to clickRememberAccount and stays null until then,
     * so every use is null-checked.
     */
    static ToggleButton mControlTgRemember;

    /**
     * Milliseconds between banner slides. The same value is the first delay after banners load and
     * after each onResume. Example: with 5000, a three-banner set cycles fully every 15 seconds.
     */
    int intTimeDelay = 5000;

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult to recognise the
     * storage-permission answer.
     */
    private static final int REQUEST_CODE_ASK_PERMISSIONS = 534961243;

    /**
     * Stores a language override in Consts for the next screen build. setupAllFirst copies
     * SET_LANGUAGE into Consts.LANGUAGE only when bSetLanguage is true, so this call must come
     * before the activity is created to take effect. The flag is never cleared here, so the
     * override lasts for the process.
     */
    public static void setLanguage(String strData) {
        Consts.bSetLanguage = true;
        Consts.SET_LANGUAGE = strData;
    }

    /**
     * Records a page index that both screen builders apply as their final step, after the default
     * or Consts.intPageSelect page has been chosen, so it overrides both. As with setLanguage, the
     * flag stays set for later openings in the same process.
     */
    public static void setPage(int intSetPage) {
        Consts.bSetPage = true;
        Consts.SET_PAGE = intSetPage;
    }

    // Check whether an app is installed
    private boolean appInstalledOrNot(String packageName) {
        // getPackageInfo throws NameNotFoundException when no package of that name is installed,
        // and that is the only way this returns false. The package info itself is discarded.
        PackageManager pm = getPackageManager();
        boolean app_installed = false;
        try {
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch(PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * The order of steps matters. Window features go in before any setContentView, mContext is set
     * before getResId reads it, and the setupurl data reaches Consts before
     * Consts.CHECK_OPEN_LOGIN_URL is read to choose the startup path.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to precede setContentView, which runs later in setupAllFirst;
        // Android throws if the order is reversed.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            super.setTheme(android.R.style.Theme_DeviceDefault_Light);
        }

        mContext = this;
        mActivity = this;

        imageLoader = new ImageLoaderBanner(this, this);
        chkInternet = new ChkInternet(this);
        appPrefs = new AppPreferences(this);

        // getResId reads mContext, which is why the assignments above come first. A missing style
        // or color name gives id 0 from getIdentifier.
        getWindow().getAttributes().windowAnimations = getResId("FilpDialogAnimation", "style");
        getWindow().setBackgroundDrawableResource(getResId("black_trin_60", "color"));

        bAskAgain = false;

        // Cached banner images from earlier openings are dropped on every creation, so each screen
        // reloads its banners.
        imageLoader.clearCache();

        // When offline, only a toast is shown and no layout is set, so the dimmed window stays
        // empty until the user backs out. When online, a non-empty CHECK_OPEN_LOGIN_URL defers the
        // layout until the server answers, while an empty one builds at once with every login
        // entry enabled.
        Consts.setURLAllSystem(setupUrl());
        // CHECK INTERNET
        if (chkInternet.isOnline()) {
            // IS SETUP CHECK EA
            if (!Consts.CHECK_OPEN_LOGIN_URL.equals("")) {
                checkSetupLogin();
                // IS SETUP NOT CHECK EA
            } else {
                setupAllFirst();
            }
        } else {
            Toast.makeText(mContext, "Please check internet connection.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Looks up a resource id by name and type in the app's own package; getIdentifier returns 0
     * when nothing matches. The call goes through mContext, so it only works after onCreate has
     * run.
     */
    int getResId(String strName, String strType) {
        return mContext.getResources().getIdentifier(strName, strType, mContext.getPackageName());
    }

    /**
     * Picks the font, then the layout and builder, by Consts.THEME: THAIPLAY and unrecognised
     * themes use setObject, while MANKO and MLIVE use setObjectManko. It runs either from onCreate
     * or from the login check's onPostExecute. Any exception, such as a missing view id, is only
     * printed, so the screen can be left half built.
     */
    void setupAllFirst() {
        try {
            if(Consts.THEME.equals(Consts.THEME_THAIPLAY)) {
                typeFaceFont = Typeface.createFromAsset(getAssets(), "fonts/PSL-SimilanyaBold.ttf");
            } else {
                typeFaceFont = Typeface.createFromAsset(getAssets(), "fonts/RSU_BOLD.ttf");
            }

            if (Consts.THEME.equals(Consts.THEME_THAIPLAY)) {
                setContentView(Consts.getResId(this,"layout_sdk_pager_thaiplay","layout"));
                setObject();
            } else if(Consts.THEME.equals(Consts.THEME_MANKO)) {
                setContentView(Consts.getResId(this,"layout_sdk_pager_manko","layout"));
                setObjectManko();
            }else if(Consts.THEME.equals(Consts.THEME_MLIVE)) {
                setContentView(Consts.getResId(this,"layout_sdk_pager_mlive","layout"));
                setObjectManko();
            }else {
                setContentView(Consts.getResId(this,"layout_sdk_pager","layout"));
                setObject();
            }

            if (Consts.bSetLanguage) {
                Consts.LANGUAGE = Consts.SET_LANGUAGE;
            }

            // FACEBOOK SDK
            if (!appPrefs.getOpenAppFrist()) {
                // The first-open flag is saved before the Facebook calls. Facebook initialisation
                // and activateApp therefore happen only on the first opening recorded in appPrefs,
                // even if those calls throw.
                appPrefs.saveOpenAppFrist(true);
                Consts.Log(TAG + " OPEN APP FIRST");
                if (!FacebookSdk.isInitialized()) {
                    Consts.Log(TAG + " FacebookSdk.sdkInitialize");
                    FacebookSdk.fullyInitialize();
                    FacebookSdk.setAutoInitEnabled(true);
                }
                // FACEBOOK ANALYTIC SDK
                Consts.Log("AppEventsLogger activateApp");
                AppEventsLogger.activateApp(this.getApplication());
            }

            // CHECK POLICY ALLOW
            if (!Consts.POLICY_URL.equals("")) {
                // The policy dialog appears on every opening until Allow is pressed, because only
                // the Allow button saves the flag. onBackPressed reads the same two conditions to
                // decide whether to exit the process.
                if (!appPrefs.getPolicyAllowed()) {
                    alertPolicy();
                }
            }

            // createDirApp runs last and only when nothing above threw, since an exception jumps
            // straight to the catch.
            viewLogSetup();
            // CREATE DIR
            createDirApp();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the whole "setupurl" raw resource as a string, sized by available() and decoded with
     * the platform default charset through new String(b). On any failure it logs, calls finish()
     * and still returns "", which onCreate then hands to Consts.setURLAllSystem.
     */
    private String setupUrl() {
        InputStream is = null;
        byte[] b = null;
        String data = "";
        try {
            is = getResources().openRawResource(Consts.getResId(this, "setupurl", "raw"));
            b = new byte[is.available()];
            is.read(b);
            data = new String(b);
        } catch (Exception e) {
            Log.e(TAG, "CAN'T NOT SET URL.");
            finish();
            e.printStackTrace();
        }
        Consts.Log("READ TEXT URL: " + data);
        return data;
    }

    /**
     * Renames a file inside Consts.CATCH_DIR and does nothing when the directory or the source
     * file is absent. The boolean from renameTo is ignored, so a failed rename goes unreported.
     */
    private void renameTextFile(String strFileNameFrom, String strFileNameTo) {
        try {
            Consts.Log("renameTextFile");
            File f = new File(Consts.CATCH_DIR);
            if (f.exists()) {
                File file = new File(f, strFileNameFrom);
                File f2 = new File(f, strFileNameTo);
                if (file.exists()) {
                    file.renameTo(f2);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on every destruction, including one caused by a configuration change, so the .txt file
     * is moved to the .atp name each time the activity goes away.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Consts.Log("onDestroy");
        renameTextFile(strFileNameTXT, strFileNameATP);
    }

    /**
     * Sends the same CANCEL Result to each listener that is set, with Consts.FALSE for both
     * remember and social login. If a policy URL exists and the policy was never allowed, the
     * whole process exits instead of just closing the screen.
     */
    @Override
    public void onBackPressed() {
        Consts.Log("onBackPressed");
        if (LoginSDKListener.mRegisListener != null) {
            LoginSDKListener.mRegisListener.onCancel(GenJsonResultToGame(Consts.CANCEL, "", "", "", "", Consts.FALSE, Consts.FALSE, "", "", "", "", "", "", ""));
        }
        if (LoginSDKListener.mLoginListener != null) {
            LoginSDKListener.mLoginListener.onCancel(GenJsonResultToGame(Consts.CANCEL, "", "", "", "", Consts.FALSE, Consts.FALSE, "", "", "", "", "", "", ""));
        }
        if (!Consts.POLICY_URL.equals("") && !appPrefs.getPolicyAllowed()) {
            System.exit(0);
        } else {
            finish();
        }
    }

    /**
     * File.mkdir creates only the last path element, so this succeeds only when the parent of
     * Consts.CATCH_DIR already exists. A failure is not reported.
     */
    private void createDirApp() {
        try {
            Consts.Log("CREATE APP DIRECTORY 1");
            File dir = new File(Consts.CATCH_DIR);
            if (!dir.exists()) {
                Consts.Log("CREATE APP DIRECTORY 2");
                dir.mkdir();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the strip-style selector in this order: mark open systems, delete closed ones from
     * Consts.listLogin, append non-default items, insert the first default item at its list index,
     * size the banner, wire the pager, select the first page and start the banner fetch. Pager
     * positions equal indexes into the filtered list, and each view's tag_page holds that index.
     */
    private void setObject() {

        Consts.Log("DISPLAY H: " + Consts.getDisplayHeight(mActivity));

        mFragmentManager = getSupportFragmentManager();

        listImageView = new ArrayList<ImageView>();
        listTextView = new ArrayList<TextView>();

        mHScLoginItemRoot = (HorizontalScrollView) findViewById(Consts.getResId(this,"mHScLoginItemRoot","id"));
        mHScLoginItem = (LinearLayout) findViewById(Consts.getResId(this,"mHScLoginItem","id"));

        anim = AnimationUtils.loadAnimation(getApplicationContext(), Consts.getResId(this,"bounce","anim"));

        // ELSE LOGIN IS SETUP CHECK EA
        if (!Consts.CHECK_OPEN_LOGIN_URL.equals("")) {

            // Only entries whose strTpye equals a lowercased server token are opened, and tokens
            // are not trimmed. For example, a message "facebook, google" opens facebook but
            // compares " google", with its leading space. Entries that match nothing keep whatever
            // bOpenSystem they already had.
            if (listSystemOpen != null && listSystemOpen.size() > 0) {
                for (int i = 0; i < listSystemOpen.size(); i++) {
                    for (int j = 0; j < Consts.listLogin.size(); j++) {
                        if (listSystemOpen.get(i).toLowerCase().equals(Consts.listLogin.get(j).strTpye)) {
                            Consts.listLogin.get(j).bOpenSystem = true;
                        }
                    }
                }
            }

        } else {
            for (int i = 0; i < Consts.listLogin.size(); i++) {
                Consts.listLogin.get(i).bOpenSystem = true;
            }
        }

        // walk backwards so that removing an entry does not skip the next one
        for (int i = Consts.listLogin.size() - 1; i >= 0; i--) {
            // The removal edits the static Consts.listLogin itself, so closed systems stay removed
            // for later openings in the same process.
            if (!Consts.listLogin.get(i).bOpenSystem) {
                Consts.listLogin.remove(i);
            }
        }

        // Non-default items are appended to mHScLoginItem in list order. Each keeps its list index
        // in tag_page, which is also its pager position because PagerAdapter reads the same list.
        for (int i = 0; i < Consts.listLogin.size(); i++) {
            if (!Consts.listLogin.get(i).bDefaultLogin) {

                final View view = LayoutInflater.from(mContext).inflate(Consts.getResId(this,"layout_item_login","layout"), null);

                final ImageView mIvImage = (ImageView) view.findViewById(Consts.getResId(this,"mIvImage","id"));
                final TextView mTvText = (TextView) view.findViewById(Consts.getResId(this,"mTvText","id"));

                // setTag with a key requires a resource id, so the keys are looked up as string
                // resources. Views are matched later by tag_name and paged by tag_page.
                view.setTag(Consts.getResId(this,"tag_page","string"), i);
                mIvImage.setTag(Consts.getResId(this,"tag_page","string"), i);
                mTvText.setTag(Consts.getResId(this,"tag_page","string"), i);

                view.setTag(Consts.getResId(this,"tag_name","string"), Consts.listLogin.get(i).strName);
                mIvImage.setTag(Consts.getResId(this,"tag_name","string"), Consts.listLogin.get(i).strName);
                mTvText.setTag(Consts.getResId(this,"tag_name","string"), Consts.listLogin.get(i).strName);

                mTvText.setTypeface(typeFaceFont);

                // Unselected text is size 8 on phones and 13 on tablets. The click handlers use 12
                // and 17 for the selected item and restore these values for the rest.
                if (!Consts.isTablet(mContext)) {
                    mTvText.setTextSize(8);
                } else {
                    mTvText.setTextSize(13);
                }

                mTvText.setText(Consts.listLogin.get(i).strName);

                if (Consts.THEME.equals(Consts.THEME_THAIPLAY)) {

                    // The drawable name is "img_" + strTpye + a theme suffix. For example, type
                    // "google" gives "img_googleic_tp" for THAIPLAY and "img_googleic_df"
                    // otherwise.
                    mIvImage.setImageResource(
                            mContext.getResources().getIdentifier("img_" + Consts.listLogin.get(i).strTpye + "ic_tp",
                                    "drawable", mContext.getPackageName()));

                } else {

                    mIvImage.setImageResource(
                            mContext.getResources().getIdentifier("img_" + Consts.listLogin.get(i).strTpye + "ic_df",
                                    "drawable", mContext.getPackageName()));

                }

                listImageView.add(mIvImage);
                listTextView.add(mTvText);

                // Bounces the clicked item and shrinks all others by comparing tag_name, which
                // holds the display name, so two entries sharing a name would both be highlighted.
                // It then scrolls the pager, with animation, to the clicked item's tag_page.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Consts.Log("TAG: " + view.getTag(Consts.getResId(mContext, "tag_page", "string")).toString());
                        for (int i = 0; i < listImageView.size(); i++) {
                            if (listImageView.get(i)
                                    .getTag(Consts.getResId(mContext, "tag_name", "string")).toString().equals(view
                                            .getTag(Consts.getResId(mContext, "tag_name", "string")).toString())) {

                                Consts.Log(TAG + " START ANIMATION: "
                                        + listImageView.get(i).getTag(Consts.getResId(mContext, "tag_name", "string")).toString());

                                listImageView.get(i).startAnimation(anim);
                                if (Consts.isTablet(mContext)) {
                                    listTextView.get(i).setTextSize(17);
                                } else {
                                    listTextView.get(i).setTextSize(12);
                                }
                            } else {

                                Consts.Log(TAG + " CLEAR ANIMATION: "
                                        + listImageView.get(i).getTag(Consts.getResId(mContext, "tag_name", "string")).toString());

                                listImageView.get(i).clearAnimation();

                                if (Consts.isTablet(mContext)) {
                                    listTextView.get(i).setTextSize(13);
                                } else {
                                    listTextView.get(i).setTextSize(8);
                                }
                            }
                        }

                        // tag_page was stored as an Integer and is read back through toString and
                        // parseInt.
                        mViewPager.setCurrentItem(Integer.parseInt( view.getTag(Consts.getResId(mContext, "tag_page", "string")).toString() ), true);
                    }
                });

                mHScLoginItem.addView(view);

            }

        }

        // Index of the first default entry. It stays 0 when no default exists, so the default
        // branch further down then selects page 0.
        int intDefault = 0;

        for (int i = 0; i < Consts.listLogin.size(); i++) {
            if (Consts.listLogin.get(i).bDefaultLogin) {

                // Built like the non-default items, but it starts already highlighted at 12 or 17
                // with the bounce running. Its text is upper-cased unless it is the W3 account
                // type.
                final View view = LayoutInflater.from(mContext).inflate(Consts.getResId(mContext, "layout_item_login", "layout"), null);

                final ImageView iVImage = (ImageView) view.findViewById(Consts.getResId(this, "mIvImage", "id"));
                final TextView tVText = (TextView) view.findViewById(Consts.getResId(this, "mTvText", "id"));

                view.setTag(Consts.getResId(mContext, "tag_page", "string"), i);
                iVImage.setTag(Consts.getResId(mContext, "tag_page", "string"), i);
                tVText.setTag(Consts.getResId(mContext, "tag_page", "string"), i);

                tVText.setTypeface(typeFaceFont);

                view.setTag(Consts.getResId(mContext, "tag_name", "string"), Consts.listLogin.get(i).strName);
                iVImage.setTag(Consts.getResId(mContext, "tag_name", "string"), Consts.listLogin.get(i).strName);
                tVText.setTag(Consts.getResId(mContext, "tag_name", "string"), Consts.listLogin.get(i).strName);

                if (!Consts.isTablet(mContext)) {
                    tVText.setTextSize(12);
                } else {
                    tVText.setTextSize(17);
                }

                iVImage.startAnimation(anim);

                tVText.setText(Consts.listLogin.get(i).strName);

                if (Consts.THEME.equals(Consts.THEME_THAIPLAY)) {

                    iVImage.setImageResource(
                            mContext.getResources().getIdentifier("img_" + Consts.listLogin.get(i).strTpye + "ic_tp",
                                    "drawable", mContext.getPackageName()));

                } else {

                    iVImage.setImageResource(
                            mContext.getResources().getIdentifier("img_" + Consts.listLogin.get(i).strTpye + "ic_df",
                                    "drawable", mContext.getPackageName()));

                }

                if (Consts.listLogin.get(i).strTpye.equals(AccountType.ACCOUNT_TYPE_W3)) {
                    tVText.setAllCaps(false);
                } else {
                    tVText.setAllCaps(true);
                }

                listImageView.add(iVImage);
                listTextView.add(tVText);

                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        for (int i = 0; i < listImageView.size(); i++) {
                            if (listImageView.get(i)
                                    .getTag(Consts.getResId(mContext, "tag_name", "string")).toString().equals(view
                                            .getTag(Consts.getResId(mContext, "tag_name", "string")).toString())) {

                                Consts.Log(TAG + " START ANIMATION: "
                                        + listImageView.get(i).getTag(Consts.getResId(mContext, "tag_name", "string")).toString());

                                listImageView.get(i).startAnimation(anim);
                                if (Consts.isTablet(mContext)) {
                                    listTextView.get(i).setTextSize(17);
                                } else {
                                    listTextView.get(i).setTextSize(12);
                                }
                            } else {

                                Consts.Log(TAG + " CLEAR ANIMATION: "
                                        + listImageView.get(i).getTag(Consts.getResId(mContext, "tag_name", "string")).toString());

                                listImageView.get(i).clearAnimation();

                                if (Consts.isTablet(mContext)) {
                                    listTextView.get(i).setTextSize(13);
                                } else {
                                    listTextView.get(i).setTextSize(8);
                                }

                            }
                        }

                        mViewPager.setCurrentItem(Integer.parseInt(
                                view.getTag(Consts.getResId(mContext, "tag_page", "string")).toString()
                        ), true);
                    }
                });

                // Inserted at its list index so that strip order matches pager order. Example: for
                // [A, D, B] with D as default, the first loop left [A, B], and inserting at 1
                // gives [A, D, B], matching pages 0, 1 and 2.
                mHScLoginItem.addView(view, i);

                // only the first default login is used; this ends the loop
                intDefault = i;
                // Example: with three entries and the default at index 1, i becomes 3 + 1 = 4,
                // then 5 after the increment, which fails i < 3.
                i = Consts.listLogin.size() + i;
            }

        }

        // BANNER
        mFlBanner = (FrameLayout) findViewById(Consts.getResId(this,"mFlBanner","id"));

        // Banner height is a share of screen height: 15% in landscape and 10% in portrait. The
        // integer math multiplies first, e.g. 1920 × 10 / 100 = 192 px. Only portrait also sets
        // the width to the screen width.
        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int orientation = this.getResources().getConfiguration().orientation;

        int intHeightBaner = 0;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            intHeightBaner = displaymetrics.heightPixels * 15 / 100;
        } else {
            intHeightBaner = displaymetrics.heightPixels * 10 / 100;
            mFlBanner.getLayoutParams().width = displaymetrics.widthPixels;
        }
        mFlBanner.getLayoutParams().height = intHeightBaner;

        // HEADER
        mTvHeader = (TextView) findViewById(Consts.getResId(this,"mTvHeader","id"));
        // typeFaceFont was set by setupAllFirst before this builder runs, so the header uses the
        // theme font.
        mTvHeader.setText(Consts.GAME_NAME);
        mTvHeader.setTypeface(typeFaceFont);

        // The adapter reads Consts.listLogin directly, so it must be created after the filtering
        // above; otherwise page count and titles would include closed systems.
        mAdapterViewPager = new PagerAdapter(mFragmentManager);
        mViewPager = (NonSwipeableViewPager) findViewById(Consts.getResId(this,"mViewPager","id"));
        mViewPager.setAdapter(mAdapterViewPager);

        mViewPager.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // On each page change, the views tagged "mSvLogin" and "mSvRegis" plus the
                // position are looked up inside the pager, so a page reopened later shows its
                // login view again. If either view is absent, the resulting exception is
                // swallowed.
                try {
                    Consts.Log("PAGER POSITION: " + position);
                    mViewPager.findViewWithTag("mSvLogin" + position).setVisibility(View.VISIBLE);
                    mViewPager.findViewWithTag("mSvRegis" + position).setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // DEFAULT LOGIN
        if (Consts.intPageSelect == 99) {
            // A Consts.intPageSelect of 99 selects the default item's page. Any other value
            // selects that page and highlights the item whose tag_page string equals it; for
            // example, 2 matches tag "2".
            mViewPager.setCurrentItem(intDefault);
            // AUTO LOGIN IS SELECT PAGE TO SYSTEM
        } else {

            mViewPager.setCurrentItem(Consts.intPageSelect);

            for (int i = 0; i < listImageView.size(); i++) {
                if (listImageView.get(i)
                        .getTag(Consts.getResId(mContext, "tag_page", "string")).toString().equals(String.valueOf(Consts.intPageSelect))) {

                    Consts.Log(TAG + " START ANIMATION: "
                            + listImageView.get(i).getTag(Consts.getResId(mContext, "tag_name", "string")).toString());

                    listImageView.get(i).startAnimation(anim);
                    if (Consts.isTablet(mContext)) {
                        listTextView.get(i).setTextSize(17);
                    } else {
                        listTextView.get(i).setTextSize(12);
                    }
                } else {

                    Consts.Log(TAG + " CLEAR ANIMATION: "
                            + listImageView.get(i).getTag(Consts.getResId(mContext, "tag_name", "string")).toString());

                    listImageView.get(i).clearAnimation();

                    if (Consts.isTablet(mContext)) {
                        listTextView.get(i).setTextSize(13);
                    } else {
                        listTextView.get(i).setTextSize(8);
                    }
                }
            }

        }

        mBtClose = (Button) findViewById(Consts.getResId(this,"mBtClose","id"));
        // The activity itself is the listener, and its onClick checks the view id.
        mBtClose.setOnClickListener(this);

        // BANNER
        if (Consts.bEnableBanner) {
            // CHECK INTERNET
            if (chkInternet.isOnline()) {

                // Up to GINGERBREAD_MR1, execute is used. Newer versions pass THREAD_POOL_EXECUTOR
                // explicitly because plain execute there runs tasks one after another, so the
                // request would wait behind other queued AsyncTasks. The authentication value is
                // MD5.CMD5 applied twice to BANNER_AUTHEN_KEY followed by GAME_ID.
                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                    callWebServerGetBanner = new CallWebServerGetBanner(
                            GenJsonGetBanner(Consts.GAME_ID,
                                    MD5.CMD5(MD5.CMD5(Consts.BANNER_AUTHEN_KEY + Consts.GAME_ID))),
                            Consts.URL_GET_BANNER);
                    callWebServerGetBanner.execute();
                } else {
                    callWebServerGetBanner = new CallWebServerGetBanner(
                            GenJsonGetBanner(Consts.GAME_ID,
                                    MD5.CMD5(MD5.CMD5(Consts.BANNER_AUTHEN_KEY + Consts.GAME_ID))),
                            Consts.URL_GET_BANNER);
                    callWebServerGetBanner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        }

        if (Consts.bSetPage) {
            // Applied last so that setPage overrides both the default choice and the
            // Consts.intPageSelect choice.
            mViewPager.setCurrentItem(Consts.SET_PAGE);
        }
    }

    /**
     * Builds the icon-grid selector used by the MANKO and MLIVE themes. Every open entry, default
     * or not, is added in list order as an icon without text. The first three go to the top row
     * and the rest to a hidden bottom row, and each row ends with a "more" icon that swaps the
     * rows. Tapping a Facebook, Google or Twitter icon starts that login flow before the pager
     * moves.
     */
    private void setObjectManko() {

        Consts.Log("DISPLAY H: " + Consts.getDisplayHeight(mActivity));

        mLoginProgress = (ProgressBar) findViewById(Consts.getResId(this,"mLoginProgress","id"));
        // Hidden until a Google icon is tapped.
        mLoginProgress.setVisibility(View.GONE);
        mFragmentManager = getSupportFragmentManager();

        listImageView = new ArrayList<ImageView>();
        listTextView = new ArrayList<TextView>();

        mIvSystemIcon = (ImageView) findViewById(Consts.getResId(this,"mIvSystemIcon","id"));
        if(Consts.THEME.equals(Consts.THEME_MANKO)) {
            mIvSystemIcon.setImageResource(Consts.getResId(this, "img_monko_icon", "drawable"));
        } else {
            mIvSystemIcon.setImageResource(Consts.getResId(this, "img_m1ic_mk", "drawable"));
        }

        mLlLoginItemTop = (LinearLayout) findViewById(Consts.getResId(this,"mLlLoginItemTop","id"));
        mLlLoginItemBottom = (LinearLayout) findViewById(Consts.getResId(this,"mLlLoginItemBottom","id"));
        mLlLoginItemTop.setVisibility(View.VISIBLE);
        mLlLoginItemBottom.setVisibility(View.GONE);

        anim = AnimationUtils.loadAnimation(getApplicationContext(), Consts.getResId(this,"bounce","anim"));

        // Replaces the font chosen by setupAllFirst, so these themes always use RSU_BOLD.
        typeFaceFont = Typeface.createFromAsset(getAssets(), "fonts/RSU_BOLD.ttf");

        // ELSE LOGIN IS SETUP CHECK EA
        if (!Consts.CHECK_OPEN_LOGIN_URL.equals("")) {

            if (listSystemOpen != null && listSystemOpen.size() > 0) {
                for (int i = 0; i < listSystemOpen.size(); i++) {
                    for (int j = 0; j < Consts.listLogin.size(); j++) {
                        if (listSystemOpen.get(i).toLowerCase().equals(Consts.listLogin.get(j).strTpye)) {
                            Consts.listLogin.get(j).bOpenSystem = true;
                        }
                    }
                }
            }

        } else {
            for (int i = 0; i < Consts.listLogin.size(); i++) {
                Consts.listLogin.get(i).bOpenSystem = true;
            }
        }

        // walk backwards so that removing an entry does not skip the next one
        for (int i = Consts.listLogin.size() - 1; i >= 0; i--) {
            if (!Consts.listLogin.get(i).bOpenSystem) {
                Consts.listLogin.remove(i);
            }
        }

        for (int i = 0; i < Consts.listLogin.size(); i++) {

            final View view = LayoutInflater.from(mContext).inflate(Consts.getResId(mContext,"layout_item_login","layout"), null);
            // The label is hidden but still added to listTextView, so the two lists stay the same
            // length for the index-based loops.
            TextView mTvText = (TextView) view.findViewById(Consts.getResId(this,"mTvText","id"));
            mTvText.setVisibility(View.GONE);
            final ImageView mIvImage = (ImageView) view.findViewById(Consts.getResId(this,"mIvImage","id"));

            view.setTag(Consts.getResId(mContext,"tag_page","string"), i);
            mIvImage.setTag(Consts.getResId(mContext,"tag_page","string"), i);

            // Here tag_name holds strTpye rather than the display name, because the click handler
            // compares it with AccountType constants.
            view.setTag(Consts.getResId(mContext,"tag_name","string"), Consts.listLogin.get(i).strTpye);
            mIvImage.setTag(Consts.getResId(mContext,"tag_name","string"), Consts.listLogin.get(i).strTpye);

            // The drawable name is "img_" + strTpye + "ic_mk"; for example, "facebook" gives
            // "img_facebookic_mk".
            mIvImage.setImageResource(
                    mContext.getResources().getIdentifier("img_" + Consts.listLogin.get(i).strTpye + "ic_mk"
                            , "drawable", mContext.getPackageName()));

            listImageView.add(mIvImage);
            listTextView.add(mTvText);

            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Consts.Log("TAG PAGE: " + view.getTag(Consts.getResId(mContext,"tag_page","string")).toString());
                    Consts.Log("TAG NAME: " + view.getTag(Consts.getResId(mContext,"tag_name","string")).toString());
                    // CLICK EA FACEBOOK
                    if (view.getTag(Consts.getResId(mContext,"tag_name","string")).toString().equals(AccountType.ACCOUNT_TYPE_FACEBOOK)) {
                        // Facebook and Twitter open their own screens. Google also shows the
                        // progress bar and starts the mlive LoginGoogle for MLIVE and the manko
                        // one otherwise. I1 only swaps the system icon, and any other type hides
                        // the icon. Every branch then pages to the item's tag_page.
                        mIvSystemIcon.setVisibility(View.VISIBLE);
                        Intent intent = new Intent(mContext, LoginFacebookActivity.class);
                        mContext.startActivity(intent);
                        // CLICK EA GOOGLE
                    } else if (view.getTag(Consts.getResId(mContext,"tag_name","string")).toString().equals(AccountType.ACCOUNT_TYPE_GOOGLE)) {

                        Log.e(TAG, "LOGIN_GOOGLE CLICK");
                        mIvSystemIcon.setVisibility(View.VISIBLE);
                        mLoginProgress.setVisibility(View.VISIBLE);

                        Intent intent = new Intent(mContext, Consts.THEME.equals(Consts.THEME_MLIVE) ? th.zenbeno.loginsdk.mlive.LoginGoogle.class : LoginGoogle.class);
                        startActivity(intent);

                        // CLICK EA TWITTER
                    } else if (view.getTag(Consts.getResId(mContext,"tag_name","string")).toString().equals(AccountType.ACCOUNT_TYPE_TWITTER)) {
                        mIvSystemIcon.setVisibility(View.VISIBLE);
                        // TwitterLoginActivity is built with this context and activity and shown
                        // through show(), not started through an Intent.
                        TwitterLoginActivity twitterLoginActivity = new TwitterLoginActivity(mContext, mActivity);
                        twitterLoginActivity.show();
                    } else if (view.getTag(Consts.getResId(mContext,"tag_name","string")).toString().equals(AccountType.ACCOUNT_TYPE_I1)) {
                        mIvSystemIcon.setVisibility(View.VISIBLE);
                        mIvSystemIcon.setImageResource(Consts.getResId(mContext,"img_ishow_icon","drawable"));
                    } else {
                        mIvSystemIcon.setVisibility(View.GONE);
                    }

                    mViewPager.setCurrentItem(Integer.parseInt(view.getTag(Consts.getResId(mContext,"tag_page","string")).toString()), true);
                }
            });

            // SET VIEW TOP
            if (mLlLoginItemTop.getChildCount() < 3) {
                // Items fill the top row first. While the top row has fewer than three children an
                // item goes there; after the third, the "more" icon makes four, so later items
                // fall to the bottom row. Example: five entries give top 0, 1, 2, MORE and bottom
                // 3, 4, MORE, while three entries give a single row with no more icon.
                mLlLoginItemTop.addView(view);
                if (mLlLoginItemTop.getChildCount() == 3 && Consts.listLogin.size() > 3) {
                    final View view_more_top = LayoutInflater.from(mContext).inflate(Consts.getResId(mContext,"layout_item_login","layout"), null);
                    TextView mTvText_more_top = (TextView) view_more_top.findViewById(Consts.getResId(this,"mTvText","id"));
                    mTvText_more_top.setVisibility(View.GONE);
                    ImageView mIvImage_more_top = (ImageView) view_more_top.findViewById(Consts.getResId(this,"mIvImage","id"));
                    // The more icon reuses the third item's index as its tag_page and is also
                    // added to listImageView. A Consts.intPageSelect equal to that index therefore
                    // highlights both the item and this icon.
                    view_more_top.setTag(Consts.getResId(mContext,"tag_page","string"), i);
                    mIvImage_more_top.setTag(Consts.getResId(mContext,"tag_page","string"), i);
                    view_more_top.setTag(Consts.getResId(mContext,"tag_name","string"), "MORE TOP");
                    mIvImage_more_top.setTag(Consts.getResId(mContext,"tag_name","string"), "MORE TOP");
                    mIvImage_more_top.setImageResource(Consts.getResId(mContext,"img_more_icon","drawable"));
                    // Only the ImageView carries this listener, not the inflated parent. Pressing
                    // it hides the top row, reveals the bottom row with scale_up and restores the
                    // theme's system icon; the pager page is left unchanged.
                    mIvImage_more_top.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mLlLoginItemTop.setVisibility(View.GONE);
                            mLlLoginItemBottom.setVisibility(View.VISIBLE);
                            mLlLoginItemBottom
                                    .startAnimation(
                                            AnimationUtils.loadAnimation(mContext, Consts.getResId(mContext,"scale_up","anim")));
                            mIvSystemIcon.setVisibility(View.VISIBLE);
                            if(Consts.THEME.equals(Consts.THEME_MANKO)) {
                                mIvSystemIcon.setImageResource(Consts.getResId(mContext, "img_monko_icon", "drawable"));
                            } else {
                                mIvSystemIcon.setImageResource(Consts.getResId(mContext, "img_m1ic_mk", "drawable"));
                            }
                        }
                    });
                    listImageView.add(mIvImage_more_top);
                    listTextView.add(mTvText_more_top);
                    mLlLoginItemTop.addView(view_more_top);
                }
                // SET VIEW BOTTOM
            } else {
                mLlLoginItemBottom.addView(view);
                // The bottom more icon is appended only after the last list entry, so it always
                // closes the bottom row.
                if (i == Consts.listLogin.size() - 1) {
                    final View view_more_bottom = LayoutInflater.from(mContext).inflate(Consts.getResId(mContext,"layout_item_login","layout"), null);
                    TextView mTvText_more_bottom = (TextView) view_more_bottom.findViewById(Consts.getResId(this,"mTvText","id"));
                    mTvText_more_bottom.setVisibility(View.GONE);
                    ImageView mIvImage_more_bottom = (ImageView) view_more_bottom.findViewById(Consts.getResId(this,"mIvImage","id"));
                    view_more_bottom.setTag(Consts.getResId(mContext,"tag_page","string"), i);
                    mIvImage_more_bottom.setTag(Consts.getResId(mContext,"tag_page","string"), i);
                    view_more_bottom.setTag(Consts.getResId(mContext,"tag_name","string"), "MORE BOTTOM");
                    mIvImage_more_bottom.setTag(Consts.getResId(mContext,"tag_name","string"), "MORE BOTTOM");
                    mIvImage_more_bottom.setImageResource(Consts.getResId(mContext,"img_more_icon","drawable"));
                    mIvImage_more_bottom.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Going back to the top row also moves the pager to page 0.
                            mViewPager.setCurrentItem(0, true);
                            mLlLoginItemTop.setVisibility(View.VISIBLE);
                            mLlLoginItemTop
                                    .startAnimation(
                                            AnimationUtils.loadAnimation(mContext, Consts.getResId(mContext,"scale_up","anim")));
                            mLlLoginItemBottom.setVisibility(View.GONE);
                            mIvSystemIcon.setVisibility(View.VISIBLE);
                            if(Consts.THEME.equals(Consts.THEME_MANKO)) {
                                mIvSystemIcon.setImageResource(Consts.getResId(mContext, "img_monko_icon", "drawable"));
                            } else {
                                mIvSystemIcon.setImageResource(Consts.getResId(mContext, "img_m1ic_mk", "drawable"));
                            }
                        }
                    });
                    listImageView.add(mIvImage_more_bottom);
                    listTextView.add(mTvText_more_bottom);
                    mLlLoginItemBottom.addView(view_more_bottom);
                }
            }

        }

        // BANNER
        mFlBanner = (FrameLayout) findViewById(Consts.getResId(this,"mFlBanner","id"));

        DisplayMetrics displaymetrics = new DisplayMetrics();
        mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

        int orientation = this.getResources().getConfiguration().orientation;

        int intHeightBaner = 0;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            intHeightBaner = displaymetrics.heightPixels * 15 / 100;
        } else {
            intHeightBaner = displaymetrics.heightPixels * 10 / 100;
            mFlBanner.getLayoutParams().width = displaymetrics.widthPixels;
        }
        mFlBanner.getLayoutParams().height = intHeightBaner;

        // HEADER
        mTvHeader = (TextView) findViewById(Consts.getResId(this,"mTvHeader","id"));
        mTvHeader.setText(Consts.GAME_NAME);
        mTvHeader.setTypeface(typeFaceFont);

        mAdapterViewPager = new PagerAdapter(mFragmentManager);
        mViewPager = (NonSwipeableViewPager) findViewById(Consts.getResId(this,"mViewPager","id"));
        mViewPager.setAdapter(mAdapterViewPager);

        // SWIPE
        mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            // ViewPager calls transformPage for every attached page as a scroll progresses, so
            // scale_up restarts on those pages at each step of a page change.
            @Override
            public void transformPage(View view, float position) {
                view.startAnimation(AnimationUtils.loadAnimation(mContext, Consts.getResId(mContext,"scale_up","anim")));
            }
        });

        mViewPager.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                try {
                    Consts.Log("PAGER POSITION: " + position);
                    mViewPager.findViewWithTag("mSvLogin" + position).setVisibility(View.VISIBLE);
                    mViewPager.findViewWithTag("mSvRegis" + position).setVisibility(View.GONE);
                } catch (Exception e) {
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // DEFAULT LOGIN
        if (Consts.intPageSelect == 99) {
            // Unlike setObject, 99 here selects page 0, since no separate default item is placed.
            mViewPager.setCurrentItem(0);
            // AUTO LOGIN IS SELECT PAGE TO SYSTEM
        } else {
            mViewPager.setCurrentItem(Consts.intPageSelect);
            for (int i = 0; i < listImageView.size(); i++) {
                if (listImageView.get(i)
                        .getTag(Consts.getResId(mContext,"tag_page","string")).toString().equals(String.valueOf(Consts.intPageSelect))) {

                    Consts.Log(TAG + " START ANIMATION: "
                            + listImageView.get(i).getTag(Consts.getResId(mContext,"tag_name","string")).toString());

                    listImageView.get(i).startAnimation(anim);
                    if (Consts.isTablet(mContext)) {
                        listTextView.get(i).setTextSize(17);
                    } else {
                        listTextView.get(i).setTextSize(12);
                    }
                } else {
                    Consts.Log(TAG + " CLEAR ANIMATION: "
                            + listImageView.get(i).getTag(Consts.getResId(mContext,"tag_name","string")).toString());
                    listImageView.get(i).clearAnimation();
                    if (Consts.isTablet(mContext)) {
                        listTextView.get(i).setTextSize(13);
                    } else {
                        listTextView.get(i).setTextSize(8);
                    }
                }
            }
        }

        mBtClose = (Button) findViewById(Consts.getResId(this,"mBtClose","id"));
        mBtClose.setOnClickListener(this);

        // BANNER
        if (Consts.bEnableBanner) {
            // CHECK INTERNET
            if (chkInternet.isOnline()) {

                if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.GINGERBREAD_MR1) {
                    callWebServerGetBanner = new CallWebServerGetBanner(
                            GenJsonGetBanner(Consts.GAME_ID,
                                    MD5.CMD5(MD5.CMD5(Consts.BANNER_AUTHEN_KEY + Consts.GAME_ID))),
                            Consts.URL_GET_BANNER);
                    callWebServerGetBanner.execute();
                } else {
                    callWebServerGetBanner = new CallWebServerGetBanner(
                            GenJsonGetBanner(Consts.GAME_ID,
                                    MD5.CMD5(MD5.CMD5(Consts.BANNER_AUTHEN_KEY + Consts.GAME_ID))),
                            Consts.URL_GET_BANNER);
                    callWebServerGetBanner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

            }
        }

        if (Consts.bSetPage) {
            mViewPager.setCurrentItem(Consts.SET_PAGE);
        }
    }

    /**
     * Static, so it cannot reach instance state. It reads Consts.listLogin for count and titles,
     * and the static mContext and mActivity for new pages. FragmentStatePagerAdapter creates pages
     * through getItem on demand and drops off-screen ones, so a PageFragment may be built more
     * than once for the same position.
     */
    public static class PagerAdapter extends FragmentStatePagerAdapter {
        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return Consts.listLogin.get(position).strName;
        }

        @Override
        public int getCount() {
            return Consts.listLogin.size();
        }

        @Override
        public Fragment getItem(int position) {
            return PageFragment.newInstance(mContext, mActivity, position);
        }
    }

    /**
     * Only mBtClose is handled. Like onBackPressed, it sends the CANCEL Result to each listener
     * that is set, but it always finishes rather than checking the policy.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == Consts.getResId(this,"mBtClose","id")) {
            if (LoginSDKListener.mRegisListener != null) {
                LoginSDKListener.mRegisListener.onCancel(
                        GenJsonResultToGame(Consts.CANCEL, "", "", "", "", Consts.FALSE, Consts.FALSE, "", "", "", "", "", "", ""));
            }
            if (LoginSDKListener.mLoginListener != null) {
                LoginSDKListener.mLoginListener.onCancel(
                        GenJsonResultToGame(Consts.CANCEL, "", "", "", "", Consts.FALSE, Consts.FALSE, "", "", "", "", "", "", ""));
            }
            finish();
        }
    }

    /**
     * Builds the Result handed to LoginSDKListener callbacks. User name and password reach the game
     * only when Consts.bReturnUsernamePassword is set; otherwise both go out empty. The account
     * status comes from Consts, not from the arguments. A null timeline, or any other exception
     * here, yields a Result whose fields are all empty strings rather than null.
     */
    public static th.zenbeno.loginsdk.Result GenJsonResultToGame(String strStatus, String strCode, String strUserId, String strUserName,
                                                             String strPassword, String strRemember, String strLoginBySocial, String strLoginWith, String strSocialPassword, String strSKey, String strTimeline,
                                                             String strProfileEmail, String strProfileName, String strProfileImage) {

        // result starts null and is replaced in both the success and the exception path, so the
        // method never returns null.
        th.zenbeno.loginsdk.Result result = null;
        try {
            String strResultUserName = "";
            String strResultPassword = "";
            String strResultTimeline = "";

            if (Consts.bReturnUsernamePassword) {
                strResultUserName = strUserName;
                strResultPassword = strPassword;
            }
            if (!strTimeline.equals("")) {
                strResultTimeline = strTimeline;
            }

            result = new th.zenbeno.loginsdk.Result(strStatus, strCode, strUserId, strResultUserName, strResultPassword, strRemember, strLoginBySocial, strSocialPassword, strLoginWith,
                    Consts.getShareUserAccountStatus(), strSKey, strResultTimeline, strProfileEmail, strProfileName, strProfileImage);

            Consts.Log("GenJsonRegis: " + result.toString());
        } catch (Exception e) {
            result = new th.zenbeno.loginsdk.Result("", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
            e.printStackTrace();
        }
        return result;

    }

    /**
     * Builds the banner request body from two fields. The caller must pass the key already hashed,
     * unlike GenJsonClickBanner, which hashes the raw key itself. A put failure is only printed,
     * leaving a partly filled object.
     */
    private static JSONObject GenJsonGetBanner(String strGameId, String strSecretKey) {

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("game_id", strGameId);
            jsonData.put("sdk_authen_key", strSecretKey);

            Consts.Log("GenJsonGetBanner: " + jsonData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * Takes the raw authentication key and applies MD5.CMD5 twice to key plus game id, the same
     * derivation the banner fetch does at its call site. Device id, model, the fixed os "Android"
     * and the API version are added alongside the banner and game ids.
     */
    private JSONObject GenJsonClickBanner(String strId, String strGameId, String strSecretKey) {

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("banner_id", strId);
            jsonData.put("game_id", strGameId);
            jsonData.put("sdk_authen_key", MD5.CMD5(MD5.CMD5(strSecretKey + strGameId)));
            jsonData.put("imei", Consts.getUUID(mContext));
            jsonData.put("model", Consts.getDeviceName());
            jsonData.put("os", "Android");
            jsonData.put("version", Consts.getAPIVerison());

            Consts.Log("GenJsonClickBanner: " + jsonData.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonData;
    }

    /**
     * Fetches the open-systems list with a GET while a cancelable loading dialog is shown.
     * onPostExecute then either records the open systems and notice settings and calls
     * setupAllFirst, or reports a failure through mRegisListener. Cancelling the dialog cancels
     * the task, so onPostExecute is skipped and the screen is never built.
     */
    public class CallCheckSetupLogin extends AsyncTask<String, Void, String> {
        private final String TAG = getClass().getSimpleName();
        boolean bRunning = true;
        InputStream inputStream;
        StringBuilder strResponseResult;
        Dialog builder;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            LayoutInflater layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(Consts.getResId(mContext,"custom_process_dialog","layout"), null);

            TextView custom_text = (TextView) view.findViewById(Consts.getResId(mContext,"text","id"));
            custom_text.setText("Loading...");

            // The dialog is created on mContext. Cancelling it with the back key calls
            // cancel(true) on the task.
            builder = new Dialog(mContext, Consts.getResId(mContext,"CustomTheme","style"));
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.setContentView(view);
            builder.setCancelable(true);
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    CallCheckSetupLogin.this.cancel(true);
                    dialog.cancel();
                }
            });

            builder.show();

        }

        /**
         * AsyncTask calls this on the main thread after cancel, in place of onPostExecute.
         */
        @Override
        protected void onCancelled() {
            bRunning = false;

        }

        @Override
        protected String doInBackground(String... urls) {

            try {
                // Each pass sets bRunning to false on both success and failure, so the loop body
                // runs at most once.
                while (bRunning && (!isCancelled() || !urls[0].equals(""))) {

                    try {
                        URL url = new URL(urls[0]);
                        Consts.Log(TAG + " URL: " + url.toString());

                        // Read and connect timeouts come from Consts. A timeout throws and is
                        // turned into the failure text below.
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setReadTimeout(Consts.READ_TIME_OUT);
                        urlConnection.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
                        urlConnection.setRequestMethod("GET");
                        urlConnection.setDoOutput(true);

                        urlConnection.connect();
                        inputStream = urlConnection.getInputStream();
                        BufferedReader rd = new BufferedReader(
                                new InputStreamReader(inputStream));
                        strResponseResult = new StringBuilder();
                        String line;
                        // Lines are joined without separators, which does not affect a JSON body.
                        while ((line = rd.readLine()) != null) {
                            strResponseResult.append(line);
                        }
                        bRunning = false;
                    } catch (Exception e) {
                        // On any failure the response becomes Consts.FAILED, and onPostExecute
                        // handles it like a normal body.
                        e.printStackTrace();
                        bRunning = false;
                        strResponseResult = new StringBuilder();
                        strResponseResult.append(Consts.FAILED);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                bRunning = false;
                strResponseResult = new StringBuilder();
                strResponseResult.append(Consts.FAILED);
            }

            return strResponseResult.toString();
        }

        @Override
        protected void onPostExecute(final String result) {
            try {

                // The loading dialog is dismissed before parsing, so it closes whatever the
                // outcome.
                if (builder.isShowing()) {
                    builder.dismiss();
                }

                Consts.Log("RESULT CHECK OPEN LOGIN : " + strResponseResult);

                if (result != null) {

                    JSONObject jObject = new JSONObject(result);
                    // Code "101" means the message holds the comma-separated open systems. Any
                    // other code, and any parse error, is reported through
                    // mRegisListener.onFailed when one is set.
                    if (jObject.getString("code").equals("101")) {

                        // The message is split on commas; for example, "facebook,google" gives two
                        // entries. An empty message still yields one empty entry, because split
                        // returns [""], so the screen is built and every login is removed as
                        // closed.
                        listSystemOpen = new ArrayList<String>(
                                Arrays.asList(jObject.getString("message").split(",")));

                        Consts.Log("LIST SYSTEM LOGIN OPEN : " + listSystemOpen.size());

                        for(int i = 0; i < listSystemOpen.size(); i++) {
                            Consts.Log("x " + listSystemOpen.get(i));
                        }

                        // Notice settings are stored in Consts as the strings "true" or "false",
                        // and only when the key is present; otherwise the earlier values remain.
                        if (jObject.has("enable_notice")) {
                            if (jObject.getBoolean("enable_notice")) {
                                Consts.NOTICES_STATUS = "true";
                            } else {
                                Consts.NOTICES_STATUS = "false";
                            }
                        }

                        if (jObject.has("notice_url")) {
                            Consts.URL_NOTICES = jObject.getString("notice_url");
                        }

                        if (listSystemOpen.size() > 0) {
                            setupAllFirst();
                        }

                    } else if (LoginSDKListener.mRegisListener != null) {
                        // A non-101 code leaves the screen unbuilt and reports the fixed
                        // connection message as the Result status. With no registration listener
                        // set, nothing is reported.
                        LoginSDKListener.mRegisListener
                                .onFailed(GenJsonResultToGame("Please check internet connection.", "", "", "", "", Consts.FALSE, "", "", "", "",
                                        "", "", "", ""));
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
                // JSON parse errors, including a failure text that is not JSON, are reported the
                // same way as a non-101 code.
                if (LoginSDKListener.mRegisListener != null) LoginSDKListener.mRegisListener
                        .onFailed(GenJsonResultToGame("Please check internet connection.", "", "", "", "", Consts.FALSE, "", "", "", "",
                                "", "", "", ""));
            }
        }
    }

    // CLICK BANNER

    protected class CallWebServerClickBanner extends AsyncTask<String, Void, String> {

        /**
         * Posts one banner-click record and only logs the reply; the outcome never reaches the UI.
         */
        private final String TAG = getClass().getSimpleName();
        boolean bRunning = true;
        int intResponseCode = 0;
        StringBuffer strResponseResult = null;

        JSONObject json_data;
        String strUrl;

        public CallWebServerClickBanner(JSONObject dataToSend, String strUrl) {
            this.json_data = dataToSend;
            this.strUrl = strUrl;
            strResponseResult = new StringBuffer();

            Consts.Log(TAG + " strURL: " + strUrl);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            bRunning = false;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                while (bRunning && !isCancelled()) {

                    HttpURLConnection client = (HttpURLConnection) new URL(strUrl).openConnection();
                    client.setRequestMethod("POST");
                    client.setReadTimeout(Consts.READ_TIME_OUT);
                    client.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
                    client.setRequestProperty("Content-Type", "application/json");
                    client.setDoOutput(true);

                    // DataOutputStream.writeBytes keeps only the low eight bits of each char, so
                    // the JSON body arrives unchanged only while it is ASCII.
                    DataOutputStream os = new DataOutputStream(client.getOutputStream());
                    os.writeBytes(json_data.toString());
                    os.flush();
                    os.close();

                    // For a status of 400 or above, HttpURLConnection.getInputStream throws. The
                    // reply body is then not read, and the exception ends the loop with an empty
                    // result.
                    intResponseCode = client.getResponseCode();

                    Consts.Log(TAG + " Sending 'POST' request to URL : " + strUrl);
                    Consts.Log(TAG + " Post parameters : " + json_data.toString());
                    Consts.Log(TAG + " Response Code : " + intResponseCode);

                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        strResponseResult.append(line);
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

        @Override
        protected void onPostExecute(String result) {
            try {
                Consts.Log(TAG + " RESULT GET BANNER: " + result);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // GET BANNER

    protected class CallWebServerGetBanner extends AsyncTask<String, Void, String> {

        /**
         * Uses the same single-POST pattern as the click task, but its result drives the banner UI
         * in onPostExecute.
         */
        private final String TAG = getClass().getSimpleName();
        boolean bRunning = true;
        int intResponseCode = 0;
        StringBuffer strResponseResult = null;

        JSONObject json_data;
        String strUrl;

        public CallWebServerGetBanner(JSONObject dataToSend, String strUrl) {
            this.json_data = dataToSend;
            this.strUrl = strUrl;
            strResponseResult = new StringBuffer();

            Consts.Log("strUrl: " + strUrl);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onCancelled() {
            bRunning = false;
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                while (bRunning && !isCancelled()) {

                    HttpURLConnection client = (HttpURLConnection) new URL(strUrl).openConnection();
                    client.setRequestMethod("POST");
                    client.setReadTimeout(Consts.READ_TIME_OUT);
                    client.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
                    client.setRequestProperty("Content-Type", "application/json");
                    client.setDoOutput(true);

                    DataOutputStream os = new DataOutputStream(client.getOutputStream());
                    os.writeBytes(json_data.toString());
                    os.flush();
                    os.close();

                    intResponseCode = client.getResponseCode();

                    Consts.Log(TAG + " Sending 'POST' request to URL : " + strUrl);
                    Consts.Log(TAG + " Post parameters : " + json_data.toString());
                    Consts.Log(TAG + " Response Code : " + intResponseCode);

                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                    String line;
                    while ((line = in.readLine()) != null) {
                        strResponseResult.append(line);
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

        @Override
        protected void onPostExecute(String result) {

            try {

                Consts.Log(TAG + " RESULT GET BANNER: " + result);

                // The banner height is recomputed from the current orientation with the same 15% /
                // 10% rule the builders use. Every banner ImageView gets full width at that
                // height.
                DisplayMetrics displaymetrics = new DisplayMetrics();

                mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
                int orientation = getResources().getConfiguration().orientation;

                int intHeightBaner = 0;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    intHeightBaner = displaymetrics.heightPixels * 15 / 100;
                } else {
                    intHeightBaner = displaymetrics.heightPixels * 10 / 100;
                }

                LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, intHeightBaner);
                JSONObject obj = new JSONObject(result);
                // Only code "101" replaces the banners. Any other code, or a parse error here,
                // leaves the current banners and slide timer as they were.
                if (obj.getString("code").equals("101")) {

                    bGetBannerSuccess = true;

                    listBanner = new ArrayList<BannerInfo>();
                    // Old views and cached images are cleared before the new list is read. A field
                    // missing from any entry makes getString throw, which leaves the frame holding
                    // only the banners added before that entry.
                    mFlBanner.removeAllViews();
                    imageLoader.clearCache();

                    JSONArray m_jArry = new JSONArray(obj.getString("banner"));

                    Consts.Log("RESULT BANNER ARRAY: " + m_jArry.toString());

                    for (int i = 0; i < m_jArry.length(); i++) {

                        JSONObject jo_inside = m_jArry.getJSONObject(i);

                        listBanner.add(
                                new BannerInfo(jo_inside.getString("banner_id"), jo_inside.getString("gid")
                                        , jo_inside.getString("action_type")
                                        , jo_inside.getString("check_package")
                                        , jo_inside.getString("package_name")
                                        , jo_inside.getString("package_url")
                                        , jo_inside.getString("image_url")
                                        , jo_inside.getString("position"), jo_inside.getString("animation")));

                        Consts.Log("=====================" + jo_inside.getString("banner_id") + "========================");
                        Consts.Log("BANNER ID: " + jo_inside.getString("banner_id"));
                        Consts.Log("GAME ID: " + jo_inside.getString("gid"));
                        Consts.Log("ACTION TYPE: " + jo_inside.getString("action_type"));
                        Consts.Log("CHECK PACKAGE: " + jo_inside.getString("check_package"));
                        Consts.Log("PACKAGE NAME: " + jo_inside.getString("package_name"));
                        Consts.Log("PACKAGE URL: " + jo_inside.getString("package_url"));
                        Consts.Log("POSITION: " + jo_inside.getString("position"));
                        Consts.Log("IMAGE URL: " + jo_inside.getString("image_url"));
                        Consts.Log("ANIM: " + jo_inside.getString("animation"));

                        // Each banner gets its own view, stacked in mFlBanner in array order, so
                        // the last one is drawn on top and is the one visible at first.
                        final ImageView imageView = new ImageView(mContext);
                        imageView.setScaleType(ScaleType.FIT_XY);
                        imageView.setLayoutParams(params);

                        if (jo_inside.getString("position").equals("left")) {
                            imageLoader.DisplayImage(jo_inside.getString("image_url"), imageView, true);
                        } else {
                            imageLoader.DisplayImage(jo_inside.getString("image_url"), imageView, false);
                        }

                        // The listener reads intImageViewSelectTop at click time rather than the
                        // loop index. Because the slideshow keeps the current banner on top, that
                        // index identifies the visible banner.
                        imageView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {

                                    // The click is reported only when online, but the navigation
                                    // below happens either way.
                                    if (chkInternet.isOnline()) {
                                        callWebServerClickBanner = new CallWebServerClickBanner(
                                                GenJsonClickBanner(listBanner.get(intImageViewSelectTop).strBannerId,
                                                        listBanner.get(intImageViewSelectTop).strGameId,
                                                        Consts.BANNER_AUTHEN_KEY),
                                                Consts.URL_CLICK_BANNER);
                                        callWebServerClickBanner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                    }

                                    // Action type "1" opens package_url with ACTION_VIEW. Other
                                    // types open the Play Store page for package_name, falling
                                    // back to the web store URL when no app handles the market
                                    // scheme.
                                    if (listBanner.get(intImageViewSelectTop).strActionType.equals("1")) {
                                        Intent intent = new Intent(Intent.ACTION_VIEW);
                                        intent.setData(Uri.parse(listBanner.get(intImageViewSelectTop).strPackageUrl));
                                        mContext.startActivity(intent);
                                    } else {
                                        try {
                                            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=" + listBanner.get(intImageViewSelectTop).strPackageName)));
                                        } catch (ActivityNotFoundException anfe) {
                                            mContext.startActivity(new Intent(Intent.ACTION_VIEW,
                                                    Uri.parse("http://play.google.com/store/apps/details?id="
                                                            + listBanner.get(intImageViewSelectTop).strPackageName)));
                                        }
                                    }

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                        mFlBanner.addView(imageView);

                    }
                    // the last banner added lies on top
                    intImageViewSelectTop = listBanner.size() - 1;

                    // Removing first ensures only one slide runnable is queued, even if a previous
                    // load or onResume already posted one.
                    if (handler != null) {
                        handler.removeCallbacks(runnable);
                        handler.postDelayed(runnable, intTimeDelay);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    // CHANGE BANNER CONTROL
    public Handler handler = new Handler();
    /**
     * Each run advances the index, stacks a fresh ImageView on top for the new banner and animates
     * it in. ImageViewAnimatedChange removes the bottom child when the animation starts, so the
     * frame's child count stays constant. The run reposts itself at the end, even with a single
     * banner, so the timer keeps ticking until onPause or stopSlideBanner removes it.
     */
    public Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try {
                // If listBanner is still null, this throws, the catch skips the repost at the end,
                // and the cycle stops. onResume avoids that case by posting only after a
                // successful load.
                if (listBanner.size() > 1) {
                    Consts.Log("SLIDE BANNER: " + listBanner.get(intImageViewSelectTop).strAnim);

                    // Wraps to 0 after the last index. Example: with 3 banners the index runs 2,
                    // 0, 1, 2.
                    int intLastIndex = listBanner.size() - 1;
                    if (intImageViewSelectTop == intLastIndex) {
                        intImageViewSelectTop = 0;
                    } else {
                        intImageViewSelectTop++;
                    }

                    // Recomputed on each tick, so a banner added after a rotation matches the
                    // current orientation.
                    DisplayMetrics displaymetrics = new DisplayMetrics();
                    mActivity.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);

                    int orientation = getResources().getConfiguration().orientation;
                    int intHeightBaner = 0;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        intHeightBaner = displaymetrics.heightPixels * 15 / 100;
                    } else {
                        intHeightBaner = displaymetrics.heightPixels * 10 / 100;
                    }

                    LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, intHeightBaner);
                    final ImageView imageViewTemp = new ImageView(mContext);
                    imageViewTemp.setScaleType(ScaleType.FIT_XY);
                    imageViewTemp.setLayoutParams(params);
                    // Clicks on slid-in banners also use the current intImageViewSelectTop, which
                    // points at this view while it is on top.
                    imageViewTemp.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {

                                if (chkInternet.isOnline()) {
                                    callWebServerClickBanner = new CallWebServerClickBanner(
                                            GenJsonClickBanner(listBanner.get(intImageViewSelectTop).strBannerId,
                                                    listBanner.get(intImageViewSelectTop).strGameId,
                                                    Consts.BANNER_AUTHEN_KEY),
                                            Consts.URL_CLICK_BANNER);
                                    callWebServerClickBanner.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                                }

                                // For banners slid in here, action "1" opens the URL in
                                // WebActivity instead of an external viewer, and the store
                                // fallback also goes to WebActivity.
                                if (listBanner.get(intImageViewSelectTop).strActionType.equals("1")) {
                                    Intent intent = new Intent(mContext, WebActivity.class);
                                    intent.putExtra("url", listBanner.get(intImageViewSelectTop).strPackageUrl);
                                    mContext.startActivity(intent);
                                } else {
                                    try {
                                        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri
                                                .parse("market://details?id=" + listBanner.get(intImageViewSelectTop).strPackageName)));
                                    } catch (android.content.ActivityNotFoundException anfe) {
                                        Intent intent = new Intent(mContext, WebActivity.class);
                                        intent.putExtra("url",
                                                "http://play.google.com/store/apps/details?id=" + listBanner.get(intImageViewSelectTop).strPackageName);
                                        mContext.startActivity(intent);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    mFlBanner.addView(imageViewTemp);

                    // A position of "left" is passed on as true to ImageViewAnimatedChange and
                    // from there to DisplayImage, matching how the initial banners were loaded.
                    if (listBanner.get(intImageViewSelectTop).strPosition.equals("left")) {
                        ImageViewAnimatedChange(mContext, imageViewTemp, mFlBanner,
                                listBanner.get(intImageViewSelectTop).strImageUrl,
                                listBanner.get(intImageViewSelectTop).strAnim, true);
                    } else {
                        ImageViewAnimatedChange(mContext, imageViewTemp, mFlBanner,
                                listBanner.get(intImageViewSelectTop).strImageUrl,
                                listBanner.get(intImageViewSelectTop).strAnim, false);
                    }

                }

                // Reposting from inside run keeps a single chain alive. Another post made
                // elsewhere without removeCallbacks would start a second chain running alongside
                // it.
                handler.postDelayed(runnable, intTimeDelay);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Chooses an entrance animation by comparing strAnim with the Consts.BANNER_ANIM_* values,
     * starts loading the image into the view, and removes the frame's bottom child as the
     * animation starts. An unmatched strAnim leaves animation null, so setAnimationListener throws
     * after the image load has begun. The catch then leaves the new view stacked without removing
     * the old one.
     */
    public void ImageViewAnimatedChange(Context c, final ImageView imageView, final FrameLayout frameLayout, String strUrl, String strAnim, boolean bLeft) {
        Animation animation = null;

        try {

            if (strAnim.equals(Consts.BANNER_ANIM_NONE)) {
                animation = AnimationUtils.loadAnimation(c, getResId("none", "anim"));
            } else if (strAnim.equals(Consts.BANNER_ANIM_FADE_IN)) {
                animation = AnimationUtils.loadAnimation(c, getResId("fadein", "anim"));
            } else if (strAnim.equals(Consts.BANNER_ANIM_UP)) {
                animation = AnimationUtils.loadAnimation(c, getResId("bottom_up", "anim"));
            } else if (strAnim.equals(Consts.BANNER_ANIM_DOWN)) {
                animation = AnimationUtils.loadAnimation(c, getResId("bottom_down", "anim"));
            } else if (strAnim.equals(Consts.BANNER_ANIM_LEFT)) {
                animation = AnimationUtils.loadAnimation(c, getResId("slide_left_to_right", "anim"));
            } else if (strAnim.equals(Consts.BANNER_ANIM_RIGHT)) {
                animation = AnimationUtils.loadAnimation(c, getResId("slide_right_to_left", "anim"));
            }

            imageLoader.DisplayImage(strUrl, imageView, bLeft);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // Index 0 is the bottom-most child, because new banner views are always added
                    // at the end. Removing it keeps the count steady, while the previously visible
                    // view stays under the entering one.
                    frameLayout.removeViewAt(0);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                }
            });
            imageView.startAnimation(animation);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Cancels any queued slide tick without resetting the current index, so a later post resumes
     * from the same banner.
     */
    public void stopSlideBanner() {
        try {
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reposts the slide only after banners have loaded. onPause removed any pending tick, so
        // in the normal pause and resume order this does not start a second chain.
        if (bGetBannerSuccess) {
            try {
                handler.postDelayed(runnable, intTimeDelay);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the slideshow while the screen is hidden.
        try {
            if (handler != null) {
                handler.removeCallbacks(runnable);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Consts.Log("PERMISSION 1");
        switch (requestCode) {
            // Only the first permission and the first grant result are examined. A grant checks
            // the remember toggle and a denial unchecks it, and appPrefs stores the same outcome.
            case REQUEST_CODE_ASK_PERMISSIONS: {
                Consts.Log("PERMISSION 2 " + permissions.length);
                if (permissions.length > 0) {
                    Consts.Log("PERMISSION IS " + permissions[0]);

                    if (permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                        Consts.Log("PERMISSION 3 " + 1);

                        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                            Consts.Log("PERMISSION WRITE_EXTERNAL_STORAGE GRANTED");
                            appPrefs.savePermissionWriteStorage(true);
                            if (mControlTgRemember != null) {
                                mControlTgRemember.setChecked(true);
                            }

                        } else {

                            Consts.Log("PERMISSION WRITE_EXTERNAL_STORAGE DENIED");
                            appPrefs.savePermissionWriteStorage(false);

                            if (mControlTgRemember != null) {
                                mControlTgRemember.setChecked(false);
                            }

                        }

                    }
                    // For this request code with at least one permission, the method returns
                    // without calling super. An empty permissions array, or any other request
                    // code, falls through to super.
                    return;
                }
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    boolean bAskAgain = false;

    /**
     * Does something only on API 23 and above; older versions leave appPrefs untouched. If the
     * permission is already granted, it records true. Otherwise it records false, unchecks the
     * toggle and asks the user, and the answer arrives in onRequestPermissionsResult.
     */
    public void allowPermissionWriteExternalStorage() {

        Consts.Log(TAG + " PERMISSION allowPermissionWriteExternalStorage");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWritePermission = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

            if (hasWritePermission == PackageManager.PERMISSION_GRANTED) {
                Consts.Log("PERMISSION allowPermissionWriteExternalStorage WRITE_EXTERNAL_STORAGE PERMISSION_GRANTED");
                appPrefs.savePermissionWriteStorage(true);
            } else {

                Consts.Log("PERMISSION allowPermissionWriteExternalStorage WRITE_EXTERNAL_STORAGE PERMISSION_DENIED");
                appPrefs.savePermissionWriteStorage(false);

                if (mControlTgRemember != null) {
                    mControlTgRemember.setChecked(false);
                }

                requestPermissions(
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_CODE_ASK_PERMISSIONS);
            }
        }

    }

    /**
     * Request code for the app-settings screen opened by goToSettings and recognised in
     * onActivityResult.
     */
    private static final int REQUEST_APP_SETTING_STORAGE = 168;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_APP_SETTING_STORAGE) {
            Consts.Log("REQUEST_APP_SETTING_STORAGE onActivityResult requestCode " + requestCode);
            Consts.Log("REQUEST_APP_SETTING_STORAGE onActivityResult resultCode " + resultCode);
            Consts.Log("REQUEST_APP_SETTING_STORAGE onActivityResult data " + data);

            // A result code of 0 is Activity.RESULT_CANCELED, which the app-details settings
            // screen returns on back. This branch records storage permission as granted and checks
            // the toggle without querying the actual permission state.
            if (resultCode == 0) {

                if (appPrefs != null) {
                    appPrefs.savePermissionWriteStorage(true);
                }

                if (mControlTgRemember != null) {
                    mControlTgRemember.setChecked(true);
                }


            }

        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Static: opens this app's details page in system settings from the newest instance, so the
     * result comes back to that instance's onActivityResult.
     */
    static void goToSettings() {
        Intent myAppSettings = new Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + mContext.getPackageName()));
        mActivity.startActivityForResult(myAppSettings, REQUEST_APP_SETTING_STORAGE);
    }

    /**
     * Setting opens the app's settings through goToSettings, and No unchecks the remember toggle.
     * The dialog is built on the static mContext, so it shows over the newest LoginSDK.
     */
    static void alertMessage(String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(mContext, Consts.getResId(mContext,"CustomDialogTheme","style")).create();
        alertDialog.setMessage(msg);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Setting", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                goToSettings();
            }
        });
        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                if (mControlTgRemember != null) {
                    mControlTgRemember.setChecked(false);
                }
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    /**
     * Remembers the toggle for later permission callbacks. The if/else sets the toggle to the
     * state it already has, so its checked state does not change.
     */
    static void clickRememberAccount(ToggleButton mTbControl) {

        mControlTgRemember = mTbControl;

        Log.e("TAG", "clickRememberAccount 5");

        if (mTbControl.isChecked()) {

            mTbControl.setChecked(true);

        } else {

            mTbControl.setChecked(false);
        }

    }

    /**
     * Shows a full-screen dialog with the page at Consts.POLICY_URL in a WebView with JavaScript
     * on, where links open inside the view. Allow saves the accepted flag, while Deny closes every
     * activity of the task and exits the process. Because the dialog is cancelable, dismissing it
     * with back saves nothing, so it returns on the next opening.
     */
    void alertPolicy() {

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        dialog.setContentView(Consts.getResId(mContext,"custom_policy_dialog","layout"));
        dialog.setCancelable(true);

        final ProgressBar mPbProgress = (ProgressBar) dialog.findViewById(Consts.getResId(this,"mPbProgress","id"));

        WebView mWebView = (WebView) dialog.findViewById(Consts.getResId(this,"mWebView","id"));
        WebSettings settings = mWebView.getSettings();
        settings.setSaveFormData(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);
        settings.setBuiltInZoomControls(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // The bar is visible while loading and hidden only when progress reaches exactly
                // 100.
                if (progress == 100) {
                    mPbProgress.setVisibility(View.GONE);
                } else {
                    mPbProgress.setVisibility(View.VISIBLE);
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }

            @Override
            public void onReceivedSslError(WebView webView, final SslErrorHandler handler, SslError error) {

                Log.e(TAG, "onReceivedSslError");
                // The page load is cancelled on any certificate error. The alert's OK then
                // finishes the whole LoginSDK activity, not just the dialog.
                handler.cancel();
                final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                final AlertDialog alertDialog = builder.create();
                String message = "Certificate error.";
                // Four primary error codes get specific text; any other code keeps "Certificate
                // error.".
                switch (error.getPrimaryError()) {
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }

                alertDialog.setTitle("SSL Certificate Error");
                alertDialog.setMessage(message);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("CHECK", "Button ok pressed");
                        finish();
                    }
                });
                alertDialog.show();
            }
        });

        mWebView.loadUrl(Consts.POLICY_URL);

        Button mBtDeny = (Button) dialog.findViewById(Consts.getResId(this,"mBtDeny","id"));
        mBtDeny.setTypeface(typeFaceFont);
        mBtDeny.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finishAffinity();
                System.exit(0);
            }
        });

        Button mBtAllow = (Button) dialog.findViewById(Consts.getResId(this,"mBtAllow","id"));
        mBtAllow.setTypeface(typeFaceFont);
        mBtAllow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                appPrefs.savePolicyAllowed(true);
            }
        });

        TextView mTvHeader = (TextView) dialog.findViewById(Consts.getResId(this,"mTvHeader","id"));
        mTvHeader.setTypeface(typeFaceFont);

        dialog.getWindow().setBackgroundDrawableResource(Consts.getResId(this,"transparent","color"));
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        dialog.show();

    }

    /**
     * Uses plain execute with the check URL as the single argument, which doInBackground reads as
     * urls[0].
     */
    void checkSetupLogin() {
        try {
            callCheckSetupLogin = new CallCheckSetupLogin();
            callCheckSetupLogin.execute(new String[]{Consts.CHECK_OPEN_LOGIN_URL});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    CallCheckSetupLogin callCheckSetupLogin = null;

    /**
     * OK dismisses the alert and finishes the activity passed in, which need not be a LoginSDK.
     */
    static void alertNotify(final Activity context, String msg) {
        AlertDialog alertDialog = new AlertDialog.Builder(context).create();
        alertDialog.setMessage(msg);
        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                context.finish();
            }
        });
        alertDialog.show();
    }

    private void viewLogSetup() {
    }
}
