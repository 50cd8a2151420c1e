/*
 * Forwards calls from Unity, which arrive as strings, primitives and JSON text, to the SYVERIO
 * singleton. JSON arguments are turned into entity objects by the to*Info helpers, which log a
 * parse failure and fall back to a freshly constructed empty entity instead of aborting the call.
 * The adapter is loaded by reflection when the wrapper is built. It supplies the current activity
 * and is handed to the single SYVERIOUnity3DCallBack that carries results back to Unity.
 * setCallback is where that callback is registered through SYVERIO's setter methods, while calls
 * such as login or onPayFinish pass no callback of their own.
 */
package com.syverio.client.api.unity3d;

import android.app.Activity;
import android.text.TextUtils;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.AchivementInfo;
import com.syverio.client.api.entity.BindMobileInfo;
import com.syverio.client.api.entity.InviteInfo;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.QuestInfo;
import com.syverio.client.api.entity.RequestChallengeInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridge from Unity calls, which pass strings, primitives and JSON text, to SYVERIO. UI-facing calls
 * are posted to the current activity's UI thread. The rest run on whatever thread Unity calls
 * from.
 */
public class SYVERIOUnity3DWrapper {
	/**
	 * Resolved only at runtime by loadAdapter, so a rename or a missing class is not caught at
	 * compile time. It only shows up as a logged error and a null adapter.
	 */
	public static final String UNITY3D_ADAPTER_CLASS = "com.syverio.client.api.unity3d.SYVERIOUnity3DAdapter";
	/**
	 * Logged by the methods that check for a current activity; those methods then return without
	 * calling SYVERIO at all.
	 */
	private static final String ACTIVITY_NULL_ERROR_MSG = "activity为空";
	/**
	 * Stays null if loadAdapter failed, in which case getCurrentActivity returns null for the life
	 * of this wrapper.
	 */
	private IUnity3DAdapter adapter;
	/**
	 * One instance shared by every call below and registered with SYVERIO in setCallback, so every
	 * result from every call arrives at the same object.
	 */
	private SYVERIOUnity3DCallBack unity3dCallBack;
	/**
	 * Volatile so the unsynchronized first check in getInstance cannot see a reference to a
	 * wrapper whose constructor has not finished.
	 */
	private static volatile SYVERIOUnity3DWrapper sInstance;

	public SYVERIOUnity3DWrapper() {
		// The engine is marked before anything else so it is already set when the adapter and
		// callback are created.
		XGInfo.setGameEngine(XGInfo.GAME_ENGINE.UNITY3D);
		// Must run before the callback is built, because the callback receives the adapter field;
		// swapping these lines would hand it null.
		loadAdapter();
		unity3dCallBack=new SYVERIOUnity3DCallBack(adapter);
	}

	/**
	 * Looked up on every call rather than cached, so the posted runnables below fetch the activity
	 * again when they run and may see a different one than the caller checked.
	 */
	private Activity getCurrentActivity() {
		if (adapter != null) {
			return adapter.getCurrentActivity();
		}
		return null;
	}

	/**
	 * Double-checked locking: the lock is taken only while no instance exists, and the second
	 * check stops two threads that both saw null from building two wrappers.
	 */
	public static SYVERIOUnity3DWrapper getInstance() {
		if (sInstance == null) {
			synchronized (SYVERIOUnity3DWrapper.class) {
				if (sInstance == null) {
					sInstance = new SYVERIOUnity3DWrapper();
				}
			}
		}
		return sInstance;
	}

	private void loadAdapter() {
		try {
			// Needs a public no-argument constructor. A missing class, a failed construction, or a
			// class that does not implement IUnity3DAdapter (a ClassCastException) all land in the
			// catch below.
			adapter = (IUnity3DAdapter) (Class.forName(UNITY3D_ADAPTER_CLASS)
					.newInstance());
		} catch (Exception e) {
			XGLog.e("can not find class " + UNITY3D_ADAPTER_CLASS);
		}
	}
	
	public void addCommonAttribute(String key, String value) {
		SYVERIO.getInstance().addCommonAttribute(key, value);
	}
	
	public void addLocalNotification(final int year, final int month, final int date, 
			final int hour_of_day, final int minute, final int second, 
			final int repeatNum, final int repeatInterval, final int repeatUnit) {
		XGLog.d("unity call addLocalNotification.............");
		// Posted to the activity's UI thread, so this method returns to Unity before the
		// notification is scheduled.
		getCurrentActivity().runOnUiThread(new Runnable() {
			public void run() {
				SYVERIO.getInstance().addLocalNotification(year, month, date, hour_of_day, minute, second, repeatNum, repeatInterval, repeatUnit);
			}
		});
		
	}
	
	public void bindAccount(final String customParams) {
		// Checks for an activity first, then posts, so the SDK call happens on the UI thread
		// rather than on Unity's calling thread.
		if (getCurrentActivity()==null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		getCurrentActivity().runOnUiThread(
				new Runnable() {

					public void run() {
						SYVERIO.getInstance().bindAccount(getCurrentActivity(),customParams);
					}
				});
	}
	
	public void bindMobile(String bindMobile,final String captcha) {
		XGLog.d("unity call bindMobile.............");
		if (getCurrentActivity()==null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		// Parsed on the calling thread before posting so the runnable only captures the finished
		// object. Malformed JSON yields an empty BindMobileInfo that is still sent.
		final BindMobileInfo bindMobileInfo = toBindMobileInfo(bindMobile);

		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().bindMobile(bindMobileInfo, captcha, unity3dCallBack);
			}
		});
		
	}
	
	public Object callXGMethod(String methodName, Object extParam, String extJsonParam) {
		return SYVERIO.getInstance().callXGMethod(methodName, extParam, unity3dCallBack, extJsonParam);
	}
	
	public void exchangeGiftCode(String uid, String roleId, String serverId, String zoneId, String giftCode) {
		XGLog.d("unity call exchangeGiftCode.............");
		if (getCurrentActivity()==null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// These parameters are not declared final but are never reassigned, so the
				// anonymous class can capture them as effectively final.
				SYVERIO.getInstance().exchangeGiftCode(uid, roleId, serverId, zoneId, giftCode, unity3dCallBack);
			}
		});
		
	}
	
	public void exit(final String extJsonParams) {
		if (getCurrentActivity()==null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The activity is fetched again inside run and passed along with the shared
				// callback and the raw JSON text.
				SYVERIO.getInstance().exit(getCurrentActivity(),unity3dCallBack, extJsonParams);
			}
		});
	}
	
	/**
	 * The Facebook-style logging calls here are forwarded synchronously on the calling thread with
	 * no activity check.
	 */
	public void fbLogEvent(String eventName, String jsonParams) {
		XGLog.d("unity call fbLogEvent.............");
		SYVERIO.getInstance().fbLogEvent(eventName, jsonParams);
	}
	
	public void fbLogPurchase(double price, String currencyUnit) {
		XGLog.d("unity call fbLogPurchase.............");
		SYVERIO.getInstance().fbLogPurchase(price, currencyUnit);
	}
	
	public void fbLoggerLevel(int levelId, String levelName) {
		XGLog.d("unity call fbLoggerLevel.............");
		SYVERIO.getInstance().fbLoggerLevel(levelId, levelName);
	}
	
	public void fbLoggerTutorial(String step) {
		XGLog.d("unity call fbLoggerTutorial.............");
		SYVERIO.getInstance().fbLoggerTutorial(step);
	}
	
	public void getAccountBindState() {
		XGLog.i("unity call getAccountBindState.............");
		SYVERIO.getInstance().getAccountBindState();
	}
	
	public void getBindInfo(String jsonParams) {
		XGLog.d("unity call getBindInfo.............");
		SYVERIO.getInstance().getBindInfo(jsonParams, unity3dCallBack);
	}
	
	public void getBindInfoByMobile(String mobile) {
		XGLog.d("unity call getBindInfoByMobile.............");
		SYVERIO.getInstance().getBindInfoByMobile(mobile, unity3dCallBack);
	}
	
	public void getBindInfoByUid(String uid) {
		XGLog.d("unity call getBindInfoByUid.............");
		SYVERIO.getInstance().getBindInfoByUid(uid, unity3dCallBack);
	}

	public String getChannelId() {
		return SYVERIO.getInstance().getChannelId();
	}
	
	public String getDeviceId() {
		return SYVERIO.getInstance().getDeviceId();
	}
	
	public void getProductsInfo(String products) {
		// Expects a JSON array of product ids; for example, ["p1","p2"] becomes a two-element list
		// handed to SYVERIO in that order.
		XGLog.i("unity call getProductsInfo.............products = " + products);
		
		List<String> productList = new ArrayList<String>();
		JSONArray jsonProductsArray;

		try {
			jsonProductsArray = new JSONArray(products);

			// Every element is read before SYVERIO is called, so a parse error here or in the
			// constructor skips the SYVERIO call entirely rather than sending a partial list.
			for(int i=0; i < jsonProductsArray.length(); i++){
				productList.add(jsonProductsArray.getString(i));
			}

			SYVERIO.getInstance().getProductsInfo(productList);

		} catch (JSONException e) {
			// Failures are only printed, and nothing is reported back through the callback.
			e.printStackTrace();
		}

	}
	
	public String getToken() {
		XGLog.d("unity call getToken.............");
		return SYVERIO.getInstance().getToken();
	}
	
	public String getUserState() {
		// Converted to text for Unity; a state of 1 comes back as "1".
		return String.valueOf(SYVERIO.getInstance().getUserState());
	}
	
	public String hasPackedChannel() {
		// Returned as the text "true" or "false" rather than a boolean, and Unity must compare
		// against those exact strings.
		return SYVERIO.getInstance().hasPackedChannel()?"true":"false";
	}
	
	public void initXgLiveRtmpUrl(final String url,final int stateType) {
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().initXgLiveRtmpUrl(getCurrentActivity(), url,stateType, unity3dCallBack);
			}
		});
	}
	
	public void invite(String jsonParams) {
		// Parsed before posting, as in bindMobile, so the runnable only forwards the object.
		final InviteInfo inviteInfo=toInviteInfo(jsonParams);
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().invite(inviteInfo,unity3dCallBack);
				
			}
		});
	}
	
	public boolean isMethodSupport(String action) {
		return SYVERIO.getInstance().isMethodSupport(action);
	}
	
	public boolean joinQQGroup(String groupToken) {
		XGLog.d("unity call joinQQGroup............. customParams = " + groupToken);
		return SYVERIO.getInstance().joinQQGroup(groupToken);
	}
	
	public void login(final String extJsonParam) {
		XGLog.i("SYVERIO Android login");
		if (getCurrentActivity()==null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().login(getCurrentActivity(), extJsonParam);
			}
		});
	}

	public void logout(final String extJsonParam) {
		if (getCurrentActivity()==null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().logout(getCurrentActivity(),extJsonParam);
			}
		});
		
	}
	
	public void onCloseAnnouncement() {
		SYVERIO.getInstance().onCloseAnnouncement();
	}
	
	public void onCreateRole(String roleInfo) {
		RoleInfo role = toRoleInfo(roleInfo);
		SYVERIO.getInstance().onCreateRole(role);
	}

	public void onEnterGame(String roleInfo) {
		RoleInfo role = toRoleInfo(roleInfo);
		SYVERIO.getInstance().onEnterGame(role);
	}
	
	public void onEvent(String roleInfo, String eventID, String eventLabel, int inc, String jsonObject) {
		// Stays null when the attribute text is null or empty (TextUtils.isEmpty covers both) or
		// when parsing fails, and the event is still sent in all those cases.
		JSONObject jsonAttrMap = null;
		try {
			if (!TextUtils.isEmpty(jsonObject)) {
				jsonAttrMap = new JSONObject(jsonObject);
			}
		} catch (JSONException e) {
			// A malformed attribute object is only logged; the event goes out without attributes
			// instead of being dropped.
			XGLog.e("parse json failed", e);
		}
		RoleInfo role = toRoleInfo(roleInfo);
		SYVERIO.getInstance().onEvent(role, eventID, eventLabel, inc, jsonAttrMap);
	}
	
	public void onGameCreateOrderResult(String statusInfo) {
		
		try {
			// All five keys are required: getString throws on a missing key, so the whole report
			// is dropped and only a warning is logged.
			JSONObject jsonObject = new JSONObject(statusInfo);
			
			String productId = jsonObject.getString("productId");
			String state = jsonObject.getString("state");
			String gameTradeNo = jsonObject.getString("gameTradeNo");
			String code = jsonObject.getString("code");
			String msg = jsonObject.getString("msg");

			// Placeholders {0} to {4} are filled in argument order: productId, state, gameTradeNo,
			// code, msg.
			XGLog.d(MessageFormat
					.format("unity call gameCreateOrderResult............. productId = {0} ,state = {1} ,gameTradeNo = {2} , nOrderCreateCode= {3} , szOrderCreateMsg = {4}",
							productId, state, gameTradeNo, code, msg));

			SYVERIO.getInstance().onGameCreateOrderResult(productId, state, gameTradeNo,
					code, msg);

		}catch (JSONException e){
			XGLog.w("onGameCreateOrderResult parse Json fail", e);
		}
	}
	
	public void onGameLoadConfig() {
		SYVERIO.getInstance().onGameLoadConfig();
	}

	public void onGameLoadResource() {
		SYVERIO.getInstance().onGameLoadResource();
	}
	
	public void onLogoutGame(String extJsonParams) {
		SYVERIO.getInstance().onLogoutGame(extJsonParams);
	}
	
	public void onMissionBegin(String roleInfo, String missionId, String missionName, int missionType, int missionStep, String extJsonParams) {
		RoleInfo role = toRoleInfo(roleInfo);
		SYVERIO.getInstance().onMissionBegin(role, missionId, missionName, missionType, missionStep, extJsonParams);
	}
	
	public void onMissionFail(String roleInfo, String missionId, String missionName, int missionType, int missionStep, String extJsonParams) {
		RoleInfo role = toRoleInfo(roleInfo);
		SYVERIO.getInstance().onMissionFail(role, missionId, missionName, missionType, missionStep, extJsonParams);
	}
	
	public void onMissionSuccess(String roleInfo, String missionId, String missionName, int missionType, int missionStep, String extJsonParams) {
		RoleInfo role = toRoleInfo(roleInfo);
		SYVERIO.getInstance().onMissionSuccess(role, missionId, missionName, missionType, missionStep, extJsonParams);
	}
	
	public void onNewUserMission(String roleInfo) {
		RoleInfo role = toRoleInfo(roleInfo);
		SYVERIO.getInstance().onNewUserMission(role);
	}
	
	public void onOpenAnnouncement() {
		SYVERIO.getInstance().onOpenAnnouncement();
	}
	
	public void onPayFinish(String payinfo) {
		XGLog.d("unity call onPayFinish.............");
        // Whatever toPayInfo returns goes straight to SYVERIO, including an empty PayInfo when the
        // JSON did not parse.
        SYVERIO.getInstance().onPayFinish(toPayInfo(payinfo));
	}
	
	public void onPrivateFunCodeUse(String roleInfo, String privateFunCode, String privateFunName,
									String extJsonParams, String privateFunVal) {
		RoleInfo role = toRoleInfo(roleInfo);
		SYVERIO.getInstance().onPrivateFunCodeUse(role, privateFunCode, privateFunName, extJsonParams, privateFunVal);
	}
	
	public void onPublicFunCodeUse(String roleInfo, String publicFunCode, String publicFunName,
                                   String extJsonParams, String publicFunValue) {
		RoleInfo role = toRoleInfo(roleInfo);
		SYVERIO.getInstance().onPublicFunCodeUse(role, publicFunCode, publicFunName, extJsonParams, publicFunValue);
	}
	
	public void onRoleLevelup(String roleInfo) {
		RoleInfo role = toRoleInfo(roleInfo);
		SYVERIO.getInstance().onRoleLevelup(role);
	}
	
	public void onSelectProduct(String prod) {

		try {
			// Only the productId key is read. Other keys are ignored, and a missing productId
			// drops the call with a warning.
			JSONObject jsonObject = new JSONObject(prod);
			String productID = jsonObject.getString("productId");

			XGLog.d("unity call selectProduct............. productId = " + productID);
			SYVERIO.getInstance().onSelectProduct(productID);

		} catch(JSONException e) {
			XGLog.w("onSelectProduct parse Json fail", e);
		}

		
	}
	
	public void onVirtualCurrencyConsume(String roleInfo, int curNum, String consumeCurName, int consumeAmount, String operateAction, int totalCurNum, String extJsonParams) {
		RoleInfo role = toRoleInfo(roleInfo);
		SYVERIO.getInstance().onVirtualCurrencyConsume(role, curNum, consumeCurName, consumeAmount, operateAction, totalCurNum, extJsonParams);
	}
	
	public void onVirtualCurrencyPurchase(String roleInfo, int curNum, String purchaseCurName, int purchaseAmount, String operateAction) {
		RoleInfo role = toRoleInfo(roleInfo);
		SYVERIO.getInstance().onVirtualCurrencyPurchase(role, curNum, purchaseCurName, purchaseAmount, operateAction);
	}
	
	public void onVirtualCurrencyReward(String roleInfo, int curNum, String rewardCurName, int rewardAmount, String operateAction, String rewardType, String rewardId) {
		RoleInfo role = toRoleInfo(roleInfo);
		SYVERIO.getInstance().onVirtualCurrencyReward(role, curNum, rewardCurName, rewardAmount, operateAction, rewardType, rewardId);
	}
	
	public void openAnnounce(final String extJsonParams) {
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().openAnnounce(getCurrentActivity(), unity3dCallBack, extJsonParams);
			}
		});
	}
	
	public void openSystemSettings(String settingName) {
		XGLog.d("unity call openSystemSettings............. customParams = " + settingName);
		SYVERIO.getInstance().openSystemSettings(settingName);
	}
	
	public void openUserCenter(final String extJsonParams) {
		if (getCurrentActivity()==null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().openUserCenter(getCurrentActivity(), extJsonParams);
			}
		});
		
	}
	
	public void openWebActivity(String url, String title, String hideNav, String hideClose, String hideStatus) {
		XGLog.d("unity call openWebActivity.............");
		// Unity passes url first, but it goes out in fourth position after hideClose. Keep this
		// mapping in step with SYVERIO.openWebActivity's parameter order when changing either.
		SYVERIO.getInstance().openWebActivity(getCurrentActivity(), title, hideNav, hideClose, url, hideStatus);
	}
	
	public void openXgQuestionnaire(final int widthPercent,final int heightPercent,final String customParams) {
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().openXgQuestionnaire(getCurrentActivity(), widthPercent, heightPercent, customParams);
			}
		});
	}
	
	public void openXgShare(String shareInfo) {
		XGLog.d("unity call openXgShare.............");
		final ShareInfo info = toShareInfo(shareInfo);
		// Unlike the UI calls above, this runs on the calling thread; the current activity is
		// passed straight through.
		SYVERIO.getInstance().openXgShare(getCurrentActivity(),  info, unity3dCallBack);
	}
	
	public void pay(String payInfoJson) {
		if (getCurrentActivity()==null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		// Parsed only after the activity check, so no conversion work is done when there is
		// nowhere to show the payment.
		final PayInfo payInfo = toPayInfo(payInfoJson);
		
		// Reached only when PayInfo.parseJson itself returns null, because a JSONException already
		// yields an empty PayInfo instead of null.
		if (payInfo==null) {
			// The failure is reported at once on the calling thread with code 2000 and an empty
			// PayInfo, since the parsed one does not exist.
			PayResult failResult = new PayResult(
					2000, "convert payinfo from json failed",
					"");
			unity3dCallBack.onPayFail(new PayInfo(), failResult);
			return;
		}
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().pay(getCurrentActivity(), payInfo, unity3dCallBack);
			}
		});
		
	}
	
	public void refreshQuestionnaire(String roleInfo, String levelId,
			String levelName, String extJsonParams) {
		// Role parsed on the calling thread; levelId, levelName and extJsonParams are captured
		// unchanged for the posted runnable.
		final RoleInfo role=toRoleInfo(roleInfo);
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().refreshQuestionnaire(role, levelId, levelName, extJsonParams);
			}
		});
	}
	
	public void refreshQuestionnaireByQuestInfo(String roleInfo,
			String questInfo) {
		final RoleInfo role = toRoleInfo(roleInfo);
		// Both objects are built before posting, and each falls back to an empty entity
		// independently if its JSON is malformed.
		final QuestInfo quest = toQuestInfo(questInfo);
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().refreshQuestionnaireByQuestInfo(role, quest);
			}
		});
	}
	
	
	public void releaseResource(String extJsonParams) {
		if (getCurrentActivity()==null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().releaseResource(getCurrentActivity(),extJsonParams);
			}
		});
	}
	
	public void requestChallenge(final String requestChallenge) {
		
		// Parsed before posting, so a malformed request still posts and sends an empty
		// RequestChallengeInfo.
		final RequestChallengeInfo requestChallengeInfo = toRequestChallengeInfo(requestChallenge);
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().requestChallenge(requestChallengeInfo,unity3dCallBack);
			}
		});

	}
	
	public void requestPermissions(String permissions) {
		// Splits on commas without trimming: "a,b" gives ["a","b"], "a, b" keeps a leading space
		// on " b", and a trailing comma adds no empty entry.
		String[] permissionArr=permissions.split(",");
		SYVERIO.getInstance().requestPermissions(permissionArr);
	}
	
	public void scanQRCode(final String customParams) {
		SYVERIO.getInstance().scanQRCode(customParams);
	}

	public void sendCaptcha(String bindMobile) {
		XGLog.d("unity call sendCaptcha.............");
		if (getCurrentActivity()==null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		final BindMobileInfo bindMobileInfo = toBindMobileInfo(bindMobile);

		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().sendCaptcha(bindMobileInfo, unity3dCallBack);
			}
		});

	}
	
	public void setCallback() {
		// The same callback object is registered for user, pay, message, generic, account-bind and
		// product-info results, so it must handle all of them.
		SYVERIO.getInstance().setUserCallBack(unity3dCallBack);
		SYVERIO.getInstance().setPayCallBack(unity3dCallBack);
		SYVERIO.getInstance().setXGMessageCallBack(unity3dCallBack);
		SYVERIO.getInstance().setXgGenericCallBack(unity3dCallBack);
		// Needs the current activity, so this only sees an activity once the adapter can supply
		// one.
		SYVERIO.getInstance().initQuestionnaire(getCurrentActivity(), unity3dCallBack);
		SYVERIO.getInstance().setAccountBindCallBack(unity3dCallBack);
		SYVERIO.getInstance().setProductInfoCallBack(unity3dCallBack);
	}
	
	public void setConfigProperties(String jsonParams) {
		XGLog.d("unity call setConfigProperties.............");
		SYVERIO.getInstance().setConfigProperties(jsonParams);
	}
	
	public void setNoDisturbMode(final int startHour, final int startMinute, final int endHour, final int endMinute) {
		XGLog.d("unity call setNoDisturbMode.............");
		// Notification settings are applied on the UI thread, and this method returns to Unity
		// before they take effect.
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().setNoDisturbMode(startHour, startMinute, endHour, endMinute);
			}
		});
		
	}
	
	public void setNotificaitonOnForeground(final String show) {
		XGLog.d("unity call setNotificaitonOnForeground.............");
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().setNotificaitonOnForeground(show);
			}
		});
	}
	
	public void setPingServer(String service) {
		XGLog.d("unity call setPingServer.............");
		SYVERIO.getInstance().setPingServer(service);
	}
	
	public void setPushCheck(final String useCheck) {
		XGLog.d("unity call setPushCheck.............");
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().setPushCheck(useCheck);
			}
		});
		
	}

	public void setResourcePackageName(final String packageName) {
		XGLog.d("unity call setResourcePackageName.............");
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().setResourcePackageName(packageName);
			}
		});
		
	}
	
	public void showAchivement(final String extJsonParams) {
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// No activity is passed; only the shared callback and the JSON text reach SYVERIO.
				SYVERIO.getInstance().showAchivement(unity3dCallBack,extJsonParams);
			}
		});
		
	}
	
	public void switchAccount(final String extJsonParam) {
		if (getCurrentActivity()==null) {
			XGLog.e(ACTIVITY_NULL_ERROR_MSG);
			return;
		}
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// The activity passed is the one current when the runnable runs, not necessarily
				// the one checked above.
				SYVERIO.getInstance().switchAccount(getCurrentActivity(),extJsonParam);
			}
		});
		
	}
	
	public void switchLanguage(String lang) {
		XGLog.d("unity call switchLanguage............. language = " + lang);
		SYVERIO.getInstance().switchLanguage(lang);
	}
	
	private AchivementInfo toAchivementInfo(String achivementInfo) {
		// Returns an empty AchivementInfo instead of failing when the text is not a JSON object,
		// so callers always get an object to forward.
		try {
			JSONObject json = new JSONObject(achivementInfo);
			return AchivementInfo.parseJson(json);

		} catch (JSONException e) {
			XGLog.e("set shareInfo failed", e);
		}
		return new AchivementInfo();
	}
	
	private InviteInfo toInviteInfo(String inviteInfo) {
		try {
			JSONObject json = new JSONObject(inviteInfo);
			return InviteInfo.parseJson(json);

		} catch (JSONException e) {
			XGLog.e("set shareInfo failed", e);
		}
		return  new InviteInfo();
	}

	/**
	 * Public, unlike its neighbours, and shared by bindMobile and sendCaptcha. On malformed JSON
	 * it logs and returns an empty BindMobileInfo.
	 */
	public BindMobileInfo toBindMobileInfo(String bindMobileInfo) {
		try {
			JSONObject json = new JSONObject(bindMobileInfo);
			return BindMobileInfo.parseJson(json);

		} catch (JSONException e) {
			XGLog.e("set bindMobile failed", e);
		}
		return  new BindMobileInfo();
	}

	private RequestChallengeInfo toRequestChallengeInfo(String requestChallengeInfo) {
		try {
			JSONObject json = new JSONObject(requestChallengeInfo);
			return RequestChallengeInfo.parseJson(json);

		} catch (JSONException e) {
			XGLog.e("set shareInfo failed", e);
		}
		return  new RequestChallengeInfo();
	}
	
	
	private ShareInfo toShareInfo(String shareInfo) {
		try {
			JSONObject json = new JSONObject(shareInfo);
			return ShareInfo.parseJson(json);

		} catch (JSONException e) {
			XGLog.e("set shareInfo failed", e);
		}
		return new ShareInfo();
	}

	/**
	 * json to RoleInfo
	 */
	public RoleInfo toRoleInfo(String roleInfo) {
		// Used by every role-based event above, so a bad role string still sends the event with an
		// empty RoleInfo rather than skipping it.
		try {
			JSONObject json = new JSONObject(roleInfo);
			return RoleInfo.parseJson(json);
		} catch (JSONException e) {
			XGLog.e("set roleinfo failed", e);
		}
		return new RoleInfo();
	}

	/**
	 * Used by pay and onPayFinish. A JSONException yields a new PayInfo, and otherwise the result
	 * of PayInfo.parseJson is returned unchanged.
	 */
	public PayInfo toPayInfo(String payInfoJson) {
		try {
			JSONObject json = new JSONObject(payInfoJson);
			return PayInfo.parseJson(json);

		} catch (JSONException e) {
			XGLog.e("set payinfo failed", e);
		}
		return new PayInfo();
	}

	/**
	 * On malformed JSON it logs and returns an empty QuestInfo, which
	 * refreshQuestionnaireByQuestInfo still forwards.
	 */
	public QuestInfo toQuestInfo(String questInfo) {
		try {
			JSONObject json = new JSONObject(questInfo);
			return QuestInfo.parseJson(json);

		} catch (JSONException e) {
			XGLog.e("set questInfo failed", e);
		}
		return new QuestInfo();
	}

	public void updateAchivement(final String achivementInfoJson) {
		
		// Converted on the calling thread; the runnable only forwards the object with the shared
		// callback.
		final AchivementInfo info=toAchivementInfo(achivementInfoJson);
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().updateAchivement(info,unity3dCallBack);
			}
		});
		
		
	}
	
	public void writeReview(String customParams) {
		XGLog.i("unity call writeReview.............");
		SYVERIO.getInstance().writeReview(customParams);
	}
	
	public void xgFeedBack(String feedbackTitle, String feedbackContent, String feedbackExtra) {
		XGLog.d("unity call xgFeedBack.............");
		// Runs on the calling thread and passes whatever activity is current at that moment.
		SYVERIO.getInstance().xgFeedBack(getCurrentActivity(), feedbackTitle, feedbackContent, feedbackExtra);
	}
	
	public void xgLiveStart() {
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().xgLiveStart();
			}
		});
	}
	
	public void xgLiveStop() {
		getCurrentActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SYVERIO.getInstance().xgLiveStop();
			}
		});
	}
	
	public void xgShare(String shareInfo) {
		XGLog.d("unity call xgShare.............");
		final ShareInfo info = toShareInfo(shareInfo);
		// Unlike openXgShare and xgShareViaChannel, no activity is passed here; only the parsed
		// share data and the shared callback.
		SYVERIO.getInstance().xgShare(info, unity3dCallBack);
	}
	
	public void xgShareViaChannel(String shareInfo) {
		XGLog.d("unity call xgShareViaChannel.............");
		final ShareInfo info = toShareInfo(shareInfo);
		// Same parsing as xgShare, but the current activity is also passed and the call is made on
		// the calling thread.
		SYVERIO.getInstance().xgShareViaChannel(getCurrentActivity(), info, unity3dCallBack);
	}
	
}
