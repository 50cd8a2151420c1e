/*
 * Opens a URL in a full-screen WebView with JavaScript enabled and shows a loading view until the
 * first page finishes. startActivity passes the URL as an extra that onCreate reads. The back key
 * walks the page history before it closes the screen, and the WebView is destroyed with the
 * activity.
 */
package com.syverio.client.core.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syverio.client.core.utils.RUtil;

/**
 * Shows a web page of the SDK (bind page, privacy links) in the app.
 */
public class XGCommonWebActivity extends Activity {
    private static final String EXTRA_URL = "extra_url";

    private WebView mWebView;

    public static void startActivity(Context context, String url) {
        Intent intent = new Intent(context, XGCommonWebActivity.class);
        intent.putExtra(EXTRA_URL, url);
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context such as the application context.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name, so a missing resource yields id 0 and the
        // views below would be null.
        setContentView(RUtil.getLayout(this, "syverio_activity_xg_webview"));
        final View loadingView = findViewById(RUtil.getId(this, "iv_loading"));
        mWebView = findViewById(RUtil.getId(this, "webView"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // This runs for every finished page, but hiding an already gone view has no
                // further effect.
                loadingView.setVisibility(View.GONE);
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes one page back while there is history. On the first page it falls through to
        // the default handling, which finishes the activity.
        if (KeyEvent.KEYCODE_BACK == keyCode && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mWebView.destroy();
    }
}
