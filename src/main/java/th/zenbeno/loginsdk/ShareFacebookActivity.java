/*
 * Shows a Facebook share for the caller and reports the outcome through the static
 * LoginSDKListener.mShareFacebookListener. onCreate reads the share text and URLs from intent
 * extras and registers a ShareDialog and the LoginManager on one CallbackManager. If there is no
 * access token, it logs in first; on login success it runs the same share branch as an already
 * logged-in user. A static bitmap set beforehand through setImageShare switches from a link share
 * to an image share. onActivityResult feeds that CallbackManager, which is what delivers both sets
 * of callbacks. countShared separately POSTs a JSON share record from a background task and
 * reports the server's answer to the same listener.
 */
package th.zenbeno.loginsdk;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import th.zenbeno.invitefb.ConstsInvite;

public class ShareFacebookActivity extends Activity{

	/**
	 * Concatenated straight onto log text with no separator.
	 */
	private final String TAG = "ShareFacebookActivity";
	
	/**
	 * Each value stays an empty string when its intent extra is absent, so facebookShareDialog may
	 * parse "" as a Uri.
	 */
	String 
	strMessage="", 
	strDescription="", 
	strContentUrl="", 
	strImageUrl="",
	strUserIdX = "", 
	strVJIDX = "",
	strNotiShare = "";
	
	CallbackManager callbackManager;
	ShareDialog shareDialog;
	LoginManager loginManager;
	List<String> permissions;	
	Context mContext;
	ActionBar mActionBar;
	CallAddCountShared callAddCountShared = null;
	/**
	 * Static, so it outlives this activity and decides image or link mode for every later launch
	 * until setImageShare is called again.
	 */
	public static Bitmap bitImage = null;
	ChkInternet chkInternet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// requestWindowFeature must run before any content view is set, which is why the window
		// setup comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            super.setTheme(Consts.getResId(this, "Theme_DeviceDefault_Light", "style"));
        }
		
		chkInternet = new ChkInternet(this);
		// When offline, the listener gets onFailed and the activity closes; the return stops the
		// Facebook setup below from running on a finishing activity.
		if(!chkInternet.isOnline()){
			if(LoginSDKListener.mShareFacebookListener != null){
				LoginSDKListener.mShareFacebookListener.onFailed("Please check internet connection.");
			}
			finish();
			return;
		}
		
		// Read permissions passed to both logInWithReadPermissions calls.
		permissions = new ArrayList<String>();
		permissions.add("email");
        permissions.add("public_profile");	
        
        mContext = this;
		
		Intent myIntent = getIntent();
		if(myIntent.hasExtra("message"))
		{
			strMessage = myIntent.getStringExtra("message");
		}
		if(myIntent.hasExtra("description"))
		{
			strDescription = myIntent.getStringExtra("description");
		}
		if(myIntent.hasExtra("content_url"))
		{
			strContentUrl = myIntent.getStringExtra("content_url");
		}
		if(myIntent.hasExtra("image_url"))
		{
			strImageUrl = myIntent.getStringExtra("image_url");
		}
		if(myIntent.hasExtra("user_id_idx"))
		{
			strUserIdX = myIntent.getStringExtra("user_id_idx");
		}
		if(myIntent.hasExtra("vj_id_idx"))
		{
			strVJIDX = myIntent.getStringExtra("vj_id_idx");
		}
        
		// Needs mContext, which is assigned just above; moving this call earlier would dereference
		// a null context.
		setNotification(Consts.LANGUAGE);
		
		// The SDK is initialised before the CallbackManager and ShareDialog are created from it.
		FacebookSdk.sdkInitialize(this);
		callbackManager = CallbackManager.Factory.create();
		
		shareDialog = new ShareDialog(this);
        // Every share outcome calls the listener, if one is set, and then finishes the activity;
        // only success and error show a toast.
        shareDialog.registerCallback(
                callbackManager,
                new FacebookCallback<Sharer.Result>() {
                    @Override
                    public void onSuccess(Sharer.Result result) {
                    	Consts.Log(TAG+"Facebook share onSuccess " + result.getPostId());
                    	
                    	if(LoginSDKListener.mShareFacebookListener != null)
                		{
                    		LoginSDKListener.mShareFacebookListener.onSuccess(result.getPostId(), "Facebook share Success");
                		}
                    	
                    	Toast.makeText(ShareFacebookActivity.this, "Share message success.", Toast.LENGTH_SHORT).show();
                    	
            			finish();
                    }

                    @Override
                    public void onError(FacebookException error) {
                    	Consts.Log(TAG+"Facebook share onError " + error.getMessage());
                    	Toast.makeText(ShareFacebookActivity.this, "Share message failed.", Toast.LENGTH_SHORT).show();
                    	if(LoginSDKListener.mShareFacebookListener != null)
                		{
                    		LoginSDKListener.mShareFacebookListener.onFailed(error.getMessage());
                		}
            			finish();
                    }

                    @Override
                    public void onCancel() {
                    	Consts.Log(TAG+"Facebook share onCancel");
                    	if(LoginSDKListener.mShareFacebookListener != null)
                		{
                    		LoginSDKListener.mShareFacebookListener.onCancel();
                		}
            			finish();
                    }
                });

		loginManager = LoginManager.getInstance();
		loginManager.registerCallback(callbackManager,
		    new FacebookCallback<LoginResult>() {
		        
		    	@Override
		    	public void onSuccess(LoginResult loginResult) {
		    		// Handle success
		    		ConstsInvite.debug(TAG,"FACEBOOK LOGIN SUCCESS");
					ConstsInvite.debug(TAG,"FACEBOOK USER ID: " + loginResult.getAccessToken().getUserId());
			        
				    // After login, this follows the same choice as the logged-in path below: a
				    // stored bitmap means an image share, otherwise a link share.
				    if(bitImage!=null){
				    	facebookShareImage(bitImage);
		            }else{
				    	facebookShareDialog(strMessage, strDescription, strContentUrl, strImageUrl);
		        	}
		    	}
		        
		    	@Override
		    	public void onCancel() {
		    		// Handle cancel
		    		ConstsInvite.debug(TAG,"LOGIN CANCEL");
		    		if(LoginSDKListener.mShareFacebookListener != null) LoginSDKListener.mShareFacebookListener.onCancel();
		    		finish();
		    	}
		        
		    	@Override
		    	public void onError(FacebookException exception) {
		    		// Handle error
		    		ConstsInvite.debug(TAG,"LOGIN ERROR: " + exception.getMessage());
        			ConstsInvite.debug(TAG,"ERROR: " + 1);
		    		Toast.makeText(mContext, "Cannot connect facebook, Please try again later.", Toast.LENGTH_SHORT).show();
		    		if(LoginSDKListener.mShareFacebookListener != null) LoginSDKListener.mShareFacebookListener.onFailed(exception.getMessage());
		    		finish();
		    	}
		    });
		
		ConstsInvite.debug(TAG,"CHECK LOGIN: " + isLoggedIn());
		if(isLoggedIn())
    	{
	        if(bitImage!=null){
	        	 facebookShareImage(bitImage);
	        }else{
	        	facebookShareDialog(strMessage, strDescription, strContentUrl, strImageUrl);
	        }
    	}
    	else
    	{
    		// Without a token, an image share first requires the com.facebook.katana package. If
    		// it is absent, the listener fails and the alert closes the activity when OK is
    		// pressed. A link share logs in directly.
    		if(bitImage!=null){
    			if(!checkInstall()){
    				if(LoginSDKListener.mShareFacebookListener != null)
	        		{
	        			LoginSDKListener.mShareFacebookListener.onFailed("Please install facebook");
	        		}
    				alertNotify(this, strNotiShare);
        		}else{
        			loginManager.logInWithReadPermissions(this, permissions);
        		}
    		}else{
    			loginManager.logInWithReadPermissions(this, permissions);
    		}
    	}
	}
	
	private void setNotification(String _LANGUAGE) {
		Log.e("setNotification", ""+_LANGUAGE);
		// Consts.LANGUAGE must be non-null. Consts.TH selects the "_th" install message, and any
		// other value selects the default one.
		if(_LANGUAGE.equals(Consts.TH)){
			strNotiShare = mContext.getString(Consts.getResId(mContext, "text_facebook_install_th", "string"));
		}else{
			strNotiShare = mContext.getString(Consts.getResId(mContext, "text_facebook_install", "string"));
		}
	}
	
	public static void setImageShare(Bitmap newIamge){
		Log.e("setImageShare", "True");
		bitImage = newIamge;	
	}
	
    /**
     * When canShow is false, nothing is shown, no listener is called and the activity stays open.
     */
    public void facebookShareDialog(String _Message, String _Description, String _ContentUrl, String _ImageUrl){
        if( ShareDialog.canShow(ShareLinkContent.class) ) {
        	Log.e("ShareDialog", "facebookShareDialog");
        	ShareLinkContent linkContent = new ShareLinkContent.Builder()
            .setContentTitle(_Message)
            .setContentDescription(_Description)
            .setImageUrl(Uri.parse(_ImageUrl))
            .setContentUrl(Uri.parse(_ContentUrl))
            .build();  
        	
        	shareDialog.show(linkContent);
        }
    }
    
    private boolean checkInstall(){
    	PackageManager pm = getPackageManager();
		try {
			// The lookup throws NameNotFoundException when the package is absent, which maps to
			// false.
			pm.getPackageInfo("com.facebook.katana", PackageManager.GET_ACTIVITIES);
			Log.e("checkInstall", "true");
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
    }
    
    public void facebookShareImage(Bitmap image){
    	// Gated on the link-content check even though a photo or intent is shared.
    	if(ShareDialog.canShow(ShareLinkContent.class)){
    		Log.e("ShareDialog", "facebookShareImage");
    		Intent share = new Intent(android.content.Intent.ACTION_SEND);
            share.setType("image/*");		                
            // getImageUri writes the bitmap into the MediaStore, so each image share adds a
            // gallery entry; the extra is null when the insert returns null.
            share.putExtra(Intent.EXTRA_STREAM, getImageUri(mContext, image));
            
            int flag = 0;
            final PackageManager pm = getPackageManager();
            final List<ResolveInfo> matches = pm.queryIntentActivities(share, PackageManager.MATCH_DEFAULT_ONLY);
            
    		// Takes the first matching handler in query order and stops there. A package starting
    		// with com.facebook.katana gives flag 2, and one starting with com.facebook.lite gives
    		// flag 1.
    		for (final ResolveInfo info : matches) {
    			if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
    				share.setPackage(info.activityInfo.packageName);
    				flag = 2;
    				break;
    			}else if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.lite")) {
		    		share.setPackage(info.activityInfo.packageName);
		    		flag = 1;
		    		break;
    			} 
    		}
    		
    		// Flag 2 shares the bitmap through the ShareDialog, so the share callbacks above fire.
    		// Flag 1 starts the plain ACTION_SEND intent, whose result does not reach those
    		// callbacks. Flag 0 fails and shows the alert.
    		if(flag == 2){
    			  final SharePhoto photo = new SharePhoto.Builder()
    		      .setBitmap(image)
    		      .build();
    			  
    			  final SharePhotoContent content = new SharePhotoContent.Builder()
    		      .addPhoto(photo)
    		      .build();
    			  
    			  shareDialog.show(content);
    		}else if(flag == 1){
    			startActivity(share);
    		}else{
    			if(LoginSDKListener.mShareFacebookListener != null)
        		{
    				LoginSDKListener.mShareFacebookListener.onFailed("Please install facebook");
        		}
				alertNotify(this, strNotiShare);
    		}
    	}
    }
    
	private void alertNotify(final Activity activity, String Msg) {
    	
		// Pressing OK dismisses the dialog and finishes the given activity, which is how every
		// failure-alert path closes this screen.
		AlertDialog builder = new AlertDialog.Builder(activity).create();
		builder.setMessage(Msg);
        builder.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			    	dialog.dismiss();
			    	activity.finish();
			}
		});
		builder.show();
		
    }
    
    public Uri getImageUri(Context inContext, Bitmap imgBitmap) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        imgBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        // Inserts into MediaStore images titled "Title" with no description and returns the row's
        // Uri, or null if the insert gives no path.
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), imgBitmap, "Title", null);
        return path == null ? null : Uri.parse(path);
    }
     
	public boolean isLoggedIn() {
	    // Only tests for a current token; its expiry is not checked, so an expired token still
	    // takes the share-now path.
	    AccessToken accessToken = AccessToken.getCurrentAccessToken();
	    return accessToken != null;
	}	

	public void fbLogOut(){
		try {
			if (loginManager != null) {
				loginManager.logOut();
				// Runs only when the manager was created; a failure is printed, not rethrown.
				FacebookSdk.clearLoggingBehaviors();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
         super.onActivityResult(requestCode, resultCode, data);
         // This forwarding is what drives both registered FacebookCallbacks; without it no share
         // or login result would arrive.
         callbackManager.onActivityResult(requestCode, resultCode, data);
         
         ConstsInvite.debug(TAG,"onActivityResult: " + requestCode + " : " + resultCode);
         // Any cancelled result closes the activity after the callbacks have run, even when a
         // callback already called finish.
         if(resultCode==RESULT_CANCELED)
     	 {
        	finish();
        	return;
         }
    }

    private JSONObject GenJsonCountShared(String _user_id_idx, String _vj_id_idx, String _datetime){
    	JSONObject jsonData = new JSONObject();
		String facebook_id = "";
		try {
			// Without a current token, getUserId throws on null, and facebook_id stays "".
			facebook_id = AccessToken.getCurrentAccessToken().getUserId();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
    	try {
    		jsonData.put("userid_idx", _user_id_idx);
        	jsonData.put("vj_id_idx", _vj_id_idx);
    		jsonData.put("datetime", _datetime);
			jsonData.put("platform", "Android");
			jsonData.put("facebook_id", facebook_id);
			// The checksum comes from MD5.CMD5 over the fields concatenated in this exact order
			// plus a fixed suffix, so the receiving side must build the same string. A put failure
			// leaves a partly filled object.
			jsonData.put("chksum", MD5.CMD5(_user_id_idx + _vj_id_idx + _datetime + "Android" + facebook_id + "MLive.TH"));
			Consts.Log("GenJsonShareTager: " + jsonData.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jsonData;
    }
    
    /**
     * Does nothing while offline. Exceptions here reach the listener as onFailed, but the network
     * result arrives later in onPostExecute.
     */
    void countShared(String user_id_idx, String vj_id_idx)
    {
    	try {
			if(chkInternet.isOnline()){
				// Epoch seconds by integer division, for example 12345678 ms gives 12345.
				Long datetime = System.currentTimeMillis()/1000;
				
				// The field keeps only the most recently started task.
				callAddCountShared = new CallAddCountShared(GenJsonCountShared(user_id_idx, vj_id_idx, datetime.toString()), Consts.COUNT_SHARED_URL);
				callAddCountShared.execute();
			}
		} catch (Exception e) {
			e.printStackTrace();
			if(LoginSDKListener.mShareFacebookListener != null){
				LoginSDKListener.mShareFacebookListener.onFailed(TAG+" some error in countShare");
			}
		}
    }
    
    /**
     * Performs one JSON POST and turns the JSON reply into listener calls on the UI thread.
     */
    protected class CallAddCountShared extends AsyncTask<String, Void, String> {

		/**
		 * Resolves to "CallAddCountShared", which prefixes this task's log lines and its
		 * onPostExecute failure message.
		 */
		private final String TAG = getClass().getSimpleName();
		/**
		 * Loop guard, cleared after a completed exchange, on any exception or on cancellation.
		 */
		boolean bRunning = true;
		int intResponseCode = 0;
		StringBuffer strResponseResult = null;
		JSONObject json_data;
		String strUrl;
		
		public CallAddCountShared(JSONObject json, String strURL) {
			this.json_data = json;
			this.strUrl= strURL;
			strResponseResult = new StringBuffer();
			Consts.Log(TAG+" strURL: "+strUrl);
		}
		
		@Override
        protected void onPreExecute() {
			 super.onPreExecute();
			 
       	}
		
		@Override
		protected void onCancelled() {
			bRunning = false;
		} 
		
		@Override
		protected String doInBackground(String... strings) {
			
			try {
			
			// Runs at most one request: bRunning is cleared after the body is read or in the
			// catch, so there are no retries.
			while(bRunning && !isCancelled()) {
				
				URL obj = new URL(strUrl);
				HttpURLConnection con = (HttpURLConnection) obj.openConnection();
				con.setRequestMethod("POST");
				con.setReadTimeout(Consts.READ_TIME_OUT);
				con.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
				con.setRequestProperty("Content-Type","application/json");
				// Send post request
				con.setDoOutput(true);
				DataOutputStream wr = new DataOutputStream(con.getOutputStream());
				// writeBytes sends only the low eight bits of each char of the JSON text.
				wr.writeBytes(json_data.toString());
				wr.flush();
				wr.close();
	 
				intResponseCode = con.getResponseCode();
				Consts.Log(TAG+" Sending 'POST' request to URL : " + strUrl);
				Consts.Log(TAG+" Post parameters : " + json_data.toString());
				Consts.Log(TAG+" Response Code : " + intResponseCode);
	 
				// For an error status, getInputStream throws. The catch then leaves the body
				// empty, the JSON parse of "" fails in onPostExecute, and the listener gets the
				// failure message.
				BufferedReader in = new BufferedReader(
						new InputStreamReader(con.getInputStream()));
				String inputLine;
	 
				
				// Read response body
				while ((inputLine = in.readLine()) != null) {
					strResponseResult.append(inputLine);
				}
				in.close();
				Consts.Log(strResponseResult.toString());		
				
				bRunning = false;
			
		}
		}catch (Exception e) {
			e.printStackTrace();
			bRunning = false;
		}
			
	// The accumulated body, or whatever was read before a failure, often "".
	return strResponseResult.toString();
		}

	@Override
       protected void onPostExecute(String result) {
           
           try {
        	 Consts.Log(TAG+" RESULT COUNT SHARED: "+result);
          
        	JSONObject json_objs = new JSONObject(result);
        	
        	// Only the "code" value "1101" yields onSuccess, passing the code and message. Any
        	// other code passes "message" to onFailed, and a missing key throws into the catch.
        	if(json_objs.getString("code").equals("1101")){
    			
    			if(LoginSDKListener.mShareFacebookListener != null)
	    		{
    				LoginSDKListener.mShareFacebookListener.onSuccess(json_objs.getString("code"), json_objs.getString("message"));
	    		}
    			
			}else{
				if(LoginSDKListener.mShareFacebookListener != null)
        		{
    				LoginSDKListener.mShareFacebookListener.onFailed(json_objs.getString("message"));
        		}
			}
        	
		} catch (Exception e) {
			e.printStackTrace();
			if(LoginSDKListener.mShareFacebookListener != null){
				LoginSDKListener.mShareFacebookListener.onFailed(TAG+" some error onPostExecute");
			}
		}
       }
    }
}
