/*
 * Opens an external app through a view intent whose URL carries the app id, device id, encoded
 * auth info and a start time, and reports the outcome to a static callback. startActivity stores
 * the callback and starts this activity; onCreate reads the extras and fires the view intent for a
 * result only on a fresh creation. onActivityResult turns the returned extras into a JSON string
 * or an error code, then clears the callback and finishes. If the activity comes back to the front
 * and no result arrives within 500 ms, onRestart reports an unknown error and finishes instead.
 */
package com.syverio.client.core.bind.security;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.syverio.client.api.callback.BindSecurityAppCallback;
import com.syverio.client.api.utils.RUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

import java.util.Locale;

import org.json.JSONObject;

/**
 * 绑定玲珑密保应用Activity
 */
public class BindSecurityAppActivity extends Activity {

    // onActivityResult返回成功code
    private static final int CODE_SUCCESS = 0;
    // 未安装玲珑密码锁App
    private static final int CODE_NOT_INSTALLED = 1910;
    // 未知错误，用于无效数据、捕获异常等
    private static final int CODE_UNKNOWN = -1;
    // 启动应用请求码
    private static final int REQUEST_CODE = 10001;

    private static final String EXTRA_AUTH_INFO = "authInfo";
    private static final String EXTRA_EXTEND_INFO = "extendInfo";

    /**
     * Kept static because the callback cannot travel inside the Intent. Each startActivity call
     * overwrites it, so only the latest caller is told the result.
     */
    private static BindSecurityAppCallback sCallback;
    /**
     * Bound to the main looper so the delayed finish in onRestart runs on the UI thread; onDestroy
     * drops any pending task.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private String authInfo;
    private String extendInfo;

    /**
     * The callback is stored here and not in the Intent, so it is already in place when the
     * activity is created.
     */
    public static void startActivity(Context context, String authInfo, String extendInfo, BindSecurityAppCallback callback) {
        sCallback = callback;
        Intent intent = new Intent(context, BindSecurityAppActivity.class);
        intent.putExtra(EXTRA_AUTH_INFO, authInfo);
        intent.putExtra(EXTRA_EXTEND_INFO, extendInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        XGLog.i("BindSecurityAppActivity onCreate");
        initParams();
        setContentView(RUtils.getLayout(this, "syverio_activity_bind_security_app_loading"));
        // Only a first creation opens the external app. When the activity is rebuilt from saved
        // state, the launch has already happened and its result is still awaited.
        if (savedInstanceState == null) {
            bindApp();
        } else {
            XGLog.i("BindSecurityAppActivity rebuild");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isRebuild", true);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        XGLog.i("BindSecurityAppActivity onRestart");
        // 等待500ms，如果没有收到 onActivityResult 回调，直接finish当前Activity
        mHandler.removeCallbacksAndMessages(null);
        // onActivityResult is delivered after onRestart and finishes the activity, and onDestroy
        // then removes this task. The timeout therefore only fires when no result comes back.
        mHandler.postDelayed(() -> {
            XGLog.i("BindSecurityAppActivity No onActivityResult callback received， so finish activity.");
            if (sCallback != null) {
                sCallback.onGetSecurityTokenFinish(CODE_UNKNOWN, "Unable to receive callback", "{}");
            }
            finish();
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        XGLog.i("BindSecurityAppActivity onDestroy");
        mHandler.removeCallbacksAndMessages(null);
    }

    private void bindApp() {
        try {
            // Only authInfo is encoded; for example, "a b" becomes "a%20b". The id values and the
            // current time in milliseconds go in as text.
            String urlFormat = "ks://security.main.activity?from=xg&xgAppId=%s&deviceId=%s&authInfo=%s&startTime=%s";
            String url = String.format(urlFormat, XGInfo.getXGAppId(), XGInfo.getXGDeviceId(), Uri.encode(authInfo), System.currentTimeMillis() + "");
            XGLog.i("bindApp url: " + url);
            Uri uri = Uri.parse(url);
            // If no installed app handles this URL, startActivityForResult throws, and the catch
            // below reports it as not installed.
            startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), REQUEST_CODE);
        } catch (Throwable t) {
            t.printStackTrace();
            XGLog.e("Fail to bind security app", t);
            if (sCallback != null) {
                sCallback.onGetSecurityTokenFinish(CODE_NOT_INSTALLED, "未安装玲珑密码锁", "{}");
            }
            finish();
        }
    }

    private void initParams() {
        Intent intent = getIntent();
        authInfo = intent.getStringExtra(EXTRA_AUTH_INFO);
        extendInfo = intent.getStringExtra(EXTRA_EXTEND_INFO);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null result Intent is reported as unknown, whatever the request or result code.
        if (data == null) {
            if (sCallback != null) {
                sCallback.onGetSecurityTokenFinish(CODE_UNKNOWN, "Intent is Empty", "{}");
                sCallback = null;
            }
            finish();
            return;
        }

        // A missing "code" extra defaults to CODE_SUCCESS (0), so an OK result with no code counts
        // as success.
        int code = data.getIntExtra("code", CODE_SUCCESS);
        String msg = data.getStringExtra("msg");
        XGLog.i(String.format(Locale.getDefault(), "BindSecurityAppActivity onActivityResult, code: %d, msg: %s", code, msg));
        // Only RESULT_OK for this request code builds the JSON, for example
        // {"token":"t","uid":"u","passportAccount":"p","expiredTime":0}. A missing string extra is
        // left out, because put with a null value drops the key, and a missing expiredTime becomes
        // 0.
        if (REQUEST_CODE == requestCode && Activity.RESULT_OK == resultCode) {
            try {
                JSONObject resultObj = new JSONObject();
                String token = data.getStringExtra("token");
                resultObj.put("token", token);
                resultObj.put("uid", data.getStringExtra("uid"));
                resultObj.put("passportAccount", data.getStringExtra("passportAccount"));
                resultObj.put("expiredTime", data.getLongExtra("expiredTime", 0));
                if (sCallback != null) {
                    sCallback.onGetSecurityTokenFinish(code, msg, resultObj.toString());
                }
            } catch (Throwable t) {
                XGLog.e("Failed to parse onActivityResult data", t);
                if (sCallback != null) {
                    sCallback.onGetSecurityTokenFinish(CODE_UNKNOWN, t.getMessage(), "{}");
                }
            }
        } else if (sCallback != null){
            // 用户取消或其他情况
            sCallback.onGetSecurityTokenFinish(code, msg, "{}");
        }

        // Cleared after every result, so the callback fires once and is not held after the
        // activity finishes.
        sCallback = null;
        finish();
    }
}
