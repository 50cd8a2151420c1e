/*
 * Builds each trace event as one flat JSON object and hands it to the monitor cache. Every event
 * goes through xgTrace, which puts the fixed members first, then the common attributes, then the
 * caller's name/value pairs. A later put of the same name replaces an earlier one. The named
 * helpers fix the action and status, and add a code or trade numbers as extra pairs.
 */
package com.syverio.client.core.report;

import android.content.Context;

import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * The SDK's own trace events. Each event is cached by MonitorCacheManager (SQLite) and sent in
 * batches to the SDK server by MonitorHandler; events before init are dropped. A begin event has
 * status "0", a result event "0" for success and "1" for failure.
 */
public class XGMonitor {
    /**
     * Created eagerly when the class loads, so getInstance needs no locking.
     */
    private static final XGMonitor instance = new XGMonitor();

    // one session a process
    private final String sid = UUID.randomUUID().toString();
    /**
     * A concurrent map lets addCommonAttributes run while xgTrace iterates. ConcurrentHashMap
     * rejects a null key or value with a NullPointerException.
     */
    private final Map<String, String> commonAttributes = new ConcurrentHashMap<>();

    public static XGMonitor getInstance() {
        return instance;
    }

    /**
     * Starts the cache and its sending thread, once.
     */
    public void init(Context context) {
        // Only the application context is handed on, so the cache holds no Activity.
        MonitorCacheManager.getInstance().init(context.getApplicationContext());
    }

    /**
     * The device the events come from (XGInfo's device id).
     */
    public String getGid() {
        // Read from XGInfo on each call, so an event carries the device id current at that moment.
        return XGInfo.getXGDeviceId();
    }

    public String getSid() {
        return sid;
    }

    /**
     * Put into every later event.
     */
    public void addCommonAttributes(String key, String value) {
        // Common attributes are put after the fixed members. A key such as "sid" or "action"
        // therefore replaces that member in every later event.
        commonAttributes.put(key, value);
    }

    /**
     * @param kv further members of the event: name, value, name, value...
     */
    public void xgTrace(String action, String status, String msg, String... kv) {
        JSONObject event = new JSONObject();
        try {
            // JSONObject.put with a null value removes the name, so a null msg or channel id
            // leaves that member out.
            event.put("msgid", UUID.randomUUID().toString()).put("action", action).put("status", status).put("msg", msg)
                    .put("ts", System.currentTimeMillis()).put("gid", getGid()).put("sid", sid)
                    .put("xgAppId", XGInfo.getXGAppId()).put("channelId", XGInfo.getChannelId());
            for (Map.Entry<String, String> attribute : commonAttributes.entrySet()) {
                event.put(attribute.getKey(), attribute.getValue());
            }
            // Steps over pairs; with an odd count the last name has no value and is dropped. For
            // example, kv = {"code", "5", "x"} puts only code=5.
            for (int i = 0; i + 1 < kv.length; i += 2) {
                event.put(kv[i], kv[i + 1]);
            }
        } catch (Exception e) {
            // A null name makes put throw. The members put before it stay, and the event is still
            // cached below.
            XGLog.w("[XGTrace] can not build event " + action, e);
        }
        // Outside the try, so even an event that failed halfway is cached.
        MonitorCacheManager.getInstance().addEventToCacheDB(event);
    }

    /**
     * Begin and success events both have status "0" and differ only by their action name.
     */
    public void xgQueryNeedActivationCodeBegin() {
        xgTrace("xgQueryNeedActivationCodeBegin", "0", "");
    }

    public void xgQueryNeedActivationCodeSuccess() {
        xgTrace("xgQueryNeedActivationCodeResult", "0", "");
    }

    /**
     * Success and failure share the same result action; only the status ("1") and the extra code
     * member tell them apart.
     */
    public void xgQueryNeedActivationFail(String code, String msg) {
        xgTrace("xgQueryNeedActivationCodeResult", "1", msg, "code", code);
    }

    public void xgVerifyActivationCodeBegin() {
        xgTrace("xgVerifyActivationCodeBegin", "0", "");
    }

    public void xgVerifyActivationCodeSuccess() {
        xgTrace("xgVerifyActivationCodeResult", "0", "");
    }

    public void xgVerifyActivationCodeFail(String code, String msg) {
        xgTrace("xgVerifyActivationCodeResult", "1", msg, "code", code);
    }

    public void xgUserPrivacyBegin() {
        xgTrace("xgUserPrivacyBegin", "0", "");
    }

    public void xgUserPrivacySuccess() {
        xgTrace("xgUserPrivacyResult", "0", "");
    }

    public void xgUserPrivacyFail(String msg) {
        xgTrace("xgUserPrivacyResult", "1", msg);
    }

    public void xgGetGameConfigBegin() {
        xgTrace("xgGetGameConfigBegin", "0", "");
    }

    public void xgGetGameConfigSuccess() {
        xgTrace("xgGetGameConfigResult", "0", "");
    }

    public void xgGetGameConfigFail(String code, String msg) {
        xgTrace("xgGetGameConfigResult", "1", msg, "code", code);
    }

    /**
     * payInfo must be non-null. The amount is turned into text because every member value goes in
     * as a String.
     */
    public void xgCreateOrderBegin(PayInfo payInfo) {
        xgTrace("xgCreateOrderBegin", "0", "", "gameTradeNo", payInfo.getGameTradeNo(), "productId", payInfo.getProductId(),
                "payAmount", String.valueOf(payInfo.getPayAmount()));
    }

    public void xgCreateOrderFailed(PayInfo payInfo, String code, String msg) {
        xgTrace("xgCreateOrderResult", "1", msg, "code", code, "gameTradeNo", payInfo.getGameTradeNo());
    }

    public void xgCreateOrderSuccess(PayInfo payInfo, String tradeNo) {
        xgTrace("xgCreateOrderResult", "0", "", "gameTradeNo", payInfo.getGameTradeNo(), "tradeNo", tradeNo);
    }

    /**
     * Carries both the game's and the server's trade numbers, so this event can be matched with
     * the create-order result.
     */
    public void channelPayBegin(PayInfo payInfo, String tradeNo) {
        xgTrace("xgChannelPayBegin", "0", "", "gameTradeNo", payInfo.getGameTradeNo(), "tradeNo", tradeNo);
    }
}
