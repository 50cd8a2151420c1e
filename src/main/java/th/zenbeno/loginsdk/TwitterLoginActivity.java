package th.zenbeno.loginsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Twitter login in a web dialog: the sign-in page at the string twitter_authorize_url sends the
 * signed-in user back to CALLBACK_URL with user_id, screen_name and oauth_token, which go on to
 * PageFragment.LoginSocial. A callback without a token (access denied) only closes the dialog.
 */
public class TwitterLoginActivity extends Dialog {
    static final String CALLBACK_URL = "zenbeno-twitter://callback";
    final WebView mWebView;

    public TwitterLoginActivity(Context context, Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        mWebView = new WebView(activity);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith(CALLBACK_URL)) {
                    return false;
                }
                dismiss();
                Uri uri = Uri.parse(url);
                if (uri.getQueryParameter("oauth_token") != null) {
                    PageFragment.LoginSocial("tw@" + uri.getQueryParameter("user_id"), uri.getQueryParameter("oauth_token"),
                            AccountType.ACCOUNT_TYPE_TWITTER, "", uri.getQueryParameter("screen_name"), "");
                }
                return true;
            }
        });
        setContentView(mWebView);
        mWebView.loadUrl(Uri.parse(context.getString(Consts.getResId(context, "twitter_authorize_url", "string"))).buildUpon()
                .appendQueryParameter("oauth_callback", CALLBACK_URL).toString());
    }
}
