/*
 * Chrome client for a WebView page that hands file-chooser requests to a shared singleton from
 * getInstance, giving it the hosting activity so recording can start there. The two
 * openFileChooser overloads are plain methods with no Override for older WebView versions, while
 * onShowFileChooser serves newer ones. JavaScript confirm dialogs are accepted at once and web
 * permission requests are granted in full, so the page never waits on user input here.
 */
package com.syverio.client.core.utils.web;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

@SuppressLint("Override")
public class H5FaceWebChromeClient extends WebChromeClient {

    private static final String TAG = "H5FaceWebChromeClient";
    private Activity activity;

    public H5FaceWebChromeClient(Activity activity) {
        this.activity = activity;
    }

    /*
     * JsPrompt
     * */
    @Override
    public boolean onJsPrompt(WebView view,String url,String message,String defaultValue,JsPromptResult result) {
        return super.onJsPrompt(view,url,message,defaultValue,result);
    }

    /*
     * JsConfirm
     * */
    @Override
    public boolean onJsConfirm(WebView view,String url,String message,JsResult result) {
        // Confirming and returning true tells WebView the dialog was handled, so no native dialog
        // appears and the script's confirm call returns true.
        result.confirm();
        return true;
    }

    /*
     * PermissionRequest
     * */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onPermissionRequest(PermissionRequest request) {
        // The grant covers every resource the page asked for; on API 21 itself and below, the
        // request is neither granted nor denied.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            request.grant(request.getResources());
        }
    }

    /*
     * ConsoleMessage
     * */
    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        return super.onConsoleMessage(consoleMessage);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg,String acceptType) {
        WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(uploadMsg,acceptType,activity);
    }

    public void openFileChooser(ValueCallback<Uri> uploadFile,String acceptType,String capture) {
        WBH5FaceVerifySDK.getInstance().recordVideoForApiBelow21(uploadFile,acceptType,activity);
    }

    @SuppressWarnings("all")
    @Override
    public boolean onShowFileChooser(WebView webView,
                                     ValueCallback<Uri[]> filePathCallback,
                                     FileChooserParams fileChooserParams) {
        Log.d(TAG,"onShowFileChooser-------");
        WBH5FaceVerifySDK.getInstance().recordVideoForApi21(webView,filePathCallback,activity,fileChooserParams);
        // Returning true tells WebView the callback will be answered elsewhere, here by the
        // singleton; returning false would make WebView treat the chooser as cancelled.
        return true;
    }

}
