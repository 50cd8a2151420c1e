package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import th.zenbeno.loginsdk.manko.LoginGoogle;

/**
 * One page of the login pager. It renders the login method held at Consts.listLogin[intPosition]
 * and picks its layout from that entry's type and Consts.THEME. Several fields are static, so
 * every page instance shares them and the page built last overwrites them.
 */
public class PageFragment extends Fragment {

    View fragmentLayout;

    //Facebook
    Button mBtLoginFacebook;
    TextView mTvFacebook;
    ImageView imgIconFacebook;

    //Guest
    Button mBtGuest;
    WebView mWvGuest;

    //Login
    ScrollView mSvLogin;
    ScrollView mSvRegis;
    Button mBtRegis;
    EditText mEtUserIdLogin, mEtPasswordLogin,
             mEtUserIdRegis, mEtPasswordRegis, mEtConfirmPasswordRegis, mEtEmailRegis;
    ImageView mIvClearUserIdLogin, mIvClearPasswordLogin,
              mIvClearUserIdRegis, mIvClearPasswordRegis, mIvClearConfirmPasswordRegis, mIvClearEmailRegis;
    TextView mTvForgotPassword;
    TextView mTvRemember;
    ToggleButton mTgLogin, mTgRegis, mTgRemember;
    LinearLayout mLlEmailRegis;


    Typeface typeFaceFont;

    //Call WebServer
    CallWebServerRegis callWebServerRegis = null;
    static CallWebServerLogin callWebServerLogin;
    static CallWebServerGuest callWebServerGuest = null;

    /**
     * Stays 0 until the account-login branch sets it to 50 for e-mail accounts or 12 otherwise. It
     * is both the typing cap and the upper bound of the length check.
     */
    int intUserNameLenght = 0;

    String
            strNotificationUserIdDifferentPassword = "",
            strNotificationPasswordExiteConfirmPassword = "",
            strNotificationEnterUserId = "",
            strNotificationEnterPassword = "",
            strNotificationLengthUserId = "",
            strNotificationLengthPassword = "",
            strNotificationRegisEmail = "";

    String
            strUrlRegis = "",
            strAccountType = "";

    private int intPosition;

    /**
     * mContext and appPrefs are static and are read during onCreateView, including every resource
     * lookup. They must be assigned before the first page is created.
     */
    static Context mContext;
    static Activity mActivity;
    /**
     * Static, so this refers to the login button of whichever login page was built last, not to
     * the button of any particular instance.
     */
    static Button mBtLogin;

    static AppPreferences appPrefs ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The entry's type string is compared exactly against the AccountType constants. A type
        // that matches none of them falls through to the username/password form at the bottom.
        if (Consts.listLogin.get(intPosition).strTpye.equals(AccountType.ACCOUNT_TYPE_FACEBOOK) ) {
            if(Consts.THEME.equals(Consts.THEME_THAIPLAY)) {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_facebook_thaiplay", "layout"), container, false);
            }else if(Consts.THEME.equals(Consts.THEME_MANKO)) {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_facebook_thaiplay", "layout"), container, false);
                // MANKO and MLIVE inflate the same layout as THAIPLAY but hide it. The view
                // lookups and click listener below still run, so this layout must keep the
                // mBtLoginFacebook and mTvFacebook ids.
                fragmentLayout.setVisibility(View.GONE);
            }else if(Consts.THEME.equals(Consts.THEME_MLIVE)) {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_facebook_thaiplay", "layout"), container, false);
                fragmentLayout.setVisibility(View.GONE);
            } else {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_facebook", "layout"), container, false);
            }

            mBtLoginFacebook = (Button) fragmentLayout.findViewById(Consts.getResId(mContext, "mBtLoginFacebook", "id"));
            mTvFacebook = (TextView) fragmentLayout.findViewById(Consts.getResId(mContext, "mTvFacebook", "id"));

            mTvFacebook.setTypeface(typeFaceFont);
            mBtLoginFacebook.setTypeface(typeFaceFont);

            mBtLoginFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An empty device id blocks every login path on this page. The user gets the
                    // permission alert and no activity or request is started.
                    String imme= Consts.getUUID(mContext);
                    if (imme.equals("")) {
                        // "XXXX" in the alert text is a placeholder that is replaced by the game
                        // name.
                        alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
                        return;
                    }
                    Intent LoginFacebookIntent = new Intent(mContext, LoginFacebookActivity.class);
                    // The Facebook activity receives the login URL of this page's entry under the
                    // "url" extra.
                    LoginFacebookIntent.putExtra("url", Consts.listLogin.get(intPosition).strLoginUrl);
                    mContext.startActivity(LoginFacebookIntent);
                }
            });

            // Only these five language codes set the texts. With any other value, the layout's own
            // default texts are left as they are.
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

            mBtGuest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    String imme= Consts.getUUID(mContext);
                    if (imme.equals("")) {
                        alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
                        return;
                    }
                    // callWebServerGuest is static, so the last guest tap replaces the single
                    // shared reference used by all pages.
                    callWebServerGuest = new CallWebServerGuest(
                            genJsonGuest(imme, Consts.getDeviceName(), Consts.getAPIVerison(), Consts.getPhoneNumber(mContext)),
                            "False",
                            Consts.listLogin.get(intPosition).strLoginUrl,
                            Consts.FALSE,
                            AccountType.ACCOUNT_TYPE_GUEST);

                    callWebServerGuest.execute();
                }
            });

            // Same five-language rule as above. With an unmatched language the guest description
            // web view is left without content.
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
            // Google reuses the Facebook layout and its ids, swapping only the icon and caption.
            // This happens only under the default theme. Every other theme gets a hidden page with
            // no click handler.
            if(Consts.THEME.equals(Consts.THEME_DEFAULE)) {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_facebook", "layout"), container, false);
                imgIconFacebook = (ImageView) fragmentLayout.findViewById((Consts.getResId(mContext, "imgIconFacebook", "id")));
                mBtLoginFacebook = (Button) fragmentLayout.findViewById(Consts.getResId(mContext, "mBtLoginFacebook", "id"));
                mTvFacebook = (TextView) fragmentLayout.findViewById(Consts.getResId(mContext, "mTvFacebook", "id"));

                imgIconFacebook.setImageResource(Consts.getResId(mContext, "img_gpic_df_2", "drawable"));
                // This is the resource-id overload of setText, so the string is resolved from
                // resources rather than shown as a number.
                mTvFacebook.setText(Consts.getResId(mContext, "text_login_via_google", "string"));

                mTvFacebook.setTypeface(typeFaceFont);
                mBtLoginFacebook.setTypeface(typeFaceFont);

                mBtLoginFacebook.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String imme= Consts.getUUID(mContext);

                        if (imme.equals("")) {
                            alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
                            return;
                        }

                        Intent GoogleIntent= new Intent(mContext,LoginGoogle.class);
                        // Starts through the fragment rather than mContext, as the other buttons
                        // do, so it needs the fragment to be attached when the click happens.
                        startActivity(GoogleIntent);
                    }
                });
            }else {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_guest_thaiplay", "layout"), container, false);
                fragmentLayout.setVisibility(View.GONE);
            }
        }else if (Consts.listLogin.get(intPosition).strTpye.equals(AccountType.ACCOUNT_TYPE_TWITTER)) {
            // Twitter follows the same rule as Google: it is visible and wired only under the
            // default theme.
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
                        String imme = Consts.getUUID(mContext);

                        if (imme.equals("")) {
                            alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
                            return;
                        }

                        // Twitter login opens as a dialog-style object built from the shared
                        // context and activity rather than as a started activity.
                        new TwitterLoginActivity(mContext, mActivity).show();
                    }
                });

            }else {
                fragmentLayout = inflater.inflate(Consts.getResId(mContext, "layout_pager_thaiplay", "layout"), container, false);
                fragmentLayout.setVisibility(View.GONE);
            }
        } else {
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

            // The page position is appended to the tags so that each page's login and register
            // panels carry distinct tags.
            mSvLogin.setTag("mSvLogin" + intPosition);
            mSvRegis.setTag("mSvRegis" + intPosition);

            mTgRemember.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Consts.Log("mTgRemember CLICK 1");
                    // The remember toggle is forwarded to LoginSDK only when this check passes.
                    // Otherwise a tap only flips the toggle's own checked state.
                    if (CheckPermission.isAndroidM()) {
                        Consts.Log("mTgRemember CLICK 2 "+mTgRemember.isChecked());
                        LoginSDK.clickRememberAccount(mTgRemember);
                    }
                }
            });


            // The form opens on the login panel. The register panel stays hidden until the
            // register tab is tapped.
            mSvRegis.setVisibility(View.GONE);

            mTvForgotPassword = (TextView) fragmentLayout.findViewById(Consts.getResId(mContext, "mTvForgotPassword", "id"));
            mBtRegis = (Button) fragmentLayout.findViewById(Consts.getResId(mContext, "mBtRegis", "id"));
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
            // The exact value "email" switches both user-id hints to the e-mail text and raises
            // the limit to 50. Any other value uses the entry name plus " ID" and a limit of 12.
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
            // The e-mail row shows only when the flag is exactly the string "true". The register
            // check below asks for an e-mail only while this row is visible.
            if(Consts.listLogin.get(intPosition).strRegisRequireEmail.equals("true")){
                mLlEmailRegis.setVisibility(View.VISIBLE);
            }else {
                mLlEmailRegis.setVisibility(View.GONE);
            }
            mEtUserIdRegis.setHintTextColor(Color.GRAY);
            mEtPasswordRegis.setHintTextColor(Color.GRAY);
            mEtConfirmPasswordRegis.setHintTextColor(Color.GRAY);
            mEtEmailRegis.setHintTextColor(Color.GRAY);

            // Tapping the page background clears focus from all six fields and asks to hide the
            // keyboard for each of them.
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

            mTvForgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent ForgotPasswordIntent = new Intent(mContext, ForgotPasswordActivity.class);
                    ForgotPasswordIntent.putExtra(Consts.KEY_GAME_NAME, Consts.GAME_NAME);
                    // The forgot-password screen receives the game name and this entry's forgot
                    // URL under the Consts keys.
                    ForgotPasswordIntent.putExtra(Consts.KEY_FORGOT_PASSWORD_FOR_ACTIVITY, Consts.listLogin.get(intPosition).strForgotUrl);
                    mContext.startActivity(ForgotPasswordIntent);
                }
            });

            // A blank forgot-password URL, even one that is only whitespace, hides the link.
            if(Consts.listLogin.get(intPosition).strForgotUrl.trim().equals("")){
                mTvForgotPassword.setVisibility(View.GONE);
            }

            mTgRegis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The two toggles behave as tabs. Each click forces its own toggle on and the
                    // other off, so a second tap on the active tab cannot uncheck it.
                    if (mSvRegis.getVisibility() == View.GONE) {
                        mSvLogin.setVisibility(View.GONE);
                        mSvRegis.setVisibility(View.VISIBLE);
                    }
                    mTgLogin.setChecked(false);
                    mTgRegis.setChecked(true);
                }
            });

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

            // Initial tab state matches the visible login panel set above.
            mTgLogin.setChecked(true);
            mTgRegis.setChecked(false);

            // A remembered user id is prefilled whenever one is stored, whatever the
            // remember-password status is.
            if(!appPrefs.getRememderID().equals("")) {
                mEtUserIdLogin.setText("" + appPrefs.getRememderID());
            }

            // The password is restored only when the status equals Consts.TRUE and a stored value
            // exists. The toggle is checked only after decoding succeeds. On any crypto error,
            // only the stack trace is printed, and both the toggle and the field stay as they
            // were.
            if (appPrefs.getRememderPasswordStatus().equals(Consts.TRUE)) {
                if(!appPrefs.getRememderPassword().equals("")) {
                    try {

                        // The stored password is decoded with AES256Cipher using the key produced
                        // by Consts.deB64 from MASTER_KEY_SDK. The same key has to be the one that
                        // encoded it.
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

            // Each clear icon is visible only while its field has text. These watchers are
            // attached after the prefill above, and all icons are set INVISIBLE further down. A
            // prefilled field therefore shows no clear icon until it is edited.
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

            // Clearing a field through its icon fires the watcher, which hides the icon again.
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

            mIvClearUserIdLogin.setVisibility(View.INVISIBLE);
            mIvClearPasswordLogin.setVisibility(View.INVISIBLE);
            mIvClearUserIdRegis.setVisibility(View.INVISIBLE);
            mIvClearPasswordRegis.setVisibility(View.INVISIBLE);
            mIvClearConfirmPasswordRegis.setVisibility(View.INVISIBLE);
            mIvClearEmailRegis.setVisibility(View.INVISIBLE);

            // Must run after intUserNameLenght is set above. Typing is capped at 12 characters, or
            // at 50 for e-mail accounts. The password fields get no filter here, so their limit is
            // enforced only by the click checks.
            mEtUserIdLogin.setFilters(new InputFilter[]{new InputFilter.LengthFilter(intUserNameLenght)});
            mEtUserIdRegis.setFilters(new InputFilter[]{new InputFilter.LengthFilter(intUserNameLenght)});

            strUrlRegis = Consts.listLogin.get(intPosition).strRegisUrl;
            strAccountType = Consts.listLogin.get(intPosition).strTpye;

            // The register tab is shown only when this entry has a non-blank registration URL.
            if (strUrlRegis.trim().equals("")) {
                mTgRegis.setVisibility(View.GONE);
            } else {
                mTgRegis.setVisibility(View.VISIBLE);
            }

            // Checks run in this order and stop at the first failure: user id present, user id
            // length, password present, password length, user id not equal to password, password
            // equal to confirmation, and e-mail present when its row is visible. Each failure
            // shows a toast, focuses the field and opens the keyboard.
            mBtRegis.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (mEtUserIdRegis.length() == 0) {
                        showToast(strNotificationEnterUserId);
                        mEtUserIdRegis.requestFocus();
                        Utils.showKeyboard(mContext,mEtUserIdRegis);
                        return;
                    }

                    // The user id must be 6 to intUserNameLenght characters, counted untrimmed.
                    // For example, "abc12" (5) fails, "abc123" (6) passes, and 13 characters fail
                    // for a non-e-mail entry with a limit of 12.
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
                    // The password must be 6 to 12 characters, counted untrimmed, so surrounding
                    // spaces count toward the length.
                    if (!(mEtPasswordRegis.length() >= 6 && mEtPasswordRegis.length() <= 12)) {
                        showToast(strNotificationLengthPassword);
                        mEtPasswordRegis.requestFocus();
                        Utils.showKeyboard(mContext,mEtPasswordRegis);
                        return;
                    }

                    // These comparisons trim both sides. "player1" and "player1 " count as equal
                    // here even though their lengths differ above.
                    if (mEtUserIdRegis.getText().toString().trim().equals(mEtPasswordRegis.getText().toString().trim())) {
                        showToast(strNotificationUserIdDifferentPassword);
                        mEtUserIdRegis.requestFocus();
                        Utils.showKeyboard(mContext,mEtUserIdRegis);
                        return;
                    }

                    if (!mEtPasswordRegis.getText().toString().trim().equals(mEtConfirmPasswordRegis.getText().toString().trim())) {
                        showToast(strNotificationPasswordExiteConfirmPassword);
                        mEtPasswordRegis.requestFocus();
                        Utils.showKeyboard(mContext,mEtPasswordRegis);
                        return;
                    }

                    if(mLlEmailRegis.getVisibility() == View.VISIBLE){
                        if(mEtEmailRegis.length() == 0){
                            showToast(strNotificationRegisEmail);
                            mEtEmailRegis.requestFocus();
                            Utils.showKeyboard(mContext,mEtEmailRegis);

                            return;
                        }
                    }


                    // The e-mail is read even when its row is hidden. In that case whatever the
                    // field holds, usually an empty string, is sent.
                    String strEmail = mEtEmailRegis.getText().toString();

                    String imme = Consts.getUUID(mContext);
                    if (imme.equals("")) {
                        alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
                        return;
                    }
                    //Send Data
                    mBtRegis.setEnabled(false);
                    // The button is disabled before the request starts, so a second tap cannot
                    // send another registration while this one runs. The raw untrimmed id and
                    // password are what get sent.
                    callWebServerRegis = new CallWebServerRegis(
                            genJsonRegisParams(
                                    mEtUserIdRegis.getText().toString(),
                                    mEtPasswordRegis.getText().toString(),
                                    mEtConfirmPasswordRegis.getText().toString(),
                                    imme,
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

                    // Login uses the same limits as registration: a user id of 6 to
                    // intUserNameLenght characters and a password of 6 to 12.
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

                    // The remember toggle is sent as the literal strings "True" or "False".
                    String AesData = mTgRemember.isChecked() ? "True" : "False";
                    String mLogin = Consts.listLogin.get(intPosition).strLoginUrl;

                    String mType = Consts.listLogin.get(intPosition).strTpye;
                    String imme= Consts.getUUID(mContext);

                    if (imme.equals("")) {
                        alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
                        return;
                    }

                    // The button is disabled before the request, as registration does.
                    // callWebServerLogin is static and is replaced on each login tap.
                    mBtLogin.setEnabled(false);
                    callWebServerLogin = new CallWebServerLogin(
                            genJsonLoginParams(
                                    mEtUserIdLogin.getText().toString(),
                                    mEtPasswordLogin.getText().toString(),
                                    imme,
                                    Consts.getPhoneNumber(mContext),
                                    Consts.getDeviceName(),
                                    Consts.getAPIVerison(),
                                    mType),
                            mEtUserIdLogin.getText().toString(), mEtPasswordLogin.getText().toString(), AesData, mLogin, Consts.FALSE, mType, "", "", "");
                    callWebServerLogin.execute();



                }
            });

            // Shared-account lookup runs only when account sharing is enabled, and only for the
            // form page.
            if (Consts.SHARE_USER_ACCOUNT_STATUS.equals(Consts.SHARE_USER_ACCOUNT_ENABLE)) {
                checkFile(Consts.listLogin.get(intPosition).strTpye);
            }

            // Runs after every view above is bound and after the user-id limit is set.
            setLanguage(Consts.LANGUAGE);
        }

        return fragmentLayout;
    }



}
