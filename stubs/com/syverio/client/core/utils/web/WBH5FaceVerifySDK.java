// Stand-in for the face-verification vendor's helper file that integrators copy into their app: not
// part of this project. It sets a WebView up for an H5 face page, and when the page asks for a video
// it records one with the device's camera app and hands it back to the page.
package com.syverio.client.core.utils.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class WBH5FaceVerifySDK {
	private static final int VIDEO_REQUEST = 0x11;
	private static final WBH5FaceVerifySDK instance = new WBH5FaceVerifySDK();

	private ValueCallback<Uri> uploadMessage;
	private ValueCallback<Uri[]> uploadMessageAboveL;

	public static WBH5FaceVerifySDK getInstance() {
		return instance;
	}

	public void setWebViewSettings(WebView webView, Context context) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setMediaPlaybackRequiresUserGesture(false);
	}

	/** Hands the recorded video (null when none) to the page; false for another request's result. */
	public boolean receiveH5FaceVerifyResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != VIDEO_REQUEST) {
			return false;
		}
		Uri video = resultCode == Activity.RESULT_OK && data != null ? data.getData() : null;
		if (uploadMessageAboveL != null) {
			uploadMessageAboveL.onReceiveValue(video == null ? null : new Uri[]{video});
			uploadMessageAboveL = null;
		}
		if (uploadMessage != null) {
			uploadMessage.onReceiveValue(video);
			uploadMessage = null;
		}
		return true;
	}

	public void recordVideoForApiBelow21(ValueCallback<Uri> uploadMsg, String acceptType, Activity activity) {
		uploadMessage = uploadMsg;
		recordVideo(activity);
	}

	public boolean recordVideoForApi21(WebView webView, ValueCallback<Uri[]> filePathCallback, Activity activity,
			WebChromeClient.FileChooserParams fileChooserParams) {
		uploadMessageAboveL = filePathCallback;
		recordVideo(activity);
		return true;
	}

	private void recordVideo(Activity activity) {
		Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
		// the front camera
		intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
		try {
			activity.startActivityForResult(intent, VIDEO_REQUEST);
		} catch (Exception e) {
			receiveH5FaceVerifyResult(VIDEO_REQUEST, Activity.RESULT_CANCELED, null);
		}
	}
}
