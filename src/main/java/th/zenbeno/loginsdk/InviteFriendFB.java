/*
 * Shows a Facebook game request dialog that invites friends to the game. When no current access
 * token exists, it logs in first. It reports the outcome to the static
 * LoginSDKListener.mInviteFriendFBListener. onCreate builds one CallbackManager and registers both
 * the dialog's callback and the LoginManager's callback on it, so onActivityResult can pass each
 * returned result through that one manager. A successful login, or a token that already exists,
 * leads to onClickRequestButton, which opens the dialog. Every other dialog or login outcome tells
 * the listener, if one is set, and then finishes the activity.
 */
package th.zenbeno.loginsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.util.ArrayList;
import java.util.List;

import th.zenbeno.invitefb.ConstsInvite;

/**
 * Logs in to Facebook if needed and shows a game request dialog to invite friends.
 */
public class InviteFriendFB extends Activity {
	
	private final String TAG = "InviteFriendFB";
	
	AccessToken accessToken;
	LoginManager loginManager;
	CallbackManager callbackManager;
    /**
     * Read permissions asked for only when no current token exists; they are filled in onCreate
     * before the login call.
     */
    List<String> permissions;
    
    GameRequestDialog requestDialog;
    Context mContext;
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// A hidden keyboard, no title bar and a transparent background mean the activity shows
    	// nothing of its own over the Facebook screens it opens.
    	getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
    	
    	// Kept so the anonymous callbacks below can show Toasts, since inside them this refers to
    	// the callback and not the activity.
    	mContext = this;
    	
		// Above Gingerbread the thread policy is replaced by one that permits everything, so
		// StrictMode reports nothing on this thread afterwards.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
		
		permissions = new ArrayList<String>();
        permissions.add("email");
        permissions.add("user_friends");
        
        // The SDK must be initialized before the CallbackManager, GameRequestDialog and
        // LoginManager below are created.
        FacebookSdk.sdkInitialize(getApplicationContext());
        // This one manager is shared by the dialog and login callbacks, and onActivityResult feeds
        // it; without that forwarding none of the callbacks below would fire.
        callbackManager = CallbackManager.Factory.create();
        
        requestDialog = new GameRequestDialog(this);
        
        requestDialog.registerCallback(callbackManager, new FacebookCallback<GameRequestDialog.Result>() {
        	
            // A toast is shown and each recipient id is logged before the listener is told. The
            // activity finishes only after that.
            public void onSuccess(GameRequestDialog.Result result) {
            	ConstsInvite.debug(TAG, "GameRequestDialog SUCCESS "+result.getRequestId());
            	Toast.makeText(mContext, "Success", Toast.LENGTH_SHORT).show();
            	
            	List<String> requestRecipients = result.getRequestRecipients();
            	for(int i=0;i<requestRecipients.size();i++) {
            		ConstsInvite.debug(TAG, "getRequestRecipients : "+requestRecipients.get(i));
            	}
            	
            	// The listener field is static and may be unset, so every callback checks it for
            	// null before calling it.
            	if(LoginSDKListener.mInviteFriendFBListener != null) {
            		LoginSDKListener.mInviteFriendFBListener.onSuccess(result.getRequestRecipients().toString());
            	}
            	
            	finish();
            }

            public void onCancel() {
            	if(LoginSDKListener.mInviteFriendFBListener != null) {
            		LoginSDKListener.mInviteFriendFBListener.onCancel();
            	}
            	
            	ConstsInvite.debug(TAG, "GameRequestDialog CANCEL");
            	finish();
            }

            public void onError(FacebookException error) {
            	if(LoginSDKListener.mInviteFriendFBListener != null) {
            		LoginSDKListener.mInviteFriendFBListener.onFailed(error.getMessage());
            	}
            	
            	ConstsInvite.debug(TAG, "GameRequestDialog ERROR: "+error.getMessage());
            	ConstsInvite.debug(TAG, "ERROR: 1");
            	
            	Toast.makeText(mContext, "Cannot connect facebook, Please try again later.", Toast.LENGTH_SHORT).show();
            	finish();
            }
        });
        
        loginManager = LoginManager.getInstance();
        loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
        	
        	// Login success stores the token and opens the dialog, but does not finish; the
        	// dialog's own callback finishes the activity later.
        	public void onSuccess(LoginResult loginResult) {
        		ConstsInvite.debug(TAG, "FACEBOOK LOGIN SUCCESS");
        		ConstsInvite.debug(TAG, "FACEBOOK USER ID: "+loginResult.getAccessToken().getUserId());
        		accessToken = loginResult.getAccessToken();
        		onClickRequestButton();
        	}

			// A cancelled or failed login tells mInviteFriendFBListener as the dialog's cancel and
			// error do, then finishes.
			public void onCancel() {
				ConstsInvite.debug(TAG, "LOGIN CANCEL");
				if(LoginSDKListener.mInviteFriendFBListener != null) LoginSDKListener.mInviteFriendFBListener.onCancel();
				Toast.makeText(mContext, "Cannot connect facebook, Please try again later.", Toast.LENGTH_SHORT).show();
				finish();
			}

			public void onError(FacebookException error) {
				ConstsInvite.debug(TAG, "LOGIN ERROR: "+error.getMessage());
				if(LoginSDKListener.mInviteFriendFBListener != null) LoginSDKListener.mInviteFriendFBListener.onFailed(error.getMessage());
				ConstsInvite.debug(TAG, "ERROR: 1");
				Toast.makeText(mContext, "Cannot connect facebook, Please try again later.", Toast.LENGTH_SHORT).show();
				finish();
			}
        });
        
        Log.e("Facebook", "CHECK LOGIN: "+isLoggedIn()); 

        // With no current token, the login flow starts and continues in the login callback.
        // Otherwise the current token is used and the dialog opens at once.
        if(!isLoggedIn()){	// Check Login		
        	loginManager.logInWithReadPermissions(this, permissions);							
		}  else {    		
			accessToken = AccessToken.getCurrentAccessToken();			
			onClickRequestButton();
		}
	}
    
    /**
     * Only checks that a current token exists, not its permissions or expiry.
     */
    public boolean isLoggedIn() {
    	AccessToken accessToken = AccessToken.getCurrentAccessToken();
    	return accessToken != null;
    }
    
    private void onClickRequestButton() {
		// With Consts.GAME_NAME as "Quest", the request message reads "Let's enjoy gaming Quest!"
		// and the title reads "Quest".
		GameRequestContent content = new GameRequestContent.Builder().setMessage("Let's enjoy gaming "+Consts.GAME_NAME+"!").setTitle(Consts.GAME_NAME).build();
		requestDialog.show(content);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Hands every result to the shared CallbackManager, which dispatches it to the login or
    	// dialog callback registered above.
    	callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
