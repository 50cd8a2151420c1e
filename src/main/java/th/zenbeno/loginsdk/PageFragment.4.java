package th.zenbeno.loginsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import org.json.JSONObject;

public class PageFragment extends Fragment {
    static String strNotificationCannotConnectInternet = "";

    static Activity mActivity;
    static AppPreferences appPrefs;
    static Context mContext;
    static ArrayList<RememberObject> listRemember;
    static ArrayList<String> listCheckRemember;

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

        @Override
        protected void onCancelled() {
            bRunning = false;
        }

        @Override
        protected String doInBackground(String... arg0) {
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
                    wr.writeBytes(strParams);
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

                    if (obj.has("code")) {
                        strCode = obj.getString("code");
                    }

                    if (strCode.equals("1101")) {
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

                        if (bTimeline) {
                            Consts.Log("TIMELINE MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" + obj.getString("userid").toString() + "|" + obj.getString("timeline").toString()));
                            Consts.Log("TIMELINE MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + obj.getString("userid").toString() + "|" + obj.getString("timeline").toString())));

                            String strCheckSKey = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + obj.getString("userid").toString() + "|" + obj.getString("timeline").toString()));

                            if (!strCheckSKey.equals(obj.getString("SKey").toString().trim())) {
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

                            LoginSDK.bClickMoreButton = true;

                            appPrefs.saveLoginStatus(true);
                            appPrefs.saveUserID(obj.getString("userid"));
                            appPrefs.saveUserType(strLoginWith, obj.getString("userid"));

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

                                    if(!listCheckRemember.contains(this.strUserID + this.strLoginWith)) {
                                        for (int i = 0; i < PageFragment.listRemember.size(); i++) {
                                            if (listRemember.get(i).strUserType.equals(this.strLoginWith)) {
                                                listRemember.remove(i);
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

                                if (Consts.NOTICES_STATUS.equals("true")) {
                                    Intent intent = new Intent(mContext, NoticesActivity.class);
                                    intent.putExtra("url", Consts.URL_NOTICES);
                                    mContext.startActivity(intent);
                                }
                            } else {
                                appPrefs.saveUserPassword("");
                                LoginSDKListener.mLoginListener.onSuccess(PageFragment.GenJsonResultToGame(obj.getString("message"), obj.getString("code"), obj.getString("userid"), this.strUserID, "", strRememder, strLoginBySocial, strLoginWith, "", obj.getString("SKey"), "", "", "", ""));

                                if (Consts.NOTICES_STATUS.equals("true")) {
                                    Intent intent = new Intent(mContext, NoticesActivity.class);
                                    intent.putExtra("url", Consts.URL_NOTICES);
                                    mContext.startActivity(intent);
                                }
                            }

                            if (builder.isShowing()) {
                                builder.cancel();
                            }

                            mActivity.finish();
                            return;
                        }

                        Consts.Log("MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" + obj.getString("userid").toString()));
                        Consts.Log("MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + obj.getString("userid").toString())));

                        String strCheckSKey = MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + obj.getString("userid").toString()));
                        if (strCheckSKey.equals(obj.getString("SKey").toString())) {
                            LoginSDK.bClickMoreButton = true;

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
                                                    listRemember.remove(i);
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
                                        Intent intent = new Intent(mContext, NoticesActivity.class);
                                        intent.putExtra("url", Consts.URL_NOTICES);
                                        mContext.startActivity(intent);
                                    }
                                } else {
                                    appPrefs.saveUserPassword("");
                                    LoginSDKListener.mLoginListener.onSuccess(PageFragment.GenJsonResultToGame(obj.getString("message"), obj.getString("code"), obj.getString("userid"), this.strUserID, "", strRememder, strLoginBySocial, strLoginWith, "", obj.getString("SKey"), "", "", "", ""));
                                    mActivity.finish();

                                    if (Consts.NOTICES_STATUS.equals("true")) {
                                        Intent intent = new Intent(mContext, NoticesActivity.class);
                                        intent.putExtra("url", Consts.URL_NOTICES);
                                        mContext.startActivity(intent);
                                    }
                                }
                            } else {
                                appPrefs.saveLoginStatus(true);
                                appPrefs.saveUserID(obj.getString("userid"));
                                appPrefs.saveUserType(strLoginWith, obj.getString("userid"));

                                if (Consts.bReturnUsernamePassword) {
                                    // social logins hand the password over in the push id slot
                                    LoginSDKListener.mLoginListener.onSuccess(PageFragment.GenJsonResultToGame(obj.getString("message"), obj.getString("code"), obj.getString("userid"), this.strUserID, "", strRememder, strLoginBySocial, strLoginWith, this.strPassword, obj.getString("SKey"), "", "", "", ""));
                                    appPrefs.saveUserPassword(this.strPassword);
                                    mActivity.finish();

                                    if (Consts.NOTICES_STATUS.equals("true")) {
                                        Intent intent = new Intent(mContext, NoticesActivity.class);
                                        intent.putExtra("url", Consts.URL_NOTICES);
                                        mContext.startActivity(intent);
                                    }
                                } else {
                                    LoginSDKListener.mLoginListener.onSuccess(PageFragment.GenJsonResultToGame(obj.getString("message"), obj.getString("code"), obj.getString("userid"), this.strUserID, "", strRememder, strLoginBySocial, strLoginWith, "", obj.getString("SKey"), "", "", "", ""));
                                    appPrefs.saveUserPassword("");
                                    mActivity.finish();

                                    if (Consts.NOTICES_STATUS.equals("true")) {
                                        Intent intent = new Intent(mContext, NoticesActivity.class);
                                        intent.putExtra("url", Consts.URL_NOTICES);
                                        mContext.startActivity(intent);
                                    }
                                }
                            }
                        } else {
                            appPrefs.saveLoginStatus(false);
                            appPrefs.saveUserID("");
                            appPrefs.saveUserPassword("");

                            if(Consts.ALERT_MESSAGE.equals("true")) {
                                LoginSDK.alertNotify(mActivity, Consts.FAILED);
                            }

                            LoginSDKListener.mLoginListener.onFailed(PageFragment.GenJsonResultToGame(Consts.FAILED, Consts.RETURN_SECRET_KEY_ERROR, "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));
                        }
                    } else {
                        LoginSDKListener.mLoginListener.onFailed(PageFragment.GenJsonResultToGame(obj.getString("message"), obj.getString("code"), "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();

                LoginSDKListener.mLoginListener.onFailed(PageFragment.GenJsonResultToGame(strNotificationCannotConnectInternet, "", "", "", "", strRememder, strLoginBySocial, strLoginWith, "", "", "", "", "", ""));
            }
        }
    }
}
