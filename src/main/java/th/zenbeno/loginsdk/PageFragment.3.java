package th.zenbeno.loginsdk;
import android.content.Context;
import android.graphics.Typeface;
import android.text.Html;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

/**
 * Fragment holding the login and registration views. It keeps the localized labels and validation
 * messages for the current language.
 */
public class PageFragment extends Fragment {

	TextView mTvRemember;
	TextView mTvForgotPassword;

	Button mBtRegis;
	/**
	 * Static, so the text and font from the latest setLanguage call apply to this one shared
	 * button across all instances.
	 */
	static Button mBtLogin;

	EditText mEtUserIdRegis;

	EditText mEtPasswordRegis;
	EditText mEtEmailRegis;
	EditText mEtConfirmPasswordRegis;
	EditText mEtUserIdLogin;

	EditText mEtPasswordLogin;
	ToggleButton mTgLogin;

	ToggleButton mTgRegis;
	/**
	 * Static, so every instance shares one Context. Whichever instance assigned it last is the one
	 * that setLanguage reads strings from.
	 */
	static Context mContext;
	
	Typeface typeFaceFont;

	/**
	 * Used only as the number put into the user-ID length message. At the default of 0 that
	 * message reads "0" unless the value is set before setLanguage is called.
	 */
	int intUserNameLenght = 0;

	/**
	 * Static, unlike the other message strings, so a language change in any instance overwrites
	 * the text for all of them. It stays empty until a language branch matches.
	 */
	static String strNotificationCannotConnectInternet = "";

	/**
	 * The message strings below start empty and are filled only by setLanguage. Anything that
	 * reads them before a matching language is applied gets an empty string.
	 */
	String strNotificationUserIdDifferentPassword = "";
	String strNotificationPasswordExiteConfirmPassword = "";
	String strNotificationEnterUserId = "";
	String strNotificationEnterPassword = "";
	String strNotificationLengthUserId = "";
	String strNotificationLengthPassword = "";
	String strNotificationWinnerVipPassword = "";
	String strNotificationRegisEmail = "";

	/**
	 * Applies the font, then the labels, hints and message strings for one language. It must run
	 * only after every view field and mContext are assigned, or a call here throws a
	 * NullPointerException. A null language throws at the first equals check. A code matching none
	 * of the branches still sets the font but changes no text, so the earlier strings stay, which
	 * on a first call are the empty defaults.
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
		// Repeats the font on the login toggle; the first call above already applies it, so
		// removing either line leaves the result the same.
		mTgLogin.setTypeface(typeFaceFont);

		// The branches must stay parallel. Each one sets the same views and the same message
		// fields, and any field one branch skips keeps whatever an earlier call left in it.
		if (language.equals(Consts.TH)) {
			mTgLogin.setText(mContext.getString(Consts.getResId(mContext,
					"back_to_home_th", "string")));
			// A ToggleButton shows textOn or textOff by its checked state and replaces the plain
			// text on the next toggle. Setting all three to the same string keeps the label fixed
			// whichever way the button is toggled.
			mTgLogin.setTextOn(mContext.getString(Consts.getResId(mContext,
					"back_to_home_th", "string")));
			mTgLogin.setTextOff(mContext.getString(Consts.getResId(mContext,
					"back_to_home_th", "string")));
			// The resource text is joined straight into HTML, so any markup inside the string is
			// parsed rather than shown. The <u> wrapper underlines the label, which marks it as
			// tappable text.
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

			// The "XXX" placeholder is filled with intUserNameLenght as it is at this moment. The
			// result is stored as a finished string, so a later change to the length shows only
			// after setLanguage runs again. For example, a length of 4 turns "... XXX ..." into
			// "... 4 ...". Every branch repeats this step, so a new language needs it too.
			strNotificationLengthUserId = mContext
					.getString(Consts.getResId(mContext, "id_length_th",
							"string")).replace("XXX",
							String.valueOf(intUserNameLenght));

			// The password length message has no placeholder replacement, so any number in it
			// comes from the resource text itself.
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
}
