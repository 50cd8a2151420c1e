package th.zenbeno.loginsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import org.json.JSONObject;

public class PageFragment extends Fragment {
    static Context mContext;
    static Activity mActivity;
    static CallWebServerRestore callWebServerRestore = null;
    static String strNotificationCannotConnectInternet = "";
    static AppPreferences appPrefs;

    Button mBtRegis;
    static Button mBtLogin;

    protected class CallWebServerRegis extends AsyncTask<String, Void, String> {
        private final String TAG = getClass().getSimpleName();

        String strParams = null;
        String strUserID, strPassword, strLoginByFacebook;
        String strUrl;
        boolean bRunning = true;
        StringBuffer strResponseResult = null;
        int intResCode = 0;
        Dialog builder;

        public CallWebServerRegis(String strParams, String strUserID, String strPassword, String strLoginByFacebook, String strUrl) {
            this.strParams = strParams;
            this.strUserID = strUserID;
            this.strPassword = strPassword;
            this.strLoginByFacebook = strLoginByFacebook;
            this.strUrl = strUrl;
            strResponseResult = new StringBuffer();
        }

        /*
         * (non-Javadoc)
         *
         * @see android.os.AsyncTask#onPreExecute() executes in UI thread, before doInBackground() get called by the
         * system.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                LayoutInflater inflater = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(Consts.getResId(
                        mContext, "custom_process_dialog", "layout"), null);
                TextView result = (TextView) view.findViewById(Consts.getResId(mContext, "text", "id"));
                result.setText("Loading...");

                builder = new Dialog(mContext, Consts.getResId(mContext, "CustomTheme", "style"));
                builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
                builder.setContentView(view);
                builder.setCancelable(false);
                builder.show();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        protected void onCancelled() {
            bRunning = false;

            LoginSDKListener.mRegisListener.onCancel(GenJsonResultToGame(
                    Consts.CANCEL,
                    "",
                    "",
                    "",
                    "",
                    Consts.FALSE, strLoginByFacebook, "", "", "", "", "", "", ""));

            if (builder.isShowing()) {
                builder.cancel();
            }
            mBtRegis.setEnabled(true);
            getActivity().finish();
        }

        @Override
        protected String doInBackground(String... params) {

            try {

                // Do the task in a loop, and check periodically for isCancelled().
                while (bRunning && !isCancelled()) {

                    try {
                        URL obj = new URL(strUrl);
                        HttpURLConnection con = (HttpURLConnection) obj.openConnection();

                        //add request header
                        con.setRequestMethod("POST");
                        con.setReadTimeout(Consts.READ_TIME_OUT);
                        con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);

                        con.setRequestProperty("Content-Type", "application/json");

                        // Send post request
                        con.setDoOutput(true);
                        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                        wr.writeBytes(strParams);
                        wr.flush();
                        wr.close();

                        intResCode = con.getResponseCode();

                        Consts.Log("Sending 'POST' request to URL : " + strUrl);
                        Consts.Log("Response Code : " + intResCode);

                        BufferedReader in = new BufferedReader(
                                new InputStreamReader(con.getInputStream()));
                        String inputLine;
                        while ((inputLine = in.readLine()) != null) {
                            strResponseResult.append(inputLine);
                        }
                        in.close();
                        // print result
                        Consts.Log(strResponseResult.toString());

                        bRunning = false;

                    } catch (IOException e) {
                        e.printStackTrace();
                        bRunning = false;
                    }
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                bRunning = false;
            }

            // You have to return something to conform with this class definition.
            String strResult = strResponseResult.toString();

            return strResult;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                if (intResCode == 200) {
                    Consts.Log("RESULT: " + result);
                    JSONObject json = new JSONObject(result);

                    if (json.getString("code").equals("1101")) {
                        boolean returnCheckTimeline = false;
                        Iterator<String> keys = json.keys();
                        while (keys.hasNext()) {
                            String key = keys.next().toString();
                            Consts.Log("key --> " + key + " | value --> " + json.get(key));

                            if (key.trim().equals("timeline")) {
                                if (!json.get(key).toString().trim().equals("")) {
                                    // Exist
                                    returnCheckTimeline = true;
                                }
                            }
                        }

                        if (returnCheckTimeline) {
                            Consts.Log("TIMELINE MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" + json.getString("userid").toString() + "|" + json.getString("timeline").toString()));
                            Consts.Log("TIMELINE MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + json.getString("userid").toString() + "|" + json.getString("timeline").toString())));

                            if (MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + json.getString("userid").toString() + "|" + json.getString("timeline").toString())).equals(json.getString("SKey").toString().trim())) {
                                appPrefs.saveUserID(json.getString("userid"));

                                LoginSDK.bClickMoreButton = true;

                                if (Consts.ALERT_MESSAGE.equals("true")) {
                                    LoginSDK.alertNotify(mActivity, json.getString("message"));
                                }
                                LoginSDKListener.mRegisListener.onSuccess(GenJsonResultToGame(json.getString("message"),
                                        json.getString("code"),
                                        json.getString("userid"),
                                        strUserID,
                                        MD5.CMD5(strPassword),
                                        Consts.FALSE, strLoginByFacebook, "", "",
                                        json.getString("SKey"),
                                        json.getString("timeline"),
                                        "",
                                        "",
                                        ""));
                                return;

                            } else {
                                if (Consts.ALERT_MESSAGE.equals("true")) {
                                    LoginSDK.alertNotify(mActivity, Consts.FAILED);
                                }
                                LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(Consts.FAILED,
                                        Consts.RETURN_SECRET_KEY_ERROR,
                                        "",
                                        "",
                                        "",
                                        Consts.FALSE, strLoginByFacebook, "", "", "", "", "", "", ""));
                                return;
                            }
                        } else {
                            Consts.Log("MD5 1: " + MD5.CMD5(Consts.SECRET_KEY + "|" + json.getString("userid").toString()));
                            Consts.Log("MD5 2: " + MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + json.getString("userid").toString())));

                            if (MD5.CMD5(MD5.CMD5(Consts.SECRET_KEY + "|" + json.getString("userid").toString())).equals(json.getString("SKey").toString())) {
                                appPrefs.saveUserID(json.getString("userid"));

                                LoginSDK.bClickMoreButton = true;

                                if (Consts.ALERT_MESSAGE.equals("true")) {
                                    LoginSDK.alertNotify(mActivity, json.getString("message"));
                                }
                                LoginSDKListener.mRegisListener.onSuccess(GenJsonResultToGame(json.getString("message"),
                                        json.getString("code"),
                                        json.getString("userid"),
                                        strUserID,
                                        MD5.CMD5(strPassword),
                                        Consts.FALSE, strLoginByFacebook, "", "",
                                        json.getString("SKey"), "", "", "", ""));

                            } else {
                                if (Consts.ALERT_MESSAGE.equals("true")) {
                                    LoginSDK.alertNotify(mActivity, Consts.FAILED);
                                }
                                LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(Consts.FAILED,
                                        Consts.RETURN_SECRET_KEY_ERROR,
                                        "",
                                        "",
                                        "",
                                        Consts.FALSE, strLoginByFacebook, "", "", "", "", "", "", ""));
                                getActivity().finish();
                            }
                        }

                    } else {
                        // registration failed
                        if (Consts.ALERT_MESSAGE.equals("true")) {
                            LoginSDK.alertNotify(mActivity, json.getString("message"));
                        }
                        LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(json.getString("message"),
                                json.getString("code"),
                                "",
                                "",
                                "",
                                Consts.FALSE, strLoginByFacebook, "", "", "", "", "", "", ""));

                    }

                } else {
                    if (Consts.ALERT_MESSAGE.equals("true")) {
                        LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);
                    }
                    LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(strNotificationCannotConnectInternet,
                            "",
                            "",
                            "",
                            "",
                            Consts.FALSE, strLoginByFacebook, "", "", "", "", "", "", ""));
                }


                if (builder.isShowing()) {
                    builder.cancel();
                }
                mBtRegis.setEnabled(true);
                if (!Consts.ALERT_MESSAGE.equals("true")) {
                    mActivity.finish();
                }
            } catch (Exception e) {
                e.printStackTrace();

                LoginSDKListener.mRegisListener.onFailed(GenJsonResultToGame(strNotificationCannotConnectInternet,
                        "",
                        "",
                        "",
                        "",
                        Consts.FALSE, strLoginByFacebook, "", "", "", "", "", "", ""));
                if (builder.isShowing()) {
                    builder.cancel();
                }
                mBtRegis.setEnabled(true);
                if (Consts.ALERT_MESSAGE.equals("true")) {
                    LoginSDK.alertNotify(mActivity, strNotificationCannotConnectInternet);
                } else {
                    mActivity.finish();
                }
            }

        }

    }

    protected static class CallWebServerLogin extends AsyncTask<String, Void, String> {
        String strUserID, strPassword, strRememder, strLoginBySocial, strLoginWith;

        private void alertRestore(String message, final String userid) {
            ContextThemeWrapper cw = new ContextThemeWrapper(mContext, 2131361793);
            AlertDialog.Builder builder = new AlertDialog.Builder(cw);
            builder.setMessage(message);
            builder.setPositiveButton(mContext.getString(2131296487), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    String strUserProfileImageDeviceUUID = Consts.getUUID(mContext);
                    String strUrl = Consts.URL_RESTORE_ACCOUNT;
                    if (!strUrl.equals("")) {
                        callWebServerRestore = new CallWebServerRestore(strUrl, userid, strUserProfileImageDeviceUUID, strUserID, strPassword, strRememder, strLoginBySocial, strLoginWith);
                        callWebServerRestore.execute();
                    }

                }
            });
            builder.setNeutralButton(mContext.getString(2131296301), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    mBtLogin.setEnabled(true);
                    dialog.dismiss();
                }
            });

            AlertDialog dialog = builder.create();
            dialog = builder.show();
            TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
            messageView.setGravity(Gravity.CENTER);
            dialog.setCancelable(false);
            dialog.show();
        }

    }

}
