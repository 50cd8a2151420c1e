/*
 * Runs a web-page face check and reports its result to the FaceRecogCallback stored in SYVERIO.
 * onCreate builds the WebView, fetches the callback, then asks XGFaceRecogModel for the page URL
 * using the scene and state extras. The reply is handled on the UI thread: a valid URL leads to a
 * permission request and a page load, and any error reports failure and finishes. The page ends
 * the flow by calling backToGame, detectSuccess or detectFailure on the "faceDetect" JavaScript
 * object. The back key and a denied permission also report and finish.
 */
package com.syverio.client.core.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.FaceRecogCallback;
import com.syverio.client.api.utils.ToastUtil;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.core.model.XGFaceRecogModel;
import com.syverio.client.core.report.XGMonitor;
import com.syverio.client.core.utils.RUtil;
import com.syverio.client.core.utils.web.H5FaceWebChromeClient;
import com.syverio.client.core.utils.web.WBH5FaceVerifySDK;

import java.net.HttpURLConnection;
import java.util.Locale;

import org.json.JSONObject;

public class XGFaceRecogActivity extends Activity {

    /**
     * Matched in onRequestPermissionsResult to find this activity's own permission request.
     */
    private static final int REQUEST_PERMISSION_CODE = 100;

    /**
     * Read in getFaceRecognitionUrl. startActivity below puts neither extra, so an activity
     * launched through it reads null for both.
     */
    private static final String EXTRA_SCENE = "extra_scene";
    private static final String EXTRA_STATE = "extra_state";

    /**
     * The same three permissions initData checks one by one; the whole array is requested if any
     * is missing.
     */
    private static final String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE};

    private WebView mWebView;
    private View loadingView;
    private String mLoadUrl;
    private FaceRecogCallback callback;

    /**
     * 999 covers HTTP errors, parse errors, an empty URL and a failed check on the page; 900 is
     * used only when a permission is denied.
     */
    private static final int ERROR_CODE_UNKNOWN = 999;
    private static final int ERROR_CODE_FAIL_GET_PERMISSION = 900;

    private static final String JS_INTERFACE_NAME = "faceDetect";

    /**
     * Start time used to compute the "cost" value sent with the xgFaceRecogResult trace.
     */
    private long beginGetFaceRecognitionUrlTime;

    private XGFaceRecogModel mModel = new XGFaceRecogModel();
    private String scene;

    /**
     * JavascriptInterface methods run on a WebView background thread, so they post here before
     * calling the callback or finish().
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Exceptions are printed and swallowed, so the caller gets no signal if the launch fails.
     */
    public static void startActivity(Activity activity) {
        try {
            Intent intent = new Intent(activity, XGFaceRecogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            activity.startActivity(intent);
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initViews();

        // May be null; every later use is guarded, so the flow still runs but reports nothing.
        callback = SYVERIO.getInstance().getFaceRecogCallback();

        getFaceRecognitionUrl();
    }

    private void getFaceRecognitionUrl() {
        loadingView.setVisibility(View.VISIBLE);

        scene = getIntent().getStringExtra(EXTRA_SCENE);
        String state = getIntent().getStringExtra(EXTRA_STATE);

        beginGetFaceRecognitionUrlTime = System.currentTimeMillis();

        XGMonitor.getInstance().xgTrace("xgFaceRecogBegin", "0", "", "tp3type", scene);
        // The model's callback is moved to the UI thread because handleHttpResponse touches views,
        // the WebView and finish().
        mModel.getFaceRecognitionUrl(scene, state, (code, data) -> runOnUiThread(() -> {
            XGLog.i("getFaceRecognitionUrl code = " + code + " data = " + data);
            handleHttpResponse(code, data);

            // Runs after handling even if the activity has just finished.
            loadingView.setVisibility(View.GONE);
        }));
    }

    public void handleHttpResponse(int code, String data) {
        try {
            // Elapsed milliseconds as text, e.g. start 1000 and now 1450 give "450".
            String cost = String.valueOf(System.currentTimeMillis() - beginGetFaceRecognitionUrlTime);

            if (HttpURLConnection.HTTP_OK != code) {
                XGMonitor.getInstance().xgTrace("xgFaceRecogResult", "1", "", "cost", cost);
                XGLog.w(String.format(Locale.getDefault(), "getFaceRecognitionUrl network error, code: %d, data: %s", code, data));
                if (callback != null) {
                    callback.onFaceRecogFail(ERROR_CODE_UNKNOWN, "Network error");
                }

                finish();
            } else {
                XGMonitor.getInstance().xgTrace("xgFaceRecogResult", "0", "", "cost", cost, "tp3type", scene);
                JSONObject responseJson = new JSONObject(data);
                // optInt gives 0 when "code" is missing, so a body without it follows the success
                // path. A missing "data" then throws into the catch.
                int responseCode = responseJson.optInt("code");
                String message = responseJson.optString("msg");
                if (responseCode == 0) {
                    // 获取url成功
                    JSONObject dataJson = responseJson.getJSONObject("data");
                    // getString throws when the key is missing, which the catch turns into a 999
                    // failure. An empty string reaches initData, which rejects it.
                    mLoadUrl = dataJson.getString("faceRecognitionUrl");
                    initData();
                } else {
                    XGLog.w(String.format(Locale.getDefault(), "Fail to getFaceRecognitionUrl, code: %d, msg: %s", responseCode, message));
                    if (callback != null) {
                        callback.onFaceRecogFail(responseCode, message);
                    }

                    finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            XGLog.e("Exception occurred, return: " + data, e);
            if (callback != null) {
                // e.getMessage() can be null, so the callback may get a null message.
                callback.onFaceRecogFail(ERROR_CODE_UNKNOWN, e.getMessage());
            }

            finish();
        }
    }

    protected void initViews() {
        // Resources are looked up by name through RUtil, not through a generated R class.
        setContentView(RUtil.getLayout(this, "syverio_activity_xg_webview"));

        initWebView();
    }

    private void initWebView() {
        mWebView = findViewById(RUtil.getId(this, "webView"));
        loadingView = findViewById(RUtil.getId(this, "iv_loading"));

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Only a toast is shown; the callback hears nothing and the activity stays open.
                super.onReceivedError(view, request, error);
                // 加载出错，Toast提示
                ToastUtil.showToast(XGFaceRecogActivity.this, "网络错误，请稍后重试");
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String url = request.getUrl().toString();
                XGLog.i("XGFaceRecogActivity: shouldOverrideUrlLoading url = " + url);
                // tel: links open the dialer, and returning true stops the WebView from trying to
                // load them.
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    return true;
                }

                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        mWebView.setWebChromeClient(new H5FaceWebChromeClient(this));
        WBH5FaceVerifySDK.getInstance().setWebViewSettings(mWebView, getApplicationContext());
    }

    /**
     * The permission request does not block: the page loads at once. A later denial finishes the
     * activity through onRequestPermissionsResult. Below API 23 nothing is checked here.
     */
    protected void initData() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(permissions, REQUEST_PERMISSION_CODE);
            }
        }

        XGLog.i("XGFaceRecogActivity: load url = " + mLoadUrl);

        // Checked after the permission request, so the system may have a permission dialog pending
        // when the activity finishes.
        if (TextUtils.isEmpty(mLoadUrl)) {
            if (callback != null) {
                callback.onFaceRecogFail(ERROR_CODE_UNKNOWN, "mLoadUrl is empty");
            }

            finish();
            return;
        }

        // Registered before loadUrl so the first page load can already see the faceDetect object.
        mWebView.addJavascriptInterface(this, JS_INTERFACE_NAME);
        mWebView.loadUrl(mLoadUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Null when setup failed before the WebView was found; otherwise the WebView is destroyed
        // with the activity.
        if (mWebView != null) {
            mWebView.destroy();
        }
    }

    /** 切页面 */
    @JavascriptInterface
    public void backToGame() {
        // Treated as a user cancel: onFaceRecogCancel, then close.
        mHandler.post(() -> {
            XGLog.i("XGFaceRecogActivity: backToGame");

            if (callback != null) {
                callback.onFaceRecogCancel();
            }

            finish();
        });
    }

    /** 得到人脸核验成功回调 */
    @JavascriptInterface
    public void detectSuccess() {
        mHandler.post(() -> {
            XGLog.i("XGFaceRecogActivity: detectSuccess");

            if (callback != null) {
                callback.onFaceRecogSuccess();
            }

            finish();
        });
    }

    @JavascriptInterface
    public void detectFailure(final String code) {
        mHandler.post(() -> {
            XGLog.i("XGFaceRecogActivity: detectFailure code = " + code);
            if (callback != null) {
                callback.onFaceRecogFail(ERROR_CODE_UNKNOWN, "Fail to detect");
            }

            finish();
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back reports a cancel and finishes, and the event still goes on to super.onKeyDown.
        if (KeyEvent.KEYCODE_BACK == keyCode) {
            XGLog.i("XGFaceRecogActivity: onKeyDown KEYCODE_BACK");

            if (callback != null) {
                callback.onFaceRecogCancel();
            }

            finish();
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        XGLog.i("XGFaceRecogActivity: onActivityResult");

        // Every activity result is passed on to WBH5FaceVerifySDK without filtering by request
        // code.
        WBH5FaceVerifySDK.getInstance().receiveH5FaceVerifyResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults is ignored and leaves the activity open. Otherwise the first
        // denied entry reports 900 once, and the break stops further reports.
        if (requestCode == REQUEST_PERMISSION_CODE && grantResults.length > 0) {
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    // 权限申请失败
                    XGLog.i("XGFaceRecogActivity: Fail to request permission.");
                    if (callback != null) {
                        callback.onFaceRecogFail(ERROR_CODE_FAIL_GET_PERMISSION, "Fail to request permission.");
                    }

                    finish();
                    break;
                }
            }
        }
    }
}
