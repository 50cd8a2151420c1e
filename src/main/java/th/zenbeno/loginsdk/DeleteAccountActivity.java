/*
 * Shows a user's account details and lets the user ask for that account to be deleted. onCreate
 * needs the user id from the launching intent, loads a layout looked up by name, and starts
 * CallUserData. CallUserData POSTs the JSON body from genJsonUserData and, on code "1101", fills
 * the text views and reveals the delete section. The submit button asks for confirmation, then
 * setDeleteAccountOn runs CallDeleteAccount with the same body. That task's parsed reply goes to
 * the static listener in LoginSDKListener as JSON from GenJsonToGame, and the activity is
 * finished.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class DeleteAccountActivity extends Activity{

	/**
	 * Used only for the missing-user-id log; each inner task defines its own TAG.
	 */
	String TAG = "DeleteAccountActivity";
	/**
	 * Each of the two task fields gets a new task on every call, because an AsyncTask instance can
	 * be executed only once.
	 */
	private CallUserData callUserData;
	private CallDeleteAccount callDeleteAccount;

	/**
	 * Loaded from assets in setObject; the bold face is used for the header and the light one for
	 * the verified header.
	 */
	Typeface typeFaceFont, typeFaceFontBold;

	private TextView mTvChannel,mTvUserID, mTvMarkDelete, mTvDescription;
	/**
	 * Filled from the Params.USER_ID extra in onCreate and sent as "uid" in both requests.
	 */
	String strUserId = "";

	/**
	 * Kept hidden until CallUserData receives code "1101", so the delete controls appear only for
	 * an account the server has described.
	 */
	private LinearLayout layoutDelete;

	/**
	 * Holds this activity; it must be set before any getResId call, since getResId reads resources
	 * and the package name through it.
	 */
	private Context mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			super.setTheme(android.R.style.Theme_DeviceDefault_Light);
		}

		mContext = this;
		Consts.setUpSystem(this);

		Intent itn = getIntent();

		// Without the extra, the activity finishes and returns before any layout is set or request
		// is sent.
		if (itn.hasExtra(Params.USER_ID)) {
			strUserId = itn.getStringExtra(Params.USER_ID);
		} else {
			Log.e(TAG, "No intent user_id");
			finish();
			return;
		}

		// Resources are looked up by name at runtime through getResId rather than through
		// generated constants.
		getWindow().getAttributes().windowAnimations = getResId("FilpDialogAnimation", "style");
		getWindow().setBackgroundDrawableResource(getResId("black_trin_60", "color"));

		setContentView(getResId("layout_delete_account", "layout"));

		setObject();

		checkSetupUserData();
	}

	/**
	 * Resolves a resource by name and type within this package through getIdentifier, which
	 * returns 0 when no such resource exists. For example, getResId("layout_delete_account",
	 * "layout") gives the id that setContentView uses.
	 */
	int getResId(String pVariableName, String pResourcename) {
		return mContext.getResources().getIdentifier(pVariableName, pResourcename, mContext.getPackageName());
	}
	/**
	 * Must run after setContentView, because findViewById searches the layout that call inflated.
	 */
	private void setObject(){

		typeFaceFont = Typeface.createFromAsset(mContext.getAssets(), "fonts/RSU_light.ttf");
		typeFaceFontBold = Typeface.createFromAsset(mContext.getAssets(),"fonts/RSU_BOLD.ttf");

		TextView mTvHeader = (TextView) findViewById(getResId("mTvHeader","id"));
		mTvHeader.setText(Consts.GAME_NAME);
		mTvHeader.setTypeface(typeFaceFontBold);

		TextView mTvVerifiedHeader = (TextView) findViewById(getResId("mTvVerifiedHeader","id"));
		mTvVerifiedHeader.setTypeface(typeFaceFont);


		layoutDelete = (LinearLayout) findViewById(getResId("layoutDelete","id"));
		// INVISIBLE rather than GONE keeps the section's space in the layout while its data is
		// loading.
		layoutDelete.setVisibility(View.INVISIBLE);

		mTvMarkDelete = (TextView) findViewById(getResId("mTvMarkDelete","id"));
		mTvDescription = (TextView) findViewById(getResId("mTvDescription","id"));
		mTvChannel = (TextView) findViewById(getResId("mTvChannel", "id"));
		mTvUserID = (TextView) findViewById(getResId("mTvUserID", "id"));

		Button mBtClose = (Button) findViewById(getResId("mBtClose","id"));
		mBtClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing sends no request and notifies no listener.
				finish();
			}
		});

		Button mBtSubmit = (Button) findViewById(getResId("mBtSubmit","id"));
		// Only the dialog's positive button reaches setDeleteAccountOn; the negative button just
		// dismisses.
		mBtSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.alertDialogCustom));
				builder.setMessage(getString(R.string.to_delete_an_account));
				builder.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setDeleteAccountOn();
							}
						});
				builder.setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
							}
						});
				builder.create();
				AlertDialog dialog = builder.show();
				// The message view is looked up after show(), once the dialog's views exist, so
				// its text can be centred.
				TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
				messageText.setGravity(Gravity.CENTER);
				// With cancelable off, the back key and outside touches do not dismiss the dialog;
				// only its two buttons close it.
				dialog.setCancelable(false);

				dialog.show();
			}
		});
	}

	/**
	 * Sends the delete request with the same body as checkSetupUserData. An empty
	 * Consts.URL_DELETE_ACC skips the request without any feedback.
	 */
	public void setDeleteAccountOn(){
		String imei = Consts.getUUID(mContext);
		String lang = Consts.LANGUAGE;

		String strUrl = Consts.URL_DELETE_ACC;

		if (!strUrl.equals("")) {

			try {
				callDeleteAccount = new CallDeleteAccount(genJsonUserData(strUserId,lang,imei), strUrl);
				callDeleteAccount.execute();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Starts the account-info request. If Consts.URL_GET_USER_DELETE is empty, nothing is sent and
	 * the delete section stays invisible.
	 */
	public void checkSetupUserData() {
		String imei = Consts.getUUID(mContext);
		String lang = Consts.LANGUAGE;


		String strUrl = Consts.URL_GET_USER_DELETE;

		if (!strUrl.equals("")) {

			try {
				callUserData = new CallUserData(genJsonUserData(strUserId,lang,imei), strUrl);
				callUserData.execute();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Builds the POST body with keys uid, language, imei and skey. skey is MD5.CMD5 of a fixed
	 * string, so it is the same in every request. For uid "42" and language "th", the result is
	 * {"uid":"42","language":"th","imei":…,"skey":…}. An exception yields "", which the server
	 * receives as an empty body.
	 */
	private String genJsonUserData( String uid, String lang, String imei) {

		JSONObject obj = new JSONObject();

		try {

			Consts.Log("strUId : " + uid);
			Consts.Log("strLanguage : " + lang);
			Consts.Log("strImei : " + imei);

			obj.put("uid", uid);
			obj.put("language", lang);
			obj.put("imei", imei);
			obj.put("skey", MD5.CMD5("YOUR_SKEY_SECRET"));
			Consts.Log("genJsonVerified: " + obj.toString());

			return obj.toString();
		} catch (Exception e) {
			e.printStackTrace();

			return "";
		}

	}


	/**
	 * Runs on three threads in turn: onPreExecute shows a loading dialog on the UI thread,
	 * doInBackground POSTs strParams and reads the reply, and onPostExecute closes the dialog and
	 * shows the result.
	 */
	public class CallUserData extends AsyncTask<String, Void, String> {

		private final String TAG = this.getClass().getSimpleName();
		/**
		 * Loop guard, cleared after one full read, on any exception, or by onCancelled, so the
		 * request body runs at most once.
		 */
		boolean bRunning = true;

		/**
		 * Collects the reply lines; readLine strips line breaks, so the lines are joined with no
		 * separator.
		 */
		StringBuffer strResponseResult = null;

		/**
		 * Read from the connection but used only in logging.
		 */
		int intResponseCode = 0;

		String strParams, strUrl;
		Dialog builder;

		public CallUserData(String strParam, String strUrl) {
			strParams = strParam;
			this.strUrl = strUrl;
			strResponseResult = new StringBuffer();
			Consts.Log("strURL: " + strUrl);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(Consts.getResId(mContext, "custom_process_dialog", "layout"), null);
			TextView txtLoading = (TextView) view.findViewById(Consts.getResId(mContext, "text", "id"));
			txtLoading.setText("Loading...");
			builder = new Dialog(mContext,Consts.getResId(mContext, "CustomTheme", "style"));
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			builder.setContentView(view);
			// Cancelling the dialog, such as with the back key, calls cancel(true); AsyncTask then
			// runs onCancelled instead of onPostExecute, so the views are never filled.
			builder.setCancelable(true);
			builder.setOnCancelListener(new Dialog.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
					dialog.cancel();
				}
			});
			builder.show();

		}

		@Override
		protected void onCancelled() {
			bRunning = false;
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				while (bRunning && !isCancelled()) {

					Consts.Log(TAG + " Verify URL " + strUrl);

					URL url = new URL(strUrl);
					HttpURLConnection httpClient = (HttpURLConnection) url.openConnection();

					httpClient.setRequestMethod("POST");

					httpClient.setReadTimeout(Consts.READ_TIME_OUT);
					httpClient.setConnectTimeout(Consts.CONNECTION_TIME_OUT);

					httpClient.setRequestProperty("Content-Type", "application/json");
					httpClient.setDoOutput(true);

					DataOutputStream wr = new DataOutputStream(httpClient.getOutputStream());
					// writeBytes sends one byte per char, its low eight bits.
					wr.writeBytes(strParams);
					wr.flush();
					wr.close();

					// getResponseCode sends the request. For HTTP 400 and above, getInputStream
					// throws, so control goes to the catch block with an empty result.
					intResponseCode = httpClient.getResponseCode();
					Consts.Log(TAG + " Sending 'POST' request to URL : " + strUrl);
					Consts.Log(TAG + " Post parameters : " + strParams);
					Consts.Log(TAG + " Response Code : " + intResponseCode);

					BufferedReader in = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));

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

			// Never null: on failure this returns whatever was read, usually "".
			return strResponseResult.toString();
		}

		@Override
		protected void onPostExecute(String strResultJSON) {

			try {
				if (builder.isShowing()) {
					builder.dismiss();
				}
				Consts.Log("RESULT : " + strResultJSON);

				// An empty result makes the JSONObject constructor throw, which leads to the catch
				// block and the connection-failure message.
				if (strResultJSON != null) {

					JSONObject objJSon = new JSONObject(strResultJSON);

					// Missing keys become "", so a reply without "code" takes the else branch.
					String strMessage = objJSon.has("message") ? objJSon.getString("message") : "";
					String strCode = objJSon.has("code") ? objJSon.getString("code") : "";

					// "1101" needs an account_info object holding all four string keys; getString
					// throws on a missing key, which also ends in the catch block.
					if (strCode.equals("1101")){

						JSONObject jsonObject = objJSon.getJSONObject("account_info");

						String winnerid        = jsonObject.getString("winnerid");
						String account_type = jsonObject.getString("account_type");
						String msg          = jsonObject.getString("msg");
						String msg_mark     = jsonObject.getString("msg_mark");

						mTvUserID.setText(winnerid);
						mTvChannel.setText(account_type);
						mTvDescription.setText(msg);
						mTvMarkDelete.setText(msg_mark);

						layoutDelete.setVisibility(View.VISIBLE);

					}else {

						// On failure, a non-cancellable dialog shows the server message and its
						// confirm button finishes the activity. The listener gets the raw message,
						// not GenJsonToGame JSON.
						AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.alertDialogCustom));
						builder.setMessage(strMessage);
						builder.setPositiveButton(getString(R.string.confirm),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
						builder.create();
						AlertDialog dialog = builder.show();
						TextView messageText = (TextView) dialog.findViewById(android.R.id.message);
						messageText.setGravity(Gravity.CENTER);
						dialog.setCancelable(false);

						dialog.show();

						LoginSDKListener.mDeleteAccountListener.onFailedListener(strMessage);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				LoginSDKListener.mDeleteAccountListener.onFailedListener("Please check internet connection.");
			}
		}

	}

	/**
	 * Has the same request lifecycle, cancel handling and empty-result behaviour as CallUserData,
	 * against Consts.URL_DELETE_ACC; only onPostExecute differs.
	 */
	public class CallDeleteAccount extends AsyncTask<String, Void, String> {

		private final String TAG = this.getClass().getSimpleName();
		boolean bRunning = true;

		StringBuffer strResponseResult = null;

		int intResponseCode = 0;

		String strParams, strUrl;
		Dialog builder;

		public CallDeleteAccount(String strParam, String strUrl) {
			strParams = strParam;
			this.strUrl = strUrl;
			strResponseResult = new StringBuffer();
			Consts.Log("strURL: " + strUrl);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(Consts.getResId(mContext, "custom_process_dialog", "layout"), null);
			TextView txtLoading = (TextView) view.findViewById(Consts.getResId(mContext, "text", "id"));
			txtLoading.setText("Loading...");
			builder = new Dialog(mContext,Consts.getResId(mContext, "CustomTheme", "style"));
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			builder.setContentView(view);
			builder.setCancelable(true);
			builder.setOnCancelListener(new Dialog.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					cancel(true);
					dialog.cancel();
				}
			});
			builder.show();

		}

		@Override
		protected void onCancelled() {
			bRunning = false;
		}

		@Override
		protected String doInBackground(String... params) {
			try {

				while (bRunning && !isCancelled()) {

					Consts.Log(TAG + " Verify URL " + strUrl);

					URL url = new URL(strUrl);
					HttpURLConnection httpClient = (HttpURLConnection) url.openConnection();

					httpClient.setRequestMethod("POST");

					httpClient.setReadTimeout(Consts.READ_TIME_OUT);
					httpClient.setConnectTimeout(Consts.CONNECTION_TIME_OUT);

					httpClient.setRequestProperty("Content-Type", "application/json");
					httpClient.setDoOutput(true);

					DataOutputStream wr = new DataOutputStream(httpClient.getOutputStream());
					wr.writeBytes(strParams);
					wr.flush();
					wr.close();

					intResponseCode = httpClient.getResponseCode();
					Consts.Log(TAG + " Sending 'POST' request to URL : " + strUrl);
					Consts.Log(TAG + " Post parameters : " + strParams);
					Consts.Log(TAG + " Response Code : " + intResponseCode);

					BufferedReader in = new BufferedReader(new InputStreamReader(httpClient.getInputStream()));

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

		@Override
		protected void onPostExecute(String strResultJSON) {

			try {
				if (builder.isShowing()) {
					builder.dismiss();
				}

				Consts.Log("RESULT : " + strResultJSON);

				if (strResultJSON != null) {

					JSONObject objJSon = new JSONObject(strResultJSON);

					String strMessage = objJSon.has("message") ? objJSon.getString("message") : "";
					String strCode = objJSon.has("code") ? objJSon.getString("code") : "";

					if (strCode.equals("1101")){

						// Missing "userid" or "SKey" keys become "" instead of throwing, unlike
						// the account_info fields in CallUserData.
						String strUserID = objJSon.has("userid") ? objJSon.getString("userid") : "";
						String strSKey = objJSon.has("SKey") ? objJSon.getString("SKey") : "";

						if (LoginSDKListener.mDeleteAccountListener != null) {
							// For example, message "ok", code "1101", userid "u1" and SKey "k"
							// give {"Status":"ok","MsgCode":"1101","UserID":"u1","SKey":"k"};
							// timeline is left out because it is empty.
							LoginSDKListener.mDeleteAccountListener.onSuccessListener(GenJsonToGame(strMessage, strCode, strUserID, "", strSKey, "").toString());
						}
						Toast.makeText(mContext, strMessage, Toast.LENGTH_SHORT).show();
					}else {
						// A failure with a server message passes that message; a failure without
						// one passes the generic connection text.
						if (!strMessage.equals("")) {
							if (LoginSDKListener.mDeleteAccountListener != null) {
								LoginSDKListener.mDeleteAccountListener.onFailedListener(GenJsonToGame(strMessage, "", "", "", "", "").toString());
							}
						} else {
							if (LoginSDKListener.mDeleteAccountListener != null) {
								LoginSDKListener.mDeleteAccountListener.onFailedListener(GenJsonToGame("Please check internet connection.", "", "", "", "", "").toString());
							}
						}
					}
					// Reached after any reply that parsed as JSON, whether it succeeded or failed.
					finish();
				}
			} catch (Exception e) {
				e.printStackTrace();
				// On a parse or network failure, the activity is finished only when a listener is
				// set.
				if (LoginSDKListener.mDeleteAccountListener != null) {
					LoginSDKListener.mDeleteAccountListener.onFailedListener(GenJsonToGame("Please check internet connection.", "", "", "", "", "").toString());
					finish();
				}
			}
		}

	}
	/**
	 * Packs a result for the listener under the keys Status, MsgCode, UserID and SKey. myID is not
	 * written.
	 */
	private static JSONObject GenJsonToGame(String message, String code, String userID, String myID, String strSKey, String timeline) {

		JSONObject objJSon = new JSONObject();

		try {
			objJSon.put("Status", message);
			objJSon.put("MsgCode", code);
			objJSon.put("UserID", userID);
			objJSon.put("SKey", strSKey);
			// Timeline is added only when non-empty; every caller here passes "".
			if (!timeline.equals("")) {
				objJSon.put("timeline", timeline);
			}

			Consts.Log("GenJsonToGame: " + objJSon.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}

		return objJSon;
	}

}
