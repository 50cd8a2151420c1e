/*
 * Runs a Google sign-in and hands the outcome to the login SDK. On a fresh start,
 * initGoogleSignInApi builds options asking for an ID token, a server auth code and email, creates
 * an auto-managed GoogleApiClient, and launches the sign-in intent. onActivityResult parses the
 * returned intent; on success handleSignInResult passes a "gp@"-prefixed user ID, the ID token and
 * profile data to PageFragment.LoginSocial. On failure a toast is shown and the static
 * LoginSDKListener.mLoginListener, if set, receives a failed JSON result. Every path through
 * onActivityResult finishes the activity.
 */
package th.zenbeno.loginsdk.manko;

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
import th.zenbeno.loginsdk.R;

public class LoginGoogle extends FragmentActivity implements GoogleApiClient.OnConnectionFailedListener {
    final String TAG = getClass().getName();
    Context mContext;
    /**
     * Matches the sign-in result in onActivityResult; results with any other request code just
     * finish the activity.
     */
    public static final int REQUEST_APP_LOGIN_GOOGLE = 1112;
    /**
     * The static field is replaced each time this activity is first created (not when it is
     * recreated).
     */
    public static GoogleSignInOptions gso = null;
    /**
     * enableAutoManage ties this client's connect and disconnect to the activity lifecycle and
     * registers this activity as its connection-failure listener.
     */
    public GoogleApiClient mGoogleApiClient = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = LoginGoogle.this;
        // a recreated activity gets the result of the sign-in already open
        if (savedInstanceState == null) initGoogleSignInApi();
    }
    void initGoogleSignInApi() {
        // The same web client ID resource is used for both the server auth code and the ID token,
        // so the backend receiving them has to accept that client ID.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(getString(R.string.default_web_client_id))
                .requestIdToken(getResources().getString(R.string.default_web_client_id))
                .requestEmail().build();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        loginGooglePlus();
    }
    void loginGooglePlus() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The outcome comes back through onActivityResult with REQUEST_APP_LOGIN_GOOGLE.
        startActivityForResult(signInIntent, REQUEST_APP_LOGIN_GOOGLE);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Failures are only logged here; this method neither notifies the listener nor finishes
        // the activity.
        Log.e("TAG","onConnectionFailed connectionResult "+connectionResult.getErrorMessage());
    }

    private void handleSignInResult(GoogleSignInResult result) {

        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();

            Consts.Log(TAG +" GoogleSignInAccount getId " + acct.getId());
            Consts.Log(TAG +" GoogleSignInAccount getDisplayName " + acct.getDisplayName());
            Consts.Log(TAG +" GoogleSignInAccount getEmail " + acct.getEmail());
            Consts.Log(TAG +" GoogleSignInAccount getPhotoUrl " + acct.getPhotoUrl());
            // The user name is the account ID with a "gp@" prefix, e.g. ID 1234 becomes "gp@1234".
            String userName = "gp@" + acct.getId();
            String idToken =  acct.getIdToken();
            String mail = "";
            String name = "";
            String picture = "";
            // Email and display name are read in both branches; only the picture depends on the
            // photo URL and stays empty when the account has none.
            if(acct.getPhotoUrl()!=null) {
                mail = acct.getEmail();
                name = acct.getDisplayName();
                picture = acct.getPhotoUrl().toString();
            }else{
                mail = acct.getEmail();
                name = acct.getDisplayName();
            }
            PageFragment.LoginSocial(userName, idToken, AccountType.ACCOUNT_TYPE_GOOGLE, mail, name, picture);
            finish();
        } else {
            // Signed out, show unauthenticated UI.
            Toast.makeText(mContext,"Login with Google+ failed", Toast.LENGTH_LONG).show();
            // The listener is a static field and may be unset, in which case the failure is shown
            // only as the toast.
            if (LoginSDKListener.mLoginListener  != null)
                LoginSDKListener.mLoginListener.onFailed(LoginSDK.GenJsonResultToGame(Consts.FAILED, "", "", "", "", Consts.FALSE, Consts.FALSE, "", "", "", "", "", "", ""));
            finish();
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_APP_LOGIN_GOOGLE) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            Consts.Log(TAG +" REQUEST_APP_LOGIN_GOOGLE onActivityResult getStatus " + result.getStatus());
            Consts.Log(TAG +" REQUEST_APP_LOGIN_GOOGLE onActivityResult isSuccess " + result.isSuccess());
            // Success is only logged here and continues to handleSignInResult below; failure
            // returns early, so handleSignInResult receives only successful results from this
            // caller.
            if (result.isSuccess()) {
                Consts.Log(TAG +" result getId " + result.getSignInAccount().getId());
            }else{
                Toast.makeText(mContext,"Login with Google+ failed", Toast.LENGTH_LONG).show();
                if (LoginSDKListener.mLoginListener  != null)
                    LoginSDKListener.mLoginListener.onFailed(LoginSDK.GenJsonResultToGame(Consts.FAILED, "", "", "", "", Consts.FALSE, Consts.FALSE, "", "", "", "", "", "", ""));
                finish();
                return;
            }
            handleSignInResult(result);
        }else{
            finish();
        }
        // The early return on failure skips this super call.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
