/*
 * Decides at startup whether the privacy dialog must be shown before the SDK is initialized. init
 * stores the activity and saved state for initSYVERIO, which may run later from a dialog click. It
 * starts config loading and then branches. Users who agreed before are prompted again only when
 * needShowPrivacyDialog says so. Users who never agreed are prompted if a privacy URL is
 * configured. In every other case the SDK is initialized at once. The agreement update time is
 * read right after the config request is sent, so it reflects the cached or default config unless
 * the response has already been applied.
 */
package com.syverio.client.core.manager;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.api.utils.XGSharePreferenceUtils;
import com.syverio.client.core.dialog.PrivacyDialogView;
import com.syverio.client.core.report.XGMonitor;
import com.syverio.client.core.utils.CompareUtils;

public final class GamePrivacyManager {

    private static final String CATCH_UNEXCEPT_THROWABLE = "catch unExcept throwable";

    /**
     * Kept as fields because initSYVERIO can run after init returns, from the agree button.
     */
    private Activity activity;
    private Bundle savedInstanceState;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private GamePrivacyManager() {
    }

    public static GamePrivacyManager getInstance() {
        return GamePrivacyManager.GamePrivacyManagerHolder.instance;
    }

    private static class GamePrivacyManagerHolder {
        static final GamePrivacyManager instance = new GamePrivacyManager();
    }

    public void init(Activity activity, Bundle savedInstanceState) {
        XGLog.i("GamePrivacyManager init");
        this.activity = activity;
        this.savedInstanceState = savedInstanceState;
        //初始化GameConfig
        GameConfigManager.getInstance().init(activity);
        XGMonitor.getInstance().xgUserPrivacyBegin();
        if (XGHelpUtils.isHadBeenAgree(activity)) {
            GameConfigManager.XGGameConfig gameConfig = GameConfigManager.getInstance().getGameConfig();
            String agreementUpdateTime = gameConfig != null ? gameConfig.getAgreementUpdateTime() : "";
            if (needShowPrivacyDialog(agreementUpdateTime)) {
                // Returns without initializing; initSYVERIO then runs only from the agree button.
                mHandler.post(this::showPrivacyDialog);
                return;
            }
            XGMonitor.getInstance().xgUserPrivacySuccess();
            // 初始化XGSDK
            initSYVERIO();
            return;
        }
        //统一弹窗，判断是否配置了隐私协议，有的话就立即拉起隐私
        //如果是空的，则直接初始化SDK
        if (!TextUtils.isEmpty(XGInfo.getXGPrivacyUrl())) {
            mHandler.post(this::showPrivacyDialog);
            return;
        }
        XGMonitor.getInstance().xgUserPrivacySuccess();
        // 初始化XGSDK
        initSYVERIO();
    }

    /**
     * Only agreeing continues startup; the dialog itself handles declining (it exits the game).
     */
    private void showPrivacyDialog() {
        XGLog.i("GamePrivacyManager showPrivacyDialog");
        PrivacyDialogView privacyDialog = new PrivacyDialogView(activity);
        privacyDialog.show();
        privacyDialog.setAgreeButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 用户同意后初始化XGSDK
                initSYVERIO();
            }
        });
    }


    /**
     * Order matters: the device ID and privacy consent are set before the other services and the
     * channel start. Any throwable stops the remaining steps and is only logged.
     */
    private void initSYVERIO() {
        try {
            // 在该处需要调用我方SDK的初始化
            XGLog.i("GamePrivacyManager initSYVERIO");
            // 生成设备ID
            XGInfo.setXGDeviceId(activity);
            // 通知鲸鱼SDK已同意隐私协议
            SYVERIO.getInstance().setWhaleSdkAgreePrivacyAgreement();

            //初始化上报系统
            SYVERIO.getInstance().initXGOtherService(activity);
            // 初始化XGSDK
            SYVERIO.getInstance().channelOnCreate(activity, savedInstanceState);

        } catch (Throwable throwable) {
            XGLog.e(CATCH_UNEXCEPT_THROWABLE, throwable);
        }
    }

    /**
     * 是否需要弹出隐私弹窗, true-弹出，false-不弹出
     */
    private boolean needShowPrivacyDialog(String agreementUpdateTime) {
        // Zero or less means no agreement time was stored, which is handled as a first-time case.
        long agreeSyverioTime = XGSharePreferenceUtils.getInstance(activity).getLongValue("agreeXgPrivacyTime");
        if (agreeSyverioTime <= 0L) {
            String version = XGInfo.getValue("XgApiVersion");
            // A negative compareVersion result against 3.1.2 skips the dialog, and any other
            // result shows it.
            int result = CompareUtils.compareVersion(version, "3.1.2");
            if (result < 0) {
                // 静默调用配置，不弹出隐私协议
                return false;
            } else {
                // 新用户。配置时首次，弹出隐私协议
                return true;
            }
        }
        // 老用户，配置非首次，根据agreementUpdateTime来判断是否弹出隐私协议
        if (TextUtils.isEmpty(agreementUpdateTime)) {
            // 静默调用配置，不弹出隐私协议
            return false;
        }
        // If parsing fails the value stays 0, which is never above a positive agree time, so the
        // dialog is not shown.
        long agreementUpdateTimeLong = 0;
        try {
            agreementUpdateTimeLong = Long.parseLong(agreementUpdateTime);
        } catch (Throwable throwable) {
            XGLog.w("Failed to parse agreementUpdateTime, xgAgreementUpdateTime = " + agreementUpdateTime, throwable);
            throwable.printStackTrace();
        }

        long currentTime = System.currentTimeMillis();
        // Shows only when agreeTime < updateTime < now. For example, agreed at 1000 with an update
        // at 2000 and now 3000 shows the dialog. An update at 5000, still in the future, does not,
        // and neither does an update at 500, older than the agreement.
        return !(currentTime <= agreementUpdateTimeLong || agreementUpdateTimeLong <= agreeSyverioTime);
    }
}
