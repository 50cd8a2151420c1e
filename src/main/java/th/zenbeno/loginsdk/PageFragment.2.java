package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.widget.EditText;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import org.json.JSONArray;
import org.json.JSONObject;

public class PageFragment extends Fragment {

	static Context mContext;
	static Activity mActivity;
	static CallWebServerLogin callWebServerLogin;

	static String strFileNameATP = "/" + MD5.CMD5("usernamepasswordrememder") + ".atp";
	static ArrayList<String> listCheckRemember;
	static ArrayList<RememberObject> listRemember;
	String strFileNameTXT = "/" + MD5.CMD5("usernamepasswordrememder") + ".txt";

	private String getHtmlData(Context myContext, String bodyHTML) {

		String head = "<head><style>"
				+ "@font-face{font-family: 'RSU_light';"
				+ "src: url('file:///android_asset/fonts/RSU_light.ttf');} "
				+ "body {font-family: 'RSU_light'; font-size:28;}"
				+ "</style></head>";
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
	private int intPosition;
	EditText mEtUserIdLogin;
	EditText mEtPasswordLogin;
	ToggleButton mTgRemember;

	private boolean checkPasswordWV(String strPassword) {

		Pattern letter = Pattern.compile("[a-zA-Z]");
		Pattern digit = Pattern.compile("[0-9]");
		Matcher hasLetter = letter.matcher(strPassword);
		Matcher hasDigit = digit.matcher(strPassword);
		return (hasLetter.find()
				&& hasDigit.find());
	}

	private void showToast(String strText) {

		Toast.makeText(mContext, strText, Toast.LENGTH_SHORT).show();
	}

	private static th.zenbeno.loginsdk.Result GenJsonResultToGame(String userID, String title, String strToken, String userName, String userPass, String message, String url, String strUserType, String strClanID, String strShareAccount, String strShareUsername, String strAccession_id, String strAccession_name, String strConnection) {

		th.zenbeno.loginsdk.Result returnResult;
		try {
			if (strShareUsername.equals("")) strShareUsername = "";
			if (Consts.bReturnUsernamePassword) {
				returnResult = new th.zenbeno.loginsdk.Result(userID, title, strToken, userName, userPass, message, url, strClanID, strUserType, Consts.getShareUserAccountStatus(), strShareAccount, strShareUsername, strAccession_id, strAccession_name, strConnection);
			} else {
				returnResult = new th.zenbeno.loginsdk.Result(userID, title, strToken, "", "", message, url, strClanID, strUserType, Consts.getShareUserAccountStatus(), strShareAccount, strShareUsername, strAccession_id, strAccession_name, strConnection);
			}
			Consts.Log("GenJsonResultToGame: " + returnResult);
		} catch (Exception e) {
			returnResult = new th.zenbeno.loginsdk.Result("", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
			e.printStackTrace();
		}
		return returnResult;

	}

	private String genJsonRegisParams(String strUserName, String strUserPassword, String strConfirmPassword, String strIMEI, String strPhoneNumber, String strModel, String strVersion, String strPhone, String strEmail) {

		String usa_password = "";
		String usa_confirmpassword = "";
		if (Consts.listLogin.get(intPosition).strTpye.equals(AccountType.ACCOUNT_TYPE_S1)) {
			try {
				usa_password = AES256Cipher.AES_Encode(strUserPassword, Consts.KEY_AES_S1).replace("\n", "");
				usa_confirmpassword = AES256Cipher.AES_Encode(strConfirmPassword, Consts.KEY_AES_S1).replace("\n", "");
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
			usa_password = MD5.CMD5(strUserPassword);
			usa_confirmpassword = MD5.CMD5(strConfirmPassword);
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("acc_name", strUserName.toLowerCase());
			jsonObject.put("password", usa_password);
			jsonObject.put("confirmpassword", usa_confirmpassword);
			jsonObject.put("email", strEmail);
			jsonObject.put("Key", Consts.KEY_REGIS);
			jsonObject.put("imei", strIMEI);
			jsonObject.put("platform", "Android");
			jsonObject.put("phonenumber", strPhoneNumber);
			jsonObject.put("model", strModel);
			jsonObject.put("os", strVersion);
			jsonObject.put("account_type", strPhone);
			Consts.Log("GenJsonRegis: " + jsonObject.toString());
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	private String genJsonLoginParams(String strUserName, String strUserPassword, String strIMEI, String strPhoneNumber, String strModel, String strVersion, String strPhone) {

		String usa_password = "";
		if (Consts.listLogin.get(intPosition).strTpye.equals(AccountType.ACCOUNT_TYPE_S1)) {
			try {
				usa_password = AES256Cipher.AES_Encode(strUserPassword, Consts.KEY_AES_S1).replace("\n", "");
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
		} else usa_password = MD5.CMD5(strUserPassword);
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("acc_name", strUserName.toLowerCase());
			jsonObject.put("password", usa_password);
			jsonObject.put("imei", strIMEI);
			jsonObject.put("platform", "Android");
			jsonObject.put("phonenumber", strPhoneNumber);
			jsonObject.put("model", strModel);
			jsonObject.put("os", strVersion);
			jsonObject.put("account_type", strPhone);
			Consts.Log("genJsonLoginParams: " + jsonObject.toString());
			return jsonObject.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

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

	public static void LoginSocial(String strUserName, String strToken, String strPhone, String strAccession_id, String strAccession_name, String strConnection) {

		String imei = Consts.getUUID(mContext);
		if (imei.equals("")) {
			alertMessage(mContext.getString(Consts.getResId(mContext, "alert_read_phone_state_permission", "string")).replace("XXXX", Consts.GAME_NAME));
			return;
		} else {

			String strUrlApi = "";
			for (int ii = 0; ii < Consts.listLogin.size(); ii++) {
				if (Consts.listLogin.get(ii).strTpye.equals(strPhone)) {
					strUrlApi = Consts.listLogin.get(ii).strLoginUrl;
					ii = ii + Consts.listLogin.size();
				}
			}
			Long milliSeconds = System.currentTimeMillis()/1000;
			callWebServerLogin = new CallWebServerLogin(genJsonLoginSocialParam(strUserName, strToken, imei, Consts.getPhoneNumber(mContext), Consts.getDeviceName(), Consts.getAPIVerison(), strPhone, MD5.CMD5(strUserName + milliSeconds), milliSeconds.toString()), strUserName, strToken, Consts.FALSE, strUrlApi, Consts.TRUE, strPhone, strAccession_id, strAccession_name, strConnection);
			callWebServerLogin.execute();
		}
	}

	private static String getCheckSumFile(String strUsername, String strPassword) {

		return MD5.CMD5(strUsername + strPassword);
	}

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
				String strEncodePassword = AES256Cipher.AES_Encode(listRemember.get(ii).strPassword, Consts.deB64(Consts.MASTER_KEY_SDK));
				Consts.Log("strEncodePassword: " + strEncodePassword);
				jsonUserName.put("Password", strEncodePassword);
				jsonUserName.put("CheckSum", getCheckSumFile(listRemember.get(ii).strUsername, listRemember.get(ii).strPassword));
				jsonUserName.put("UserType", listRemember.get(ii).strUserType);
				jsonArrAccount.put(jsonUserName);
				Consts.Log("ACCOUNT ================");
			}
			jsonData.put("Accounts", jsonArrAccount);

			File myFile = new File(Consts.CATCH_DIR + strFileNameATP);
			myFile.createNewFile();
			FileOutputStream fOut = new FileOutputStream(myFile);
			OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
			myOutWriter.append(AES256Cipher.AES_Encode(jsonData.toString(), Consts.deB64(Consts.MASTER_KEY_SDK)));
			myOutWriter.close();
			fOut.close();
			Consts.Log("writeTextFile json: " + jsonData.toString());
			Consts.Log("writeTextFile encode: " + AES256Cipher.AES_Encode(jsonData.toString(), Consts.deB64(Consts.MASTER_KEY_SDK)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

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

	private static void deleteFile() {

		File myFile = new File(Consts.CATCH_DIR + strFileNameATP);
		if (myFile.exists()) {
			Consts.Log("DELETE FILE");
			myFile.delete();
		}
	}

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
						while ((line = br.readLine()) != null) {
							read += line;
						}
						br.close();

						Consts.Log("CHECK FILE TEXT ENCODE: " + read.toString());
						jsonData = new JSONObject(AES256Cipher.AES_Decode(read.toString(), Consts.deB64(Consts.MASTER_KEY_SDK)));
						Consts.Log("CHECK FILE JSON: " + jsonData.toString());

						if (jsonData.getString("Check").equals(Consts.FILE_KEY)) {

							listCheckRemember = new ArrayList<String>();
							listRemember = new ArrayList<RememberObject>();
							JSONObject jsonUserName;
							JSONArray jsonAccounts = jsonData.getJSONArray("Accounts");
							for (int ii = 0; ii < jsonAccounts.length(); ii++) {

								jsonUserName = jsonAccounts.getJSONObject(ii);
								listCheckRemember.add(jsonUserName.getString("Username") + jsonUserName.getString("UserType"));
								// only accounts whose stored checksum matches the decrypted password are restored
								if (jsonUserName.getString("CheckSum").equals(getCheckSumFile(jsonUserName.getString("Username"), AES256Cipher.AES_Decode(jsonUserName.getString("Password"), Consts.deB64(Consts.MASTER_KEY_SDK))))) {
									listRemember.add(new RememberObject(jsonUserName.getString("Username"), AES256Cipher.AES_Decode(jsonUserName.getString("Password"), Consts.deB64(Consts.MASTER_KEY_SDK)), jsonUserName.getString("UserType")));

									if (jsonUserName.getString("UserType").equals(strEmail)) {

										mEtUserIdLogin.setText(jsonUserName.getString("Username"));
										mEtPasswordLogin.setText(AES256Cipher.AES_Decode(jsonUserName.getString("Password"), Consts.deB64(Consts.MASTER_KEY_SDK)));
										mTgRemember.setChecked(true);
									}
								}
							}
						}
						renameTextFile(strFileNameTXT, strFileNameATP);
						return;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static th.zenbeno.loginsdk.Result GenJsonResultToGameGuest(String userID, String title, String strToken, String userName, String userPass, String message, String url, String strClanID, String strShareAccount, String strShareUsername) {

		th.zenbeno.loginsdk.Result returnResult;
		try {
			if (strShareUsername.equals("")) strShareUsername = "";
			returnResult = new th.zenbeno.loginsdk.Result(userID, title, strToken, "", "", message, url, "", strClanID, Consts.getShareUserAccountStatus(), strShareAccount, strShareUsername, "", "", "");
			Consts.Log("GenJsonResultToGameGuest: " + returnResult.toString());
		} catch (Exception e) {
			returnResult = new th.zenbeno.loginsdk.Result("", "", "", "", "", "", "", "", "", "", "", "", "", "", "");
			e.printStackTrace();
		}
		return returnResult;
	}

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

}
