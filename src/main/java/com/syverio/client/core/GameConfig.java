/*
 * Carries app settings that Gson fills from JSON, where the field openActivationCodeSwitch is read
 * from the key "openActivationCode". getInstance lazily builds a default object with
 * double-checked locking on the volatile field. setInstance swaps in a parsed object and mirrors
 * its switch into the static openActivationCode flag.
 */
package com.syverio.client.core;

import com.google.gson.annotations.SerializedName;

public class GameConfig {
    private static volatile GameConfig instance = null;

    // 是否打开激活码
    public static boolean openActivationCode = true;

    public GameConfig(){
    }

    public static GameConfig getInstance(){
        if(instance == null) {
            synchronized (GameConfig.class) {
                if (instance == null) {
                    instance = new GameConfig();
                }
            }
        }
        return instance;
    }

    public QQGroup qqGroup;
    // 用户协议更新时间
    public String agreementUpdateTime = "";
    // 应用名称
    public String appName = "";
    // app下载连接
    public String appDownLoadUrl = "";

    /**
     * A null argument throws NullPointerException when the switch is read.
     */
    public static void setInstance(GameConfig game) {
        instance = game;
        openActivationCode = instance.openActivationCodeSwitch;
    }

    // 是否打开激活码总开关
    @SerializedName("openActivationCode")
    public boolean openActivationCodeSwitch = true;

    // 是否开启上报抖音数据
    public boolean enableReportDataToDouyin = true;



    public class QQGroup {
        // group：qq群号
        // key ： qq群key
        public String group;
        public String key;
    }
}
