package th.zenbeno.loginsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONObject;

public class PageFragment extends Fragment {

	static Context mContext;
	static Activity mActivity;
	static AppPreferences appPrefs;
	static String strNotificationCannotConnectInternet = "";
	static Button mBtLogin;

	static ArrayList<String> listCheckRemember;
	static ArrayList<RememberObject> listRemember;

	protected static class CallWebServerLogin extends AsyncTask<String, Void, String> {

		String strUserID;
		String strPassword;
		String strRememder;
		String strLoginBySocial;
		String strLoginWith;
		String strProfileEmail;
		String strProfileName;
		String strProfileImage;

		Dialog builder;
		int intResponseCode = 0;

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
							Consts.Log("TIMELINE MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" + jObj.getString("userid").toString() + "|" + jObj.getString("timeline").toString()));
							Consts.Log("TIMELINE MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jObj.getString("userid").toString() + "|" + jObj.getString("timeline").toString())));

							if (MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jObj.getString("userid").toString() + "|" + jObj.getString("timeline").toString())).equals(jObj.getString("SKey").toString().trim())) {
								LoginSDK.bClickMoreButton = true;
								if (strLoginBySocial.equals(Consts.FALSE)) {
									appPrefs.saveLoginStatus(true);
									appPrefs.saveUserID(jObj.getString("userid"));
									appPrefs.saveUserType(strLoginWith, jObj.getString("userid"));

									if (strRememder.equals(Consts.TRUE)) {
										Consts.Log("Login rememder true");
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
														listRemember.remove(i);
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
										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jObj.getString("message"), jObj.getString("code"), jObj.getString("userid"), strUserID, MD5.CMD5(strPassword), strRememder, strLoginBySocial, strLoginWith, "", jObj.getString("SKey"), jObj.getString("timeline"), "", "", ""));
										if (Consts.NOTICES_STATUS.equals("true")) {
											Intent i = new Intent(mContext, NoticesActivity.class);
											i.putExtra("url", Consts.URL_NOTICES);
											mContext.startActivity(i);
										}

									} else {
										appPrefs.saveUserPassword("");
										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jObj.getString("message"), jObj.getString("code"), jObj.getString("userid"), strUserID, "", strRememder, strLoginBySocial, strLoginWith, "", jObj.getString("SKey"), jObj.getString("timeline"), "", "", ""));
										if (Consts.NOTICES_STATUS.equals("true")) {
											Intent i = new Intent(mContext, NoticesActivity.class);
											i.putExtra("url", Consts.URL_NOTICES);
											mContext.startActivity(i);
										}

									}

								} else {

									//Social
									appPrefs.saveLoginStatus(true);
									appPrefs.saveUserID(jObj.getString("userid"));
									appPrefs.saveUserType(strLoginWith, jObj.getString("userid"));

									if (Consts.bReturnUsernamePassword) {
										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jObj.getString("message"), jObj.getString("code"), jObj.getString("userid"), strUserID, "", strRememder, strLoginBySocial, strLoginWith, strPassword, jObj.getString("SKey"), jObj.getString("timeline"), strProfileEmail, strProfileName, strProfileImage));
										appPrefs.saveUserPassword(strPassword);
										if (Consts.NOTICES_STATUS.equals("true")) {
											Intent i = new Intent(mContext, NoticesActivity.class);
											i.putExtra("url", Consts.URL_NOTICES);
											mContext.startActivity(i);
										}

									} else {
										LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jObj.getString("message"), jObj.getString("code"), jObj.getString("userid"), strUserID, "", strRememder, strLoginBySocial, strLoginWith, "", jObj.getString("SKey"), jObj.getString("timeline"), strProfileEmail, strProfileName, strProfileImage));
										appPrefs.saveUserPassword("");
										if (Consts.NOTICES_STATUS.equals("true")) {
											Intent i = new Intent(mContext, NoticesActivity.class);
											i.putExtra("url", Consts.URL_NOTICES);
											mContext.startActivity(i);
										}

									}
								}
								if (builder.isShowing()) {
									builder.cancel();
								}
								mActivity.finish();
								return;
							} else {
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
								Consts.Log("MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" + jObj.getString("userid").toString()));
								Consts.Log("MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jObj.getString("userid").toString())));
								if (MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + jObj.getString("userid").toString())).equals(jObj.getString("SKey").toString())) {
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
															listRemember.remove(i);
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
											mActivity.finish();
											if (Consts.NOTICES_STATUS.equals("true")) {
												Intent i = new Intent(mContext, NoticesActivity.class);
												i.putExtra("url", Consts.URL_NOTICES);
												mContext.startActivity(i);
											}

										} else {
											appPrefs.saveUserPassword("");
											LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jObj.getString("message"), jObj.getString("code"), jObj.getString("userid"), strUserID, "", strRememder, strLoginBySocial, strLoginWith, "", jObj.getString("SKey"), "", "", "", ""));
											mActivity.finish();
											if (Consts.NOTICES_STATUS.equals("true")) {
												Intent i = new Intent(mContext, NoticesActivity.class);
												i.putExtra("url", Consts.URL_NOTICES);
												mContext.startActivity(i);
											}

										}

									} else {
										appPrefs.saveLoginStatus(true);
										appPrefs.saveUserID(jObj.getString("userid"));
										appPrefs.saveUserType(strLoginWith, jObj.getString("userid"));

										if (Consts.bReturnUsernamePassword) {
											LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jObj.getString("message"), jObj.getString("code"), jObj.getString("userid"), strUserID, "", strRememder, strLoginBySocial, strLoginWith, strPassword, jObj.getString("SKey"), "", strProfileEmail, strProfileName, strProfileImage));
											appPrefs.saveUserPassword(strPassword);
											mActivity.finish();
											if (Consts.NOTICES_STATUS.equals("true")) {
												Intent i = new Intent(mContext, NoticesActivity.class);
												i.putExtra("url", Consts.URL_NOTICES);
												mContext.startActivity(i);
											}

										} else {
											LoginSDKListener.mLoginListener.onSuccess(GenJsonResultToGame(jObj.getString("message"), jObj.getString("code"), jObj.getString("userid"), strUserID, "", strRememder, strLoginBySocial, strLoginWith, "", jObj.getString("SKey"), "", strProfileEmail, strProfileName, strProfileImage));
											appPrefs.saveUserPassword("");
											mActivity.finish();

											if (Consts.NOTICES_STATUS.equals("true")) {
												Intent i = new Intent(mContext, NoticesActivity.class);
												i.putExtra("url", Consts.URL_NOTICES);
												mContext.startActivity(i);
											}

										}

									}
								} else {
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
						alertRestore(jObj.has("message") ? jObj.getString("message") : "",jObj.has("userid") ? jObj.getString("userid") : "");
					}else {
						appPrefs.saveLoginStatus(false);
						appPrefs.saveUserID("");
						appPrefs.saveUserPassword("");
						if (Consts.ALERT_MESSAGE.equals("true")) {
							LoginSDK.alertNotify(mActivity, jObj.getString("message"));
						}
						LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGame(jObj.getString("message"), jObj.getString("code"), "", "", "" , strRememder , strLoginBySocial , strLoginWith , "" , "" , "", "", "", ""));
					}
				} else {
					if (Consts.ALERT_MESSAGE.equals("true")) {
						LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);
					}
					LoginSDKListener.mLoginListener.onFailed(GenJsonResultToGame(strNotificationCannotConnectInternet, "", "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));
				}
				if (builder.isShowing()) {
					builder.cancel();
				}

				if (!Consts.ALERT_MESSAGE.equals("true")) {
					mActivity.finish();
				}

			} catch (Exception e) {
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
	} //end call
}
