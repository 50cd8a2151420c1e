/*
 * Runs a Facebook invite screen. It logs the player in, lists invitable friends behind a search
 * box, sends app requests to the checked friends and tracks reward tiers earned by how many
 * friends were invited. onCreate reads the game id, user id, country and five server URLs from the
 * launching intent, then either logs in or goes straight to fbFriendCount. fbFriendCount asks
 * Graph for the friend total and passes it to fbFriendInvite as the page limit. The Graph friends
 * then go to CallWebServerFriendAmount, which merges them with the server's list of already
 * invited names into the static listFriend and refreshes the gift icons. Sending invites opens the
 * apprequests dialog, then runs CallWebServerInviteFriend, and a count of 5 or more leads on to
 * CallWebServerGetReward and showGiftDialog.
 */
package th.zenbeno.invitefb;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.FacebookRequestError;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.internal.WebDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import th.zenbeno.loginsdk.AppPreferences;
import th.zenbeno.loginsdk.Consts;
import th.zenbeno.loginsdk.WebActivity;

/**
 * The activity is its own click, animation and soft-keyboard listener. The three AsyncTask inner
 * classes read and change its views and fields directly from their onPreExecute and onPostExecute.
 */
public class InviteFriendSDK extends Activity implements View.OnClickListener, Animation.AnimationListener,
		LinearLayoutThatDetectsSoftKeyboard.Listener {

	/**
	 * Full friend list for the screen. It is static so the static helpers updateFriendCheck and
	 * getJsonInviteFriend can reach it. setObject replaces it with an empty list, and
	 * CallWebServerFriendAmount clears and refills that same list object.
	 */
	private static ArrayList<FriendInfo> listFriend;
	/**
	 * Filtered copies built by searchFriend. Its entries are new FriendInfo objects, so their
	 * bCheck flags are separate from the matching entries in listFriend.
	 */
	private static ArrayList<FriendInfo> listFriendSearch;
	/**
	 * Selected friend ids kept by addFriendSelect and removeFriendSelect. It is replaced in
	 * onCreate and cleared once the server accepts an invite post.
	 */
	public static ArrayList<String> listCheckSelectFriend;
	/**
	 * Names the server reports as already invited. It is rebuilt on each CallWebServerFriendAmount
	 * result and compared against Graph friend names to mark those friends inactive.
	 */
	private static ArrayList<String> listCheckFriend;
	/**
	 * Static so the static JSON builders can read the invite user id. Each onCreate assigns a new
	 * instance.
	 */
	static AppPreferences appPrefs;
	GridView mGvFriend;
	ProgressBar mPbGetFriend;
	Button mBtGoFacebook, mBtSendInvitation, mBtClose, mBtTryAgain, mBtShare;
	RelativeLayout mRlTryAgain;
	EditText mEtSearch;
	Context mContext;
	ActionBar mActionBar;
	/**
	 * Holds the Graph "data" array from the last successful invitable-friends request; it is
	 * handed to CallWebServerFriendAmount.
	 */
	JSONArray jsonArrayFriend = null;
	/**
	 * Static adapter for the grid. searchFriend and the search watcher replace it, and
	 * getJsonInviteFriend notifies whichever adapter is current.
	 */
	private static FriendAdapter friendAdapter;
	List<String> permissions;
	CallbackManager callbackManager;
	ShareDialog shareDialog;
	/**
	 * Friend ids for the apprequests "to" parameter, rebuilt from scratch on each fbSendRequestion
	 * call.
	 */
	private List<String> friendIdsToInvite;
	LoginManager loginManager;
	AccessToken accessToken;
	private final String TAG = "InviteFriendSDK";
	ImageLoader imageLoader = new ImageLoader(this);
	CustomAlertDialog customAlertDialog = new CustomAlertDialog();
	private String strInviteMessage = "";
	LinearLayout mLlGiftBox;
	LinearLayoutThatDetectsSoftKeyboard mLlRoot;
	TextView mTvInvitedFriend;
	ImageView mIvGift5, mIvGift20, mIvGift50, mIvGift100, mIvGift150, mIvGift200;
	/**
	 * These three fields hold the most recently started task of each kind. Each new launch
	 * overwrites the reference without touching the earlier task.
	 */
	CallWebServerInviteFriend callWebServerInviteFriend = null;
	CallWebServerGetReward callWebServerGetReward = null;
	CallWebServerFriendAmount callWebServerFriendAmount = null;
	/**
	 * One-shot retry flag. While false, a Graph failure may log out and log in again; once true,
	 * the next failure shows the try-again panel instead. onCreate and the try-again button reset
	 * it.
	 */
	private boolean bRefreshLogin = false;
	/**
	 * Bounce animation shared by all six gift icons and the claim image in the gift dialog.
	 */
	Animation animShowClaim;

	/**
	 * mIvClaim, mBtOk and dialogShowGift belong to the latest gift dialog. They stay null until
	 * showGiftDialog first runs, and onAnimationEnd reads the first two.
	 */
	private ImageView mIvClaim;
	private Button mBtOk;
	private Dialog dialogShowGift;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Keeps the keyboard hidden at start so the gift box stays visible; onSoftKeyboardShown
		// hides the box whenever the keyboard appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		animShowClaim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.bounce);
		bRefreshLogin = false;
		// Read permissions passed to every login call in this class. The friend requests in
		// fbFriendCount and fbFriendInvite run with the token granted here.
		permissions = new ArrayList<String>();
		permissions.add("email");
		permissions.add("user_friends");

		// The SDK is set up before the layout loads and before CallbackManager, ShareDialog and
		// LoginManager are created further down, which all rely on it.
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(getApplicationContext());
		}
		setContentView(R.layout.invite_friend);

		appPrefs = new AppPreferences(InviteFriendSDK.this);
		mContext = InviteFriendSDK.this;

		listCheckSelectFriend = new ArrayList<String>();
		listCheckSelectFriend.clear();

		// setObject must run before the login flow starts, because the login and Graph callbacks
		// touch mRlTryAgain, mPbGetFriend and mBtSendInvitation, which it looks up.
		checkScreen();
		setObject();

		try {
			// On API levels above 9 this installs a thread policy that permits everything, so no
			// StrictMode thread violations are flagged for the rest of the activity.
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			// For each signing certificate of the package, it takes a SHA-1 digest and logs it
			// Base64-encoded. A missing package or algorithm is swallowed silently and onCreate
			// carries on.
			PackageInfo info = getPackageManager().getPackageInfo("th.zenbeno.invitefb", PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				ConstsInvite.debug("MY KEY HASH:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {
		} catch (NoSuchAlgorithmException e) {
		}

		Intent intent = getIntent();

		if (intent != null) {
			// All eight extras must be non-null for the screen to run. KEY_INVITE_MESSAGE is read
			// below but is not part of this check.
			if (intent.getStringExtra("game_id") != null
					&& intent.getStringExtra("invite_user_id") != null
					&& intent.getStringExtra("country") != null
					&& intent.getStringExtra("KEY_URL_FACEBOOK_FANPAGE") != null
					&& intent.getStringExtra("KEY_URL_SEND_INVITE_FRIEND") != null
					&& intent.getStringExtra("KEY_URL_GET_FRIEND_AMOUNT") != null
					&& intent.getStringExtra("KEY_URL_GIFT_REWARD") != null
					&& intent.getStringExtra("KEY_URL_GET_REWARD") != null) {

				// Get Game ID
				String strGameId = intent.getStringExtra("game_id");
				appPrefs.saveGameId(strGameId);

				// Get UserID Game
				String strUserId = intent.getStringExtra("invite_user_id");
				appPrefs.saveInviteUserId(strUserId);

				// Get Country
				String strCountry = intent.getStringExtra("country");
				appPrefs.saveCountry(strCountry);

				strInviteMessage = intent.getStringExtra("KEY_INVITE_MESSAGE");
				// Get URL
				ConstsInvite.LINK_FACEBOOK = intent.getStringExtra("KEY_URL_FACEBOOK_FANPAGE");
				ConstsInvite.URL_SEND_INVITE_FRIEND = intent.getStringExtra("KEY_URL_SEND_INVITE_FRIEND");
				ConstsInvite.URL_GET_FRIEND_AMOUNT = intent.getStringExtra("KEY_URL_GET_FRIEND_AMOUNT");
				ConstsInvite.URL_GET_GIFT_REWARD = intent.getStringExtra("KEY_URL_GIFT_REWARD");
				ConstsInvite.URL_GET_REWARD = intent.getStringExtra("KEY_URL_GET_REWARD");

				// One CallbackManager serves both the share dialog and the login manager.
				// onActivityResult forwards results to it, so it must exist before either
				// registerCallback call.
				callbackManager = CallbackManager.Factory.create();

				// Facebook share
				shareDialog = new ShareDialog(this);
				// The share callback only logs and shows toasts; a cancel shows nothing.
				shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
					@Override
					public void onSuccess(Sharer.Result result) {
						Consts.Log("InviteFriendSDKFacebook share onSuccess " + result.getPostId());
						Toast.makeText(InviteFriendSDK.this, "Share message success.", Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onCancel() {
						Consts.Log("InviteFriendSDKFacebook share  onCancel");
					}

					@Override
					public void onError(FacebookException error) {
						Consts.Log("InviteFriendSDKFacebook share  onError " + error.getMessage());
						Toast.makeText(InviteFriendSDK.this, "Share message failed.", Toast.LENGTH_SHORT).show();
					}
				});

				// Facebook login
				loginManager = LoginManager.getInstance();
				// On login success, the user id is stored with an "fb@" prefix (user id 123
				// becomes "fb@123") along with the token, and then the friend load starts. The
				// retry paths in fbFriendCount and fbFriendInvite also end here after their fresh
				// login.
				loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
					@Override
					public void onSuccess(LoginResult loginResult) {
						ConstsInvite.debug(TAG, "FACEBOOK LOGIN SUCCESS");
						ConstsInvite.debug(TAG, "FACEBOOK USER ID: " + loginResult.getAccessToken().getUserId());
						accessToken = loginResult.getAccessToken();
						appPrefs.saveUserFacebookId("fb@" + loginResult.getAccessToken().getUserId());
						appPrefs.saveUserFacebookAccessToken(accessToken.getToken());
						fbFriendCount();
					}

					@Override
					public void onCancel() {
						ConstsInvite.debug(TAG, "LOGIN CANCEL");
					}

					@Override
					public void onError(FacebookException exception) {
						ConstsInvite.debug(TAG, "LOGIN ERROR: " + exception.getMessage());
						ConstsInvite.debug(TAG, "ERROR: 1");

						mRlTryAgain.setVisibility(View.VISIBLE);
						mPbGetFriend.setVisibility(View.GONE);
						Toast.makeText(mContext, "Cannot connect facebook, Please try again later.", Toast.LENGTH_SHORT).show();
					}
				});

				// Check login
				ConstsInvite.debug(TAG, "CHECK LOGIN: " + isLoggedIn());
				// With no current token, the login dialog opens and its result comes back through
				// onActivityResult to the login callback. With a token, the same prefs are saved
				// directly and the friend load starts at once.
				if (!isLoggedIn()) {
					loginManager.logInWithReadPermissions(InviteFriendSDK.this, permissions);
				} else {
					accessToken = AccessToken.getCurrentAccessToken();
					appPrefs.saveUserFacebookId("fb@" + accessToken.getUserId());
					appPrefs.saveUserFacebookAccessToken(accessToken.getToken());
					fbFriendCount();
				}
			} else {
				// If any required extra is missing, the saved ids are blanked with empty strings
				// and the activity closes.
				appPrefs.saveGameId("");
				appPrefs.saveInviteUserId("");
				appPrefs.saveCountry("");
				ConstsInvite.debug(TAG, "Don't set game id or coount or your not put url to sdk, please set it.");
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Shows a link share only when ShareDialog reports it can show link content; otherwise nothing
	 * happens. The share message becomes the title and the invite message the description.
	 */
	public void facebookShareDialog(String strShareMessage, String strInviteMessage, String strFacebookLink,
			String strUrlPicture) {
		if (ShareDialog.canShow(ShareLinkContent.class)) {
			ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentTitle(strShareMessage)
					.setContentDescription(strInviteMessage).setContentUrl(Uri.parse(strFacebookLink)).build();
			shareDialog.show(linkContent);
		}
	}

	/**
	 * Tests only that a current token exists, not whether it is still valid. A token Graph rejects
	 * is handled by the logout-and-login retry in fbFriendCount.
	 */
	public boolean isLoggedIn() {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		return accessToken != null;
	}

	/**
	 * Picks a locale from ConstsInvite.strSetLanguage, with English as the fallback, then sets it
	 * as the default and applies it to the base context's resources.
	 */
	private void setLanguage() {
		if (ConstsInvite.strSetLanguage.equals(ConstsInvite.TH)) {
			Locale locale = new Locale("th");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} else if (ConstsInvite.strSetLanguage.equals(ConstsInvite.SC)) {
			Locale locale = new Locale("it");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} else if (ConstsInvite.strSetLanguage.equals(ConstsInvite.TC)) {
			Locale locale = new Locale("zh_TW");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		} else {
			Locale locale = new Locale("en");
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
		}
	}

	/**
	 * Only logs the screen size category and density; nothing else reads these results. Masking
	 * screenLayout with SCREENLAYOUT_SIZE_MASK isolates the size bits before comparing.
	 */
	private void checkScreen() {
		// Get screen size
		if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE) {
			ConstsInvite.debug("Screen Size: ", "LARGE");
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			ConstsInvite.debug("Screen Size: ", "NORMAL");
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_SMALL) {
			ConstsInvite.debug("Screen Size: ", "SMALL");
		} else if ((getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) {
			ConstsInvite.debug("Screen Size: ", "XLARGE");
		} else {
			ConstsInvite.debug("Screen Size: ", "UNKNOWN_CATEGORY_SCREEN_SIZE");
		}

		// Get screen density
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int density = metrics.densityDpi;
		// Exact matches only. A density such as 420 dpi matches none of the listed constants and
		// is logged as UNKNOWN_CATEGORY.
		if (density == DisplayMetrics.DENSITY_HIGH) {
			ConstsInvite.debug("Screen Density: ", "HIGH");
		} else if (density == DisplayMetrics.DENSITY_MEDIUM) {
			ConstsInvite.debug("Screen Density: ", "MEDIUM");
		} else if (density == DisplayMetrics.DENSITY_LOW) {
			ConstsInvite.debug("Screen Density: ", "LOW");
		} else if (density == DisplayMetrics.DENSITY_XHIGH) {
			ConstsInvite.debug("Screen Density: ", "XHIGH");
		} else if (density == DisplayMetrics.DENSITY_XXHIGH) {
			ConstsInvite.debug("Screen Density: ", "XXHIGH");
		} else {
			ConstsInvite.debug("Screen Density: ", "UNKNOWN_CATEGORY");
		}
	}

	@Override
	public void onSoftKeyboardShown(boolean isShowing) {
		if (isShowing) {
			mLlGiftBox.setVisibility(View.GONE);
		} else {
			mLlGiftBox.setVisibility(View.VISIBLE);
		}
	}

	private void setObject() {
		// The same asset font is loaded again in showGiftDialog. Both calls expect the file at
		// fonts/RSU_light.ttf in the assets.
		Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/RSU_light.ttf");
		TextView tvTitleInviteFriend = (TextView) findViewById(R.id.tvTitleInviteFriend);
		tvTitleInviteFriend.setTypeface(customFont);

		// Try again layout
		mRlTryAgain = (RelativeLayout) findViewById(R.id.rlTryAgain);
		mRlTryAgain.setVisibility(View.GONE);
		mBtTryAgain = (Button) findViewById(R.id.btTryAgain);
		// Try again resets bRefreshLogin so one new retry is allowed, then repeats the login check
		// from onCreate. With an existing token it reloads friends without saving the id and token
		// to prefs again.
		mBtTryAgain.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				bRefreshLogin = false;
				mRlTryAgain.setVisibility(View.GONE);
				ConstsInvite.debug(TAG, "CHECK LOGIN: " + isLoggedIn());
				if (!isLoggedIn()) {
					loginManager.logInWithReadPermissions(InviteFriendSDK.this, permissions);
				} else {
					accessToken = AccessToken.getCurrentAccessToken();
					fbFriendCount();
				}
			}
		});

		// The root layout reports soft-keyboard changes to onSoftKeyboardShown.
		mLlRoot = (LinearLayoutThatDetectsSoftKeyboard) findViewById(R.id.llRoot);
		mLlRoot.setListener(this);

		mLlGiftBox = (LinearLayout) findViewById(R.id.llGiftBox);

		mTvInvitedFriend = (TextView) findViewById(R.id.tvInvitedFriend);

		mBtSendInvitation = (Button) findViewById(R.id.btSendInvite);
		mBtSendInvitation.setOnClickListener(this);
		// The send button stays invisible until CallWebServerFriendAmount has filled listFriend.
		// fbFriendCount and fbFriendInvite hide it again on each reload.
		mBtSendInvitation.setVisibility(View.INVISIBLE);

		mBtClose = (Button) findViewById(R.id.btnCloseInviteFriend);
		mBtClose.setOnClickListener(this);

		mBtGoFacebook = (Button) findViewById(R.id.btGoFacebook);
		mBtGoFacebook.setOnClickListener(this);

		mBtShare = (Button) findViewById(R.id.btShare);
		mBtShare.setOnClickListener(this);

		mGvFriend = (GridView) findViewById(R.id.gvFriend);

		mPbGetFriend = (ProgressBar) findViewById(R.id.pbGetFriend);
		mPbGetFriend.setVisibility(View.GONE);

		mEtSearch = (EditText) findViewById(R.id.etSearch);

		TextView tvGift5 = (TextView) findViewById(R.id.tvgift5);
		TextView tvGift20 = (TextView) findViewById(R.id.tvgift20);
		TextView tvGift50 = (TextView) findViewById(R.id.tvgift50);
		TextView tvGift100 = (TextView) findViewById(R.id.tvgift100);
		TextView tvGift150 = (TextView) findViewById(R.id.tvgift150);
		TextView tvGift200 = (TextView) findViewById(R.id.tvgift200);

		tvGift5.setTypeface(customFont);
		tvGift20.setTypeface(customFont);
		tvGift50.setTypeface(customFont);
		tvGift100.setTypeface(customFont);
		tvGift150.setTypeface(customFont);
		tvGift200.setTypeface(customFont);

		mTvInvitedFriend.setTypeface(customFont);
		mBtSendInvitation.setTypeface(customFont);
		mBtGoFacebook.setTypeface(customFont);
		mBtShare.setTypeface(customFont);
		mEtSearch.setTypeface(customFont);

		mIvGift5 = (ImageView) findViewById(R.id.ivGift5);
		mIvGift20 = (ImageView) findViewById(R.id.ivGift20);
		mIvGift50 = (ImageView) findViewById(R.id.ivGift50);
		mIvGift100 = (ImageView) findViewById(R.id.ivGift100);
		mIvGift150 = (ImageView) findViewById(R.id.ivGift150);
		mIvGift200 = (ImageView) findViewById(R.id.ivGift200);

		mIvGift5.setOnClickListener(this);
		mIvGift20.setOnClickListener(this);
		mIvGift50.setOnClickListener(this);
		mIvGift100.setOnClickListener(this);
		mIvGift150.setOnClickListener(this);
		mIvGift200.setOnClickListener(this);

		// All gift icons start as white images. CallWebServerFriendAmount and
		// CallWebServerGetReward switch claimed tiers to the colored images.
		mIvGift5.setImageResource(R.drawable.sdk_idc_claimed_white_5);
		mIvGift20.setImageResource(R.drawable.sdk_idc_claimed_white_20);
		mIvGift50.setImageResource(R.drawable.sdk_idc_claimed_white_50);
		mIvGift100.setImageResource(R.drawable.sdk_idc_claimed_white_100);
		mIvGift150.setImageResource(R.drawable.sdk_idc_claimed_white_150);
		mIvGift200.setImageResource(R.drawable.sdk_idc_claimed_white_200);

		// Fresh lists on each setObject call; the adapter is built over listFriend itself.
		listFriend = new ArrayList<FriendInfo>();
		listFriendSearch = new ArrayList<FriendInfo>();
		friendAdapter = new FriendAdapter(InviteFriendSDK.this, listFriend);
		mGvFriend.setAdapter(friendAdapter);

		// Drives the shared ConstsInvite.bAnimation flag. The idle state sets it true, any other
		// scroll state sets it false, and every onScroll call sets it true. When the first visible
		// cell is position 0, every friend's own bAnimation flag is cleared.
		mGvFriend.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					ConstsInvite.bAnimation = true;
				} else {
					ConstsInvite.bAnimation = false;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem == 0) {
					ConstsInvite.bAnimation = true;
					for (int i = 0; i < listFriend.size(); i++) {
						listFriend.get(i).bAnimation = false;
					}
				} else {
					ConstsInvite.bAnimation = true;
				}
			}
		});

		mEtSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text puts back an adapter over the full listFriend. Any other text filters
				// through searchFriend, which always gets at least one character from here.
				if (mEtSearch.getText().length() == 0) {
					friendAdapter = new FriendAdapter(InviteFriendSDK.this, listFriend);
					mGvFriend.setAdapter(friendAdapter);
				} else {
					searchFriend(mEtSearch.getText().toString());
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Rebuilds listFriendSearch from listFriend using several substring tests. For example, "jo"
	 * matches "John" through the lowercase test, and its capitalized form "Jo" is tried as well.
	 * The grid is then pointed at a new adapter over the results. The substring calls need a
	 * non-empty string, and any exception is only logged.
	 */
	public void searchFriend(String strname) {
		try {
			if (listFriend != null) {
				listFriendSearch.clear();
				for (FriendInfo friend : listFriend) {
					if (friend.strFriendName.toLowerCase().contains(strname.toLowerCase())
							|| friend.strFriendName.toUpperCase().contains(strname.toUpperCase())
							|| friend.strFriendName.contains(strname) || friend.strFriendName.toLowerCase().contains(strname.toLowerCase())
							|| friend.strFriendName.toUpperCase().contains(strname.toUpperCase()) || friend.strFriendName.contains(strname)
							|| friend.strFriendName.contains(strname.substring(0, 1).toUpperCase() + strname.substring(1).toLowerCase())) {
						// Each match is copied into a new FriendInfo, carrying the current check
						// and active state at the time of the search.
						listFriendSearch.add(new FriendInfo(friend.strFriendId, friend.strFriendName, friend.strFriendImageUrl, friend.bCheck,
								friend.bActive));
					}
				}
				friendAdapter = new FriendAdapter(InviteFriendSDK.this, listFriendSearch);
				mGvFriend.setAdapter(friendAdapter);
			}
		} catch (Exception e) {
			ConstsInvite.debug(TAG, "ERROR: " + e);
		}
	}

	/**
	 * Appends without a duplicate check, so adding the same id twice stores it twice. It needs the
	 * list that onCreate creates.
	 */
	public static void addFriendSelect(String strFriendID) {
		listCheckSelectFriend.add(strFriendID);
	}

	/**
	 * Removes entries equal to the given id by index while walking forward through
	 * listCheckSelectFriend.
	 */
	public static void removeFriendSelect(String strFriendID) {
		for (int i = 0; i < listCheckSelectFriend.size(); i++) {
			if (listCheckSelectFriend.get(i).equals(strFriendID)) {
				listCheckSelectFriend.remove(i);
			}
		}
	}

	/**
	 * Writes the check state into the first listFriend entry with this id. Adding size + 1 to i
	 * pushes the index past the end, so the loop stops after one match. For example, with a size
	 * of 10 and a match at 3, i becomes 14 and the loop exits.
	 */
	public static void updateFriendCheck(String strFriendID, boolean bFriendCheck) {
		try {
			if (listFriend != null) {
				for (int i = 0; i < listFriend.size(); i++) {
					if (listFriend.get(i).strFriendId.equals(strFriendID)) {
						listFriend.get(i).bCheck = bFriendCheck;
						ConstsInvite.debug("TAG", "UPDATE: " + listFriend.get(i).strFriendName);
						i += listFriend.size() + 1;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == mBtSendInvitation.getId()) {

			// Only a friend that is both active and checked counts. Already-invited friends are
			// inactive and never enable sending, even if checked.
			boolean bCheckFriend = false;
			for (int i = 0; i < listFriend.size(); i++) {
				if (listFriend.get(i).bActive && listFriend.get(i).bCheck) {
					bCheckFriend = true;
				}
			}

			if (bCheckFriend) {
				fbSendRequestion();
			} else {
				Toast.makeText(InviteFriendSDK.this, "Please select your friend for invite message.", Toast.LENGTH_SHORT).show();
			}

		} else if (v.getId() == mBtClose.getId()) {
			finish();
		} else if (v.getId() == mBtGoFacebook.getId()) {
			// Sets the flag that onPause or onResume consumes to play the back-slide transition
			// once.
			ConstsInvite.bIntent = true;
			startActivity(new Intent(InviteFriendSDK.this, WebActivity.class).putExtra("url", ConstsInvite.LINK_FACEBOOK));
		} else if (v.getId() == mBtShare.getId()) {
			// The share texts come from prefs saved by CallWebServerFriendAmount; the picture
			// argument is an empty string.
			facebookShareDialog(appPrefs.getShareMessage(), appPrefs.getInviteMessage(), appPrefs.getFacebookLink(), "");
		} else if (v.getId() == mIvGift5.getId() || v.getId() == mIvGift20.getId() || v.getId() == mIvGift50.getId()
				|| v.getId() == mIvGift100.getId() || v.getId() == mIvGift150.getId() || v.getId() == mIvGift200.getId()) {
			ConstsInvite.bIntent = true;
			startActivity(new Intent(InviteFriendSDK.this, ShowGiftActivity.class));
		}
	}

	/**
	 * Logs out only when onCreate got far enough to set loginManager, and also clears the SDK
	 * logging behaviours. Any exception is printed and ignored.
	 */
	public void fbLogOut() {
		try {
			if (loginManager != null) {
				loginManager.logOut();
				FacebookSdk.clearLoggingBehaviors();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Whichever of onPause and onResume runs first with the flag set clears it and applies the
		// transition, so it plays only once per launch.
		if (ConstsInvite.bIntent) {
			ConstsInvite.bIntent = false;
			overridePendingTransition(R.anim.anim_back_left_in, R.anim.anim_back_left_out);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (ConstsInvite.bIntent) {
			ConstsInvite.bIntent = false;
			overridePendingTransition(R.anim.anim_back_left_in, R.anim.anim_back_left_out);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ConstsInvite.debug(TAG, "onActivityResult: " + requestCode + " : " + resultCode);
		// A cancelled result for anything other than the share dialog, such as backing out of the
		// Facebook login, closes the whole screen. A cancelled share still reaches callbackManager
		// and its onCancel.
		if (resultCode == RESULT_CANCELED && requestCode != shareDialog.getRequestCode()) {
			finish();
		} else {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Collects checked friend ids, then opens Facebook's apprequests web dialog with the invite
	 * message saved in prefs.
	 */
	private void fbSendRequestion() {
		String message = appPrefs.getInviteMessage();
		friendIdsToInvite = new ArrayList<>();
		friendIdsToInvite.clear();

		// setObject always creates listFriendSearch, so this branch runs whenever the layout has
		// been set up. Checked ids from the search copies are added first, followed by the checked
		// ids from the full list.
		if (listFriendSearch != null) {
			for (int i = 0; i < listFriendSearch.size(); i++) {
				if (listFriendSearch.get(i).bCheck) {
					friendIdsToInvite.add(listFriendSearch.get(i).strFriendId);
				}
			}

			for (int i = 0; i < listFriend.size(); i++) {
				if (listFriend.get(i).bCheck) {
					friendIdsToInvite.add(listFriend.get(i).strFriendId);
				}
			}
		} else {
			for (int i = 0; i < listFriend.size(); i++) {
				if (listFriend.get(i).bCheck) {
					friendIdsToInvite.add(listFriend.get(i).strFriendId);
				}
			}
		}

		Bundle params = new Bundle();
		params.putString("message", message);
		// The ids are joined with commas, so ids "11" and "22" become "11,22".
		params.putString("to", TextUtils.join(",", friendIdsToInvite));

		WebDialog requestsDialog = (new WebDialog.Builder(InviteFriendSDK.this, "apprequests", params))
				.setOnCompleteListener(new WebDialog.OnCompleteListener() {

					@Override
					public void onComplete(Bundle values, FacebookException error) {
						if (error != null) {
							// A user cancel is ignored silently; any other error is printed and
							// shows the "not sent" toast.
							if (error instanceof FacebookOperationCanceledException) {

							} else {
								error.printStackTrace();
								Toast.makeText(InviteFriendSDK.this, mContext.getString(R.string.invitefb_nor_send), Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							// Success is counted only when the result bundle carries a "request"
							// id. getJsonInviteFriend runs here on the UI thread and marks the
							// invited friends inactive before the server post starts.
							final String requestId = values.getString("request");
							if (requestId != null) {
								Toast.makeText(InviteFriendSDK.this, mContext.getString(R.string.invitefb_success_send),
										Toast.LENGTH_SHORT).show();
								callWebServerInviteFriend = new CallWebServerInviteFriend(getJsonInviteFriend(appPrefs.getGameId(),
										appPrefs.getCountry(), appPrefs.getUserFacebookId()));
								callWebServerInviteFriend.execute();
							}
						}
					}

				}).build();
		requestsDialog.show();
	}

	/**
	 * Loads up to strTotalfriend invitable friends with their id, name and a 100x100 picture. The
	 * request starts as a "me" request, but the path, method and parameters are replaced before it
	 * runs. The limit is passed as the string total from fbFriendCount.
	 */
	public void fbFriendInvite(String strTotalfriend) {
		ConstsInvite.debug(TAG, "FACEBOOK GET FRIEND");
		mBtSendInvitation.setVisibility(View.INVISIBLE);
		mPbGetFriend.setVisibility(View.VISIBLE);

		Bundle parameters = new Bundle();
		parameters.putString("limit", strTotalfriend);
		parameters.putString("fields", "id,name,picture.width(100).height(100)");

		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						try {
							FacebookRequestError error = response.getError();
							if (error != null) {
								ConstsInvite.debug(TAG, "ERROR: " + error.toString());
								// If a retry has already happened, a second Graph error only logs
								// and returns, leaving the views as they are. Otherwise it logs
								// out and logs in again, and the login callback restarts the load
								// from fbFriendCount.
								if (bRefreshLogin) {
									ConstsInvite.debug(TAG, "ERROR: 3");
									return;
								} else {
									mRlTryAgain.setVisibility(View.GONE);
									mPbGetFriend.setVisibility(View.VISIBLE);
									bRefreshLogin = true;
									loginManager.logOut();
									loginManager.logInWithReadPermissions(InviteFriendSDK.this, permissions);
								}
							} else {
								mRlTryAgain.setVisibility(View.GONE);
								mPbGetFriend.setVisibility(View.VISIBLE);
								ConstsInvite.debug(TAG, "RESPONSE FRIEND: " + response);
								ConstsInvite.debug(TAG, "OBJECT FRIEND: " + object.toString());
								// Each element of "data" is a friend object with id, name and
								// picture.data.url, matching the fields requested.
								// CallWebServerFriendAmount reads these three.
								jsonArrayFriend = object.getJSONArray("data");
								// The token is taken from the accessToken field, which onCreate,
								// the login callback or the try-again button set before this
								// request.
								appPrefs.saveUserFacebookAccessToken(accessToken.getToken());
								callWebServerFriendAmount = new CallWebServerFriendAmount(getJsonFriendAmount(appPrefs.getGameId(),
										appPrefs.getCountry(), appPrefs.getUserFacebookId()), jsonArrayFriend);
								callWebServerFriendAmount.execute();
							}
						} catch (Exception e) {
							e.printStackTrace();
							ConstsInvite.debug(TAG, "ERROR GET FACEBOOK FRIEND");
							if (bRefreshLogin) {
								ConstsInvite.debug(TAG, "ERROR: 4");
								mRlTryAgain.setVisibility(View.VISIBLE);
								mPbGetFriend.setVisibility(View.GONE);
								Toast.makeText(mContext, "Cannot connect facebook, Please try again later.", Toast.LENGTH_SHORT).show();
							} else {
								mRlTryAgain.setVisibility(View.GONE);
								mPbGetFriend.setVisibility(View.VISIBLE);
								bRefreshLogin = true;
								loginManager.logOut();
								loginManager.logInWithReadPermissions(InviteFriendSDK.this, permissions);
							}
						}
					}
				});
		request.setHttpMethod(HttpMethod.GET);
		request.setGraphPath("/me/invitable_friends/");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * First step of every friend load. It reads summary.total_count from /me/friends/ and passes
	 * it as the page size to fbFriendInvite. For example, a total_count of "137" leads to a
	 * request with limit=137.
	 */
	public void fbFriendCount() {
		ConstsInvite.debug(TAG, "FACEBOOK GET FRIEND");
		mBtSendInvitation.setVisibility(View.INVISIBLE);
		mPbGetFriend.setVisibility(View.VISIBLE);

		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
				new GraphRequest.GraphJSONObjectCallback() {
					@Override
					public void onCompleted(JSONObject object, GraphResponse response) {
						try {
							FacebookRequestError error = response.getError();
							if (error != null) {
								ConstsInvite.debug(TAG, "ERROR: " + error.toString());
								// Second failure: hide the progress bar and offer the try-again
								// panel. bRefreshLogin stays true until that button resets it.
								if (bRefreshLogin) {
									ConstsInvite.debug(TAG, "ERROR: 5");
									mRlTryAgain.setVisibility(View.VISIBLE);
									mPbGetFriend.setVisibility(View.GONE);
									Toast.makeText(mContext, "Cannot connect facebook, Please try again later.", Toast.LENGTH_SHORT)
											.show();

									return;
								} else {
									// First failure: mark the retry as used, log out and ask for
									// login again. The login callback then calls this method once
									// more.
									mRlTryAgain.setVisibility(View.GONE);
									mPbGetFriend.setVisibility(View.VISIBLE);
									bRefreshLogin = true;
									loginManager.logOut();
									loginManager.logInWithReadPermissions(InviteFriendSDK.this, permissions);
								}

							} else {
								mRlTryAgain.setVisibility(View.GONE);
								mPbGetFriend.setVisibility(View.VISIBLE);
								JSONObject summary = object.getJSONObject("summary");
								fbFriendInvite(summary.getString("total_count"));
							}
						} catch (Exception e) {
							e.printStackTrace();

							if (bRefreshLogin) {
								ConstsInvite.debug(TAG, "ERROR: 6");
								mRlTryAgain.setVisibility(View.VISIBLE);
								mPbGetFriend.setVisibility(View.GONE);
								Toast.makeText(mContext, "Cannot connect facebook, Please try again later.", Toast.LENGTH_SHORT).show();
							} else {
								mRlTryAgain.setVisibility(View.GONE);
								mPbGetFriend.setVisibility(View.VISIBLE);
								bRefreshLogin = true;
								loginManager.logOut();
								loginManager.logInWithReadPermissions(InviteFriendSDK.this, permissions);
							}
						}
					}
				});
		request.setHttpMethod(HttpMethod.GET);
		request.setGraphPath("/me/friends/");
		request.executeAsync();
	}

	/**
	 * Posts the invite record to URL_SEND_INVITE_FRIEND behind a loading dialog. It then updates
	 * the invited count and may start a reward claim for the tier that count reaches.
	 */
	public class CallWebServerInviteFriend extends AsyncTask<String, Void, String> {

		private final String TAG = this.getClass().getSimpleName();
		JSONObject json_data;
		boolean bRunning = true;
		StringBuffer strResponseResult = null;
		int intResponseCode = 0;

		Dialog loadingDialog;

		public CallWebServerInviteFriend(JSONObject json) {
			json_data = json;
			strResponseResult = new StringBuffer();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog reuses the custom_toast layout. Because it is not cancelable, the
			// back key and outside touches do not close it; only onPostExecute, onCancelled or the
			// catch block dismiss it.
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.custom_toast, null);
			TextView tv = (TextView) layout.findViewById(R.id.TextView01);
			tv.setText("Loading...");

			loadingDialog = new Dialog(mContext);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(layout);
			loadingDialog.setCancelable(false);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					CallWebServerInviteFriend.this.cancel(true);
					dialog.cancel();
				}
			});
			loadingDialog.show();
		}

		@Override
		protected void onCancelled() {
			// Stops the request loop and dismisses the dialog when the task is cancelled.
			bRunning = false;
			loadingDialog.dismiss();
		}

		@Override
		protected String doInBackground(String... strings) {

			// The body runs at most once, because both the success path and the catch set bRunning
			// to false. The condition only stops a task that was cancelled before it started.
			while (bRunning && !this.isCancelled()) {
				try {
					URL url = new URL(ConstsInvite.URL_SEND_INVITE_FRIEND);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setReadTimeout(Consts.READ_TIME_OUT);
					conn.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setDoOutput(true);
					DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
					// The JSON goes out as UTF-8. Closing the writer also closes the stream
					// beneath it.
					BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(wr, "UTF-8"));
					writer.write(json_data.toString());
					writer.close();
					wr.flush();
					wr.close();
					int responseCode = conn.getResponseCode();
					intResponseCode = responseCode;
					Consts.Log(TAG + " Sending 'POST' request to URL : " + ConstsInvite.URL_GET_GIFT_REWARD);
					Consts.Log(TAG + " Post parameters : " + json_data.toString());
					Consts.Log(TAG + " Response Code : " + responseCode);
					// HttpURLConnection.getInputStream throws for error statuses such as 404 or
					// 500. The catch then leaves the buffer empty, and onPostExecute shows "System
					// error.".
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String inputLine;
					while ((inputLine = in.readLine()) != null) {
						strResponseResult.append(inputLine);
					}
					in.close();
					Consts.Log(strResponseResult.toString());
					bRunning = false;
				} catch (Exception e) {
					e.printStackTrace();
					bRunning = false;
				}
			}

			// onPostExecute reads the strResponseResult field rather than this return value; both
			// hold the same text.
			return strResponseResult.toString();
		}

		@Override
		protected void onPostExecute(String strResponse) {
			try {
				ConstsInvite.debug(TAG, TAG + ": CODE = " + intResponseCode);
				ConstsInvite.debug(TAG, TAG + ": RESPON = " + strResponseResult.toString());

				loadingDialog.dismiss();

				// An empty body shows a dialog through this activity's own customAlertDialog,
				// whose OK button reloads the friends.
				if (!strResponseResult.toString().equals("")) {
					String strResult = strResponseResult.toString();
					JSONObject jsonObject = new JSONObject(strResult);
					// The code must arrive as a JSON string. A numeric code would not equal "000"
					// and would take the message branch.
					if (jsonObject.get("code").equals("000")) {
						listCheckSelectFriend.clear();

						// Maps the invited count to one reward tier: 5–19 claims "5", 20–49 "20",
						// 50–99 "50", 100–149 "100", 150–199 "150", and 200 or more "200". For
						// example, 37 claims tier "20", while a count under 5 starts no claim.
						int amount = Integer.parseInt(jsonObject.get("count").toString());
						mTvInvitedFriend.setText(getString(R.string.invitefb_sum_friend) + " " + amount);

						if (amount >= 5 && amount < 20) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(),
									appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "5"),
									"5");
							callWebServerGetReward.execute();
						} else if (amount >= 20 && amount < 50) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(),
									appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "20"),
									"20");
							callWebServerGetReward.execute();
						} else if (amount >= 50 && amount < 100) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(),
									appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "50"),
									"50");
							callWebServerGetReward.execute();
						} else if (amount >= 100 && amount < 150) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(),
									appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "100"),
									"100");
							callWebServerGetReward.execute();
						} else if (amount >= 150 && amount < 200) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(),
									appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "150"),
									"150");
							callWebServerGetReward.execute();
						} else if (amount >= 200) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(),
									appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "200"),
									"200");
							callWebServerGetReward.execute();
						}
					} else {
						// A non-success code shows the server's message; pressing OK reruns
						// fbFriendCount.
						customAlertDialog(InviteFriendSDK.this, jsonObject.get("message").toString(), "OK");
					}
				} else {
					customAlertDialog(InviteFriendSDK.this, "System error.", "OK");
				}

			} catch (Exception e) {
				loadingDialog.dismiss();
				e.printStackTrace();
				mRlTryAgain.setVisibility(View.VISIBLE);
				mPbGetFriend.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Builds the invite post body from every checked friend in listFriend. It also marks those
	 * friends inactive and unchecked and notifies the adapter, so it must run on the UI thread.
	 * Each friend is sent by name under "friend_id", the same value CallWebServerFriendAmount
	 * compares against the server's friend_list.
	 */
	public static JSONObject getJsonInviteFriend(String strGameId, String strCountry, String strFacebookId) {
		JSONObject jsonObjectSend = new JSONObject();
		JSONArray jsonArrayFriendCheck = new JSONArray();
		try {

			for (int i = 0; i < listFriend.size(); i++) {
				if (listFriend.get(i).bCheck) {
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("friend_id", listFriend.get(i).strFriendName);
					jsonArrayFriendCheck.put(jsonObject);

					listFriend.get(i).bActive = false;
					listFriend.get(i).bCheck = false;

					Log.e("TAG", "NAME " + listFriend.get(i).strFriendName + " CHECK " + listFriend.get(i).bCheck);
					Log.e("TAG", "NAME " + listFriend.get(i).strFriendName + " ACTIVE " + listFriend.get(i).bActive);
				}
			}

			// The adapter is notified once, after all checked friends have been switched off.
			friendAdapter.notifyDataSetChanged();

			jsonObjectSend.put("friend_invite", jsonArrayFriendCheck);
			jsonObjectSend.put("app_id", strGameId);
			// user_id comes from the saved invite user id, not from a parameter; the same holds in
			// the other two JSON builders.
			jsonObjectSend.put("user_id", appPrefs.getInviteUserId());
			jsonObjectSend.put("country", strCountry);
			jsonObjectSend.put("user_facebook_id", strFacebookId);
			ConstsInvite.debug("TAG", "json: " + jsonObjectSend.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObjectSend;
	}

	/**
	 * Shows a themed message dialog whose only button reruns fbFriendCount, so dismissing any
	 * error shown through this method reloads the friend list. The message text is centred with a
	 * minimum height of 120 pixels.
	 */
	public void customAlertDialog(Context context, String strMessage, String strButton) {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.AlertDialogCustom));
		alertDialog.setMessage(strMessage);
		// setPositiveButton
		alertDialog.setPositiveButton(strButton, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				fbFriendCount();
			}
		});

		alertDialog.create();
		AlertDialog alert = alertDialog.show();
		// The message view is looked up after show(), because the dialog's views exist only once
		// it has been shown.
		TextView textView = (TextView) alert.findViewById(android.R.id.message);
		textView.setGravity(Gravity.CENTER);
		textView.setMinHeight(120);
		alert.show();
	}

	/**
	 * Body for a reward claim. gift_rate carries the tier string ("5", "20", "50", "100", "150" or
	 * "200") chosen by the callers' count ranges, and token carries the saved Facebook access
	 * token.
	 */
	public static JSONObject getJsonGetReward(String strGameId, String strCountry, String strFacebookId, String strToken,
			String strInviteAmount) {
		JSONObject jsonObjectSend = new JSONObject();
		try {
			jsonObjectSend.put("app_id", strGameId);
			jsonObjectSend.put("user_id", appPrefs.getInviteUserId());
			jsonObjectSend.put("country", strCountry);
			jsonObjectSend.put("user_facebook_id", strFacebookId);
			jsonObjectSend.put("token", strToken);
			jsonObjectSend.put("gift_rate", strInviteAmount);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObjectSend;
	}

	/**
	 * Body for the friend-amount request; it carries the same identity fields as the reward body,
	 * without token or gift_rate.
	 */
	public static JSONObject getJsonFriendAmount(String strGameId, String strCountry, String strFacebookId) {
		JSONObject jsonObjectSend = new JSONObject();
		try {
			jsonObjectSend.put("app_id", strGameId);
			jsonObjectSend.put("user_id", appPrefs.getInviteUserId());
			jsonObjectSend.put("country", strCountry);
			jsonObjectSend.put("user_facebook_id", strFacebookId);
			ConstsInvite.debug("TAG", "json: " + jsonObjectSend.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}

		return jsonObjectSend;
	}

	/**
	 * Posts to URL_GET_FRIEND_AMOUNT, carrying along the Graph friends array. On success it
	 * rebuilds listFriend, saves the share and invite texts, colors the claimed gift icons and may
	 * start a reward claim.
	 */
	public class CallWebServerFriendAmount extends AsyncTask<String, Void, String> {

		private final String TAG = this.getClass().getSimpleName();
		JSONObject json_data;
		JSONArray json_friend;
		boolean bRunning = true;
		StringBuffer strResponseResult = null;
		int intResponseCode = 0;

		Dialog loadingDialog;

		public CallWebServerFriendAmount(JSONObject json, JSONArray jsonFriend) {
			json_data = json;
			json_friend = jsonFriend;
			strResponseResult = new StringBuffer();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.custom_toast, null);
			TextView tv = (TextView) layout.findViewById(R.id.TextView01);
			tv.setText("Loading...");

			loadingDialog = new Dialog(mContext);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(layout);
			loadingDialog.setCancelable(false);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					CallWebServerFriendAmount.this.cancel(true);
					dialog.cancel();
				}
			});
			loadingDialog.show();
		}

		@Override
		protected void onCancelled() {
			bRunning = false;
			loadingDialog.dismiss();
		}

		@Override
		protected String doInBackground(String... strings) {

			while (bRunning && !this.isCancelled()) {
				try {
					Consts.Log(ConstsInvite.URL_GET_FRIEND_AMOUNT);
					URL url = new URL(ConstsInvite.URL_GET_FRIEND_AMOUNT);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setReadTimeout(Consts.READ_TIME_OUT);
					conn.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setDoOutput(true);
					DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
					// DataOutputStream.writeBytes writes only the low byte of each character, one
					// byte per char.
					wr.writeBytes(json_data.toString());
					wr.flush();
					wr.close();
					int responseCode = conn.getResponseCode();
					intResponseCode = responseCode;
					Consts.Log(TAG + " Sending 'POST' request to URL : " + ConstsInvite.URL_GET_GIFT_REWARD);
					Consts.Log(TAG + " Post parameters : " + json_data.toString());
					Consts.Log(TAG + " Response Code : " + responseCode);
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String inputLine;
					while ((inputLine = in.readLine()) != null) {
						strResponseResult.append(inputLine);
					}
					in.close();
					Consts.Log(strResponseResult.toString());
					bRunning = false;
				} catch (Exception e) {
					e.printStackTrace();
					bRunning = false;
				}
			}

			return strResponseResult.toString();
		}

		@Override
		protected void onPostExecute(String strResponse) {
			try {
				ConstsInvite.debug(TAG, TAG + ": CODE = " + intResponseCode);
				ConstsInvite.debug(TAG, TAG + ": RESPON = " + strResponseResult.toString());

				// A new list each time, so names from an earlier response never mark friends in
				// this one.
				listCheckFriend = new ArrayList<String>();
				listCheckFriend.clear();
				if (!strResponseResult.toString().equals("")) {
					String strResult = strResponseResult.toString();
					JSONArray jsonArrayFriendList = null;
					JSONArray jsonArrayGiftList = null;
					JSONObject jsonObject = new JSONObject(strResult);
					if (jsonObject.get("code").equals("000")) {
						// Names of friends already invited
						jsonArrayFriendList = jsonObject.getJSONArray("friend_list");
						for (int i = 0; i < jsonArrayFriendList.length(); i++) {
							ConstsInvite.debug(TAG, "FRIEND INVITED: " + jsonArrayFriendList.get(i).toString());
							listCheckFriend.add(jsonArrayFriendList.get(i).toString());
						}

						Log.e(TAG, "text: " + jsonObject.get("text").toString());
						Log.e(TAG, "facebook_link: " + jsonObject.get("facebook_link").toString());
						Log.e(TAG, "invite_message: " + jsonObject.get("invite_message").toString());
						// These prefs feed the share button (title, link, description) and the
						// message of the apprequests dialog.
						appPrefs.saveShareMessage(jsonObject.get("text").toString());
						appPrefs.saveFacebookLink(jsonObject.get("facebook_link").toString());
						appPrefs.saveInviteMessage(jsonObject.get("invite_message").toString());

						ConstsInvite.debug(TAG, "callWebServerFriendAmount FRIEND: " + json_friend.toString());
						// The list is cleared in place rather than replaced, since friendAdapter
						// was built with this same list object.
						listFriend.clear();

						boolean bCheck = false;
						if (json_friend.length() > 0) {
							for (int i = 0; i < json_friend.length(); i++) {
								JSONObject value = json_friend.getJSONObject(i);
								// Friends already invited are shown as inactive
								if (listCheckFriend.contains(value.get("name").toString())) {
									bCheck = false;
								} else {
									bCheck = true;
								}

								// The picture URL sits at picture.data.url, the shape produced by
								// the picture field requested in fbFriendInvite. A friend without
								// it throws, and the catch shows the try-again panel.
								JSONObject picture = value.getJSONObject("picture");
								JSONObject data = picture.getJSONObject("data");
								listFriend.add(new FriendInfo(value.getString("id"), value.getString("name"), data.getString("url"),
										false, bCheck));

							}
						}
						Log.e(TAG, "FRIEND COUNT: " + listFriend.size());

						// Notify, then swap the progress bar for the send button, now that the
						// list is ready.
						friendAdapter.notifyDataSetChanged();
						mPbGetFriend.setVisibility(View.GONE);
						mBtSendInvitation.setVisibility(View.VISIBLE);

						// Exact string matches only. Each "gift_N" name in gift_list colors that
						// tier's icon, and unknown names are ignored.
						jsonArrayGiftList = jsonObject.getJSONArray("gift_list");
						for (int i = 0; i < jsonArrayGiftList.length(); i++) {
							if (jsonArrayGiftList.get(i).toString().equals("gift_5")) {
								mIvGift5.setImageResource(R.drawable.sdk_idc_claimed_5);
							} else if (jsonArrayGiftList.get(i).toString().equals("gift_20")) {
								mIvGift20.setImageResource(R.drawable.sdk_idc_claimed_20);
							} else if (jsonArrayGiftList.get(i).toString().equals("gift_50")) {
								mIvGift50.setImageResource(R.drawable.sdk_idc_claimed_50);
							} else if (jsonArrayGiftList.get(i).toString().equals("gift_100")) {
								mIvGift100.setImageResource(R.drawable.sdk_idc_claimed_100);
							} else if (jsonArrayGiftList.get(i).toString().equals("gift_150")) {
								mIvGift150.setImageResource(R.drawable.sdk_idc_claimed_150);
							} else if (jsonArrayGiftList.get(i).toString().equals("gift_200")) {
								mIvGift200.setImageResource(R.drawable.sdk_idc_claimed_200);
							}
						}

						// The same count-to-tier table as the invite post. For example, a count of
						// 150 claims tier "150", and 200 or more always claims "200".
						int amount = Integer.parseInt(jsonObject.get("count").toString());
						mTvInvitedFriend.setText(getString(R.string.invitefb_sum_friend) + " " + amount);

						if (amount >= 5 && amount < 20) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(),
									appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "5"),
									"5");
							callWebServerGetReward.execute();
						} else if (amount >= 20 && amount < 50) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(),
									appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "20"),
									"20");
							callWebServerGetReward.execute();
						} else if (amount >= 50 && amount < 100) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(),
									appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "50"),
									"50");
							callWebServerGetReward.execute();
						} else if (amount >= 100 && amount < 150) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(),
									appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "100"),
									"100");
							callWebServerGetReward.execute();
						} else if (amount >= 150 && amount < 200) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(),
									appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "150"),
									"150");
							callWebServerGetReward.execute();
						} else if (amount >= 200) {
							callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(),
									appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "200"),
									"200");
							callWebServerGetReward.execute();
						}

					} else {
						// Error codes go through the CustomAlertDialog helper object rather than
						// this activity's own customAlertDialog method.
						customAlertDialog.customAlertDialog(InviteFriendSDK.this, jsonObject.getString("message"), "OK");
					}
				} else {
					customAlertDialog(InviteFriendSDK.this, "System error.", "OK");
				}
				// The loading dialog closes only after a reward claim may already have started;
				// each task owns a separate dialog.
				loadingDialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
				loadingDialog.dismiss();
				mRlTryAgain.setVisibility(View.VISIBLE);
				mPbGetFriend.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Claims the reward for tier strGift at URL_GET_REWARD, then redraws all six gift icons from
	 * gift_list. Only a "000" reply opens the gift dialog for that tier.
	 */
	public class CallWebServerGetReward extends AsyncTask<String, Void, String> {

		private final String TAG = this.getClass().getSimpleName();
		JSONObject json_data;
		String strGift;
		boolean bRunning = true;
		StringBuffer strResponseResult = null;
		int intResponseCode = 0;

		Dialog loadingDialog;

		public CallWebServerGetReward(JSONObject json, String gift) {
			json_data = json;
			strGift = gift;
			strResponseResult = new StringBuffer();
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final View layout = inflater.inflate(R.layout.custom_toast, null);
			TextView tv = (TextView) layout.findViewById(R.id.TextView01);
			tv.setText("Loading...");

			loadingDialog = new Dialog(mContext);
			loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			loadingDialog.setContentView(layout);
			loadingDialog.setCancelable(false);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					CallWebServerGetReward.this.cancel(true);
					dialog.cancel();
				}
			});
			loadingDialog.show();
		}

		@Override
		protected void onCancelled() {
			bRunning = false;
			loadingDialog.dismiss();
		}

		@Override
		protected String doInBackground(String... strings) {

			while (bRunning && !this.isCancelled()) {
				try {
					URL url = new URL(ConstsInvite.URL_GET_REWARD);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setRequestMethod("POST");
					conn.setReadTimeout(Consts.READ_TIME_OUT);
					conn.setConnectTimeout(Consts.CONNECTION_TIME_OUT);
					conn.setRequestProperty("Content-Type", "application/json");
					conn.setDoOutput(true);
					DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
					wr.writeBytes(json_data.toString());
					wr.flush();
					wr.close();
					int responseCode = conn.getResponseCode();
					intResponseCode = responseCode;
					Consts.Log(TAG + " Sending 'POST' request to URL : " + ConstsInvite.URL_GET_GIFT_REWARD);
					Consts.Log(TAG + " Response Code : " + responseCode);
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String inputLine;
					while ((inputLine = in.readLine()) != null) {
						strResponseResult.append(inputLine);
					}
					in.close();
					Consts.Log(strResponseResult.toString());
					bRunning = false;
				} catch (Exception e) {
					e.printStackTrace();
					bRunning = false;
				}
			}

			return strResponseResult.toString();
		}

		@Override
		protected void onPostExecute(String strResponse) {
			try {
				ConstsInvite.debug(TAG, TAG + ": CODE = " + intResponseCode);
				ConstsInvite.debug(TAG, TAG + ": RESPON = " + strResponseResult.toString());

				// The dialog is closed before parsing, so the catch's second dismiss is a repeat
				// call on a dialog already closed.
				loadingDialog.dismiss();

				if (!strResponseResult.toString().equals("")) {
					String strResult = strResponseResult.toString();
					JSONArray jsonArrayGiftList = null;
					JSONObject jsonObject = new JSONObject(strResult);
					// "000" means the tier was granted. The count is refreshed, the icons redrawn,
					// and the item list for strGift is shown.
					if (jsonObject.get("code").equals("000")) {

						int amount = Integer.parseInt(jsonObject.get("count").toString());
						mTvInvitedFriend.setText(getString(R.string.invitefb_sum_friend) + " " + amount);

						jsonArrayGiftList = jsonObject.getJSONArray("gift_list");
						ConstsInvite.debug(TAG, "jsonArrayGiftList: " + jsonArrayGiftList.toString());
						// Each gift name gets a trailing underscore, so ["gift_5","gift_50"]
						// becomes " gift_5_ gift_50_". That way "gift_5_" matches only the first
						// and never the prefix of "gift_50"; likewise "gift_20_" is not found
						// inside "gift_200_".
						String arr = "";
						for (int i = 0; i < jsonArrayGiftList.length(); i++) {
							arr += " " + jsonArrayGiftList.get(i).toString() + "_";
						}
						ConstsInvite.debug(TAG, "gift_list: " + arr);

						// Claimed tiers get the colored image. Unclaimed tiers bounce and show the
						// white image. The same six checks are repeated in the other two branches.
						if (arr.contains("gift_5_")) {
							ConstsInvite.debug(TAG, "contains GIFT_REWARD_5");
							mIvGift5.setImageResource(R.drawable.sdk_idc_claimed_5);
						} else {
							mIvGift5.startAnimation(animShowClaim);
							mIvGift5.setImageResource(R.drawable.sdk_idc_claimed_white_5);
						}

						if (arr.contains("gift_20_")) {
							ConstsInvite.debug(TAG, "contains GIFT_REWARD_20");
							mIvGift20.setImageResource(R.drawable.sdk_idc_claimed_20);
						} else {
							mIvGift20.startAnimation(animShowClaim);
							mIvGift20.setImageResource(R.drawable.sdk_idc_claimed_white_20);
						}

						if (arr.contains("gift_50_")) {
							ConstsInvite.debug(TAG, "contains GIFT_REWARD_50");
							mIvGift50.setImageResource(R.drawable.sdk_idc_claimed_50);
						} else {
							mIvGift50.startAnimation(animShowClaim);
							mIvGift50.setImageResource(R.drawable.sdk_idc_claimed_white_50);
						}

						if (arr.contains("gift_100_")) {
							ConstsInvite.debug(TAG, "contains GIFT_REWARD_100");
							mIvGift100.setImageResource(R.drawable.sdk_idc_claimed_100);
						} else {
							mIvGift100.startAnimation(animShowClaim);
							mIvGift100.setImageResource(R.drawable.sdk_idc_claimed_white_100);
						}

						if (arr.contains("gift_150_")) {
							ConstsInvite.debug(TAG, "contains GIFT_REWARD_150");
							mIvGift150.setImageResource(R.drawable.sdk_idc_claimed_150);
						} else {
							mIvGift150.startAnimation(animShowClaim);
							mIvGift150.setImageResource(R.drawable.sdk_idc_claimed_white_150);
						}

						if (arr.contains("gift_200_")) {
							ConstsInvite.debug(TAG, "contains GIFT_REWARD_200");
							mIvGift200.setImageResource(R.drawable.sdk_idc_claimed_200);
						} else {
							mIvGift200.startAnimation(animShowClaim);
							mIvGift200.setImageResource(R.drawable.sdk_idc_claimed_white_200);
						}

						// item_detail must hold an array under the "gift_N" key for the tier just
						// claimed. A missing key throws and shows "Connection to server failed.".
						JSONObject jsonItemDetail = jsonObject.getJSONObject("item_detail");
						if (strGift.equals("5")) {
							JSONArray jsonArray5 = jsonItemDetail.getJSONArray("gift_5");
							showGiftDialog(amount, jsonArray5, "gift_5");
						} else if (strGift.equals("20")) {
							JSONArray jsonArray20 = jsonItemDetail.getJSONArray("gift_20");
							showGiftDialog(amount, jsonArray20, "gift_20");
						} else if (strGift.equals("50")) {
							JSONArray jsonArray50 = jsonItemDetail.getJSONArray("gift_50");
							showGiftDialog(amount, jsonArray50, "gift_50");
						} else if (strGift.equals("100")) {
							JSONArray jsonArray100 = jsonItemDetail.getJSONArray("gift_100");
							showGiftDialog(amount, jsonArray100, "gift_100");
						} else if (strGift.equals("150")) {
							JSONArray jsonArray150 = jsonItemDetail.getJSONArray("gift_150");
							showGiftDialog(amount, jsonArray150, "gift_150");
						} else if (strGift.equals("200")) {
							JSONArray jsonArray200 = jsonItemDetail.getJSONArray("gift_200");
							showGiftDialog(amount, jsonArray200, "gift_200");
						}
					} else if (jsonObject.get("code").equals("210")) {
						int amount = Integer.parseInt(jsonObject.get("count").toString());
						mTvInvitedFriend.setText(getString(R.string.invitefb_sum_friend) + " " + amount);

						jsonArrayGiftList = jsonObject.getJSONArray("gift_list");
						ConstsInvite.debug(TAG, "jsonArrayGiftList: " + jsonArrayGiftList.toString());
						String arr = "";
						for (int i = 0; i < jsonArrayGiftList.length(); i++) {
							arr += " " + jsonArrayGiftList.get(i).toString() + "_";
						}
						ConstsInvite.debug(TAG, "gift_list: " + arr);

						if (arr.contains("gift_5_")) {
							ConstsInvite.debug(TAG, "contains GIFT_REWARD_5");
							mIvGift5.setImageResource(R.drawable.sdk_idc_claimed_5);
						} else {
							mIvGift5.startAnimation(animShowClaim);
							mIvGift5.setImageResource(R.drawable.sdk_idc_claimed_white_5);
						}

						if (arr.contains("gift_20_")) {
							ConstsInvite.debug(TAG, "contains GIFT_REWARD_20");
							mIvGift20.setImageResource(R.drawable.sdk_idc_claimed_20);
						} else {
							mIvGift20.startAnimation(animShowClaim);
							mIvGift20.setImageResource(R.drawable.sdk_idc_claimed_white_20);
						}

						if (arr.contains("gift_50_")) {
							ConstsInvite.debug(TAG, "contains GIFT_REWARD_50");
							mIvGift50.setImageResource(R.drawable.sdk_idc_claimed_50);
						} else {
							mIvGift50.startAnimation(animShowClaim);
							mIvGift50.setImageResource(R.drawable.sdk_idc_claimed_white_50);
						}

						if (arr.contains("gift_100_")) {
							ConstsInvite.debug(TAG, "contains GIFT_REWARD_100");
							mIvGift100.setImageResource(R.drawable.sdk_idc_claimed_100);
						} else {
							mIvGift100.startAnimation(animShowClaim);
							mIvGift100.setImageResource(R.drawable.sdk_idc_claimed_white_100);
						}

						if (arr.contains("gift_150_")) {
							ConstsInvite.debug(TAG, "contains GIFT_REWARD_150");
							mIvGift150.setImageResource(R.drawable.sdk_idc_claimed_150);
						} else {
							mIvGift150.startAnimation(animShowClaim);
							mIvGift150.setImageResource(R.drawable.sdk_idc_claimed_white_150);
						}

						if (arr.contains("gift_200_")) {
							ConstsInvite.debug(TAG, "contains GIFT_REWARD_200");
							mIvGift200.setImageResource(R.drawable.sdk_idc_claimed_200);
						} else {
							mIvGift200.startAnimation(animShowClaim);
							mIvGift200.setImageResource(R.drawable.sdk_idc_claimed_white_200);
						}
					} else {
						customAlertDialog.customAlertDialog(InviteFriendSDK.this, jsonObject.get("message").toString(), "OK");
						int amount = Integer.parseInt(jsonObject.get("count").toString());
						mTvInvitedFriend.setText(getString(R.string.invitefb_sum_friend) + " " + amount);

						jsonArrayGiftList = jsonObject.getJSONArray("gift_list");
						ConstsInvite.debug(TAG, "jsonArrayGiftList: " + jsonArrayGiftList.toString());
						String arr = "";
						for (int i = 0; i < jsonArrayGiftList.length(); i++) {
							arr += " " + jsonArrayGiftList.get(i).toString() + "_";
						}
						ConstsInvite.debug(TAG, "gift_list: " + arr);

						if (arr.contains("gift_5_")) {
							ConstsInvite.debug(TAG, "contains GIFT_REWARD_5");
							mIvGift5.setImageResource(R.drawable.sdk_idc_claimed_5);
						} else {
							mIvGift5.startAnimation(animShowClaim);
							mIvGift5.setImageResource(R.drawable.sdk_idc_claimed_white_5);
						}

						if (arr.contains("gift_20_")) {
							ConstsInvite.debug(TAG, "contains GIFT_REWARD_20");
							mIvGift20.setImageResource(R.drawable.sdk_idc_claimed_20);
						} else {
							mIvGift20.startAnimation(animShowClaim);
							mIvGift20.setImageResource(R.drawable.sdk_idc_claimed_white_20);
						}

						if (arr.contains("gift_50_")) {
							ConstsInvite.debug(TAG, "contains GIFT_REWARD_50");
							mIvGift50.setImageResource(R.drawable.sdk_idc_claimed_50);
						} else {
							mIvGift50.startAnimation(animShowClaim);
							mIvGift50.setImageResource(R.drawable.sdk_idc_claimed_white_50);
						}

						if (arr.contains("gift_100_")) {
							ConstsInvite.debug(TAG, "contains GIFT_REWARD_100");
							mIvGift100.setImageResource(R.drawable.sdk_idc_claimed_100);
						} else {
							mIvGift100.startAnimation(animShowClaim);
							mIvGift100.setImageResource(R.drawable.sdk_idc_claimed_white_100);
						}

						if (arr.contains("gift_150_")) {
							ConstsInvite.debug(TAG, "contains GIFT_REWARD_150");
							mIvGift150.setImageResource(R.drawable.sdk_idc_claimed_150);
						} else {
							mIvGift150.startAnimation(animShowClaim);
							mIvGift150.setImageResource(R.drawable.sdk_idc_claimed_white_150);
						}

						if (arr.contains("gift_200_")) {
							ConstsInvite.debug(TAG, "contains GIFT_REWARD_200");
							mIvGift200.setImageResource(R.drawable.sdk_idc_claimed_200);
						} else {
							mIvGift200.startAnimation(animShowClaim);
							mIvGift200.setImageResource(R.drawable.sdk_idc_claimed_white_200);
						}
					}
				} else {
					// An empty body, for example after an HTTP error status, shows "System
					// error."; its OK reloads the friend list.
					customAlertDialog(InviteFriendSDK.this, "System error.", "OK");
				}
			} catch (Exception e) {
				e.printStackTrace();
				loadingDialog.dismiss();
				// Through this activity's own method, so pressing OK reruns fbFriendCount.
				customAlertDialog(InviteFriendSDK.this, "Connection to server failed.", "OK");
			}
		}
	}

	/**
	 * When animShowClaim ends, it reveals the claim image and the OK button of the current gift
	 * dialog. Both must already have been set by showGiftDialog.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (animation == animShowClaim) {
			mIvClaim.setVisibility(View.VISIBLE);
			mBtOk.setVisibility(View.VISIBLE);
			animShowClaim.cancel();
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Plays the gift sound and opens a non-cancelable dialog for the tier named by strKeyGift,
	 * with one row per reward item. Its OK button then claims the tier matching
	 * intCountFriendInvite again.
	 */
	private void showGiftDialog(final int intCountFriendInvite, JSONArray jsonArray, final String strKeyGift) {
		try {
			// MediaPlayer.create returns null when the resource cannot be prepared. start() would
			// then throw, and the outer catch skips the dialog.
			MediaPlayer mp = MediaPlayer.create(mContext, R.raw.gift);
			mp.start();
			TextView tvGiftName;
			ImageView ivGift;

			Typeface customFont = Typeface.createFromAsset(getAssets(), "fonts/RSU_light.ttf");
			dialogShowGift = new Dialog(InviteFriendSDK.this, R.style.CustomDialogGift);
			dialogShowGift.setContentView(R.layout.activity_show_gift);
			dialogShowGift.setCancelable(false);

			mBtOk = (Button) dialogShowGift.findViewById(R.id.btok);
			mIvClaim = (ImageView) dialogShowGift.findViewById(R.id.ivClaim);
			ivGift = (ImageView) dialogShowGift.findViewById(R.id.ivGift);

			mBtOk.setTypeface(customFont);
			mIvClaim.setVisibility(View.GONE);

			// The tick interval of 1000 ms is longer than the 500 ms total, so only onFinish
			// matters. It starts the claim bounce about half a second after the dialog opens.
			new CountDownTimer(500, 1000) {
				public void onTick(long millisUntilFinished) {
				}

				public void onFinish() {
					mIvClaim.startAnimation(animShowClaim);
					mIvClaim.setVisibility(View.VISIBLE);
				}
			}.start();

			tvGiftName = (TextView) dialogShowGift.findViewById(R.id.tvGiftName);
			TextView tvTitleDialogGift = (TextView) dialogShowGift.findViewById(R.id.tvTitleInviteFriend);
			tvTitleDialogGift.setTypeface(customFont);
			tvGiftName.setTypeface(customFont);
			// The key picks the colored tier image and its localised name. An unknown key leaves
			// both as the layout sets them.
			if (strKeyGift.equals("gift_5")) {
				ivGift.setImageResource(R.drawable.sdk_idc_claimed_5);
				tvGiftName.setText(this.getResources().getString(R.string.invitefb_giftlist_gift5));
			} else if (strKeyGift.equals("gift_20")) {
				ivGift.setImageResource(R.drawable.sdk_idc_claimed_20);
				tvGiftName.setText(this.getResources().getString(R.string.invitefb_giftlist_gift20));
			} else if (strKeyGift.equals("gift_50")) {
				ivGift.setImageResource(R.drawable.sdk_idc_claimed_50);
				tvGiftName.setText(this.getResources().getString(R.string.invitefb_giftlist_gift50));
			} else if (strKeyGift.equals("gift_100")) {
				ivGift.setImageResource(R.drawable.sdk_idc_claimed_100);
				tvGiftName.setText(this.getResources().getString(R.string.invitefb_giftlist_gift100));
			} else if (strKeyGift.equals("gift_150")) {
				ivGift.setImageResource(R.drawable.sdk_idc_claimed_150);
				tvGiftName.setText(this.getResources().getString(R.string.invitefb_giftlist_gift150));
			} else if (strKeyGift.equals("gift_200")) {
				ivGift.setImageResource(R.drawable.sdk_idc_claimed_200);
				tvGiftName.setText(this.getResources().getString(R.string.invitefb_giftlist_gift200));
			}

			LinearLayout layoutGifts = (LinearLayout) dialogShowGift.findViewById(R.id.llRoot);
			if (jsonArray != null) {
				// Each item becomes a horizontal row with a 200x200 pixel image loaded from
				// item_picture_path and a numbered label. For example, the first item named "Gold"
				// with qty "100" reads "1.Gold 100".
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);

					ConstsInvite.debug(TAG, "DATA: " + jsonObject);

					LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams.weight = 1.0f;
					layoutParams.setMargins(5, 5, 5, 5);
					layoutParams.gravity = Gravity.CENTER;

					LinearLayout linearLayout = new LinearLayout(this);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					linearLayout.setLayoutParams(layoutParams);

					// start add textView
					LinearLayout.LayoutParams layoutParams_tv = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					layoutParams_tv.gravity = Gravity.CENTER;
					layoutParams_tv.setMargins(0, 0, 0, 0);

					TextView textView = new TextView(this);
					textView.setText((i + 1) + "." + jsonObject.getString("item_name") + " " + jsonObject.getString("item_qty"));

					textView.setLayoutParams(layoutParams_tv);
					textView.setTextSize(16);
					textView.setTypeface(customFont);
					// setTypeface with a null typeface and BOLD uses the default bold face, so
					// this later call decides the label's font.
					textView.setTypeface(null, Typeface.BOLD);
					// end add textView

					// start add imageView
					LinearLayout.LayoutParams layoutParams_iv = new LinearLayout.LayoutParams(200, 200);
					layoutParams_iv.gravity = Gravity.CENTER;
					layoutParams_iv.setMargins(0, 0, 10, 0);

					ImageView imageView = new ImageView(this);
					imageView.setLayoutParams(layoutParams_iv);
					imageLoader.DisplayImage(jsonObject.getString("item_picture_path"), imageView);
					// end add imageView

					linearLayout.addView(imageView);
					linearLayout.addView(textView);
					layoutGifts.addView(linearLayout);
				}
			}

			((Button) dialogShowGift.findViewById(R.id.btnCloseInviteFriend)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogShowGift.dismiss();
				}
			});

			// OK dismisses the dialog and claims the tier for the same count again. Each new "000"
			// reply opens another dialog, and the loop ends when the server answers "210" or
			// another code.
			mBtOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialogShowGift.dismiss();
					if (intCountFriendInvite >= 5 && intCountFriendInvite < 20) {
						callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(),
								appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "5"), "5");
						callWebServerGetReward.execute();
					} else if (intCountFriendInvite >= 20 && intCountFriendInvite < 50) {
						callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(),
								appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "20"), "20");
						callWebServerGetReward.execute();
					} else if (intCountFriendInvite >= 50 && intCountFriendInvite < 100) {
						callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(),
								appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "50"), "50");
						callWebServerGetReward.execute();
					} else if (intCountFriendInvite >= 100 && intCountFriendInvite < 150) {
						callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(),
								appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "100"),
								"100");
						callWebServerGetReward.execute();
					} else if (intCountFriendInvite >= 150 && intCountFriendInvite < 200) {
						callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(),
								appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "150"),
								"150");
						callWebServerGetReward.execute();
					} else if (intCountFriendInvite >= 200) {
						callWebServerGetReward = new CallWebServerGetReward(getJsonGetReward(appPrefs.getGameId(),
								appPrefs.getCountry(), appPrefs.getUserFacebookId(), appPrefs.getUserFacebookAccessToken(), "200"),
								"200");
						callWebServerGetReward.execute();
					}
				}
			});

			dialogShowGift.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
