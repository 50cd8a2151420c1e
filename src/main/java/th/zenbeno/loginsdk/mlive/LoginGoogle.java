/*
 * Runs Google sign-in as a short-lived activity and hands the outcome to the login SDK. On first
 * creation it builds sign-in options asking for an ID token, a server auth code and the email,
 * then makes an activity-managed GoogleApiClient and at once launches the sign-in screen. The
 * result comes back through onActivityResult under REQUEST_APP_LOGIN_GOOGLE. A success goes to
 * PageFragment.LoginSocial, while a failure shows a toast and reports a failed JSON result to the
 * static LoginSDKListener.mLoginListener. In every path that handles a result, the activity then
 * finishes itself.
 */
package th.zenbeno.loginsdk.mlive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import th.zenbeno.loginsdk.AccountType;
import th.zenbeno.loginsdk.Consts;
import th.zenbeno.loginsdk.LoginSDK;
import th.zenbeno.loginsdk.LoginSDKListener;
import th.zenbeno.loginsdk.PageFragment;

/**
 * Implements OnConnectionFailedListener because enableAutoManage is passed this activity as both
 * the lifecycle owner and the failure listener.
 */
public class LoginGoogle extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {

    final String TAG = getClass().getName();
    /**
     * Matched in onActivityResult; a result arriving under any other code just closes the
     * activity.
     */
    public static final int REQUEST_APP_LOGIN_GOOGLE = 1112;
    public GoogleApiClient mGoogleApiClient;
    /**
     * Static, so it is shared by all instances and replaced each time initGoogleSignInApi runs.
     */
    public static GoogleSignInOptions gso;
    Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // a recreated activity gets the result of the sign-in already open
        if (savedInstanceState == null) initGoogleSignInApi();
    }


    /**
     * Both the server auth code and the ID token are requested for the same web client id string
     * resource.
     */
    void initGoogleSignInApi() {
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(getString(R.string.default_web_client_id))
                .requestIdToken(getResources().getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // Sign-in starts as soon as the client exists, without waiting for a connection callback.
        loginGooglePlus();
    }

    void loginGooglePlus() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, REQUEST_APP_LOGIN_GOOGLE);
    }

    /**
     * Only logs the error; it neither notifies the listener nor finishes the activity.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("TAG", "onConnectionFailed connectionResult " + connectionResult.getErrorMessage());
    }

    private void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            // Signed in successfully, pass the account on to the social login.
            GoogleSignInAccount acct = result.getSignInAccount();
            Consts.Log(TAG + " GoogleSignInAccount getId " + acct.getId());
            Consts.Log(TAG + " GoogleSignInAccount getDisplayName " + acct.getDisplayName());
            Consts.Log(TAG + " GoogleSignInAccount getEmail " + acct.getEmail());
            Consts.Log(TAG + " GoogleSignInAccount getPhotoUrl " + acct.getPhotoUrl());

            // A missing photo URL is sent as an empty string. The user id is prefixed, so an id of
            // 123 is sent as "gp@123".
            if (acct.getPhotoUrl() != null)
                PageFragment.LoginSocial("gp@" + acct.getId(), acct.getIdToken(), AccountType.ACCOUNT_TYPE_GOOGLE, acct.getEmail(), acct.getDisplayName(), acct.getPhotoUrl().toString());
            else
                PageFragment.LoginSocial("gp@" + acct.getId(), acct.getIdToken(), AccountType.ACCOUNT_TYPE_GOOGLE, acct.getEmail(), acct.getDisplayName(), "");

            finish();
        } else {
            Toast.makeText(mContext,"Login with Google+ failed",Toast.LENGTH_LONG).show();
            if (LoginSDKListener.mLoginListener != null)
                LoginSDKListener.mLoginListener.onFailed(LoginSDK.GenJsonResultToGame(Consts.FAILED, "", "", "", "", Consts.FALSE, Consts.FALSE, "", "", "", "", "", "", ""));
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int result_code, Intent data) {
        if (requestCode == REQUEST_APP_LOGIN_GOOGLE) {
            // Parses the sign-in status from the returned intent, including cancelled attempts.
            GoogleSignInResult res = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Consts.Log(TAG + " REQUEST_APP_LOGIN_GOOGLE onActivityResult getStatus " + res.getStatus());
            Consts.Log(TAG + " REQUEST_APP_LOGIN_GOOGLE onActivityResult isSuccess " + res.isSuccess());
            // A failure is handled here and returns early, so handleSignInResult is reached after
            // a successful result.
            if(res.isSuccess()){
                Consts.Log( TAG + " result getId " + res.getSignInAccount().getId());
            } else {
                Toast.makeText(mContext,"Login with Google+ failed",Toast.LENGTH_LONG).show();
                if (LoginSDKListener.mLoginListener != null)
                    LoginSDKListener.mLoginListener.onFailed(LoginSDK.GenJsonResultToGame(Consts.FAILED, "", "", "", "", Consts.FALSE, Consts.FALSE, "", "", "", "", "", "", ""));
                finish();
                // Called before returning so the base class still receives the result, as it does
                // on the normal path below.
                super.onActivityResult(requestCode, result_code, data);
                return;
            }
            handleSignInResult(res);
        } else
            finish();

        super.onActivityResult(requestCode, result_code, data);
    }
}
