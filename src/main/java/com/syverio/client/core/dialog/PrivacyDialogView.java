/*
 * Shows a non-cancelable privacy-policy dialog with a WebView and accept and decline buttons.
 * onCreate sends a begin event and builds the view: it picks the layout by channel, sizes the
 * width by orientation, wires the buttons, and loads the policy URL with a lang parameter.
 * Accepting dismisses the dialog and stores the current time under agreeXgPrivacyTime. Declining
 * stores 0, reports the refusal and exits the game. setAgreeButtonListener swaps in a fuller
 * accept handler, and it needs the buttons that onCreate looks up, so it must be called after the
 * dialog has been created.
 */
package com.syverio.client.core.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syverio.client.api.XGErrorCode;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.utils.RUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.api.utils.XGSharePreferenceUtils;
import com.syverio.client.core.activity.XGCommonWebActivity;
import com.syverio.client.core.report.XGMonitor;
import com.syverio.client.core.utils.UrlUtils;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class PrivacyDialogView extends Dialog {
    /**
     * Also cast to Activity on the decline path, so the dialog must be built with an Activity
     * context.
     */
    private Context context;
    private Button bt_agree;
    private Button bt_disagree;
    private WebView webView;
    private RelativeLayout rl_progressbar;
    private ImageView img_loading;

    private boolean readComplete = true;
    /**
     * Set when the main frame fails before any successful load. onPageFinished then reloads the
     * URL and resets the flag.
     */
    private boolean loadWebError = false;
    /**
     * Once true, later load errors are ignored and the page stays visible.
     */
    private boolean loadSuccess = false;

    /**
     * Label texts looked up first by label key, then by the language code from getLanguage.
     */
    private static final Map<String, Map<String, String>> languages = new HashMap<>();

    static {
        Map<String, String> decline = new HashMap<>();
        decline.put("de", "Ablehnen");
        decline.put("en", "Decline");
        decline.put("es", "Rechazar");
        decline.put("fr", "Décliner");
        decline.put("in", "Tolak");
        decline.put("it", "RIfiuto");
        decline.put("ja", "同意しない");
        decline.put("ko", "거절");
        decline.put("pt", "Recusar");
        decline.put("ru", "Не принимаю");
        decline.put("th", "ปฏิเสธ");
        // These keys carry a script suffix, so they only match a channel language given in exactly
        // this form.
        decline.put("zh-Hant", "拒絕");
        decline.put("zh-Hans", "谢绝");
        languages.put("fenredor_decline", decline);

        Map<String, String> agree = new HashMap<>();
        agree.put("de", "Annehmen");
        agree.put("en", "Accept");
        agree.put("es", "Aceptar");
        agree.put("fr", "Accepter");
        agree.put("in", "Terima");
        agree.put("it", "Accetto");
        agree.put("ja", "同意する");
        agree.put("ko", "승인");
        agree.put("pt", "Aceitar");
        agree.put("ru", "Принимаю");
        agree.put("th", "ยอมรับ");
        agree.put("zh-Hant", "接受");
        agree.put("zh-Hans", "接受");
        languages.put("fenredor_accept", agree);
    }

    public PrivacyDialogView(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            SYVERIO.getInstance().onEvent(null, "xg.privacy.begin", "弹出隐私协议", 0, null);
        }catch (Throwable e){
            XGLog.w("PrivacyDialogView onCreate", e);
        }
        setDialogView(context);
    }

    public void setDialogView(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(RUtils.getLayout(context, getLayout()));

        // Back presses and outside touches cannot close the dialog, so the user has to pick a
        // button.
        setCancelable(false);
        //设置弹出框宽高
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        // Width in dp is 480 in landscape and 380 in portrait. For example, portrait at density
        // 2.0 gives 380 × 2.0 + 0.5 = 760.5, which becomes 760 px.
        int dialogWidth = 480;
        if (Configuration.ORIENTATION_PORTRAIT == context.getResources().getConfiguration().orientation) {
            dialogWidth = 380;
        }
        params.width = dp2px(context, dialogWidth);
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;

        setClickButton();
        setWebView();

    }

    private String getLayout() {
        return isFenredorChannel() ? "fenredor_privacy_dialog" : "syverio_privacy_dialog";
    }

    private static boolean isFenredorChannel() {
        return "fenredor".equals(XGInfo.getChannelId());
    }

    //同意，不同意按钮设置
    private void setClickButton() {
        bt_agree = (Button) findViewById(RUtils.getId(context, "bt_agree"));
        bt_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Default accept handler, which only dismisses the dialog and records the time;
                // setAgreeButtonListener replaces it.
                dismiss();
                /* 本地缓存时间 */
                XGSharePreferenceUtils.getInstance(context).setLongValue("agreeXgPrivacyTime", System.currentTimeMillis());
            }
        });
        bt_disagree = (Button) findViewById(RUtils.getId(context, "bt_disagree"));
        bt_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 本地缓存时间，给0即可，没有就表示不同意
                XGSharePreferenceUtils.getInstance(context).setLongValue("agreeXgPrivacyTime", 0L);
                XGMonitor.getInstance().xgUserPrivacyFail("用户拒绝隐私协议");
                // This cast needs the dialog's Context to be an Activity.
                exitGame((Activity) context);
            }
        });

        // Only the fenredor channel overrides the labels. An unknown language keeps the layout's
        // text.
        if (isFenredorChannel()) {
            // For this channel, getLanguage returns the channel language or "en". For example,
            // "de" gives the labels Ablehnen and Annehmen.
            String decline = getTextByLanguage("fenredor_decline", getLanguage());
            if (!TextUtils.isEmpty(decline)) {
                bt_disagree.setText(decline);
            }
            String accept = getTextByLanguage("fenredor_accept", getLanguage());
            if (!TextUtils.isEmpty(accept)) {
                bt_agree.setText(accept);
            }
        }
    }

    //隐私webview加载
    private void setWebView() {
        webView = (WebView) findViewById(RUtils.getId(context, "wv_xg_privacy"));
        rl_progressbar = (RelativeLayout) findViewById(RUtils.getId(context, "rl_progressbar"));
        // The spinner overlay stays up until onPageFinished hides it and shows the WebView.
        rl_progressbar.setVisibility(View.VISIBLE);
        img_loading = (ImageView) findViewById(RUtils.getId(context, "img_loading"));
        Animation rotateAnimation = AnimationUtils.loadAnimation(context, RUtils.getResIdentifier(context, "loading_ratate", "anim"));
        LinearInterpolator interpolator = new LinearInterpolator();  //设置动画匀速运动
        rotateAnimation.setInterpolator(interpolator);
        img_loading.startAnimation(rotateAnimation); //开始动画


        // The WebView's state is not saved or restored with the view hierarchy.
        webView.setSaveEnabled(false);
        WebSettings webSettings = webView.getSettings();
        // 打开本地文件读取权限
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        //自动适应屏幕
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        // 启用JavaScript
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After a main-frame error, finishing the error page reloads the same URL. The
                // flag is reset first, so the next finish counts as success unless another error
                // occurs.
                if (loadWebError) {
                    loadWebError = false;
                    webView.loadUrl(url);
                } else {
                    XGLog.i("onPageFinished,loadSuccess");
                    loadSuccess = true;
                    rl_progressbar.setVisibility(View.GONE);
                    webView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors after the first successful load, and errors of a sub-resource (a picture,
                // a script), are ignored, so the page stays visible.
                if (!loadSuccess && request.isForMainFrame()) {
                    rl_progressbar.setVisibility(View.VISIBLE);
                    webView.setVisibility(View.INVISIBLE);
                    loadWebError = true;
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean internalBrowserOpen = false;
                try {
                    // parseBoolean gives true only for "true", ignoring case. Any other value, or
                    // a thrown exception, leaves the flag false.
                    internalBrowserOpen = Boolean.parseBoolean(XGInfo.getValue("isCloudPlay", "false"));
                } catch (Throwable t) { }

                XGLog.i("shouldOverrideUrlLoading internalBrowserOpen = " + internalBrowserOpen);
                // When true, links open in the SDK's own web activity. Otherwise they go to an
                // external viewer through ACTION_VIEW, and if no app can handle them the failure
                // is only printed.
                if (internalBrowserOpen) {
                    XGCommonWebActivity.startActivity(context, url);
                } else {
                    Intent intent = new Intent();
                    intent.setAction("android.intent.action.VIEW");
                    Uri contentUrl = Uri.parse(url);
                    intent.setData(contentUrl);
                    XGLog.i("shouldOverrideUrlLoading,url=" + url);
                    try {
                        context.startActivity(intent);
                    } catch (Throwable t) {
                        t.printStackTrace();
                    }
                }
                // Returning true keeps every link out of this WebView, so the policy page stays in
                // place.
                return true;
            }
        });

        Map<String, Object> params = new HashMap<>();
        params.put("lang", getLanguage());
        // For example, an English device locale outside the fenredor channel adds lang with the
        // value "en".
        String url = UrlUtils.appendParams(XGInfo.getXGPrivacyUrl(), params);
        XGLog.i("load privacyUrl = " + url);
        webView.loadUrl(url);
    }

    /**
     * 获取语言
     */
    private String getLanguage() {
        if (isFenredorChannel()) {
            return getChannelLanguage();
        }
        // Outside the fenredor channel, the device locale's language code is used, for example
        // "fr".
        return this.context.getResources().getConfiguration().locale.getLanguage();
    }

    /**
     * 获取渠道语言
     */
    private static String getChannelLanguage() {
        String channelLanguage = "";
        try {
            XGLog.i("start getChannelLanguage method");
            // Reached through reflection, so a missing getChannelLanguage method throws. The throw
            // is swallowed and channelLanguage stays empty.
            Method getChannelLanguageMethod = Class.forName("com.syverio.client.api.utils.XGInfo").getMethod("getChannelLanguage");
            channelLanguage = (String) getChannelLanguageMethod.invoke(null);
            XGLog.i("getChannelLanguage success. Language = " + channelLanguage);
        } catch (Throwable ignored) {
        }

        // 获取失败或没有值时，默认英语
        if (TextUtils.isEmpty(channelLanguage)) {
            channelLanguage = "en";
        }

        return channelLanguage;
    }

    /**
     * 退出游戏
     */
    private void exitGame(Activity activity) {
        try {
            // 外层没有这个方法时会抛异常，由catch处理
            Method method = SYVERIO.class.getMethod("getExitCallBack");
            ExitCallBack exitCallBack = (ExitCallBack) method.invoke(SYVERIO.getInstance());
            //字节云渠道退出
            if ("bytecloud".equals(XGInfo.getChannelId())) {
                SYVERIO.getInstance().callXGMethod("byteCloudExit", activity, null, null);
            } else if (exitCallBack != null) {
                exitCallBack.doExit();
            } else {
                activity.finishAffinity();
            }
        } catch (Throwable ignored) {
            activity.finishAffinity();
        }
    }

    /**
     * 外层同意回调
     */
    public void setAgreeButtonListener(final View.OnClickListener listener) {
        // Replaces the default accept handler from setClickButton. It adds the end event, the
        // generic privacyUpdate callback and the success report.
        bt_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // A failure in the event or the generic callback is only logged. The time is still
                // stored, success is still reported and the listener still runs.
                try {
                    SYVERIO.getInstance().onEvent(null, "xg.privacy.end", "隐私协议同意", 0, null);
                    SYVERIO.getInstance().getXgGenericCallBack().onXGGenericCallBack(XGErrorCode.SUCCESS, "privacyUpdate", "");
                } catch (Throwable t) {
                    XGLog.w("PrivacyDialogView onClickAgreeButton", t);
                }
                /* 本地缓存时间 */
                XGSharePreferenceUtils.getInstance(context).setLongValue("agreeXgPrivacyTime", System.currentTimeMillis());
                XGMonitor.getInstance().xgUserPrivacySuccess();
                // The listener is optional and runs after the dialog has been dismissed, receiving
                // the clicked view.
                if (listener != null)
                    listener.onClick(v);
            }
        });
    }

    /**
     * dp转成px
     *
     * @param dpVal   Dp值
     * @return px
     */
    private int dp2px(Context context, float dpVal) {
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 380 dp at density
        // 1.333 gives 506.54 + 0.5, which becomes 507.
        return (int) (dpVal * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    /**
     * 多语言支持
     */
    private String getTextByLanguage(String key, String language) {
        // An unknown key returns "" and an unknown language returns null. Callers test both with
        // TextUtils.isEmpty, so the layout's label stays in either case.
        Map<String, String> map = languages.get(key);
        if (map != null) {
            return map.get(language);
        } else {
            return "";
        }
    }
}
