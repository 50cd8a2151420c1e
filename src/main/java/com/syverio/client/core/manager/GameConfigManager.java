/*
 * Holds the game configuration as a lazily created singleton. init stores the activity and loads a
 * cached JSON copy from shared preferences, so getGameConfig has values before the server answers.
 * It then posts a request to the config endpoint. The response is parsed on the stored activity's
 * UI thread. On success the new config replaces the in-memory one, is rewritten to the cache, and
 * is converted into the GameConfig instance. On failure or exception the earlier cached or default
 * config stays in place. init must be given a non-null activity before the request runs, because
 * building the request, reading the locale and handling the response all use mActivity.
 */
package com.syverio.client.core.manager;

import android.app.Activity;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.api.utils.XGSharePreferenceUtils;
import com.syverio.client.core.GameConfig;
import com.syverio.client.core.activationcode.XGActivationCode;
import com.syverio.client.core.entity.XGGameConfigResponse;
import com.syverio.client.core.report.WhaleSdkUtils;
import com.syverio.client.core.report.XGMonitor;
import com.syverio.client.core.utils.HttpHelpUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

public final class GameConfigManager {
    private static final String GET_CONFIG_SUCCESS = "0";

    /**
     * 请求获取XG SDK配置地址
     */
    private static final String GET_XG_CONFIG_URL = "/getGameConfig";

    /**
     * Starts as a default instance, so until cache or server data arrive the initializer defaults
     * apply; it is replaced whole, never merged.
     */
    private XGGameConfig mGameConfig = new XGGameConfig();

    /**
     * Set only by init, and used for preferences, the request body, the locale and the hop to the
     * UI thread.
     */
    private Activity mActivity;

    private GameConfigManager() {
    }

    /**
     * Holder idiom: the instance is created on the first getInstance call, and JVM class
     * initialization makes that thread-safe.
     */
    public static GameConfigManager getInstance() {
        return GameConfigManagerHolder.instance;
    }

    private static class GameConfigManagerHolder {
        static final GameConfigManager instance = new GameConfigManager();
    }

    public void init(Activity activity) {
        this.mActivity = activity;
        // Same key that updateGameConfig writes, so the last successful server config is restored
        // on the next start.
        String cachedConfig = XGSharePreferenceUtils.getInstance(activity).getStringValue("syverio_config_key");
        if (!TextUtils.isEmpty(cachedConfig)) {
            Gson g = new Gson();
            // 从缓存获取
            mGameConfig = g.fromJson(cachedConfig, XGGameConfig.class);
        }
        // Sent even when a cache exists; the cache only supplies values until the response is
        // applied.
        getSyveRioConfig();
    }

    private void updateGameConfig(XGGameConfig config) {
        this.mGameConfig = config;
        // Without an activity the new config is kept in memory only, and is neither cached nor
        // published to GameConfig.
        if (mActivity != null) {
            Gson g = new Gson();
            String configJsonString = g.toJson(this.mGameConfig);
            XGSharePreferenceUtils.getInstance(mActivity).setStringValue("syverio_config_key", configJsonString);
            // The JSON round trip copies values by field name, so only fields whose names and
            // types match in GameConfig carry over.
            GameConfig.setInstance(g.fromJson(configJsonString, GameConfig.class));
        }

    }

    public XGGameConfig getGameConfig() {
        return mGameConfig;
    }

    /**
     * 向服务端请求游戏配置
     */
    private void getSyveRioConfig() {
        XGLog.i("[GameConfigManager] getSyveRioConfig start");
        //埋点
        XGMonitor.getInstance().xgGetGameConfigBegin();
        // 上报事件 开始获取配置
        WhaleSdkUtils.onEventSync("xg.getgameconfig.begin", "西瓜获取游戏配置（异步）", null);
        List<NameValuePair> bodyParamsList = new LinkedList<NameValuePair>();

        // 西瓜产品ID
        XGHelpUtils.addParam(bodyParamsList, "productId", XGInfo.getXgProductId());
        // If building the ext JSON throws, the exception is swallowed and the body is sent without
        // the ext parameter.
        try {
            JSONObject extInfoJSON = new JSONObject();
            extInfoJSON.put("gid", XGMonitor.getInstance().getGid());
            extInfoJSON.put("sid", XGMonitor.getInstance().getSid());
            XGHelpUtils.addParam(bodyParamsList, "ext", extInfoJSON.toString());
        } catch (Throwable e) {
        }
        String requestBody = HttpHelpUtils.sendPostBodyMessage(mActivity, bodyParamsList);
        XGLog.i("[GameConfigManager] getSyveRioConfig requestBody : " + requestBody);
        // 请求获取游戏配置
        HttpUtils.executeHttpPost(XGInfo.getXGAuthUrl() + GET_XG_CONFIG_URL, requestBody, true, new IHttpExecuteCallback() {
            @Override
            public void callback(int code, String responseData) {
                handleConfigResponse(code, responseData);
            }
        });
        // Runs as soon as the request is issued, without waiting for the response.
        XGActivationCode.getInstance().setLanguage(mActivity.getResources().getConfiguration().locale.getLanguage());
    }

    private void handleConfigResponse(final int code, final String responseData) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XGLog.i("[GameConfigManager] getSyveRioConfig responseData = " + responseData);
                try {
                    // Gson returns null for a null or empty body, so isSuccess then throws and the
                    // catch below reports it as a failure.
                    XGGameConfigResponse configResponse = new Gson().fromJson(responseData, XGGameConfigResponse.class);
                    if (configResponse.isSuccess()) {
                        // Goes through getInstance, which is this same singleton, so the cache and
                        // GameConfig are updated as well as the field.
                        GameConfigManager.getInstance().updateGameConfig(configResponse.data);
                        //埋点获取游戏配置成功
                        XGMonitor.getInstance().xgGetGameConfigSuccess();
                    } else {
                        XGMonitor.getInstance().xgGetGameConfigFail(String.valueOf(configResponse.code), configResponse.msg);
                        XGLog.i("[GameConfigManager] getSyveRioConfig 失败");
                    }
                } catch (Exception e) {
                    // Exceptions are reported with the transport status code, since no server code
                    // was parsed.
                    XGMonitor.getInstance().xgGetGameConfigFail(String.valueOf(code), "网络异常或服务端接口异常" + e.getMessage());
                    XGLog.i("[GameConfigManager] getSyveRioConfig Exception = " + e.getMessage());
                }
            }
        });
    }

    /**
     * Gson model for both the cached JSON and the server's data object; field names are the JSON
     * keys, and keys that are absent keep these defaults.
     */
    public static class XGGameConfig {
        // 用户协议更新时间戳
        private String agreementUpdateTime = "";
        // 主包名称
        private String appName = "";
        // 主包下载地址
        private String appDownLoadUrl = "";
        // QQ群
        private QQGroup qqGroup;
        // 是否兑换码-默认开启
        private boolean openActivationCode = true;
        //上报数据到抖音开关（默认开启）
        private boolean enableReportDataToDouyin = true;

        public String getAgreementUpdateTime() {
            return agreementUpdateTime;
        }

        public void setAgreementUpdateTime(String agreementUpdateTime) {
            this.agreementUpdateTime = agreementUpdateTime;
        }

        public String getAppName() {
            return appName;
        }

        public void setAppName(String appName) {
            this.appName = appName;
        }

        public String getAppDownLoadUrl() {
            return appDownLoadUrl;
        }

        public void setAppDownLoadUrl(String appDownLoadUrl) {
            this.appDownLoadUrl = appDownLoadUrl;
        }

        public QQGroup getQqGroup() {
            return qqGroup;
        }

        public void setQqGroup(QQGroup qqGroup) {
            this.qqGroup = qqGroup;
        }

        public boolean isOpenActivationCode() {
            return openActivationCode;
        }

        public void setOpenActivationCode(boolean openActivationCode) {
            this.openActivationCode = openActivationCode;
        }

        public boolean isEnableReportDataToDouyin() {
            return enableReportDataToDouyin;
        }

        public void setEnableReportDataToDouyin(boolean enableReportDataToDouyin) {
            this.enableReportDataToDouyin = enableReportDataToDouyin;
        }
    }

    public static class QQGroup {
        // QQ群类型
        private String key;
        // QQ群号
        private String group;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getGroup() {
            return group;
        }

        public void setGroup(String group) {
            this.group = group;
        }
    }
}
