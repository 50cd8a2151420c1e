/*
 * Requests a bind-page URL for the given type through the model and handles the HTTP result on the
 * main thread. On success it opens the returned URL in an in-app web activity, and on failure it
 * reports a code and message. Both outcomes go through the callback registered on SYVERIO. The
 * start time is stored in a field when the request is made and read when the response arrives, so
 * it can trace the elapsed time; overlapping calls share that one field.
 */
package com.syverio.client.core.impl;

import android.os.Handler;
import android.os.Looper;

import com.syverio.client.api.IBindInfoToGameWithBrowser;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.BindInfoToGameWithBrowserCallback;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.activity.XGCommonWebActivity;
import com.syverio.client.core.model.BindInfoToGameModel;
import com.syverio.client.core.report.XGMonitor;

import java.util.Locale;

import org.json.JSONObject;

public class BindInfoToGameWithBrowser implements IBindInfoToGameWithBrowser {
    /**
     * Failure code reported for a non-200 transport status and for any exception, as opposed to
     * result codes supplied by the server.
     */
    private static final int ERROR_CODE_UNKNOWN = 999;

    private BindInfoToGameModel model = new BindInfoToGameModel();
    private long beginBindInfoToGameWithBrowserTime;
    /**
     * Bound to the main looper so response handling, which starts an activity, runs on the UI
     * thread whatever thread the HTTP callback arrives on.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    @Override
    public void bindInfoToGameWithBrowser(final String type, final String extraParams) {
        // Read back in handleHttpResponse to compute the cost value; a second call made before the
        // first response arrives overwrites it.
        beginBindInfoToGameWithBrowserTime = System.currentTimeMillis();
        XGMonitor.getInstance().xgTrace("xgBindInfoToGameBegin", "0", "", "tp3type", type);
        model.getBindInfoToGameUrl(type, extraParams, new IHttpExecuteCallback() {
            @Override
            public void callback(final int code, final String data) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        XGLog.i("getBindInfoToGameUrl code = " + code + " data = " + data);
                        handleHttpResponse(type, code, data);
                    }
                });
            }
        });
    }

    public void handleHttpResponse(final String type, final int code, final String data) {
        // Looked up once per response; each branch checks it for null, so with no callback
        // registered the outcome is only logged and traced.
        BindInfoToGameWithBrowserCallback bindInfoToGameWithBrowserCallback = SYVERIO.getInstance()
                .getBindInfoToGameWithBrowserCallback();
        try {
            // 判断网络访问是否成功， 200为成功
            String costTime = String.valueOf(System.currentTimeMillis() - beginBindInfoToGameWithBrowserTime);
            // A non-200 status is traced with result "1" and fails with ERROR_CODE_UNKNOWN without
            // parsing the body.
            if (200 != code) {
                XGMonitor.getInstance().xgTrace("xgBindInfoToGameResult", "1", "", "cost", costTime, "tp3type", type);
                XGLog.w(String.format(Locale.getDefault(), "getBindInfoToGameUrl network error, code: %d, data: %s", code,
                        data));
                if (bindInfoToGameWithBrowserCallback != null) {
                    bindInfoToGameWithBrowserCallback.onBindInfoToGameWithBrowserOpenFail(ERROR_CODE_UNKNOWN, "Network error");
                }
                return;
            }
            XGMonitor.getInstance().xgTrace("xgBindInfoToGameResult", "0", "", "cost", costTime, "tp3type", type);
            // A body that is not JSON throws here, and the catch below turns it into
            // ERROR_CODE_UNKNOWN with the exception message.
            JSONObject jsonObject = new JSONObject(data);
            // optInt returns 0 when "code" is absent, so such a body takes the success branch.
            int resultCode = jsonObject.optInt("code");
            String msg = jsonObject.optString("msg");
            if (resultCode == 0) {
                // 成功
                JSONObject bindInfoToGameJson = jsonObject.getJSONObject("data");
                // getJSONObject and getString throw if "data" or "bindUrl" is missing, so the
                // success callback is only reached after the page launch has been requested.
                String bindUrl = bindInfoToGameJson.getString("bindUrl");
                // 打开绑定页面
                XGCommonWebActivity.startActivity(SYVERIO.getInstance().getGameActivity(), bindUrl);
                if (bindInfoToGameWithBrowserCallback != null) {
                    bindInfoToGameWithBrowserCallback.onBindInfoToGameWithBrowserOpenSuccess();
                }

            } else {
                // 服务端返回失败，记录错误日志
                XGLog.w(String.format(Locale.getDefault(), "Fail to getBindInfoToGameUrl, code: %d, msg: %s",
                        resultCode, msg));
                if (bindInfoToGameWithBrowserCallback != null) {
                    bindInfoToGameWithBrowserCallback.onBindInfoToGameWithBrowserOpenFail(resultCode, msg);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XGLog.e("Exception occurred, return: " + data, e);
            if (bindInfoToGameWithBrowserCallback != null) {
                bindInfoToGameWithBrowserCallback.onBindInfoToGameWithBrowserOpenFail(ERROR_CODE_UNKNOWN,
                        e.getMessage());
            }
        }
    }
}
