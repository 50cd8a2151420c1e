/*
 * Builds a verify request from the typed OTP, the app version and user id extras and the device's
 * phone number, and sends it as a GET on a background task. A server answer with code 1101 marks
 * the OTP as verified, opens card top-up with this screen's extras and closes. Any other code
 * shows the server's message. An unreadable answer shows a connection message. In both of those
 * cases the screen stays open for another try.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

/**
 * The one-time password step before card top-up, opened when the server of CheckOTP asks for it
 * (code 9999): the user types the OTP that the server sent to the phone, Consts.URL_WEB_OTP checks
 * it for the user (extra Params.USER_ID), and card top-up (TopupSerialActivity) opens with the same
 * extras. Closing the screen before that reports onCancel to LoginSDKListener.mTopupSerialListener.
 */
public class OTPActivity extends Activity {

	private EditText mEtOTP;
	/**
	 * Set before the success path calls finish, so that finish does not report a cancel for a
	 * completed verification.
	 */
	private boolean bVerified = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Consts.setUpSystem(this);
		setContentView(Consts.getResId(this, "layout_otp", "layout"));

		((TextView) findViewById(Consts.getResId(this, "mTvHeader", "id"))).setText(Consts.GAME_NAME);
		mEtOTP = (EditText) findViewById(Consts.getResId(this, "mEtOTP", "id"));
		findViewById(Consts.getResId(this, "mBtClose", "id")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(Consts.getResId(this, "mBtSubmit", "id")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// An empty field is rejected without a request; input of spaces alone passes this
				// check and is trimmed to empty in the URL.
				if (mEtOTP.length() == 0) {
					Toast.makeText(OTPActivity.this, "Please enter the OTP.", Toast.LENGTH_SHORT).show();
					return;
				}
				// A null phone number becomes "" so that replace cannot fail; "+15550100" is sent
				// as "15550100".
				String strPhoneNumber = Consts.getPhoneNumber(OTPActivity.this) == null ? "" : Consts.getPhoneNumber(OTPActivity.this);
				new CallWebServerVerifyOTP().execute(Consts.URL_WEB_OTP + "?cmd=verify&version=" + getIntent().getStringExtra(Params.APP_VERSION)
						+ "&acc_code=" + getIntent().getStringExtra(Params.USER_ID) + "&phone_number=" + strPhoneNumber.replace("+", "")
						+ "&otp=" + mEtOTP.getText().toString().trim() + "&platform=Android");
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
		// This runs on the close button and on every other finish, so the listener hears a cancel
		// for each close that happens before verification.
		if (!bVerified && LoginSDKListener.mTopupSerialListener != null) {
			LoginSDKListener.mTopupSerialListener.onCancel();
		}
	}

	class CallWebServerVerifyOTP extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			// Reuses top-up's helper as a GET (null body); it returns "" when nothing could be
			// read.
			return TopupSerialActivity.callWebServer(params[0], null);
		}

		@Override
		protected void onPostExecute(String strResult) {
			String strMessage = "Please check internet connection.";
			try {
				// An empty or non-JSON answer throws here, so the default connection message is
				// what gets shown.
				JSONObject jsonObject = new JSONObject(strResult);
				if (jsonObject.getString("code").equals("1101")) {
					bVerified = true;
					// putExtras copies this intent's extras, so top-up receives the same user id,
					// server id and version.
					startActivity(new Intent(OTPActivity.this, TopupSerialActivity.class).putExtras(getIntent()));
					finish();
					return;
				}
				strMessage = jsonObject.getString("message");
			} catch (Exception e) {
				e.printStackTrace();
			}
			Toast.makeText(OTPActivity.this, strMessage, Toast.LENGTH_SHORT).show();
		}
	}
}
