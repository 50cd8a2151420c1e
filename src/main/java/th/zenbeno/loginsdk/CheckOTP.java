/*
 * Sends one OTP check request for an account code and version together with the device phone
 * number, shows a cancelable loading dialog meanwhile, and reports the outcome to
 * LoginSDKListener.mCheckOTPListener as 9999 or 0. Both getOTP and startCheckOTP store the
 * caller's Context in a static field and start CallWebServerGetOTP on the thread pool. The task's
 * background step builds a checksummed GET URL and reads the whole reply into a buffer, which
 * onPostExecute then parses as JSON. Each new call overwrites both static fields.
 */
package th.zenbeno.loginsdk;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class CheckOTP {

    /**
     * Must be set before each execute, because onPreExecute runs synchronously inside
     * executeOnExecutor and reads this field to build the dialog.
     */
    static Context context;

    static CallWebServerGetOTP callWebServerGetOTP;

    public CheckOTP() {
    }

    public static void getOTP(Context _context, String accCode, String version) {
        try {
            context = _context;
            // A null phone number becomes "", so the request still goes out with an empty
            // phone_number value.
            String phoneNumber = Consts.getPhoneNumber(context) == null ? "" : Consts.getPhoneNumber(context);
            callWebServerGetOTP = new CallWebServerGetOTP();
            // Parameters are positional: params[0] is the URL, [1] the version, [2] the account
            // code and [3] the phone number, matching how doInBackground indexes them.
            callWebServerGetOTP.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Consts.URL_GET_OTP, version, accCode, phoneNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as the static getOTP, reached through an instance; it still writes the shared
     * static fields.
     */
    public void startCheckOTP(Context _context, String accCode, String version) {
        try {

            context = _context;
            String phoneNumber = Consts.getPhoneNumber(context) == null ? "" : Consts.getPhoneNumber(context);
            callWebServerGetOTP = new CallWebServerGetOTP();
            callWebServerGetOTP.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Consts.URL_GET_OTP, version, accCode, phoneNumber);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static class CallWebServerGetOTP extends AsyncTask<String, Void, String> {

        private final String TAG = this.getClass().getSimpleName();

        StringBuilder strResponseResult;
        InputStream inputStream;
        boolean bRunning = true;
        Dialog builder;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            strResponseResult = new StringBuilder();

            LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View customDialogViewLoading = layoutInflater.inflate(Consts.getResId(context, "custom_process_dialog", "layout"), null);

            TextView textView = (TextView) customDialogViewLoading.findViewById(Consts.getResId(context, "text", "id"));
            textView.setText("Loading...");

            builder = new Dialog(context);
            builder.requestWindowFeature(Window.FEATURE_NO_TITLE);
            builder.setContentView(customDialogViewLoading);
            builder.setCancelable(true);
            builder.setOnCancelListener(new Dialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) interrupts the task, and AsyncTask then calls onCancelled
                    // instead of onPostExecute, so the listener receives no result for a cancelled
                    // check.
                    cancel(true);
                    dialog.cancel();
                }
            });
            builder.show();
        }

        @Override
        protected void onCancelled() {
            // Clears the loop flag so doInBackground does not start another attempt.
            bRunning = false;

        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Both the success path and the catch of the inner try set bRunning to false, so
                // the loop makes one request; the break fires only for a cancelled task whose URL
                // is empty.
                while (bRunning) {
                    if (isCancelled() && params[0].equals("")) break;
                    HttpURLConnection connection = null;
                    try {
                        // chksum: MD5 of command, version, account code, phone number, platform and the shared salt
                        URL url = new URL(params[0] + "?cmd=" + "check" + "&version=" + params[1] + "&acc_code=" + params[2] +
                                "&phone_number=" + params[3].replace("+", "") + "&platform=" + "Android" +
                                "&chksum=" + MD5.CMD5("check" + params[1] + params[2] + params[3].replace("+", "") + "Android" + "YOUR_CHECKSUM_SALT"));

                        // The "+" is removed from the phone number in both the query and the
                        // checksum input, e.g. "+123" is sent and hashed as "123"; other values go
                        // into the URL as-is, so they must need no escaping.
                        Consts.Log(TAG + " URL: " + url.toString());
                        connection = (HttpURLConnection) url.openConnection();
                        connection.setReadTimeout(Consts.READ_TIME_OUT);
                        connection.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
                        connection.setRequestMethod("GET");
                        connection.setDoOutput(true);
                        connection.connect();

                        inputStream = connection.getInputStream();
                        BufferedReader bufferedReader = null;
                        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
                        String line = "";
                        // Lines are appended with no separator, so the buffer holds the body with
                        // its line breaks removed; JSON parsing does not need them.
                        while ((line = bufferedReader.readLine()) != null) {
                            strResponseResult.append(line);
                        }

                        bRunning = false;

                    } catch (Exception e) {
                        e.printStackTrace();
                        bRunning = false;
                        // FAILED is appended rather than set: if part of the reply was already
                        // read, the buffer no longer equals FAILED, the JSON parse in
                        // onPostExecute throws, and the listener still gets 0.
                        strResponseResult.append(Consts.FAILED);
                    } finally {
                        // closes the response stream and frees the socket, read or failed
                        if (connection != null) connection.disconnect();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                bRunning = false;
                strResponseResult.append(Consts.FAILED);
            }
            // The reply travels through strResponseResult, not the return value, so onPostExecute
            // ignores its argument.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // builder was created in onPreExecute, which AsyncTask runs before the background
                // step.
                if (builder.isShowing()) {
                    builder.dismiss();
                }
                Consts.Log("RESULT GET OTP: " + strResponseResult);
                // With no listener registered, the dialog is still dismissed but the result is
                // dropped.
                if (LoginSDKListener.mCheckOTPListener != null) {
                    if (strResponseResult.toString().equals(Consts.FAILED)) {
                        LoginSDKListener.mCheckOTPListener.onCheckOTPResult(0);
                    } else {
                        JSONObject jsonObject = new JSONObject(strResponseResult.toString());
                        String strCode = jsonObject.getString("code");
                        // Only the exact code string "9999" gives 9999; any other code, and the
                        // FAILED case above, gives 0.
                        if (strCode.equals("9999")) {
                            LoginSDKListener.mCheckOTPListener.onCheckOTPResult(9999);
                        } else {
                            LoginSDKListener.mCheckOTPListener.onCheckOTPResult(0);
                        }
                    }
                }
            } catch (Exception e) {
                // Malformed JSON or a missing "code" field lands here and is reported as 0, the
                // same as a failed request.
                e.printStackTrace();
                if (LoginSDKListener.mCheckOTPListener != null) {
                    LoginSDKListener.mCheckOTPListener.onCheckOTPResult(0);
                }
            }
        }
    }
}
