/*
 * Fetches a gift reward list from a server once when the screen is created and shows it as six
 * sections of item cards. onCreate binds the views and font, loads preferences into the static
 * appPrefs, builds the request body with getJsonGetGiftReward and starts
 * CallWebServerGetGiftReward. That task shows a loading dialog, POSTs the JSON on a background
 * thread, then parses the reply on the UI thread and adds one card per item (a numbered label plus
 * an image) to the matching section layout. An empty or unreadable reply ends in a "Connection to
 * server failed." alert, and a non-success code shows the server's message. Back and both buttons
 * set the shared ConstsInvite.bIntent flag and close the screen.
 */
package th.zenbeno.invitefb;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import th.zenbeno.loginsdk.AppPreferences;
import th.zenbeno.loginsdk.Consts;

/**
 * setObject registers this activity as the click listener for both buttons, so onClick tells them
 * apart by view id.
 */
public class ShowGiftActivity extends Activity implements View.OnClickListener {

	private final String	TAG	= "WebActivity";
	Context mContext;
	/**
	 * Static so that the static getJsonGetGiftReward can read the invite user id from it. onCreate
	 * assigns it before the request body is built, so that builder must not run earlier.
	 */
	static AppPreferences appPrefs;
	/**
	 * Built with this activity as its context when the field is initialised. onPostExecute calls
	 * DisplayImage once per item to fill that item's ImageView from its picture path.
	 */
	ImageLoaderReward imageLoader=new ImageLoaderReward(this);
	/**
	 * Shows both the connection-failure alert and the server's message when the reply code is not
	 * a success.
	 */
	CustomAlertDialog customAlertDialog = new CustomAlertDialog();
	/**
	 * Holds the single task that onCreate starts; it is created and executed once per onCreate.
	 */
	CallWebServerGetGiftReward callWebServerGetGiftReward = null;
	Button mBtClose;
	Button mBtCheckReward;
	/**
	 * Section containers, one per gift array in the reply. onPostExecute only appends cards to
	 * them, and nothing here clears them.
	 */
	LinearLayout mLlGift5;
	LinearLayout mLlGift20;
	LinearLayout mLlGift50;
	LinearLayout mLlGift100;
	LinearLayout mLlGift150;
	LinearLayout mLlGift200;
	/**
	 * Section labels; in this file only their typeface is set.
	 */
	TextView mTvGift5;
	TextView mTvGift20;
	TextView mTvGift50;
	TextView mTvGift100;
	TextView mTvGift150;
	TextView mTvGift200;
	TextView mTvCheckRewards;
	/**
	 * Loaded once from assets in setObject and applied both to the static views and to every label
	 * built for an item.
	 */
	Typeface typeFaceFont;
	ActionBar mActionBar;
	private ArrayList<GiftRewardInfo> listDataGift5;
	private ArrayList<GiftRewardInfo> listDataGift20;
	private ArrayList<GiftRewardInfo> listDataGift50;
	private ArrayList<GiftRewardInfo> listDataGift100;
	private ArrayList<GiftRewardInfo> listDataGift150;
	private ArrayList<GiftRewardInfo> listDataGift200;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recommend_friends);
		// Keeps the soft keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		
		mContext=this;
		
		// Must run after setContentView, because findViewById only searches the layout that has
		// been inflated; before that every lookup would return null.
		setObject();

		// Must be assigned before the request body is built below, because getJsonGetGiftReward
		// reads the static field.
		appPrefs = new AppPreferences(this);

		
		// On API levels above 9, replaces the current thread's StrictMode policy with one that
		// permits all operations.
		if (Build.VERSION.SDK_INT > 9) 
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		// The game id and country from preferences become app_id and country in the body. execute
		// runs onPreExecute on this thread, so the loading dialog appears before the POST starts
		// in the background.
		callWebServerGetGiftReward = new CallWebServerGetGiftReward(getJsonGetGiftReward(appPrefs.getGameId(),appPrefs.getCountry()));
		callWebServerGetGiftReward.execute();
	}

	/**
	 * Maps ConstsInvite.strSetLanguage to a Locale, makes it the default and pushes it into the
	 * base context's resource configuration. TH, SC and TC each pick their own locale string, and
	 * any other value falls back to "en".
	 */
	private void setLanguage(){
		if (ConstsInvite.strSetLanguage.equals(ConstsInvite.TH))
		{
			Locale locale = new Locale("th");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
		else if (ConstsInvite.strSetLanguage.equals(ConstsInvite.SC))
		{
			Locale locale = new Locale("it");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		}
		else if (ConstsInvite.strSetLanguage.equals(ConstsInvite.TC))
		{
			Locale locale = new Locale("zh_TW");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		}
		else
		{
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config,getBaseContext().getResources().getDisplayMetrics());
		}
	}
	
	private void setObject() {
		// The font must exist in assets under fonts/. If it cannot be loaded, createFromAsset
		// throws, and onCreate ends before the request is sent.
		typeFaceFont = Typeface.createFromAsset(getAssets(), "fonts/RSU_light.ttf");
		((TextView) findViewById(R.id.tv_register_device_id)).setTypeface(typeFaceFont);

		mBtClose = (Button) findViewById(R.id.btClose);
		mBtCheckReward = (Button) findViewById(R.id.btCheckReward);
		
		// Both buttons route to onClick in this activity.
		mBtClose.setOnClickListener(this);
		mBtCheckReward.setOnClickListener(this);
		
		mTvGift5 = (TextView)findViewById(R.id.tv_gift_5);
		mTvGift20 = (TextView)findViewById(R.id.tv_gift_20);
		mTvGift50 = (TextView)findViewById(R.id.tv_gift_50);
		mTvGift100 = (TextView)findViewById(R.id.tv_gift_100);
		mTvGift150 = (TextView)findViewById(R.id.tv_gift_150);
		mTvGift200 = (TextView)findViewById(R.id.tv_gift_200);
		mTvCheckRewards = (TextView)findViewById(R.id.tv_check_rewards);
		
		mBtClose.setTypeface(typeFaceFont);
		mBtCheckReward.setTypeface(typeFaceFont);
		mTvGift5.setTypeface(typeFaceFont);
		mTvGift50.setTypeface(typeFaceFont);
		mTvGift20.setTypeface(typeFaceFont);
		mTvGift100.setTypeface(typeFaceFont);
		mTvGift150.setTypeface(typeFaceFont);
		mTvGift200.setTypeface(typeFaceFont);
		mTvCheckRewards.setTypeface(typeFaceFont);
		

		// Containers that receive the item cards built in onPostExecute; each id must exist in the
		// layout, or later addView calls fail.
		mLlGift5 = (LinearLayout)findViewById(R.id.ll_iteam_5);
		mLlGift20 = (LinearLayout)findViewById(R.id.ll_iteam_20);
		mLlGift50 = (LinearLayout)findViewById(R.id.ll_iteam_50);
		mLlGift100 = (LinearLayout)findViewById(R.id.ll_iteam_100);
		mLlGift150 = (LinearLayout)findViewById(R.id.ll_iteam_150);
		mLlGift200 = (LinearLayout)findViewById(R.id.ll_iteam_200);
		
	}
	
	/**
	 * Replaces the default back handling with the same flag-then-finish path used by both buttons.
	 */
	@Override
	public void onBackPressed() {
		ConstsInvite.bIntent = true;
		finish();
	}

	@Override
	public void onClick(View v) 
	{
		// Both buttons take the same path: set the shared flag, then finish. Check-reward does no
		// extra work here.
		if (v.getId() == R.id.btClose) 
		{
			ConstsInvite.bIntent = true;
			finish();
		} 
		else if (v.getId() == R.id.btCheckReward) 
		{
			ConstsInvite.bIntent = true;
			finish();
		}
	}
	
	/*
	 * Build the JSON request for the gift reward list
	 */
	public static JSONObject getJsonGetGiftReward(String app_id,String country) 
	{
		// Puts three keys into the body. If a put fails, the error is printed and the partly
		// filled object is still returned and sent. Example: game id "g1" and country "TH" give
		// {"app_id":"g1","user_id":<invite user id>,"country":"TH"}.
		JSONObject msg = new JSONObject();
		try {
			msg.put("app_id", app_id);
			msg.put("user_id", appPrefs.getInviteUserId());
			msg.put("country", country);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}
	
	/**
	 * A non-static inner task, so it can reach mContext, the section layouts, imageLoader and
	 * typeFaceFont. It takes its body through the constructor and ignores the parameters passed to
	 * execute.
	 */
	public class CallWebServerGetGiftReward extends AsyncTask<String, Void, String> 
	{
		private final String TAG = getClass().getSimpleName();
		/**
		 * Created and shown in onPreExecute; onPostExecute hides and then dismisses it on every
		 * path that reaches it.
		 */
		Dialog loadingDialog;
		/**
		 * Ends the request loop. Both the success path and the failure path clear it, so the loop
		 * body runs at most once.
		 */
		boolean bRunning = true;
		JSONObject json_data;
		/**
		 * Collects the response lines with no separators between them. onPostExecute inspects this
		 * buffer directly, not only the value returned.
		 */
		StringBuffer strResponseResult = null;
		/**
		 * Only logged; the branch taken later depends on the body, not on this code.
		 */
		int intResponseCode = 0;
		
		/*
		 * Set JSON
		 */
		public CallWebServerGetGiftReward(JSONObject json_data) 
		{
			this.json_data = json_data;
			// Starts empty, so an empty buffer afterwards means no body was read.
			this.strResponseResult = new StringBuffer();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// mContext is this activity, set in onCreate before the task starts, so the inflater
			// and dialog belong to the activity window.
			LayoutInflater loadingInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View loadingLayout = loadingInflater.inflate(R.layout.loading_dialog, null);
			TextView tvLoading = (TextView) loadingLayout.findViewById(R.id.tv_loading);
			tvLoading.setText("Loading...");
			loadingDialog = new Dialog(mContext);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(loadingLayout);
			// Back presses and outside touches cannot cancel the dialog, so the listener below
			// fires only if cancel() is called on the dialog from code.
			loadingDialog.setCancelable(false);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					// Interrupts the background thread and marks the task cancelled, so
					// onCancelled runs instead of onPostExecute.
					cancel(true);
					dialog.cancel();
				}
			});
			loadingDialog.show();
		}
		
		/*
		 * Cancel Process
		 */
		@Override
		protected void onCancelled() 
		{
			// Runs on the UI thread after doInBackground returns, in place of onPostExecute.
			bRunning = false;
		}

		@Override
		protected String doInBackground(String... params)
		{
			// Checked before the attempt, so a task cancelled before it starts sends nothing and
			// returns an empty string.
			while(bRunning && !isCancelled()) 
			{
				try 
				{
					// The target URL comes from ConstsInvite; both timeouts come from Consts and
					// are in milliseconds.
					URL url = new URL(ConstsInvite.URL_GET_GIFT_REWARD);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setReadTimeout(Consts.READ_TIME_OUT);
					conn.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
					conn.setRequestProperty("Content-Type", "application/json");
					// Required before getOutputStream, which would otherwise throw and end the
					// request.
					conn.setDoOutput(true);
					DataOutputStream os = new DataOutputStream(conn.getOutputStream());
					// writeBytes sends one byte per char, namely its low eight bits.
					os.writeBytes(json_data.toString());
					os.flush();
					os.close();
					
					// getResponseCode sends the request and waits for the status. For an error
					// status such as 404, getInputStream below throws, which jumps to the catch
					// while the buffer is still empty.
					intResponseCode = conn.getResponseCode();
					Consts.Log(TAG + " Sending 'POST' request to URL : " + ConstsInvite.URL_GET_GIFT_REWARD);
					Consts.Log(TAG + " Post parameters : " + json_data.toString());
					Consts.Log(TAG + " Response Code : " + intResponseCode);
						
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String line;
					// Appends each line with no newline; JSON tolerates this because line breaks
					// are only whitespace between tokens.
					while ((line = in.readLine()) != null) 
						strResponseResult.append(line);
					in.close();
					Consts.Log(strResponseResult.toString());
					// Success clears the flag, so the loop does not send a second request.
					bRunning = false;
				} 
				catch (Exception e) 
				{
					e.printStackTrace();
					// A failure also ends the loop instead of retrying. Any lines read before the
					// error stay in the buffer and then fail to parse in onPostExecute.
					bRunning = false;
				}
			}
			// Holds an empty string if the request failed or was cancelled before any body was read.
			// onPostExecute treats that as a connection failure.
			return strResponseResult.toString();
		}
		
		/*
		 * Process success to set layout
		 */
		@Override
		protected void onPostExecute(String result) 
		{
			try 
			{
				// Hides the dialog first so it is off screen before cards or alerts appear; the
				// later dismiss releases it.
				loadingDialog.hide();
				/*
				 * Empty response
				 */
				if (strResponseResult.toString().equals("")) 
				{
					customAlertDialog.customAlertDialog(ShowGiftActivity.this,"Connection  to server failed.", "OK");
				} 
				else 
				{
					/*
					 * Parser result from json
					 */
					JSONObject resultJson = new JSONObject(strResponseResult.toString());
					/*
					 * Request succeeded
					 */
					if (resultJson.get("code").equals("000")) 
					{
						// getJSONObject here and each getJSONArray below throw if the key is
						// missing or has the wrong type, which jumps to the catch. Sections
						// already filled keep their cards.
						JSONObject getItem=resultJson.getJSONObject("item_detail");

						// Each element of gift_5 becomes a GiftRewardInfo and a vertical card
						// holding a label over an image. The five loops below repeat these steps
						// for their own key and layout.
						JSONArray arrGift5 = getItem.getJSONArray("gift_5");
						ArrayList<GiftRewardInfo> listDataGift5 = new ArrayList<GiftRewardInfo>();
						int i = 0;
						while (i < arrGift5.length()) 
						{
							JSONObject getGift5 = arrGift5.getJSONObject(i);
							
							String strItemId = getGift5.getString("item_id");
							String strItemName = getGift5.getString("item_name");
							String strItemQty = getGift5.getString("item_qty");
							String strItemPicturePath = getGift5.getString("item_picture_path");
							
							listDataGift5.add(new GiftRewardInfo(strItemId,strItemName,strItemQty,strItemPicturePath));
							
							// Weight 1 with fill-parent size gives every card an equal share of
							// the section along its orientation. The margins are raw pixels: 10 on
							// the left and 5 on each other side.
							LinearLayout.LayoutParams childLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
							childLayoutParam.weight=1;
							childLayoutParam.setMargins(10, 5, 5, 5);
							LinearLayout childLinearLayout= new LinearLayout(ShowGiftActivity.this);
							childLinearLayout.setOrientation(LinearLayout.VERTICAL);
							childLinearLayout.setLayoutParams(childLayoutParam);
							
							LinearLayout.LayoutParams childLayoutParamText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							childLayoutParamText.gravity=Gravity.LEFT | Gravity.CENTER_VERTICAL;
							childLayoutParamText.setMargins(0, 0, 10, 0);
							
							TextView itemNameAndItemQty= new TextView(ShowGiftActivity.this);
							// The label is the 1-based position, a dot, the name, a space and the
							// quantity. For example, i = 0 with name "Sword" and qty "x2" gives
							// "1.Sword x2".
							itemNameAndItemQty.setText(""+(i+1)+"."+getGift5.getString("item_name")+" "+getGift5.getString("item_qty"));

							
							itemNameAndItemQty.setLayoutParams(childLayoutParamText);
							// setTextSize with a single argument uses scaled pixels, so 20 follows
							// the user's font size setting.
							itemNameAndItemQty.setTextSize(20);
							// A marquee only scrolls on a single-line TextView that is selected or
							// focused, which is why setSingleLine and setSelected(true) follow.
							// Long names scroll five times and then stop.
							itemNameAndItemQty.setEllipsize(TruncateAt.MARQUEE);
							itemNameAndItemQty.setSingleLine();
							itemNameAndItemQty.setMaxLines(1);
							itemNameAndItemQty.setMarqueeRepeatLimit(5);
							itemNameAndItemQty.setFocusable(true);
							itemNameAndItemQty.setFocusableInTouchMode(true);
							itemNameAndItemQty.setSelected(true);
							itemNameAndItemQty.setTypeface(typeFaceFont);
							
							
							LinearLayout.LayoutParams childLayoutParamImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							childLayoutParamImage.gravity=Gravity.LEFT | Gravity.CENTER_VERTICAL;
							childLayoutParamImage.setMargins(0, 0, 0, 0);
							
							ImageView itemImage= new ImageView(ShowGiftActivity.this);
							itemImage.setLayoutParams(childLayoutParamImage);
							// Passes the item's picture path and its own ImageView, so each image
							// lands in the card built in this pass.
							imageLoader.DisplayImage(getGift5.getString("item_picture_path"), itemImage);
							
							childLinearLayout.addView(itemNameAndItemQty);
							childLinearLayout.addView(itemImage);
							
							// Cards are appended in array order, matching the numbers in their
							// labels.
							mLlGift5.addView(childLinearLayout);
							
							i++;
						}
						
						// The same card steps for gift_20 into mLlGift20. i is reset to 0, so
						// numbering starts again at 1 in every section.
						JSONArray arrGift20 = getItem.getJSONArray("gift_20");
						ArrayList<GiftRewardInfo> listDataGift20 = new ArrayList<GiftRewardInfo>();
						i = 0;
						while (i < arrGift20.length()) 
						{
							JSONObject getGift20 = arrGift20.getJSONObject(i);
							
							String strItemId = getGift20.getString("item_id");
							String strItemName = getGift20.getString("item_name");
							String strItemQty = getGift20.getString("item_qty");
							String strItemPicturePath = getGift20.getString("item_picture_path");
							
							listDataGift20.add(new GiftRewardInfo(strItemId,strItemName,strItemQty,strItemPicturePath));

							LinearLayout.LayoutParams childLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
							childLayoutParam.weight=1;
							childLayoutParam.setMargins(10, 5, 5, 5);
							LinearLayout childLinearLayout= new LinearLayout(ShowGiftActivity.this);
							childLinearLayout.setOrientation(LinearLayout.VERTICAL);
							childLinearLayout.setLayoutParams(childLayoutParam);
							
							LinearLayout.LayoutParams childLayoutParamText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							childLayoutParamText.gravity=Gravity.LEFT | Gravity.CENTER_VERTICAL;
							childLayoutParamText.setMargins(0, 0, 10, 0);
							
							TextView itemNameAndItemQty= new TextView(ShowGiftActivity.this);
							itemNameAndItemQty.setText(""+(i+1)+"."+getGift20.getString("item_name")+" "+getGift20.getString("item_qty"));

							
							itemNameAndItemQty.setLayoutParams(childLayoutParamText);
							itemNameAndItemQty.setTextSize(20);
							itemNameAndItemQty.setEllipsize(TruncateAt.MARQUEE);
							itemNameAndItemQty.setSingleLine();
							itemNameAndItemQty.setMaxLines(1);
							itemNameAndItemQty.setMarqueeRepeatLimit(5);
							itemNameAndItemQty.setFocusable(true);
							itemNameAndItemQty.setSelected(true);
							itemNameAndItemQty.setFocusableInTouchMode(true);
							itemNameAndItemQty.setTypeface(typeFaceFont);
							
							
							LinearLayout.LayoutParams childLayoutParamImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							childLayoutParamImage.gravity=Gravity.LEFT | Gravity.CENTER_VERTICAL;
							childLayoutParamImage.setMargins(0, 0, 0, 0);
							
							ImageView itemImage= new ImageView(ShowGiftActivity.this);
							itemImage.setLayoutParams(childLayoutParamImage);
							imageLoader.DisplayImage(getGift20.getString("item_picture_path"), itemImage);
							
							childLinearLayout.addView(itemNameAndItemQty);
							childLinearLayout.addView(itemImage);
							
							mLlGift20.addView(childLinearLayout);
							i++;
						}
						// The same card steps for gift_50 into mLlGift50.
						JSONArray arrGift50 = getItem.getJSONArray("gift_50");
						ArrayList<GiftRewardInfo> listDataGift50 = new ArrayList<GiftRewardInfo>();
						i = 0;
						while (i < arrGift50.length()) 
						{
							JSONObject getGift50 = arrGift50.getJSONObject(i);
							
							String strItemId = getGift50.getString("item_id");
							String strItemName = getGift50.getString("item_name");
							String strItemQty = getGift50.getString("item_qty");
							String strItemPicturePath = getGift50.getString("item_picture_path");
							
							listDataGift50.add(new GiftRewardInfo(strItemId,strItemName,strItemQty,strItemPicturePath));


							LinearLayout.LayoutParams childLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
							childLayoutParam.weight=1;
							childLayoutParam.setMargins(10, 5, 5, 5);
							LinearLayout childLinearLayout= new LinearLayout(ShowGiftActivity.this);
							childLinearLayout.setOrientation(LinearLayout.VERTICAL);
							childLinearLayout.setLayoutParams(childLayoutParam);
							
							LinearLayout.LayoutParams childLayoutParamText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							childLayoutParamText.gravity=Gravity.LEFT | Gravity.CENTER_VERTICAL;
							childLayoutParamText.setMargins(0, 0, 10, 0);
							
							TextView itemNameAndItemQty= new TextView(ShowGiftActivity.this);
							itemNameAndItemQty.setText(""+(i+1)+"."+getGift50.getString("item_name")+" "+getGift50.getString("item_qty"));

							itemNameAndItemQty.setLayoutParams(childLayoutParamText);
							itemNameAndItemQty.setTextSize(20);
							itemNameAndItemQty.setEllipsize(TruncateAt.MARQUEE);
							itemNameAndItemQty.setSingleLine();
							itemNameAndItemQty.setMaxLines(1);
							itemNameAndItemQty.setMarqueeRepeatLimit(5);
							itemNameAndItemQty.setSelected(true);
							itemNameAndItemQty.setFocusable(true);
							itemNameAndItemQty.setFocusableInTouchMode(true);
							itemNameAndItemQty.setTypeface(typeFaceFont);
							
							
							LinearLayout.LayoutParams childLayoutParamImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							childLayoutParamImage.gravity=Gravity.LEFT | Gravity.CENTER_VERTICAL;
							childLayoutParamImage.setMargins(0, 0, 0, 0);
							
							ImageView itemImage= new ImageView(ShowGiftActivity.this);
							itemImage.setLayoutParams(childLayoutParamImage);
							imageLoader.DisplayImage(getGift50.getString("item_picture_path"), itemImage);
							
							childLinearLayout.addView(itemNameAndItemQty);
							childLinearLayout.addView(itemImage);
							
							mLlGift50.addView(childLinearLayout);
							
							i++;
						}
						// The same card steps for gift_100 into mLlGift100.
						JSONArray arrGift100 = getItem.getJSONArray("gift_100");
						ArrayList<GiftRewardInfo> listDataGift100= new ArrayList<GiftRewardInfo>();
						i = 0;
						while (i < arrGift100.length()) 
						{
							JSONObject getGift100 = arrGift100.getJSONObject(i);
							
							String strItemId = getGift100.getString("item_id");
							String strItemName = getGift100.getString("item_name");
							String strItemQty = getGift100.getString("item_qty");
							String strItemPicturePath = getGift100.getString("item_picture_path");
							
							listDataGift100.add(new GiftRewardInfo(strItemId,strItemName,strItemQty,strItemPicturePath));

							LinearLayout.LayoutParams childLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
							childLayoutParam.weight=1;
							childLayoutParam.setMargins(10, 5, 5, 5);
							LinearLayout childLinearLayout= new LinearLayout(ShowGiftActivity.this);
							childLinearLayout.setOrientation(LinearLayout.VERTICAL);
							childLinearLayout.setLayoutParams(childLayoutParam);
							
							LinearLayout.LayoutParams childLayoutParamText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							childLayoutParamText.gravity=Gravity.LEFT | Gravity.CENTER_VERTICAL;
							childLayoutParamText.setMargins(0, 0, 10, 0);
							
							TextView itemNameAndItemQty= new TextView(ShowGiftActivity.this);
							itemNameAndItemQty.setText(""+(i+1)+"."+getGift100.getString("item_name")+" "+getGift100.getString("item_qty"));
							
							itemNameAndItemQty.setLayoutParams(childLayoutParamText);
							itemNameAndItemQty.setTextSize(20);
							itemNameAndItemQty.setEllipsize(TruncateAt.MARQUEE);
							itemNameAndItemQty.setSingleLine();
							itemNameAndItemQty.setMaxLines(1);
							itemNameAndItemQty.setMarqueeRepeatLimit(5);
							itemNameAndItemQty.setFocusable(true);
							itemNameAndItemQty.setFocusableInTouchMode(true);
							itemNameAndItemQty.setSelected(true);
							itemNameAndItemQty.setTypeface(typeFaceFont);
							
							
							LinearLayout.LayoutParams childLayoutParamImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							childLayoutParamImage.gravity=Gravity.LEFT | Gravity.CENTER_VERTICAL;
							childLayoutParamImage.setMargins(0, 0, 0, 0);
							
							ImageView itemImage= new ImageView(ShowGiftActivity.this);
							itemImage.setLayoutParams(childLayoutParamImage);
							imageLoader.DisplayImage(getGift100.getString("item_picture_path"), itemImage);
							
							childLinearLayout.addView(itemNameAndItemQty);
							childLinearLayout.addView(itemImage);
							
							mLlGift100.addView(childLinearLayout);
							
							i++;
						}
						
						// The same card steps for gift_150 into mLlGift150.
						JSONArray arrGift150 = getItem.getJSONArray("gift_150");
						ArrayList<GiftRewardInfo> listDataGift150 = new ArrayList<GiftRewardInfo>();
						i = 0;
						while (i < arrGift150.length()) 
						{
							JSONObject getGift150 = arrGift150.getJSONObject(i);
							
							String strItemId = getGift150.getString("item_id");
							String strItemName = getGift150.getString("item_name");
							String strItemQty = getGift150.getString("item_qty");
							String strItemPicturePath = getGift150.getString("item_picture_path");
							
							listDataGift150.add(new GiftRewardInfo(strItemId,strItemName,strItemQty,strItemPicturePath));

							LinearLayout.LayoutParams childLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
							childLayoutParam.weight=1;
							childLayoutParam.setMargins(10, 5, 5, 5);
							LinearLayout childLinearLayout= new LinearLayout(ShowGiftActivity.this);
							childLinearLayout.setOrientation(LinearLayout.VERTICAL);
							childLinearLayout.setLayoutParams(childLayoutParam);
							
							LinearLayout.LayoutParams childLayoutParamText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							childLayoutParamText.gravity=Gravity.LEFT | Gravity.CENTER_VERTICAL;
							childLayoutParamText.setMargins(0, 0, 10, 0);
							
							TextView itemNameAndItemQty= new TextView(ShowGiftActivity.this);
							itemNameAndItemQty.setText(""+(i+1)+"."+getGift150.getString("item_name")+" "+getGift150.getString("item_qty"));

							itemNameAndItemQty.setLayoutParams(childLayoutParamText);
							itemNameAndItemQty.setTextSize(20);
							itemNameAndItemQty.setEllipsize(TruncateAt.MARQUEE);
							itemNameAndItemQty.setSingleLine();
							itemNameAndItemQty.setMaxLines(1);
							itemNameAndItemQty.setMarqueeRepeatLimit(5);
							itemNameAndItemQty.setFocusable(true);
							itemNameAndItemQty.setSelected(true);
							itemNameAndItemQty.setFocusableInTouchMode(true);
							itemNameAndItemQty.setTypeface(typeFaceFont);
							
							
							LinearLayout.LayoutParams childLayoutParamImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							childLayoutParamImage.gravity=Gravity.LEFT | Gravity.CENTER_VERTICAL;
							childLayoutParamImage.setMargins(0, 0, 0, 0);
							
							ImageView itemImage= new ImageView(ShowGiftActivity.this);
							itemImage.setLayoutParams(childLayoutParamImage);
							imageLoader.DisplayImage(getGift150.getString("item_picture_path"), itemImage);
							
							childLinearLayout.addView(itemNameAndItemQty);
							childLinearLayout.addView(itemImage);
							
							mLlGift150.addView(childLinearLayout);
							
							i++;
						}
						
						// The same card steps for gift_200 into mLlGift200. This is the last
						// section, so an error here leaves all five earlier sections filled.
						JSONArray arrGift200 = getItem.getJSONArray("gift_200");
						ArrayList<GiftRewardInfo> listDataGift200 = new ArrayList<GiftRewardInfo>();
						i = 0;
						while (i < arrGift200.length()) 
						{
							JSONObject getGift200 = arrGift200.getJSONObject(i);
							
							String strItemId = getGift200.getString("item_id");
							String strItemName = getGift200.getString("item_name");
							String strItemQty = getGift200.getString("item_qty");
							String strItemPicturePath = getGift200.getString("item_picture_path");
							
							listDataGift200.add(new GiftRewardInfo(strItemId,strItemName,strItemQty,strItemPicturePath));

							LinearLayout.LayoutParams childLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
							childLayoutParam.weight=1;
							childLayoutParam.setMargins(10, 5, 5, 5);
							LinearLayout childLinearLayout= new LinearLayout(ShowGiftActivity.this);
							childLinearLayout.setOrientation(LinearLayout.VERTICAL);
							childLinearLayout.setLayoutParams(childLayoutParam);
							
							LinearLayout.LayoutParams childLayoutParamText = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							childLayoutParamText.gravity=Gravity.LEFT | Gravity.CENTER_VERTICAL;
							childLayoutParamText.setMargins(0, 0, 10, 0);
							
							TextView itemNameAndItemQty= new TextView(ShowGiftActivity.this);
							itemNameAndItemQty.setText(""+(i+1)+"."+getGift200.getString("item_name")+" "+getGift200.getString("item_qty"));
							
							itemNameAndItemQty.setLayoutParams(childLayoutParamText);
							itemNameAndItemQty.setTextSize(20);
							itemNameAndItemQty.setEllipsize(TruncateAt.MARQUEE);
							itemNameAndItemQty.setSingleLine();
							itemNameAndItemQty.setMaxLines(1);
							itemNameAndItemQty.setMarqueeRepeatLimit(5);
							itemNameAndItemQty.setFocusable(true);
							itemNameAndItemQty.setSelected(true);
							itemNameAndItemQty.setFocusableInTouchMode(true);
							itemNameAndItemQty.setTypeface(typeFaceFont);
							
							
							LinearLayout.LayoutParams childLayoutParamImage = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
							childLayoutParamImage.gravity=Gravity.LEFT | Gravity.CENTER_VERTICAL;
							childLayoutParamImage.setMargins(0, 0, 0, 0);
							
							ImageView itemImage= new ImageView(ShowGiftActivity.this);
							itemImage.setLayoutParams(childLayoutParamImage);
							imageLoader.DisplayImage(getGift200.getString("item_picture_path"), itemImage);
							
							childLinearLayout.addView(itemNameAndItemQty);
							childLinearLayout.addView(itemImage);
							
							mLlGift200.addView(childLinearLayout);
							
							i++;
						}
					}
					else
					{
						// For any code other than the string "000", shows the server's message.
						// get throws if message is absent, which lands in the catch and shows the
						// failure alert instead.
						customAlertDialog.customAlertDialog(ShowGiftActivity.this,resultJson.get("message").toString(),"OK");
					}
				}
				// Dismissing after the earlier hide removes the dialog for good and releases its
				// window.
				loadingDialog.dismiss();
			} 
			catch (Exception e) 
			{
				// Catches parse errors, missing keys and view errors alike, and reports them all
				// with the same text used for an empty reply.
				loadingDialog.dismiss();
				e.printStackTrace();
				customAlertDialog.customAlertDialog(ShowGiftActivity.this,"Connection  to server failed.", "OK");
			}
		}
	}
}
