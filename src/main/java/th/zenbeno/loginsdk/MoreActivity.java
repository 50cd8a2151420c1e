/*
 * Opens a full-screen web page for the game's "more" section, built the same way as MallActivity:
 * onCreate signs a URL from the stored user id, game id, today's date and an optional server id
 * read under Consts.KEY_SERVER_ID, sets up the header, buttons and a WebView, and loads it.
 * strMoreUrl serves as home and as the reference for enabling Back, while strFreshUrl follows page
 * starts for refresh. finish is not overridden here, so closing just ends the activity.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MoreActivity extends Activity
{
	private final String TAG = "MoreActivity";
	/**
	 * Static context used by getResId; it is set first in onCreate, before any resource lookup.
	 */
	static Context mContext;
	private AppPreferences appPrefs;
	private SimpleDateFormat datetime;
	private FrameLayout mFbBg;
	private Button mBtClose, mBtBack, mBtForward, mBtHome;
	private ImageView mIvRefresh;
	private WebView mWebView;
	private ProgressBar mPbProgress;
	private String strFreshUrl = "";
	private String strMoreUrl = "";
	private String strServerId = "";
	/**
	 * Finds a resource id by name and type in this package; an unknown name yields 0 rather than
	 * an exception at this point.
	 */
	static int getResId(String pVariableName, String pResourcename) {
		return mContext.getResources().getIdentifier(pVariableName, pResourcename, mContext.getPackageName());
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		mContext = this;
		// requestWindowFeature has to run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
			super.setTheme(Consts.getResId(MoreActivity.this, "Theme_DeviceDefault_Light", "style"));
		
		if(Consts.THEME.equals(Consts.THEME_THAIPLAY)){
			setContentView(getResId("custom_web_oauth_login_dialog_thaiplay", "layout"));
		}else{
			setContentView(getResId("custom_web_oauth_login_dialog", "layout"));
		}
		Consts.setUpSystem(MoreActivity.this);
		// The yyyyMMdd day appears twice, as a path segment and inside the MD5 input, so the
		// signature differs from day to day.
		datetime =  new SimpleDateFormat("yyyyMMdd");
		appPrefs = new AppPreferences(MoreActivity.this);

		// The "more" URL is signed with an MD5 of user, game and current date
		strServerId = getIntent().getStringExtra(Consts.KEY_SERVER_ID);
		// Null and empty server ids lead to the same URL without a server segment; only a
		// non-empty value adds one.
		if (strServerId != null) {
			if (strServerId.equals("")) {
				Consts.Log("SERVER ID NOT SET");
				strMoreUrl = Consts.URL_MORE + appPrefs.getUserID() + "/" + Consts.GAME_ID
						+ "/" + datetime.format(new Date())
						+ "/" + MD5.CMD5("aloginWinnerconnect|" + appPrefs.getUserID() + "|" + Consts.GAME_ID
						+ "|" + datetime.format(new Date())+ "|YOUR_SIGNING_SECRET");

				Consts.Log("URL MORE NO SERVER ID: " + strMoreUrl);
			}else {
				// Example: server id "a&b" is added as "a%26b", since Uri.encode escapes reserved
				// characters; the hash input leaves the server id out.
				strMoreUrl = Consts.URL_MORE + appPrefs.getUserID() + "/" + Consts.GAME_ID
						+ "/" + datetime.format(new Date()) + "/" + Uri.encode(strServerId)
						+ "/" + MD5.CMD5("aloginWinnerconnect|" + appPrefs.getUserID() + "|" + Consts.GAME_ID
						+ "|" + datetime.format(new Date())+ "|YOUR_SIGNING_SECRET");

				Consts.Log("URL MORE ISHOW: " + strMoreUrl);
			}
		}else {
			strMoreUrl = Consts.URL_MORE + appPrefs.getUserID() + "/" + Consts.GAME_ID
					+ "/" + datetime.format(new Date())
					+ "/" + MD5.CMD5("aloginWinnerconnect|" + appPrefs.getUserID() + "|" + Consts.GAME_ID
					+ "|" + datetime.format(new Date())+ "|YOUR_SIGNING_SECRET");

			Consts.Log("URL MORE: " + strMoreUrl);
		}

		// Stretches the window to the full display; FILL_PARENT is the older name of MATCH_PARENT.
		getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		mFbBg = (FrameLayout) findViewById(getResId("mFbBg", "id"));
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		MoreActivity.this.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int mScreen_width = mDisplayMetrics.widthPixels;
		int mScreen_height = mDisplayMetrics.heightPixels;
		
		Typeface typeFace = null;
		if (Consts.THEME.equals(Consts.THEME_THAIPLAY)) {
			// The font must be present in assets, or createFromAsset throws.
			typeFace = Typeface.createFromAsset(MoreActivity.this.getAssets(), "fonts/PSL-SimilanyaBold.ttf");
		} else {
			typeFace = Typeface.createFromAsset(MoreActivity.this.getAssets(), "fonts/RSU_BOLD.ttf");
		}
		TextView mTvHeader = (TextView) findViewById(getResId("mTvHeader", "id"));
		mTvHeader.setText(Consts.GAME_NAME);
		mTvHeader.setTypeface(typeFace);
		
		// Gives the background frame the display's pixel size, with params that assume a
		// RelativeLayout parent.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(mScreen_width, mScreen_height);
		mFbBg.setLayoutParams(params);
		
		mBtClose = (Button) findViewById(getResId("mBtClose", "id"));
		mBtClose.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				// Ends the activity.
				finish();
			}
		});

		mIvRefresh = (ImageView) findViewById(getResId("mIvRefresh", "id"));
		mIvRefresh.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable(){ public void run() {
					mWebView.stopLoading();
					// Loads strFreshUrl, the page most recently started.
					mWebView.loadUrl(strFreshUrl);}});
			}
		});

		mBtBack = (Button) findViewById(getResId("mBtBack", "id"));
		mBtBack.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable(){ public void run() {
					mWebView.stopLoading();
					mWebView.goBack();
					// Forward is enabled only here, and no code disables Back or Forward after
					// onCreate.
					mBtForward.setEnabled(true);}});
			}
		});
		
		mBtForward = (Button) findViewById(getResId("mBtForward", "id"));
		mBtForward.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable(){ public void run() {
					mWebView.stopLoading();
					mWebView.goForward();
				}});
			}
		});

		mBtHome = (Button) findViewById(getResId("mBtHome", "id"));
		mBtHome.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) {
				runOnUiThread(new Runnable(){ public void run() {
					mWebView.stopLoading();
					// Goes back to the URL signed in onCreate, unchanged for the life of the
					// activity even if the date rolls over.
					mWebView.loadUrl(strMoreUrl);}});
			}
		});

		// Navigation starts off: a page start away from home enables Back, and the first Back tap
		// enables Forward.
		mBtBack.setEnabled(false);
		mBtForward.setEnabled(false);

		mPbProgress = (ProgressBar) findViewById(getResId("mPbProgress", "id"));
		mWebView = (WebView) findViewById(getResId("mWvWebView", "id"));
		WebSettings set = mWebView.getSettings();
		// Overrides the default WebView user agent with a desktop browser string.
		set.setUserAgentString("Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0");
		set.setSaveFormData(true);
		set.setPluginState(PluginState.ON);
		set.setJavaScriptEnabled(true);
		set.setSupportZoom(true);
		set.setLoadWithOverviewMode(true);
		set.setUseWideViewPort(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The bar stays visible for any value below 100 and hides at 100.
				if(newProgress==100){
					mPbProgress.setVisibility(View.GONE);
				}else{
					mPbProgress.setVisibility(View.VISIBLE);
				}
			}
		});
		mWebView.setWebViewClient(new WebViewClient()
		{
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

				// Saved on each page start so refresh can repeat it.
				strFreshUrl = url;
				// Only an exact match with the signed URL leaves Back unchanged; any other URL
				// enables it.
				if(!url.equals(strMoreUrl)) {
					mBtBack.setEnabled(true);
				}
			}
			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				Log.e(TAG, "onReceivedSslError");
				// The dialog is built on mContext, this activity.
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				AlertDialog alertDialog = builder.create();
				String message = "Certificate error.";
				// Any primary error outside these four cases keeps "Certificate error.".
				switch (error.getPrimaryError()) {
				case SslError.SSL_UNTRUSTED:
					message = "The certificate authority is not trusted.";
					break;
				case SslError.SSL_EXPIRED:
					message = "The certificate has expired.";
					break;
				case SslError.SSL_IDMISMATCH:
					message = "The certificate Hostname mismatch.";
					break;
				case SslError.SSL_NOTYETVALID:
					message = "The certificate is not yet valid.";
					break;
				}
				alertDialog.setTitle("SSL Certificate Error");
				alertDialog.setMessage(message);
				alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d("CHECK","Button ok pressed");
						// OK cancels the blocked load but keeps the activity open.
						handler.cancel();
					}
				});
				alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Log.d("CHECK","Button cancel pressed");
						handler.cancel();
						// Cancel cancels the load and also closes the activity.
						finish();
					}
				});
				alertDialog.show();
			}
			
			public boolean shouldOverrideUrlLoading(WebView view, String url) 
			{
				// false keeps every navigation inside this WebView.
				return false;
			}
		});
		// Already on the UI thread, so this first load runs at once.
		runOnUiThread(new Runnable(){ public void run() {mWebView.loadUrl(strMoreUrl);}});
	}
}
