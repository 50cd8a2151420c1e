package com.syverio.client.api.utils;

import android.app.Activity;
import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The SDK's settings. They come from the plain JSON config syverio-pwd/syverio_config.json: the
 * copy in the app's private dir app_syverio-pwd (which HotUpdate fills from the assets), else the
 * asset itself. Keys: XgAppId, XgAppKey (signs requests), XgPlanId (plan ids, ';'-separated in
 * the order of the channel ids), XgProductId, XgChannelId (channel ids, ';'-separated),
 * XgLoginChannelId, XgPayChannelId, XgBuildNumber, XgApiVersion, sdkVersion, XgAuthUrl,
 * XgActivityUrl, XgRechargeUrl, XgPrivacyUrl, and any other key read with getValue.
 */
public class XGInfo {
    public enum GAME_ENGINE { UNITY3D }

    public static final String CONFIG_DIR = "syverio-pwd";
    public static final String CONFIG_NAME = "syverio_config.json";
    private static final String DEVICE_ID_KEY = "xgDeviceId";

    private static JSONObject config = new JSONObject();
    private static String channelId;
    private static String deviceId = "";
    private static String authInfo = "";
    private static String packageName = "";
    private static String channelLanguage = "";
    private static GAME_ENGINE gameEngine;

    /**
     * Reads the config copy in app_syverio-pwd, or the asset when there is no copy.
     */
    public static void loadFromLocalConfig(Context context) {
        packageName = context.getPackageName();
        File local = new File(context.getDir(CONFIG_DIR, Context.MODE_PRIVATE), CONFIG_NAME);
        if (!local.isFile()) {
            loadFromAssertConfig(context);
            return;
        }
        try (InputStream in = new FileInputStream(local)) {
            config = parse(in);
        } catch (Exception e) {
            XGLog.e("can not read local config " + local, e);
        }
    }

    public static void loadFromAssertConfig(Context context) {
        packageName = context.getPackageName();
        config = readAssertConfig(context);
    }

    /**
     * The build number of the config shipped in the assets, "" when it has none.
     */
    public static String loadFromAssertGetBuildNumber(Context context) {
        return readAssertConfig(context).optString("XgBuildNumber");
    }

    private static JSONObject readAssertConfig(Context context) {
        try (InputStream in = context.getAssets().open(CONFIG_DIR + "/" + CONFIG_NAME)) {
            return parse(in);
        } catch (Exception e) {
            XGLog.e("can not read config " + CONFIG_NAME + " from assets", e);
            return new JSONObject();
        }
    }

    private static JSONObject parse(InputStream in) throws Exception {
        return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * null when the key is not set.
     */
    public static String getValue(String key) {
        return getValue(key, null);
    }

    public static String getValue(String key, String defaultValue) {
        return config.isNull(key) ? defaultValue : config.optString(key);
    }

    public static String getXGBuildNumber() {
        return getValue("XgBuildNumber", "");
    }

    public static String getXGAppId() {
        return getValue("XgAppId", "");
    }

    public static String getXGAppKey() {
        return getValue("XgAppKey", "");
    }

    public static String getXGPlanId() {
        return getValue("XgPlanId", "");
    }

    public static String getXgProductId() {
        return getValue("XgProductId", "");
    }

    public static String getXGAuthUrl() {
        return getValue("XgAuthUrl", "");
    }

    public static String getXgActivityUrl() {
        return getValue("XgActivityUrl", "");
    }

    public static String getXGRechargeUrl() {
        return getValue("XgRechargeUrl", "");
    }

    public static String getXGPrivacyUrl() {
        return getValue("XgPrivacyUrl", "");
    }

    /**
     * The package's channel ids as set by SDKFactory.load ("google;winner"), until then the
     * config's.
     */
    public static String getChannelId() {
        return channelId != null ? channelId : getValue("XgChannelId", "");
    }

    public static void setChannelId(String id) {
        channelId = id;
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * The language the game switched to (SYVERIO.switchLanguage), "" until then.
     */
    public static String getChannelLanguage() {
        return channelLanguage;
    }

    public static void setChannelLanguage(String language) {
        channelLanguage = language == null ? "" : language;
    }

    public static void setGameEngine(GAME_ENGINE engine) {
        gameEngine = engine;
    }

    /**
     * The device id: made once (a random UUID) and kept in the SDK's preferences.
     */
    public static void setXGDeviceId(Activity activity) {
        XGSharePreferenceUtils preferences = XGSharePreferenceUtils.getInstance(activity);
        String id = preferences.getStringValue(DEVICE_ID_KEY);
        if (StringUtil.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            preferences.setStringValue(DEVICE_ID_KEY, id);
        }
        deviceId = id;
    }

    public static String getXGDeviceId() {
        return deviceId;
    }

    /**
     * The auth info of the last login (the JSON a channel reports with onLoginSuccess), "" when
     * logged out.
     */
    public static String getAuthInfo() {
        return authInfo;
    }

    public static void setAuthInfo(String info) {
        authInfo = info == null ? "" : info;
    }

    /**
     * The "token" member of the auth info.
     */
    public static String getAuthToken() {
        try {
            return new JSONObject(authInfo).optString("token");
        } catch (Exception e) {
            return "";
        }
    }
}
