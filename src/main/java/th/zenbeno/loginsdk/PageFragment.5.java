package th.zenbeno.loginsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import org.json.JSONObject;

public class PageFragment extends Fragment {
    static Button mBtLogin;
    static AppPreferences appPrefs;
    static Context mContext;
    static Activity mActivity;
    static String strNotificationCannotConnectInternet = "";
	static CallWebServerRestore callWebServerRestore = null;

    protected static class CallWebServerGuest extends AsyncTask<String, Void, String> {
        boolean bRunning = true;
    	StringBuffer strResponseResult = null;
    	int intResponseCode = 0;
    	String strUrl = "";
    	String strParams = "";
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

        @Override
        protected void onCancelled() {
            bRunning = false;
            if (LoginSDKListener.mLoginListener != null) {
				LoginSDKListener.mLoginListener.onCancel(GenJsonResultToGameGuest(Consts.CANCEL, "", "", "","",strRememder, strLoginByFacebook, strLoginWith, "", ""));
			}
            if (builder.isShowing()) {
                builder.cancel();
            }
            mBtLogin.setEnabled(true);
            mActivity.finish();
        }
        
        @Override
		protected String doInBackground(String... arg0) {
    		
            try {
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
	                
	                DataOutputStream wr = new DataOutputStream(con.getOutputStream());
					wr.writeBytes(strParams);
					wr.flush();
					wr.close();
					
					intResponseCode = con.getResponseCode();
					Consts.Log("Sending 'POST' request to URL : " + strUrl);
					Consts.Log("Post parameters : " + strParams);
					Consts.Log("Response Code : " + intResponseCode);
					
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
        
        @Override
        protected void onPostExecute(String strCallBackCmd) {
					try {
						if (intResponseCode == 200) {
							Consts.Log("CallWebServerGuest RESULT: " + strCallBackCmd);

							boolean bTimeLine = false;

							JSONObject json = new JSONObject(strCallBackCmd);
							if (json.getString("code").equals("1101")) {
								Iterator<String> iter = json.keys();
								while (iter.hasNext()) {
									String key = iter.next().toString();
									Object value = json.get(key);
									Consts.Log("key --> " + key + " | value --> " + value);
									if (key.trim().equals("timeline") && !json.get(key).toString().trim().equals("")) {
										bTimeLine = true;
									}
								}

								if (bTimeLine) {
									if (MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + json.getString("userid").toString() + "|" + json.getString("timeline").toString())).equals(json.getString("SKey").toString().trim())) {
										//REMEMBER
										appPrefs.saveUserID(json.getString("userid"));
										appPrefs.saveGuestID(json.getString("userid"));
										LoginSDK.bClickMoreButton = true;
										appPrefs.saveRememberPasswordStatus(Consts.FALSE);
										appPrefs.saveRememberID("");
										appPrefs.saveRememberPassword("");

										if (Consts.ALERT_MESSAGE.equals("true")) {
											LoginSDK.alertNotify(mActivity, json.getString("message"));
										}
										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGameGuest(json.getString("message"), json.getString("code"), json.getString("userid"), "", "", strRememder, strLoginByFacebook, strLoginWith, json.getString("SKey"), json.getString("timeline")));

										if (Consts.NOTICES_STATUS.equals("true")) {
											Intent myIntent = new Intent(mContext, NoticesActivity.class);
											myIntent.putExtra("url", Consts.URL_NOTICES);
											mContext.startActivity(myIntent);
										}
										mActivity.finish();
									} else {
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

									if (builder.isShowing()) {
										builder.cancel();
									}
									return;
								} else {
									if (MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + json.getString("userid").toString())).equals(json.getString("SKey").toString())) {
										appPrefs.saveUserID(json.getString("userid"));
										appPrefs.saveGuestID(json.getString("userid"));
										LoginSDK.bClickMoreButton = true;
										appPrefs.saveRememberPasswordStatus(Consts.FALSE);
										appPrefs.saveRememberID("");
										appPrefs.saveRememberPassword("");
										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGameGuest(json.getString("message"), json.getString("code"), json.getString("userid"), "", "", strRememder, strLoginByFacebook, strLoginWith, json.getString("SKey"), ""));
										if (Consts.NOTICES_STATUS.equals("true")) {
											Intent myIntent = new Intent(mContext, NoticesActivity.class);
											myIntent.putExtra("url", Consts.URL_NOTICES);
											mContext.startActivity(myIntent);
										}
										mActivity.finish();
									} else {
										if (Consts.ALERT_MESSAGE.equals("true")) {
											LoginSDK.alertNotify(mActivity, Consts.FAILED);
										}
										LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGameGuest(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", strRememder, strLoginByFacebook, strLoginWith, "", ""));
									}
								}
							} else {
								if (json.getString("code").equals("1102")) {
									String strMessage = json.has("message") ? json.getString("message") : "";
									String strUserID = json.has("userid") ? json.getString("userid") : "";

									alertRestore(strMessage, strUserID);
								} else {
									if (Consts.ALERT_MESSAGE.equals("true")) {
										LoginSDK.alertNotify(mActivity, json.getString("message"));
									}
									LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGameGuest(json.getString("message"), json.getString("code"), "", "", "", strRememder, strLoginByFacebook, strLoginWith, "", ""));
								}
							}
						} else {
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

		private void alertRestore(String strMessage, String strUserID) {
			final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogTheme));
			alertDialogBuilder.setMessage(strMessage);
			alertDialogBuilder.setPositiveButton(mContext.getString(R.string.alert_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							String strUUID = Consts.getUUID(mContext);
							String strLoginUrl = Consts.URL_RESTORE_ACCOUNT;
							if(!strLoginUrl.equals("")) {
								callWebServerRestore = new CallWebServerRestore(strLoginUrl, strUserID, strUUID, "", "", strRememder, Consts.FALSE, strLoginWith);
								callWebServerRestore.execute();
							}
						}
					});
			alertDialogBuilder.setNeutralButton(mContext.getString(R.string.back),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mBtLogin.setEnabled(true);
							dialog.dismiss();
						}
					});

			alertDialogBuilder.create();
			AlertDialog newDialog = alertDialogBuilder.show();
			TextView textView = (TextView) newDialog.findViewById(android.R.id.message);
			textView.setGravity(Gravity.CENTER);
			newDialog.setCancelable(false);
			newDialog.show();

		}
    }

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

        @Override
        protected void onCancelled() {
            bRunning = false;
			if (LoginSDKListener.mLoginListener != null) {
				LoginSDKListener.mLoginListener.onCancel(GenJsonResultToGame(Consts.CANCEL, "", "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));
			}
			if (builder.isShowing()) {
				builder.cancel();
			}
			mBtLogin.setEnabled(true);
			mActivity.finish();
        }
        
        @Override
		protected String doInBackground(String... arg0) {
    		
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
					wr.writeBytes(strParams);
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
    }
}
