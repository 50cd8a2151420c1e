/*
 * Shows a full-screen in-app browser for the URL passed in the launching intent's "url" extra,
 * with close, back, forward, home and refresh controls around a WebView. onCreate resolves every
 * view by name through Consts.getResId, wires the button listeners, configures the WebView and its
 * clients, and loads the start URL last. The WebViewClient records each page that starts loading
 * in strFreshUrl, which refresh reloads, while strUrl stays the home page. Back and forward start
 * disabled and are turned on by navigation events rather than read from the WebView's history. On
 * an SSL error the load is cancelled and a dialog offers only ways to close the activity.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;

public class WebActivity extends Activity {
    private SimpleDateFormat datetime;
    private AppPreferences appPrefs;
    private final String TAG = WebActivity.class.getSimpleName();
    private FrameLayout mFbBg;
    private ProgressBar mPbProgress;
    private WebView mWebView;
    private Button mBtClose,mBtBack,mBtForward,mBtHome;
    private ImageView mIvRefresh;
    /**
     * strFreshUrl holds the URL of the most recently started page load and is what refresh
     * reloads; strUrl is the home URL read from the intent and is not reassigned after onCreate.
     */
    private String strFreshUrl = "",strUrl = "";
    /**
     * Set to this activity in onCreate and used as the owner of the SSL error dialog.
     */
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView below, which is why the window
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            // The theme ID is resolved by name and applied only on API 14 and later, before the
            // layout is inflated so the inflated views use it.
            super.setTheme(Consts.getResId(this, "Theme_DeviceDefault_Light", "style"));
        }
        setContentView(Consts.getResId(this, "custom_web_oauth_login_dialog", "layout"));
        mContext = WebActivity.this;
        Consts.setUpSystem(WebActivity.this);

        datetime = new SimpleDateFormat("yyyyMMdd");
        appPrefs = new AppPreferences(WebActivity.this);
        // The "url" extra is a precondition: getStringExtra returns null when it is missing, and
        // the toString() call then throws a NullPointerException.
        strUrl = getIntent().getStringExtra("url").toString();
        Consts.Log("NOTICES URL: "+ strUrl);
        mFbBg = (FrameLayout) findViewById(Consts.getResId(this, "mFbBg", "id"));
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int height = displaymetrics.heightPixels;
        int width = displaymetrics.widthPixels;
        // The font file must exist under this path in the app's assets, since createFromAsset
        // reads it directly.
        Typeface mFont = Typeface.createFromAsset(getAssets(), "fonts/RSU_BOLD.ttf");
        TextView mTvHeader =(TextView)findViewById(Consts.getResId(this, "mTvHeader", "id"));
        mTvHeader.setText(Consts.GAME_NAME);
        mTvHeader.setTypeface(mFont);
        // The background frame is sized to the display's full pixel size, e.g. 1080 by 2340 on a
        // device reporting those metrics, replacing whatever size the layout gave it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
        mFbBg.setLayoutParams(layoutParams);

        mBtClose = (Button) findViewById(Consts.getResId(this, "mBtClose", "id"));
        mBtClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mIvRefresh = (ImageView) findViewById(Consts.getResId(this, "mIvRefresh", "id"));
        mIvRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Click callbacks already run on the UI thread, so runOnUiThread executes the
                // Runnable at once; each control stops any load in progress before navigating.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.stopLoading();
                        // Reloads the last page that started loading, which can be a page whose
                        // load was stopped rather than the one on screen.
                        mWebView.loadUrl(strFreshUrl);
                    }
                });
            }
        });
        mBtBack = (Button) findViewById(Consts.getResId(this, "mBtBack", "id"));
        mBtBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.stopLoading();
                        mWebView.goBack();
                        // Going back is taken to create forward history, so forward is enabled
                        // without checking canGoForward and nothing disables it again.
                        mBtForward.setEnabled(true);
                    }
                });
            }
        });
        mBtForward = (Button) findViewById(Consts.getResId(this, "mBtForward", "id"));
        mBtForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.stopLoading();
                        mWebView.goForward();
                    }
                });
            }
        });
        mBtHome = (Button) findViewById(Consts.getResId(this, "mBtHome", "id"));
        mBtHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.stopLoading();
                        // Home reloads the original intent URL rather than walking back through
                        // history.
                        mWebView.loadUrl(strUrl);
                    }
                });
            }
        });
        // Back is enabled later by onPageStarted once a URL other than strUrl starts loading;
        // forward is enabled only after back is pressed.
        mBtBack.setEnabled(false);
        mBtForward.setEnabled(false);

        mPbProgress = (ProgressBar) findViewById(Consts.getResId(this, "mPbProgress", "id"));
        mWebView = (WebView) findViewById(Consts.getResId(this, "mWvWebView", "id"));
        WebSettings settings = mWebView.getSettings();
        // A fixed desktop Firefox user agent replaces the WebView default, so servers see a
        // desktop browser.
        final String customUserAgent = "Mozilla/5.0 (X11; U; Linux i686; en-US; rv:1.9.0.4) Gecko/20100101 Firefox/4.0";
        settings.setUserAgentString(customUserAgent);
        settings.setSaveFormData(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setJavaScriptEnabled(true);

        settings.setBuiltInZoomControls(true);
        // Overview mode with a wide viewport lays pages out at their full width and zooms out to
        // fit; the built-in zoom controls let the user zoom back in.
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(true);

        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // The bar stays visible for any value below 100, e.g. 40, and is hidden only when
                // the WebView reports 100.
                if (progress == 100) {
                    mPbProgress.setVisibility(View.GONE);
                } else {
                    mPbProgress.setVisibility(View.VISIBLE);
                }
            }
        });
        // setWebViewClient
        mWebView.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                strFreshUrl = url;
                // The check is exact string equality, so a home URL that returns with a trailing
                // slash or a different query still enables back.
                if (!url.equals(strUrl))
                    mBtBack.setEnabled(true);
            }

            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                Log.e(TAG, "onReceivedSslError");

                // The dialog is built on the activity context because an AlertDialog needs an
                // activity window to show in.
                final AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();

                String message = "The certificate authority is not trusted.";

                // Codes not listed, such as SSL_DATE_INVALID or SSL_INVALID, fall to the generic
                // message; the initial value is always overwritten.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    default:
                        message = "Certificate error.";
                        break;
                }

                // The handler is cancelled before the dialog appears, so the page load is
                // abandoned whatever the user picks; both buttons then only finish the activity.
                handler.cancel();

                alertDialog.setTitle("SSL Certificate Error");
                alertDialog.setMessage(message);
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("CHECK", "Button ok pressed");
                        finish();
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Log.d("CHECK", "Button cancel pressed");
                        finish();
                    }
                });

                alertDialog.show();

            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                // Returning false lets this WebView load every clicked link itself instead of
                // handing it to another app.
                return false;
            }
        });
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first load runs after both clients are set, so its progress, start and SSL
                // events reach the handlers above.
                mWebView.loadUrl(strUrl);
            }
        });
    }

}
