/*
 * Collects device and app identity values into static fields at startup and serves them through
 * static getters and as one JSON object of device parameters. init must run first. It stores the
 * context and synchronously fills the IMEI, UUID, device ID, package and version info, Android ID,
 * screen size, channel ID and user agent. It also starts the OAID lookup and a background thread
 * for the advertising ID, so those two fields stay unset until their results arrive. The getters
 * read the static fields directly; only getImei and getOaid turn null into an empty string.
 */
package com.fenredor.data.client.whalesdk.impl.enviroment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

import com.fenredor.data.client.utils.Logger;
import com.fenredor.data.client.whalesdk.impl.WhaleSDKConfig;
import com.fenredor.data.client.whalesdk.impl.WhaleSDKRemoteConfig;
import com.fenredor.data.client.whalesdk.impl.media.MediaChannelManager;
import com.fenredor.data.client.whalesdk.impl.msa.IOAIDCallback;
import com.fenredor.data.client.whalesdk.impl.msa.OAIDSdkManager;
import com.fenredor.data.client.whalesdk.impl.utils.DeviceIdUtil;

import java.lang.reflect.Method;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WhaleSDKEnviroment {

    private static final Logger logger = new Logger(WhaleSDKEnviroment.class.getSimpleName());

    /**
     * Holds the Android ID when one is available, otherwise the stored UUID; see _getDeviceId.
     */
    private static String deviceId = null;

    private static String imei;

    private static String uuid;

    private static String oaid;

    // 广告中心id
    private static String oceanChannelId;

    private static String screenSize = null;

    private static String appVersion = null;

    private static String appVersionCode = null;

    private static String packageName = null;

    /**
     * Kept for getNetworkTypeName, which needs a context after init has returned.
     */
    private static Context context = null;

    /**
     * Name given to the background thread that fetches the advertising ID.
     */
    private static final String INIT_ADVERTISINGID_THREAD = "initAdvertisingIdThread";

    /**
     * 广告标识符
     */
    private static String advertisingId;

    private static String androidId;

    private static String userAgent;

    public static void init(Context context) {
        WhaleSDKEnviroment.context = context;
        imei = _getImei(context);
        uuid = _getUUID(context);
        // _getDeviceId fills the androidId cache as a side effect, so the _getAndroidId call below
        // just returns that cached value.
        deviceId = _getDeviceId(context);
        packageName = _getPackageName(context);
        appVersion = _getAppVersion(context);
        appVersionCode = _getAppVersionCode(context);
        androidId = _getAndroidId(context);
        screenSize = _getScreenSize(context);
        // Both calls return at once; oaid is filled later by a callback and advertisingId by a
        // separate thread.
        _getOaidAsync(context);
        _getAdvertisingIdAsync(context);

        oceanChannelId = _getOceanChannelId(context);
        userAgent = _getUserAgent(context);
    }

    private static String _getScreenSize(Context context) {
        String screenSize = null;

        try {
            DisplayMetrics dms = context.getResources().getDisplayMetrics();
            // Gives width*height in pixels, e.g. "1080*2340"; the result is null if the metrics
            // can't be read.
            screenSize = dms.widthPixels + "*" + dms.heightPixels;
        } catch (Exception e) {
            logger.w(e.getMessage());
        }

        return screenSize;
    }

    /**
     * Reads Settings.Secure.ANDROID_ID only while the static cache is null; after that, every call
     * returns the cached value whatever context is passed.
     */
    private static String _getAndroidId(Context context) {
        if (androidId == null) {
            synchronized (WhaleSDKEnviroment.class) {
                if (androidId == null) {
                    androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                }
            }
        }
        return androidId;
    }

    /**
     * Returns the package versionName, or null if the package lookup throws.
     */
    private static String _getAppVersion(Context context) {
        String appVersion = null;

        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (Exception e) {
            logger.w(e.getMessage());
        }

        return appVersion;
    }

    private static String _getAppVersionCode(Context context) {
        String appVersionCode = null;

        try {
            // versionCode is an int, so it is turned into its decimal string; the result is null
            // if the lookup throws.
            appVersionCode = String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
        } catch (Exception e) {
            logger.w(e.getMessage());
        }

        return appVersionCode;
    }

    private static String _getPackageName(Context context) {
        String packageName;

        try {
            packageName = context.getPackageName();
        } catch (Exception e) {
            logger.w(e.getMessage());
            packageName = null;
        }
        return packageName;

    }

    /**
     * Runs the lookup on a named thread so init doesn't wait. advertisingId stays null until the
     * lookup finishes and is left unchanged if the info is null or anything throws, including
     * thread creation.
     */
    private static void _getAdvertisingIdAsync(final Context context) {
        try {
            Thread thread = new Thread(new Runnable() {

                @Override
                public void run() {

                    try {
                        // 获取广告标识
                        AdvertisingIdUtil.AdInfo adInfo = AdvertisingIdUtil.getAdvertisingIdInfo(context);
                        if (adInfo != null) {
                            advertisingId = adInfo.getId();
                        }
                    } catch (Throwable e) {
                        logger.w(e.getMessage());
                    }
                }
            }, INIT_ADVERTISINGID_THREAD);
            thread.start();
        } catch (Throwable e) {
            logger.w(e.getMessage());
        }
    }

    /**
     * Prefers the Android ID, falls back to the persistent UUID when that ID is null or empty, and
     * returns null if an exception is thrown.
     */
    private static String _getDeviceId(Context context) {
        try {
            String deviceId = _getAndroidId(context);
            if (!TextUtils.isEmpty(deviceId)) {
                return deviceId;
            }
            return _getUUID(context);
        } catch (Exception e) {
            logger.e("error when _getDeviceId()", e);
            return null;
        }
    }

    private static String _getUUID(Context context) {
        String uuid = null;
        try {
            // The UUID is created once and stored under key UUID in preferences file syverio. It
            // stays the same until app data is cleared.
            SharedPreferences mPrefs = context.getSharedPreferences("syverio", Context.MODE_PRIVATE);
            uuid = mPrefs.getString("UUID", null);
            if (uuid == null) {
                UUID id = UUID.randomUUID();
                uuid = id.toString();
                SharedPreferences.Editor mEditor = mPrefs.edit();
                mEditor.putString("UUID", uuid);
                // commit writes synchronously, so the new UUID is on disk before this method
                // returns; a preferences failure is logged and null is returned.
                mEditor.commit();
            }
        } catch (Exception e) {
            logger.w(e.getMessage());
        }
        return uuid;
    }

    @SuppressLint({ "MissingPermission", "HardwareIds" })
    private static String _getImei(Context context) {
        if (context == null) {
            return null;
        }

        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (tm != null) {
                // The IMEI is read only on API levels up to P, through getImei from O upward and
                // getDeviceId below O. Above P no read is made and the static imei field is
                // checked as it stands.
                if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        imei = tm.getImei();
                    } else {
                        imei = tm.getDeviceId();
                    }
                }

                // These two fixed values are treated the same as having no IMEI.
                if ("012345678912345".equals(imei)) {
                    return null;
                }
                if ("000000000000000".equals(imei)) {
                    return null;
                }

                if (!TextUtils.isEmpty(imei)) {
                    return imei;
                }
            }
        } catch (Exception e) {
            logger.w(e.getMessage());
        }
        return null;
    }

    private static void _getOaidAsync(Context context) {
        try {
            // The callback stores the OAID only when the device reports support; errors are logged
            // with their code and leave oaid unchanged.
            OAIDSdkManager.getInstance().getOAIDAsync(context, new IOAIDCallback() {
                @Override
                public void onResult(boolean isSupport, boolean isTrack, String oaid) {
                    if (isSupport) {
                        WhaleSDKEnviroment.oaid = oaid;
                    }
                }

                @Override
                public void onError(int errorCode) {
                    logger.w("oaid errorCode " + errorCode);
                }
            });
        } catch (Exception e) {
            logger.w(e.getMessage());
        }
    }

    /**
     * From JELLY_BEAN_MR1 on, uses WebSettings.getDefaultUserAgent after confirming the method
     * exists by reflection. A failure or empty result falls back to the http.agent system
     * property, and "" is returned only if an exception escapes.
     */
    private static String _getUserAgent(Context context) {
        try {
            String userAgent = "";
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                try {
                    Class<?> webSettingsCls = Class.forName("android.webkit.WebSettings");
                    Method getDefaultUserAgentMethod = webSettingsCls.getMethod("getDefaultUserAgent", Context.class);
                    if (getDefaultUserAgentMethod != null) {
                        userAgent = WebSettings.getDefaultUserAgent(context);
                    }
                } catch (Exception e) {
                    logger.w(e.getMessage());
                }
            }
            if (TextUtils.isEmpty(userAgent)) {
                userAgent = System.getProperty("http.agent");
            }
            return userAgent;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    private static String _getOceanChannelId(Context context) {
        // init is called on the channel manager each time before the channel is read.
        MediaChannelManager.getInstance().init();
        return MediaChannelManager.getInstance().getChannel(context);
    }

    public static String getDeviceId() {
        return deviceId;
    }

    /**
     * A null IMEI is replaced with "" in the field itself, so later reads, including
     * getDeviceParams, see the empty string.
     */
    public static String getImei() {
        if (imei == null) {
            imei = "";
        }
        return imei;
    }

    public static String getUUID() {
        return uuid;
    }

    public static String getScreenSize() {
        return screenSize;
    }

    public static String getAppVersion() {
        return appVersion;
    }

    public static String getAppVersionCode() {
        return appVersionCode;
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * Before the OAID callback arrives this returns "" and stores it; a later supported callback
     * still overwrites the field.
     */
    public static String getOaid() {
        if (oaid == null) {
            oaid = "";
        }
        return oaid;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    /**
     * Returns the default locale's toString, such as "en_US", which includes the language as well
     * as the country.
     */
    public static String getClientCountry() {
        Locale locale = Locale.getDefault();
        return locale.toString();
    }

    public static String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getAdvertisingId() {
        return advertisingId;
    }

    public static String getAndroidId() {
        return androidId;
    }

    /**
     * Returns the same value as getDeviceId.
     */
    public static String getXGDeviceId() {
        return deviceId;
    }

    public static String getNetworkTypeName() {
        // Uses the context stored by init, which is null until init has run.
        return NetworkTypeUtil.getNetworkTypeName(WhaleSDKEnviroment.context);
    }

    public static String getOceanChannelId() {
        return oceanChannelId;
    }

    /**
     * Null string fields become "" so that those keys are always present, but the OAID handed to
     * DeviceIdUtil is the raw field and may still be null before its callback. If a put throws
     * JSONException, the keys added so far are returned.
     */
    public static JSONObject getDeviceParams(Context context) {
        JSONObject deviceParams = new JSONObject();

        try {
            deviceParams.put("moBtDeviceId", DeviceIdUtil.getInstance().getDeviceId(context, oaid));
            deviceParams.put("moDeviceId", deviceId == null ? "" : deviceId);
            deviceParams.put("moPackageName", packageName == null ? "" : packageName);
            deviceParams.put("moXgAdChannelId", WhaleSDKRemoteConfig.getInstance().getXgAdChannelId());
            deviceParams.put("moOceanChannelId", getOceanChannelId());
            deviceParams.put("moUserAgent", userAgent == null ? "" : userAgent);
            deviceParams.put("moImei", imei == null ? "" : imei);
            deviceParams.put("moOaid", oaid == null ? "" : oaid);
            deviceParams.put("moAppid", WhaleSDKConfig.getXGAppId());
            deviceParams.put("moChannel", WhaleSDKConfig.getChannelId());

            deviceParams.put("fromSystem", "android");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return deviceParams;
    }

}
