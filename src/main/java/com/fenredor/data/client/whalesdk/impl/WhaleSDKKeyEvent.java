/*
 * Keeps five lifetime counters (device activation, account login, role creation, role login and
 * payment) on one shared instance. Each counter is written to preferences on every increment, and
 * some events are forwarded to the OCEAN and GDT media adapters when remote config enables them.
 * init loads the stored totals, each report method bumps one counter and writes it straight back,
 * and getCallNumberMap exposes the current totals. init should run before any report call, because
 * it adds the stored totals onto whatever is already in memory.
 */
package com.fenredor.data.client.whalesdk.impl;

import android.content.Context;

import com.fenredor.data.client.whalesdk.impl.media.MediaAccountInfo;
import com.fenredor.data.client.whalesdk.impl.media.MediaPurchaseInfo;
import com.fenredor.data.client.whalesdk.impl.media.MediaSdkManager;
import com.fenredor.data.client.whalesdk.impl.utils.PreferenceUtil;

import java.util.HashMap;
import java.util.Map;

public class WhaleSDKKeyEvent {

    private static WhaleSDKKeyEvent mWhaleSDKKeyEvent;

    private int activityNumber = 0; // 设备激活次数

    private int accountLoginNumber = 0; // 帐号登录次数

    private int roleRegisterNumber = 0; // 角色创建次数

    private int roleLoginNumber = 0; // 角色登录次数

    private int payNumber = 0; // 支付次数

    /**
     * Each KEY_ constant serves as both the preference key for its counter and that counter's key
     * in getCallNumberMap.
     */
    private static final String KEY_ACTIVITY_NUMBER = "activityNumber";

    private static final String KEY_ACCOUNT_LOGIN_NUMBER = "accountLoginNumber";

    private static final String KEY_ROLE_REGISTER_NUMBER = "roleRegisterNumber";

    private static final String KEY_ROLE_LOGIN_NUMBER = "roleLoginNumber";

    private static final String KEY_PAY_NUMBER = "payNumber";

    private WhaleSDKKeyEvent() {

    }

    /**
     * Returns the single instance, creating it on first use inside a lock on the class.
     */
    public static WhaleSDKKeyEvent getInstance() {
        if (mWhaleSDKKeyEvent == null) {
            synchronized (WhaleSDKKeyEvent.class) {
                if (mWhaleSDKKeyEvent == null) {
                    mWhaleSDKKeyEvent = new WhaleSDKKeyEvent();

                }
            }
        }
        return mWhaleSDKKeyEvent;
    }

    // 初始化激活相关的key
    public void init(Context context) {
        // These lines add rather than assign: with a stored value of 3 and an in-memory count of 0
        // the counter becomes 3, but a second init call would make it 6.
        activityNumber += PreferenceUtil.get(context, KEY_ACTIVITY_NUMBER, 0);
        accountLoginNumber += PreferenceUtil.get(context, KEY_ACCOUNT_LOGIN_NUMBER, 0);
        roleRegisterNumber += PreferenceUtil.get(context, KEY_ROLE_REGISTER_NUMBER, 0);
        roleLoginNumber += PreferenceUtil.get(context, KEY_ROLE_LOGIN_NUMBER, 0);
        payNumber += PreferenceUtil.get(context, KEY_PAY_NUMBER, 0);
    }

    public void reportDeviceConnect(Context context) {
        activityNumber++;
        // The new total, not a delta, is written, so the stored value matches the in-memory
        // counter once this call returns; the other report methods follow the same pattern.
        PreferenceUtil.write(context, KEY_ACTIVITY_NUMBER, activityNumber);
    }

    /**
     * Resume goes to both enabled adapters, while pause goes only to GDT; neither event has a
     * counter.
     */
    public void reportResume(Context context) {
        if (WhaleSDKRemoteConfig.getInstance().isOceanEnable() == true) {
            MediaSdkManager.getInstance().adapter(MediaSdkManager.OCEAN).onResume(context);
        }
        if (WhaleSDKRemoteConfig.getInstance().isGDTEnable() == true) {
            MediaSdkManager.getInstance().adapter(MediaSdkManager.GDT).onResume(context);
        }
    }

    public void reportPause(Context context) {
        if (WhaleSDKRemoteConfig.getInstance().isGDTEnable() == true) {
            MediaSdkManager.getInstance().adapter(MediaSdkManager.GDT).onPause(context);
        }
    }

    public void reportAccountLogin(Context context) {
        accountLoginNumber++;
        PreferenceUtil.write(context, KEY_ACCOUNT_LOGIN_NUMBER, accountLoginNumber);
    }

    public void reportRoleRegister(Context context) {
        roleRegisterNumber++;
        PreferenceUtil.write(context, KEY_ROLE_REGISTER_NUMBER, roleRegisterNumber);

        MediaAccountInfo mediaAccountInfo = new MediaAccountInfo("acme", true);
        if (WhaleSDKRemoteConfig.getInstance().isOceanEnable() == true) {
            MediaSdkManager.getInstance().adapter(MediaSdkManager.OCEAN).onEventRegister(mediaAccountInfo);
        }
        if (WhaleSDKRemoteConfig.getInstance().isGDTEnable() == true) {
            MediaSdkManager.getInstance().adapter(MediaSdkManager.GDT).onEventRegister(mediaAccountInfo);
        }
    }

    /**
     * Role login bumps its counter but is forwarded only to GDT, not to OCEAN.
     */
    public void reportRoleLogin(Context context) {
        roleLoginNumber++;
        PreferenceUtil.write(context, KEY_ROLE_LOGIN_NUMBER, roleLoginNumber);

        MediaAccountInfo mediaAccountInfo = new MediaAccountInfo("acme", true);
        if (WhaleSDKRemoteConfig.getInstance().isGDTEnable() == true) {
            MediaSdkManager.getInstance().adapter(MediaSdkManager.GDT).onEventLogin(mediaAccountInfo);
        }
    }

    /**
     * orderAmount reaches both adapters unchanged and only the currency string differs, "¥" for
     * OCEAN and "CNY" for GDT. The counter and its stored value still go up when neither adapter
     * is enabled.
     */
    public void reportPurchase(Context context, int orderAmount) {
        payNumber++;
        PreferenceUtil.write(context, KEY_PAY_NUMBER, payNumber);

        if (WhaleSDKRemoteConfig.getInstance().isOceanEnable() == true) {
            MediaPurchaseInfo mediaPurchaseInfo = new MediaPurchaseInfo("", "", "", 1, "acme", "¥", orderAmount, true);
            MediaSdkManager.getInstance().adapter(MediaSdkManager.OCEAN).onEventPurchase(mediaPurchaseInfo);
        }
        if (WhaleSDKRemoteConfig.getInstance().isGDTEnable() == true) {
            MediaPurchaseInfo mediaPurchaseInfo = new MediaPurchaseInfo("", "", "", 1, "acme", "CNY", orderAmount, true);
            MediaSdkManager.getInstance().adapter(MediaSdkManager.GDT).onEventPurchase(mediaPurchaseInfo);
        }
    }

    /**
     * Builds a fresh map on each call, so changing it leaves the counters alone; values are
     * decimal strings, e.g. a payNumber of 2 becomes "2".
     */
    public Map<String, String> getCallNumberMap() {
        Map<String, String> result = new HashMap<String, String>();
        result.put(KEY_ACTIVITY_NUMBER, String.valueOf(activityNumber));
        result.put(KEY_ACCOUNT_LOGIN_NUMBER, String.valueOf(accountLoginNumber));
        result.put(KEY_ROLE_REGISTER_NUMBER, String.valueOf(roleRegisterNumber));
        result.put(KEY_ROLE_LOGIN_NUMBER, String.valueOf(roleLoginNumber));
        result.put(KEY_PAY_NUMBER, String.valueOf(payNumber));
        return result;
    }

}
