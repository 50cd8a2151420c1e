/*
 * Shows a full-screen form for verifying an existing account: a username, a password typed twice,
 * and an email. The form checks the fields locally in a fixed order. It then sends them as a JSON
 * POST to Consts.URL_VERIFIED through the nested CallWebServerVerified task. The task checks the
 * server's reply against a sKey that is recomputed from Consts.SECRET_KEY, and reports success or
 * failure as JSON to LoginSDKListener.mVerifiedListener. The context, the text fields and the
 * submit button are kept in static fields so the static task can reach the views of the most
 * recently built dialog. setUserIdForVerified has to run before onCreate for the username hint to
 * apply, and before submit for the request to be sent.
 */
package th.zenbeno.loginsdk;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONObject;

public class VerifiedAccountDialog extends Dialog {
	
	static String TAG = "VerifiedAccountActivity";
	
	/**
	 * Shared by all instances and by the nested task. Each constructor call overwrites it, so
	 * alerts, toasts and the loading dialog always use the context of the latest dialog.
	 */
	private static Context mContext;
	private static AppPreferences appPrefs;	
	
	private Button mBtClose;		
	/**
	 * These are static so the static task can clear the fields and re-enable submit. They stay
	 * null until setObject has run for some dialog.
	 */
	private static Button mBtSubmit;
	private static EditText mEtUsername;	
	private static EditText mEtPassword;
	private static EditText mEtConfirmPassword;
	private static EditText mEtEmail;
	private LinearLayout mLlEmail;
	private ImageView mIvClearUsername;
	private ImageView mIvClearPassword;
	private ImageView mIvClearConfirmPassword;
	private ImageView mIvClearEmail;
	/**
	 * An empty value makes submit report a failure and close the dialog. Because the field is
	 * static, a value set for an earlier dialog is still there for later ones.
	 */
	static String USER_ID_FOR_VERIFIED = "";
	/**
	 * Read by setTypeLanguage to pick the username hint. The H1 type also turns the username into
	 * an email field.
	 */
	static String ACCOUNT_TYPE = "";
		
	static CallWebServerVerified callWebServerVerified;
	
	
	/**
	 * Keys read from the server's JSON reply in onPostExecute.
	 */
	static final String CODE = "code";
	static final String MESSAGE = "message";
	static final String USER_ID = "userid";	
	static final String S_KEY = "SKey";
	static final String TIME_LINE = "timeline";
	
	/**
	 * Static so the task can use it as the Status of its failure reports. It stays empty until
	 * setLanguage matches a known language.
	 */
	static String strNotificationCannotConnectInternet = "";
						
	/**
	 * Toast texts filled by setLanguage. They stay empty if Consts.LANGUAGE matches none of its
	 * five codes.
	 */
	String strNotificationPasswordExiteConfirmPassword = "";
	String strNotificationUserIdDifferentPassword = "";
	String strNotificationEnterUserId = "";
	String strNotificationEnterPassword = "";
	String strNotificationLengthUserId = "";
	String strNotificationLengthPassword = "";
	/**
	 * Upper bound for the username length. setObject sets it to 12, and setTypeLanguage raises it
	 * to 50 for H1 accounts. It is also written into the length-error message.
	 */
	int intUserNameLenght = 0;
	
	Typeface typeFaceFont, typeFaceFontBold;
	
	public VerifiedAccountDialog(Context context) {
		super(context, android.R.style.Theme_Black_NoTitleBar);
		mContext = context;
		// Runs before AppPreferences is built and before any Consts value is read in onCreate.
		Consts.setUpSystem(context);
		appPrefs = new AppPreferences(mContext);
	}
	
	/**
	 * Both values are static. ACCOUNT_TYPE only affects the hint if it is set before onCreate, and
	 * the user id must be non-empty by the time submit is pressed.
	 */
	public void setUserIdForVerified(String user_id, String mAccountType){
		USER_ID_FOR_VERIFIED = user_id;
		ACCOUNT_TYPE = mAccountType;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature is requested before setContentView because Android rejects feature
		// requests once content has been added.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);		
		this.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
		this.getWindow().setBackgroundDrawableResource(R.drawable.round_corner_body);
		if(Consts.THEME.equals(Consts.THEME_THAIPLAY)){
			setContentView(R.layout.verified_account_thaiplay);
		}else{
			setContentView(R.layout.verified_account);
		}		
		
		// setObject must come first: setLanguage sets hints on the views it finds and reads
		// intUserNameLenght. With an H1 account, setTypeLanguage raises that limit to 50 before
		// the length message is built.
		setObject();	
		setLanguage(Consts.LANGUAGE);
	}
			
	/**
	 * Loads a regular and a bold font pair based on the theme. It then binds every view, caps the
	 * username at 12 characters and wires the clear icons, the close button and the submit flow.
	 */
	private void setObject() {		
		if(Consts.THEME.equals(Consts.THEME_THAIPLAY)){
			typeFaceFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/PSL-Similanya.ttf" );
			typeFaceFontBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/PSL-SimilanyaBold.ttf" );
		}else{
			typeFaceFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/RSU_light.ttf" );
			typeFaceFontBold = Typeface.createFromAsset(mContext.getAssets(), "fonts/RSU_BOLD.ttf" );
		}
		
		TextView tvLogoTitle = (TextView) findViewById(R.id.tvLogoTitle);
		tvLogoTitle.setText(Consts.GAME_NAME);
		tvLogoTitle.setTypeface(typeFaceFontBold);
		
		TextView tvTitleVerified = (TextView) findViewById(R.id.tvTitleVerified);
		tvTitleVerified.setTypeface(typeFaceFont);
		
		mEtUsername = (EditText) findViewById(R.id.etVerifiedAccount_Username);
		mEtPassword = (EditText) findViewById(R.id.etVerifiedAccount_Password);		
		mEtConfirmPassword = (EditText) findViewById(R.id.etVerifiedAccount_ConfirmPassword);
		mEtEmail = (EditText) findViewById(R.id.etVerifiedAccount_Email);
		mLlEmail = (LinearLayout) findViewById(R.id.llVerifiedAccount_Email);
		
		intUserNameLenght = 12;
		// This filter stops typing past the limit. The submit check below enforces the same bound
		// again.
		mEtUsername.setFilters(new InputFilter[]{new InputFilter.LengthFilter(intUserNameLenght)});
		
		mEtUsername.setTypeface(typeFaceFont);
		mEtPassword.setTypeface(typeFaceFont);
		mEtConfirmPassword.setTypeface(typeFaceFont);
		mEtEmail.setTypeface(typeFaceFont);
		
		mBtSubmit = (Button) findViewById(R.id.btVerifiedAccount_Submit);
		mBtClose = (Button) findViewById(R.id.btVerifiedAccount_Close);
		
		mBtSubmit.setTypeface(typeFaceFont);
		
		mBtClose.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				cancel();
			}
		});
		
		mIvClearUsername = (ImageView) findViewById(R.id.ivVerifiedAccount_ClearUsername);		
		mIvClearUsername.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mEtUsername.setText("");
			}
		});
		
		mIvClearPassword = (ImageView) findViewById(R.id.ivVerifiedAccount_ClearPassword);		
		mIvClearPassword.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mEtPassword.setText("");
			}
		});
		
		mIvClearConfirmPassword = (ImageView) findViewById(R.id.ivVerifiedAccount_ClearConfirmPassword);		
		mIvClearConfirmPassword.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mEtConfirmPassword.setText("");
			}
		});
		
		mIvClearEmail = (ImageView) findViewById(R.id.ivVerifiedAccount_ClearEmail);
		mIvClearEmail.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				mEtEmail.setText("");
			}
		});
				
		// Checks run in order: username present, username length, password present, password
		// length, username differs from password, confirmation matches, user id set, UUID present.
		// The first failure toasts a message, focuses the field, shows the keyboard and returns
		// without a request.
		mBtSubmit.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				if (mEtUsername.length() == 0) {
	                showToast(strNotificationEnterUserId);	                
	                mEtUsername.requestFocus();
	                Utils.showKeyboard(mContext, mEtUsername);
	                return;
				} else {
					Consts.Log("XXXX: intUserNameLenght: "+intUserNameLenght);
					// The check uses the raw length, which includes spaces. For example, "abc" (3)
					// is rejected, and so is a 13-character name unless the limit was raised to 50
					// for H1.
					if(mEtUsername.length() < 6 || mEtUsername.length() > intUserNameLenght) {
                        showToast(strNotificationLengthUserId);	                        
                        mEtUsername.requestFocus();
            			Utils.showKeyboard(mContext, mEtUsername);
                        return;
                    }			            
		                if (mEtPassword.length() == 0) {
		                	showToast(strNotificationEnterPassword);		                	
		                	mEtPassword.requestFocus();
		        			Utils.showKeyboard(mContext, mEtPassword);
		                	return;
						} else {
							// Password bounds are fixed at 6 to 12 characters whatever the account
							// type.
							if(mEtPassword.length() < 6 || mEtPassword.length() > 12) {
		                        showToast(strNotificationLengthPassword);		                        
		                        mEtPassword.requestFocus();
		            			Utils.showKeyboard(mContext, mEtPassword);
		                        return;
		                    }
							// Both values are trimmed before comparing, so " player1 " as a
							// password counts as equal to the username "player1".
							if(mEtUsername.getText().toString().trim().equals(mEtPassword.getText().toString().trim())) {
								showToast(strNotificationUserIdDifferentPassword);
								mEtUsername.requestFocus();
								Utils.showKeyboard(mContext, mEtUsername);
								return;
							}						
								
							if(!mEtPassword.getText().toString().trim().equals(mEtConfirmPassword.getText().toString().trim())) {
								showToast(strNotificationPasswordExiteConfirmPassword);
								mEtPassword.requestFocus();
								Utils.showKeyboard(mContext, mEtPassword);
								return;
							}
							
							// With no account to verify, the listener gets onFailed with the
							// cannot-connect text as its Status, and the dialog closes.
							if (USER_ID_FOR_VERIFIED.equals("")) {
								LoginSDKListener.mVerifiedListener.onFailed(GenJsonVerifiedToGame(strNotificationCannotConnectInternet, "", "", "", "", "").toString());
								dismiss();
								return;
							}
							final String strUUID = Consts.getUUID(mContext);
							// An empty UUID shows an alert with the game name in place of "XXXX".
							// The dialog stays open.
							if (strUUID.equals("")) {
								alertMessage(mContext.getString(R.string.alertSimcardNotInstall).replace("XXXX", Consts.GAME_NAME));								
								return;
							}
							
							// Values are trimmed here, and genJsonVerified hashes both passwords.
							// The strUUID is sent under the key "imei".
							callWebServerVerified = new CallWebServerVerified(
									genJsonVerified(mEtUsername.getText().toString().trim(),
										mEtPassword.getText().toString().trim(),
										mEtConfirmPassword.getText().toString().trim(),
										mEtEmail.getText().toString().trim(),
										strUUID,
										USER_ID_FOR_VERIFIED), Consts.URL_VERIFIED);
							callWebServerVerified.execute();						
						}			            		                
				}
			}
		});		
	}
	
	/**
	 * Static so it works without an instance. The OK button only dismisses the alert itself.
	 */
	static void alertMessage(String strMessage) {	
		AlertDialog alertDialog = new AlertDialog.Builder(mContext, R.style.alertDialogCustom).create();
		alertDialog.setMessage(strMessage);
		alertDialog.setButton(Dialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.cancel();
			}
		});
		alertDialog.show();
	}
	
	private void showToast(String strToastMessage){
		Toast toast = Toast.makeText(mContext, strToastMessage, Toast.LENGTH_SHORT);
        toast.show();
	}
	/**
	 * Sets a per-service username hint for each known account type. Unknown types get a generic
	 * "Username" hint. For H1 the username is an email address: the separate email row is hidden
	 * and a new 50-character filter replaces the 12-character one.
	 */
	private void setTypeLanguage() {		
		if (ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_T1)) {
			mEtUsername.setHint("ThaiPlay ID");
		} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W1)){
			mEtUsername.setHint("WinnerVIP ID");
		} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W2)){
			mEtUsername.setHint("WinnerConnect ID");
		} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_W3)){
			mEtUsername.setHint("Winner ID");
		} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_S1)){
			mEtUsername.setHint("Sabay ID");
		} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_WW)){
			mEtUsername.setHint("Win Win ID");
		} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_Z1)){
			mEtUsername.setHint("Zenta ID");
		} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_R1)){
			mEtUsername.setHint("Roomz ID");
		} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_I1)){
			mEtUsername.setHint("iShow ID");
		} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_NY)){
			mEtUsername.setHint("Independent ID");
		} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_PK)){
			mEtUsername.setHint("Kingsoft Pokcer ID");
		} else if(ACCOUNT_TYPE.equals(AccountType.ACCOUNT_TYPE_H1)){
			mEtUsername.setHint("Email");
			mLlEmail.setVisibility(View.GONE);
			intUserNameLenght = 50;
			mEtUsername.setFilters(new InputFilter[]{new InputFilter.LengthFilter(intUserNameLenght)});
		} else{
			mEtUsername.setHint(("Username"));
		}
	}
	
	/**
	 * Each of the five language codes picks the matching resource suffix. setTypeLanguage only
	 * runs inside a matched branch, so with an unknown language the H1 changes are skipped and
	 * every message stays empty.
	 */
	private void setLanguage(String strLanguage) {
		if (strLanguage.equals(Consts.TH)) {
			setTypeLanguage();
			mEtPassword.setHint(mContext.getString(R.string.type_password));
		    mEtConfirmPassword.setHint(mContext.getString(R.string.confirmpassword));
		    strNotificationUserIdDifferentPassword = mContext.getString(R.string.useridsamepassword);
		    strNotificationEnterUserId = mContext.getString(R.string.enter_userId);
		    strNotificationEnterPassword = mContext.getString(R.string.enter_password);
		    // Built after setTypeLanguage, so "XXX" becomes 12, or 50 for H1 accounts.
		    strNotificationLengthUserId = (mContext.getString(R.string.length_userId).replace("XXX", String.valueOf(intUserNameLenght)));
		    strNotificationLengthPassword = mContext.getString(R.string.length_password);
		    strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_existe_confirm_password);
		    strNotificationCannotConnectInternet = mContext.getString(R.string.cannot_connect_internet);
		} else if (strLanguage.equals(Consts.EN)) {
			setTypeLanguage();
			mEtPassword.setHint(mContext.getString(R.string.type_password_en));
		    mEtConfirmPassword.setHint(mContext.getString(R.string.confirmpassword_en));
		    strNotificationUserIdDifferentPassword = mContext.getString(R.string.useridsamepassword_en);
		    strNotificationEnterUserId = mContext.getString(R.string.enter_userId_en);
		    strNotificationEnterPassword = mContext.getString(R.string.enter_password_en);
		    strNotificationLengthUserId = mContext.getString(R.string.length_userId_en).replace("XXX", String.valueOf(intUserNameLenght));
		    strNotificationLengthPassword = mContext.getString(R.string.length_password_en);
		    strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_existe_confirm_password_en);
		    strNotificationCannotConnectInternet = mContext.getString(R.string.cannot_connect_internet_en);
		} else if (strLanguage.equals(Consts.ID)) {
			setTypeLanguage();
			mEtPassword.setHint(mContext.getString(R.string.type_password_id));
		    mEtConfirmPassword.setHint(mContext.getString(R.string.confirmpassword_id));
		    strNotificationUserIdDifferentPassword = mContext.getString(R.string.useridsamepassword_id);
		    strNotificationEnterUserId = mContext.getString(R.string.enter_userId_id);
		    strNotificationEnterPassword = mContext.getString(R.string.enter_password_id);
		    strNotificationLengthUserId = mContext.getString(R.string.length_userId_id).replace("XXX", String.valueOf(intUserNameLenght));
		    strNotificationLengthPassword = mContext.getString(R.string.length_password_id);
		    strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_existe_confirm_password_id);
		    strNotificationCannotConnectInternet = mContext.getString(R.string.cannot_connect_internet_id);
		} else if (strLanguage.equals(Consts.TC)) {
			setTypeLanguage();
			mEtPassword.setHint(mContext.getString(R.string.type_password_tc));
		    mEtConfirmPassword.setHint(mContext.getString(R.string.confirmpassword_tc));
		    strNotificationUserIdDifferentPassword = mContext.getString(R.string.useridsamepassword_tc);
		    strNotificationEnterUserId = mContext.getString(R.string.enter_userId_tc);
		    strNotificationEnterPassword = mContext.getString(R.string.enter_password_tc);
		    strNotificationLengthUserId = mContext.getString(R.string.length_userId_tc).replace("XXX", String.valueOf(intUserNameLenght));
		    strNotificationLengthPassword = mContext.getString(R.string.length_password_tc);
		    strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_existe_confirm_password_tc);
		    strNotificationCannotConnectInternet = mContext.getString(R.string.cannot_connect_internet_tc);
		} else if (strLanguage.equals(Consts.SC)) {
			setTypeLanguage();
			mEtPassword.setHint(mContext.getString(R.string.type_password_sc));
		    mEtConfirmPassword.setHint(mContext.getString(R.string.confirmpassword_sc));
		    strNotificationUserIdDifferentPassword = mContext.getString(R.string.useridsamepassword_sc);
		    strNotificationEnterUserId = mContext.getString(R.string.enter_userId_sc);
		    strNotificationEnterPassword = mContext.getString(R.string.enter_password_sc);
		    strNotificationLengthUserId = mContext.getString(R.string.length_userId_sc).replace("XXX", String.valueOf(intUserNameLenght));
		    strNotificationLengthPassword = mContext.getString(R.string.length_password_sc);
		    strNotificationPasswordExiteConfirmPassword = mContext.getString(R.string.password_existe_confirm_password_sc);
		    strNotificationCannotConnectInternet = mContext.getString(R.string.cannot_connect_internet_sc);
		} 						
	}
	
	/**
	 * Builds the JSON passed to the listener. UserAccount and Password are added only when
	 * Consts.bReturnUsernamePassword is set. UserAccount is read straight from mEtUsername, so
	 * callers must run before the fields are cleared. A put failure is logged and whatever was
	 * added so far is returned.
	 */
	private static JSONObject GenJsonVerifiedToGame(String strStatus,
			String strMsgCode, String strUserId, String strPassword,
			String strSkey, String timeline) {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("Status", strStatus);
			jsonObject.put("MsgCode", strMsgCode);
			jsonObject.put("UserID", strUserId);
			if(Consts.bReturnUsernamePassword){
				jsonObject.put("UserAccount", mEtUsername.getText().toString());
				jsonObject.put("Password", strPassword);
			}
			jsonObject.put("SKey", strSkey);

			// An empty timeline means the key is left out, not sent as an empty value.
			if(!timeline.equals("")){
				jsonObject.put("timeline", timeline);
			}
			Consts.Log("GenJsonVerifiedToGame: " + jsonObject.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObject;
	}
	
	/**
	 * Builds the request body. Both passwords go through MD5.CMD5, and strIMEI carries the device
	 * UUID. If a put throws, it returns an empty string, and that empty body is what gets posted.
	 */
	private String genJsonVerified(String strUsername, String strPassword, String strConfirmPassword, String strEmail, String strIMEI, String strUId){
		JSONObject jsonObject = new JSONObject();
		try {
			Consts.Log("strUsername : "+strUsername);
			Consts.Log("strUId : "+strUId);
			jsonObject.put("username", strUsername);
			jsonObject.put("uid", strUId);
			jsonObject.put("passwd", MD5.CMD5(strPassword));
			jsonObject.put("confirm_passwd", MD5.CMD5(strConfirmPassword));
			jsonObject.put("email", strEmail);
			jsonObject.put("imei", strIMEI);
			jsonObject.put("skey", MD5.CMD5("YOUR_SDK_SECRET"));
			Consts.Log("genJsonVerified: " + jsonObject.toString());
			return jsonObject.toString();			
		} catch(Exception e) {
			e.printStackTrace();
			return "";
		}
	}
	
	/**
	 * Shows a cancellable loading dialog, posts strParams to strUrl off the main thread, then
	 * checks the reply and notifies the listener. intResponseCode stays 0 if no status was ever
	 * received.
	 */
	protected static class CallWebServerVerified extends AsyncTask<String, Void, String> {
		private final String TAG = this.getClass().getSimpleName();
		/**
		 * The loop body clears this after one full exchange, and any exception clears it too. So
		 * the loop makes at most one request.
		 */
		boolean bRunning;
		StringBuffer strResponseResult;
		String strUrl, strParams;
		int intResponseCode;
		Dialog builder;

		public CallWebServerVerified(String strParams, String strUrl) {
			intResponseCode = 0;
			bRunning = true;
			strResponseResult = null;
			this.strParams = strParams;
			this.strUrl = strUrl;
			strResponseResult = new StringBuffer();
			Consts.Log("strURL: " + strUrl);
		}

		/**
		 * Cancelling the loading dialog cancels the task, so onCancelled runs instead of
		 * onPostExecute.
		 */
		protected void onPreExecute() {
			super.onPreExecute();
			LayoutInflater layout = (LayoutInflater) mContext.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			View v = layout.inflate(R.layout.loading_activity, null);
			TextView text = (TextView) v.findViewById(R.id.tv_msg_loginpage);
			text.setText("Loading...");
			
			builder = new Dialog(mContext);
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);			
			builder.setContentView(v);
			builder.setCancelable(true);			
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
		        @Override
		        public void onCancel(DialogInterface dialog) {
		            // closing the loading dialog also cancels the request
		            cancel(true);
		            dialog.cancel();
		        }
		    });
			builder.show();
		}

		/**
		 * Runs on the main thread after cancellation. It closes the loading dialog and re-enables
		 * submit without notifying the listener.
		 */
		protected void onCancelled() {
			bRunning = false;
			if (builder.isShowing())
				builder.cancel();
			
			mBtSubmit.setEnabled(true);
		}

		/**
		 * The params argument is ignored; the URL and body come from the constructor. Timeouts
		 * come from Consts.
		 */
		protected String doInBackground(String... params) {
			String strResponse;
			try {
				while (bRunning && !isCancelled()) {
					Consts.Log(TAG + " Verify URL " + strUrl);
					URL obj = new URL(strUrl);
					HttpURLConnection con = (HttpURLConnection) obj.openConnection();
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

					// The status is stored before reading the body. For error statuses
					// getInputStream throws, so the code is kept, the text stays empty, and
					// onPostExecute reports a connection failure.
					intResponseCode = con.getResponseCode();
					Consts.Log(TAG + " Sending 'POST' request to URL : " + strUrl);
					Consts.Log(TAG + " Post parameters : " + strParams);
					Consts.Log(TAG + " Response Code : " + intResponseCode);

					// Read Response
					BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
					// Lines are joined without separators, which is harmless for a JSON body.
					while ((strResponse = in.readLine()) != null) {
						strResponseResult.append(strResponse);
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
		 * Only a 200 reply with code "1101" and a matching sKey leads to onSuccess. Every other
		 * path calls onFailed once. JSON parse errors and missing keys fall into the catch block.
		 */
		protected void onPostExecute(String result) {
			try {
				if (intResponseCode == 200) {
					Consts.Log(TAG + " RESULT: " + result);
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getString(CODE).equals("1101")) {
						
						boolean bIsTimeline = false;
						// Looks for a timeline key with a non-blank value. Its presence decides
						// which sKey formula applies.
						for (Iterator keys = jsonObject.keys(); keys.hasNext();) {
							String key = keys.next().toString();
							Consts.Log("key --> " + key + " | value --> " + jsonObject.get(key));
							if (key.trim().equals(TIME_LINE)) {								
								if (!jsonObject.get(key).toString().trim().equals("")) {
									bIsTimeline = true;
								}
							}
						}
						
						// check sKey
						if (bIsTimeline) {	
							Consts.Log("TIMELINE MD5 1: "+MD5.CMD5(Consts.SECRET_KEY + "|" + jsonObject.getString(USER_ID) + "|" + jsonObject.getString(TIME_LINE)));
							Consts.Log("TIMELINE MD5 2: "+MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jsonObject.getString(USER_ID) + "|" + jsonObject.getString(TIME_LINE))));														
							
							// The expected sKey is CMD5 applied twice to
							// SECRET_KEY|userid|timeline. For example, userid "42" with timeline
							// "T" hashes SECRET_KEY + "|42|T". The comparison uses the trimmed
							// SKey.
							if (!MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jsonObject.getString(USER_ID) + "|" + jsonObject.getString(TIME_LINE))).equals(jsonObject.getString(S_KEY).trim())) {
								LoginSDKListener.mVerifiedListener.onFailed(GenJsonVerifiedToGame(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", "").toString());
											
								if (builder.isShowing()) builder.cancel();
								
								mEtUsername.setText("");
								mEtPassword.setText("");
								mEtConfirmPassword.setText("");
								mEtEmail.setText("");
								
								mBtSubmit.setEnabled(true);
								return;
							}
							
							// The password passed to the listener is CMD5 of the untrimmed field
							// text. This call must come before the fields are cleared, because
							// GenJsonVerifiedToGame reads mEtUsername.
							LoginSDKListener.mVerifiedListener.onSuccess(GenJsonVerifiedToGame(jsonObject.getString(MESSAGE), jsonObject.getString(CODE), jsonObject.getString(USER_ID), MD5.CMD5(mEtPassword.getText().toString()), jsonObject.getString(S_KEY), jsonObject.getString(TIME_LINE)).toString());
										
							if (builder.isShowing()) builder.cancel();
							
							mEtUsername.setText("");
							mEtPassword.setText("");
							mEtConfirmPassword.setText("");
							mEtEmail.setText("");
							
							mBtSubmit.setEnabled(true);
							// Each timeline branch returns after its own cleanup, so the shared
							// cleanup below does not run a second time.
							return;							
						}
						
						// Without a timeline the expected sKey is CMD5 applied twice to
						// SECRET_KEY|userid. Unlike the timeline branch, SKey is compared here
						// without trimming.
						String strCheckIt = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jsonObject.getString(USER_ID)));
						Consts.Log(TAG + " strCheckIt: " + strCheckIt);
						Consts.Log(TAG + " sKEY: " + jsonObject.getString(S_KEY));
						
						if (strCheckIt.equals(jsonObject.getString(S_KEY))) {
							
							LoginSDKListener.mVerifiedListener.onSuccess(GenJsonVerifiedToGame(jsonObject.getString(MESSAGE), jsonObject.getString(CODE), jsonObject.getString(USER_ID), MD5.CMD5(mEtPassword.getText().toString()), jsonObject.getString(S_KEY), "").toString());							

						} else {
							LoginSDKListener.mVerifiedListener.onFailed(GenJsonVerifiedToGame(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", "").toString());							
						}
						
					} else { // server returned an error code
						LoginSDKListener.mVerifiedListener.onFailed(GenJsonVerifiedToGame(jsonObject.getString(MESSAGE), jsonObject.getString(CODE), "", "", "", "").toString());						
					}
					
				} else { // request failed
					// Covers any status other than 200, including 0 when no connection was made.
					LoginSDKListener.mVerifiedListener.onFailed(GenJsonVerifiedToGame(strNotificationCannotConnectInternet, "", "", "", "", "").toString());
				}
				
				// Shared cleanup for every non-timeline outcome: close the loading dialog, clear
				// all four fields and re-enable submit.
				if (builder.isShowing()) builder.cancel();
				
				mEtUsername.setText("");
				mEtPassword.setText("");
				mEtConfirmPassword.setText("");
				mEtEmail.setText("");
				
				mBtSubmit.setEnabled(true);
			}
			catch (Exception e) {
				e.printStackTrace();
				
				// Any exception is reported as a connection failure. The fields are left as they
				// were so the user can retry.
				LoginSDKListener.mVerifiedListener.onFailed(GenJsonVerifiedToGame(strNotificationCannotConnectInternet, "", "", "", "", "").toString());
				
				if (builder.isShowing()) builder.cancel();
				
				mBtSubmit.setEnabled(true);
			}
		}
	}
}
