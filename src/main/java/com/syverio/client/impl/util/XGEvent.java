/*
 * Defines the names and numeric codes of payment-stage events and reports them through
 * SYVERIO.getInstance().onEvent. Each event string is paired with a Val code, grouped by stage:
 * 6000x initialization, 6001x inventory query, 6002x purchase launch, 6003x payment notify and
 * 6004x consume. Callers pass a name and its code to onEventNotify. onEventNotify builds a small
 * JSON payload of the event and its trade numbers, then sends it with the role info last stored by
 * setRoleInfo. That role info is static, shared by all events, and null until setRoleInfo is first
 * called.
 */
package com.syverio.client.impl.util;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGLog;

import org.json.JSONException;
import org.json.JSONObject;

public class XGEvent {


	/**
	 * Each string is the id sent for its event, kept next to its Val code. Callers must pass the
	 * matching pair, because onEventNotify does not look one up from the other.
	 */
	public static final String InitStart = "google_initStart";

	public static final int InitStartVal = 60000;

	public static final String InitFinish = "google_initFinish";

	public static final int InitFinishVal = 60001;

	public static final String InitFail = "google_initFail";

	public static final int InitFailVal = 60002;

	public static final String QueryInventoryStart = "google_queryInventoryStart";

	public static final int QueryInventoryStartVal = 60010;

	public static final String QueryInventoryFinish = "google_queryInventoryFinish";

	public static final int QueryInventoryFinishVal = 60011;

	public static final String QueryInventoryFail = "google_queryInventoryFail";

	public static final int QueryInventoryFailVal = 60012;

	public static final String QueryInventoryInProgressError = "google_queryInventoryInProgressError";

	public static final int QueryInventoryInProgressErrorVal = 60013;

	public static final String LaunchPurchaseStart = "google_LaunchPurchaseStart";

	public static final int LaunchPurchaseStartVal = 60020;

	public static final String LaunchPurchaseFinish = "google_LaunchPurchaseFinish";

	public static final int LaunchPurchaseFinishVal = 60021;

	public static final String LaunchPurchaseCancel = "google_LaunchPurchaseCancel";

	public static final int LaunchPurchaseCancelVal = 60022;

	public static final String LaunchPurchaseFail = "google_LaunchPurchaseFail";

	public static final int LaunchPurchaseFailVal = 60023;

	public static final String LaunchPurchaseInError = "google_LaunchPurchaseInProgressError";
	
	public static final int LaunchPurchaseInErrorVal = 60024;
	
	public static final String PayNotifyStart = "google_payNotifyStart";

	public static final int PayNotifyStartVal = 60030;

	public static final String PayNotifyFinish = "google_payNotifyFinish";

	public static final int PayNotifyFinishVal = 60031;

	public static final String PayNotifySuccess = "google_payNotifySuccess";

	public static final int PayNotifySuccessVal = 60032;

	public static final String PayNotifyFail = "google_payNotifyFail";

	public static final int PayNotifyFailVal = 60033;

	public static final String ConsumeStart = "google_consumeAsyncStart";

	public static final int ConsumeStartVal = 60040;

	public static final String ConsumeSuccess = "google_consumeAsyncSuccess";

	public static final int ConsumeSuccessVal = 60041;

	public static final String ConsumeFail = "google_consumeAsyncFail";

	public static final int ConsumeFailVal = 60042;

	public static final String ConsumeInProgressError = "google_consumeAsyncInProgressError";

	public static final int ConsumeInProgressErrorVal = 60043;
	
	
	/**
	 * Shared by every later event; replacing it changes the role attached to all events sent
	 * afterwards.
	 */
	private static RoleInfo roleInfo;
	
	public static void setRoleInfo(RoleInfo roleInfo
			) {
		XGEvent.roleInfo = roleInfo;
	}
	
	/**
	 * eventId is both the key and the value in the JSON, and it is passed twice to SYVERIO.onEvent.
	 * Null trade numbers are left out of the JSON. A JSONException is only logged, and the event
	 * is still sent with whatever was put so far.
	 */
	private static void onEvent(String xgTradeNo,String eventId,int eventCode,String googleTradeNo) {
		
		XGLog.i("googlePay onEvent: " + eventId
				+ "  xgTradeNo:"+xgTradeNo);
		JSONObject eventJSON = new JSONObject();
		try {
			eventJSON.put(eventId, eventId);
			if(xgTradeNo != null)
				eventJSON.put("xgTradeNo", xgTradeNo);
			if(googleTradeNo != null)
				eventJSON.put("googleTradeNo", googleTradeNo);
		} catch (JSONException e) {
			XGLog.e(e.getMessage());
		}		
		SYVERIO.getInstance().onEvent(roleInfo,eventId,eventId,eventCode,eventJSON);
	}
	
	/**
	 * Sends the single trade number as xgTradeNo and omits googleTradeNo. Example:
	 * onEventNotify(ConsumeStart, ConsumeStartVal, "T1") sends the code 60040 with JSON
	 * {"google_consumeAsyncStart":"google_consumeAsyncStart","xgTradeNo":"T1"}.
	 */
	public static void onEventNotify(String eventId,int eventCode,String tradeNo) {
		onEvent(tradeNo,eventId,eventCode,null);	
	}
	
	/**
	 * The event name and code come first here, then xgTradeNo and googleTradeNo, while onEvent
	 * takes xgTradeNo first; this method reorders the arguments to match.
	 */
	public static void onEventNotify(String eventId,int eventCode,String xgTradeNo, String googleTradeNo) {
		onEvent(xgTradeNo,eventId,eventCode,googleTradeNo);	
	}
	
}
