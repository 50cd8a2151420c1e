/*
 * On open, fetches the channel list from Consts.URL_TOPUP with a GET, fills the list and
 * pre-chooses the first channel. Submit collects the chosen channel, the serial and the PIN,
 * together with the user and server ids, into a JSON body. It POSTs that body to the same URL
 * through the same task class. Each answer is a JSON object with a code. Any code other than 1101,
 * or an unreadable answer, closes the screen with a failure, even for the list request. sendResult
 * sets bResult before it finishes, so finish does not also report a cancel.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Card top-up: lists the top-up channels of Consts.URL_TOPUP and sends the chosen channel with the
 * card's serial number and PIN for the user (extra Params.USER_ID) and the game server and role
 * (extra Params.SERVER_ID, "server|role"). The outcome goes to LoginSDKListener.mTopupSerialListener:
 * onSuccess(amount) or onFailed(message) when the server has answered, onCancel when the screen
 * closes before that.
 */
public class TopupSerialActivity extends Activity {

	private final String TAG = "TopupSerialActivity";
	/**
	 * Shared with TopupAdapter, which shows the entries and flips bCheck; only the list request
	 * fills it.
	 */
	private ArrayList<TopupInfo> listTopup = new ArrayList<TopupInfo>();
	private TopupAdapter topupAdapter;
	private EditText mEtSerial, mEtPin;
	private String strUserId = "";
	/**
	 * Stays "" when the intent has no server id extra, and is then sent as an empty server_id.
	 */
	private String strServerId = "";
	/**
	 * Tells finish whether the listener already has an outcome; only sendResult sets it.
	 */
	private boolean bResult = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Consts.setUpSystem(this);
		setContentView(Consts.getResId(this, "layout_topup_serial", "layout"));

		strUserId = getIntent().getStringExtra(Params.USER_ID);
		if (getIntent().hasExtra(Params.SERVER_ID)) {
			strServerId = getIntent().getStringExtra(Params.SERVER_ID);
		}

		((TextView) findViewById(Consts.getResId(this, "mTvHeader", "id"))).setText(Consts.GAME_NAME);
		mEtSerial = (EditText) findViewById(Consts.getResId(this, "mEtSerial", "id"));
		mEtPin = (EditText) findViewById(Consts.getResId(this, "mEtPin", "id"));
		topupAdapter = new TopupAdapter(this, this, listTopup);
		((ListView) findViewById(Consts.getResId(this, "mLvTopup", "id"))).setAdapter(topupAdapter);

		findViewById(Consts.getResId(this, "mBtClose", "id")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(Consts.getResId(this, "mBtSubmit", "id")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submitTopup();
			}
		});

		// The list request runs once, at creation; if it fails, sendResult ends the screen.
		new CallWebServerTopup(null).execute();
	}

	private void submitTopup() {
		String strChannel = "";
		// If several entries were checked the last one would win; the adapter keeps one checked at
		// a time.
		for (TopupInfo topupInfo : listTopup) {
			if (topupInfo.bCheck) {
				strChannel = topupInfo.strTopupName;
			}
		}
		// length() counts untrimmed text, so spaces alone pass this check and are sent trimmed to
		// empty.
		if (strChannel.equals("") || mEtSerial.length() == 0 || mEtPin.length() == 0) {
			Toast.makeText(this, "Please choose a card and enter its serial number and PIN.", Toast.LENGTH_SHORT).show();
			return;
		}
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("uid", strUserId);
			jsonObject.put("server_id", strServerId);
			jsonObject.put("channel", strChannel);
			jsonObject.put("serial", mEtSerial.getText().toString().trim());
			jsonObject.put("pin", mEtPin.getText().toString().trim());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A non-null body makes the task POST, and a 1101 answer is then taken as the top-up
		// result.
		new CallWebServerTopup(jsonObject.toString()).execute();
	}

	/**
	 * A success passes the amount to onSuccess and a failure passes the message to onFailed; the
	 * screen closes either way.
	 */
	private void sendResult(boolean bSuccess, String strMessage) {
		bResult = true;
		if (LoginSDKListener.mTopupSerialListener != null) {
			if (bSuccess) {
				LoginSDKListener.mTopupSerialListener.onSuccess(strMessage);
			} else {
				LoginSDKListener.mTopupSerialListener.onFailed(strMessage);
			}
		}
		finish();
	}

	@Override
	public void finish() {
		super.finish();
		if (!bResult && LoginSDKListener.mTopupSerialListener != null) {
			LoginSDKListener.mTopupSerialListener.onCancel();
		}
	}

	/**
	 * GET when strParams is null, else POST of the JSON strParams; "" when no answer could be read.
	 */
	static String callWebServer(String strUrl, String strParams) {
		StringBuilder strResponse = new StringBuilder();
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(strUrl).openConnection();
			con.setReadTimeout(Consts.READ_TIME_OUT);
			con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
			// Only a body switches the request to POST; setDoOutput must come before
			// getOutputStream.
			if (strParams != null) {
				con.setRequestMethod("POST");
				con.setRequestProperty("Content-Type", "application/json");
				con.setDoOutput(true);
				OutputStream out = con.getOutputStream();
				out.write(strParams.getBytes("UTF-8"));
				out.close();
			}
			BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"));
			String line;
			// readLine drops line breaks, so a multi-line answer is joined into one line before it
			// is parsed.
			while ((line = in.readLine()) != null) {
				strResponse.append(line);
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// On any failure this logs and returns the text read so far, often "", which callers then
		// fail to parse as JSON.
		Consts.Log("URL " + strUrl + " RESULT: " + strResponse);
		return strResponse.toString();
	}

	/**
	 * With null the channel list, else the top-up of the JSON given.
	 */
	class CallWebServerTopup extends AsyncTask<Void, Void, String> {
		/**
		 * null selects the channel-list request.
		 */
		String strParams;

		CallWebServerTopup(String strParams) {
			this.strParams = strParams;
		}

		@Override
		protected String doInBackground(Void... params) {
			return callWebServer(Consts.URL_TOPUP, strParams);
		}

		@Override
		protected void onPostExecute(String strResult) {
			try {
				JSONObject jsonObject = new JSONObject(strResult);
				// This check comes first for both requests, so a failed list request also closes
				// the screen with onFailed.
				if (!jsonObject.getString("code").equals("1101")) {
					sendResult(false, jsonObject.getString("message"));
				} else if (strParams == null) {
					JSONArray jsonArray = jsonObject.getJSONArray("topup_list");
					for (int i = 0; i < jsonArray.length(); i++) {
						// i == 0 pre-chooses the first channel; for example, three channels get
						// bCheck true, false, false.
						listTopup.add(new TopupInfo(jsonArray.getJSONObject(i).getString("name"),
								jsonArray.getJSONObject(i).getString("image"), i == 0));
					}
					topupAdapter.notifyDataSetChanged();
				} else {
					Toast.makeText(TopupSerialActivity.this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
					// onSuccess receives the amount field, while the message is only shown as a
					// toast.
					sendResult(true, jsonObject.getString("amount"));
				}
			} catch (Exception e) {
				// Any parse error or missing key, including an empty answer from callWebServer, is
				// reported as a connection failure.
				Consts.Log(TAG + " " + e);
				sendResult(false, "Please check internet connection.");
			}
		}
	}
}
