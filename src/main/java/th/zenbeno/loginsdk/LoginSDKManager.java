/*
 * Wraps the SDK's saved login state and Facebook session handling for the host app, and can fetch
 * a notice setup from a server and then open a notice page. The constructor keeps a context,
 * builds AppPreferences on it for the saved user id, password, type and login status, and
 * initializes the Facebook SDK if needed. openNoticePage swaps in a new context, runs
 * Consts.setUpSystem and, when Consts.CHECK_OPEN_LOGIN_URL is set, starts CallCheckSetupNotice.
 * That task shows a loading dialog and fetches the URL off the main thread. Back on the main
 * thread, it updates Consts.NOTICES_STATUS and Consts.URL_NOTICES from the JSON and starts
 * WebActivity when notices are enabled.
 */
package th.zenbeno.loginsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class LoginSDKManager {
	
	final String TAG = "LoginSDKManager";
	
	Context mContext;
	CallCheckSetupNotice callCheckSetupNotice = null;
	AppPreferences appPrefs;
	
	/**
	 * LoginSDKManager
	 *
	 */
	public LoginSDKManager(Context aActivity) {
		
		mContext = aActivity;
        appPrefs = new AppPreferences(mContext);
        
        // The guard keeps an SDK already initialized elsewhere, such as by InviteFriendFB, from
        // being initialized a second time.
        if (!FacebookSdk.isInitialized()) {
        	FacebookSdk.sdkInitialize(mContext.getApplicationContext());
		}
        
	}
	
	/**
	 * getLoginStatus
	 */
	public boolean getLoginStatus() {		
		
		 return appPrefs.getLoginStatus();
	}
	
	/**
	 * getLoginUserId
	 */
	public String getLoginUserId() {
		
		return appPrefs.getUserID();
	}
	
	/**
	 * getLoginUserPassword
	 */
	public String getLoginUserPassword() {
		
		return appPrefs.getUserPassword();
	}
	
	/**
	 * getLoginUserType
	 */
	public String getLoginUserType(String aUserId) {
		
		 return appPrefs.getUserType(aUserId);
	}
	
	/**
	 * logout
	 * Clears the saved login status, user id and password.
	 * 
	 */
	public void logout() {
		
		// Only the stored values change; the Facebook token stays in place until logoutFacebook or
		// disconnectFromFacebook runs.
		appPrefs.saveLoginStatus(false);
		appPrefs.saveUserID("");
		appPrefs.saveUserPassword("");
	}
	
	/**
	 * logoutFacebook
	 * 
	 */
	public void logoutFacebook() {
		        
		try {
	
	            // With no current token there is nothing to revoke, so the method returns at once.
	            if(AccessToken.getCurrentAccessToken() == null){
		            return;
		        }
	
	        // Sends an asynchronous DELETE to /me/permissions/ with the current token. Only when
	        // that request completes, whatever its response, is the local session cleared by
	        // LoginManager.logOut.
	        new GraphRequest(
	        		AccessToken.getCurrentAccessToken(),
	        		"/me/permissions/",
	        		null,
	        		HttpMethod.DELETE,
	        		new GraphRequest.Callback() {
	        		
	        		public void onCompleted(GraphResponse response) {
	        		  LoginManager.getInstance().logOut();
	        		}
	        		
	          }).executeAsync();
        } catch(Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * 
	 * @return true : session exists, false : no session
	 * 
	 */
	public boolean isSessionFacebook() {
		
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		
		Consts.Log("LoginSDKManager accessToken "+accessToken);
		if(accessToken != null) return true;
			
		return false;
	}
	
	/**
	 * disconnectFromFacebook
	 * 
	 */
	public void disconnectFromFacebook() {
		        
		try {
	
	            if(AccessToken.getCurrentAccessToken() == null){
		            return;
		        }
	
	        // The same DELETE-then-logOut sequence as logoutFacebook.
	        new GraphRequest(
	        		AccessToken.getCurrentAccessToken(),
	        		"/me/permissions/",
	        		null,
	        		HttpMethod.DELETE,
	        		new GraphRequest.Callback() {
	        		
	        		public void onCompleted(GraphResponse response) {
	        		  LoginManager.getInstance().logOut();
	        		}
	        		
	          }).executeAsync();
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}
	
	/**
	 * openNoticePage
	 * 
	 */
	public void openNoticePage(Context aActivity) {
		try {
			
			// This replaces the context given to the constructor. The progress dialog and the
			// notice page (WebActivity) start both use it, so it has to be able to show a dialog.
			mContext = aActivity;
			
			Consts.setUpSystem(mContext);
			// A null or empty URL skips the fetch, so neither the loading dialog nor the notice
			// page appears.
			if(Consts.CHECK_OPEN_LOGIN_URL != null && !Consts.CHECK_OPEN_LOGIN_URL.equals("")) {
				callCheckSetupNotice = new CallCheckSetupNotice();
				callCheckSetupNotice.execute(Consts.CHECK_OPEN_LOGIN_URL);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * CallCheckSetupNotice
	 * Fetches the notice setup and opens the notice page when enabled.
	 */
	public class CallCheckSetupNotice extends AsyncTask<String, Void, String> {
		
		private final String TAG = this.getClass().getSimpleName();

		/**
		 * Cleared after the first fetch attempt, whether it succeeds or fails, so the loop in
		 * doInBackground makes at most one request.
		 */
		boolean bRunning = true;
		InputStream inputStream;
		StringBuilder strResponseResult;
		Dialog builder;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LayoutInflater li = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout, the view id and the theme are resolved through Consts.getResId from the
			// names custom_process_dialog, text and CustomTheme.
			View v = li.inflate(Consts.getResId(mContext, "custom_process_dialog", "layout"), null);
			TextView tv = (TextView)v.findViewById(Consts.getResId(mContext, "text", "id"));
			tv.setText("Loading...");
			
			builder = new Dialog(mContext, Consts.getResId(mContext, "CustomTheme", "style"));
			builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
			builder.setContentView(v);
			builder.setCancelable(true);
			// Backing out of the dialog cancels the task with interruption; AsyncTask then calls
			// onCancelled instead of onPostExecute, so no notice page opens.
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				public void onCancel(DialogInterface dialog) {
					CallCheckSetupNotice.this.cancel(true);
					dialog.cancel();
				}
			});

			builder.show();
		}

		protected void onCancelled() {
			bRunning = false;
		}

		protected String doInBackground(String... params) {
			
			try {
				
				while (bRunning) {
					if(isCancelled() && params[0].equals("")) break;
					try {
		
						URL jsonURL = new URL(params[0]);
						Consts.Log(TAG+ " URL: "+jsonURL.toString());
						HttpURLConnection conn = (HttpURLConnection) jsonURL.openConnection();
						// The read and connect timeouts come from Consts. A timeout or any other
						// I/O error lands in the catch below.
						conn.setReadTimeout(Consts.READ_TIME_OUT);
						conn.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
						conn.setRequestMethod("GET");
						conn.setDoOutput(true);
						conn.connect();
		
						inputStream = conn.getInputStream();
						BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
						strResponseResult = new StringBuilder();
						String temp;
						// Lines are joined with no separator: the lines {"code": and "101"} become
						// {"code":"101"}, which the JSON parser still reads.
						while ((temp = in.readLine()) != null) {
							strResponseResult.append(temp);
						}
		
						bRunning = false;
		
					} catch (Exception e) {
						// Any failure in the request replaces the response with Consts.FAILED and
						// ends the loop, so onPostExecute always receives some text.
						e.printStackTrace();
						bRunning = false;
						strResponseResult = new StringBuilder();
						strResponseResult.append(Consts.FAILED);
					}
				}
				
			} catch(Exception e) {
				e.printStackTrace();
				bRunning = false;
				strResponseResult = new StringBuilder();
				strResponseResult.append(Consts.FAILED);
			}
			
			return strResponseResult.toString();
		}

		protected void onPostExecute(String result) {

			try {
				
				// The loading dialog closes first, before any parsing that could throw.
				if(builder.isShowing()) builder.dismiss();
				
				Consts.Log("RESULT CHECK OPEN LOGIN : "+strResponseResult);
				
				if(result != null) {
					JSONObject response = new JSONObject(result);
					String code = response.getString("code");
							
					// Only code "101" applies the settings. Any other code, or a body that is not
					// JSON or lacks code, opens nothing, and the parse error is caught below.
					if(code.equals("101")) {
						// A key missing from the response leaves NOTICES_STATUS or URL_NOTICES
						// with whatever value it held before.
						if(response.has("enable_notice")) {
							if(response.getBoolean("enable_notice")) {
								Consts.NOTICES_STATUS = "true";
							} else {
								Consts.NOTICES_STATUS = "false";
							}
						}
						
						if(response.has("notice_url")) {
							Consts.URL_NOTICES = response.getString("notice_url");
						}
						
						// For example, enable_notice true with a non-empty notice_url opens
						// WebActivity with that URL as its url extra. enable_notice false, or an
						// empty URL, opens nothing.
						if(Consts.NOTICES_STATUS.equals("true") && !Consts.URL_NOTICES.equals("")) {
							Intent i = new Intent(mContext, WebActivity.class);
							i.putExtra("url", Consts.URL_NOTICES);
							mContext.startActivity(i);
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
}
