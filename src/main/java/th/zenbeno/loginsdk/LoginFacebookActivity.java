/*
 * Runs a Facebook login with the public_profile and email read permissions as soon as it is
 * created, and ends itself on every outcome. A success builds a social login from the access
 * token: the account name is the user id with the prefix "fb@" and the password is the token, and
 * both go through PageFragment.LoginSocial. An error shows a toast and, if a login listener is
 * set, sends it a failed result. A cancel only logs. None of the callbacks fire until
 * onActivityResult passes the login screen's result to the callback manager.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

/**
 * Facebook login: it starts as soon as it is created, hands the signed-in account to
 * PageFragment.LoginSocial and finishes. A cancel leaves the login screen open; an error reports
 * to the login listener as LoginGoogle does.
 */
public class LoginFacebookActivity extends Activity {
    final String TAG = getClass().getName();
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The callback must be registered before the login starts, because the result comes back
        // through onActivityResult into this manager.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                AccessToken accessToken = loginResult.getAccessToken();
                Consts.Log(TAG + " onSuccess " + accessToken.getUserId());
                // For example, user id 123 becomes account "fb@123", and the access token is sent
                // as its password.
                PageFragment.LoginSocial("fb@" + accessToken.getUserId(), accessToken.getToken(), AccountType.ACCOUNT_TYPE_FACEBOOK, "", "", "");
                finish();
            }

            @Override
            public void onCancel() {
                Consts.Log(TAG + " onCancel");
                finish();
            }

            @Override
            public void onError(FacebookException error) {
                Consts.Log(TAG + " onError " + error);
                Toast.makeText(LoginFacebookActivity.this, "Login with Facebook failed", Toast.LENGTH_LONG).show();
                if (LoginSDKListener.mLoginListener != null)
                    LoginSDKListener.mLoginListener.onFailed(LoginSDK.GenJsonResultToGame(Consts.FAILED, "", "", "", "", Consts.FALSE, Consts.FALSE, "", "", "", "", "", "", ""));
                finish();
            }
        });
        LoginManager.getInstance().logInWithReadPermissions(this, Arrays.asList("public_profile", "email"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Without this forwarding none of the three callbacks run, and since only they call
        // finish, the activity would stay open.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }
}
