/*
 * Wraps the Facebook share dialog in a lazily created singleton. setup must run with an Activity
 * before publishShareDialog, since it creates the CallbackManager and ShareDialog that publishing
 * uses. Share results are only logged, and isLoggedIn reports whether a current Facebook access
 * token exists.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

public class FacebookAutoFeed {

    /**
     * volatile makes the double-checked creation in getInstance publish a fully built object to
     * other threads.
     */
    private static volatile FacebookAutoFeed instance = null;
    final String TAG = "FacebookAutoFeed";
    CallbackManager callbackManager;
    ShareDialog shareDialog;

    public FacebookAutoFeed() {
    }

    public static FacebookAutoFeed getInstance() {
        if (instance == null) {
            // Locks on LoginManager.class, so any other code synchronizing on that class competes
            // for the same lock.
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new FacebookAutoFeed();
                }
            }
        }
        return instance;
    }

    /**
     * Every call replaces both the callback manager and the dialog. The first log shows the
     * previous manager, which is null on the first call.
     */
    public void setup(Activity act) {

        Consts.Log(TAG + " callbackManager " + callbackManager);

        FacebookSdk.sdkInitialize(act);
        callbackManager = CallbackManager.Factory.create();
        shareDialog = new ShareDialog(act);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                Consts.Log(TAG + " Facebook share onSuccess " + result.getPostId());
            }

            @Override
            public void onCancel() {
                Consts.Log(TAG + " Facebook share  onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Consts.Log(TAG + " Facebook share  onError " + error.getMessage());
            }

        });
    }


    /**
     * Does nothing when ShareDialog.canShow reports that link content cannot be shown. The
     * shareDialog field is assigned only in setup, so setup must have run first.
     */
    public void publishShareDialog(String title, String desc, String url, String urlImg) {

        Consts.Log(TAG + " ShareDialog.canShow(ShareLinkContent.class) 1 " + ShareDialog.canShow(ShareLinkContent.class));
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            Consts.Log(TAG + " ShareDialog.canShow(ShareLinkContent.class) 2 " + ShareDialog.canShow(ShareLinkContent.class));
            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                    .setContentTitle(title)
                    .setContentDescription(desc)
                    .setImageUrl(Uri.parse(urlImg))
                    .setContentUrl(Uri.parse(url))
                    .build();

            shareDialog.show(linkContent);
        }
    }

    public boolean isLoggedIn() {

        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        Consts.Log(TAG + " accessToken " + accessToken);
        // Only checks whether a token object is present.
        return (accessToken != null);
    }
}
