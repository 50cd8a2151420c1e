/*
 * A lazily created singleton serves the game in two ways: direct Java calls that take an Activity,
 * and by-name calls shaped (info, callBack, customInfo) that take the game Activity from SYVERIO
 * and return a string. Each config lookup rereads and parses the cached config JSON on its own.
 * Role recording, face recognition and browser binding report asynchronously. When a generic
 * callback is given, it is wrapped in GenericAnswer and registered on SYVERIO before the work
 * starts. QQ group joining opens QQ first and reports the join to the server only after that
 * launch succeeds.
 */
package com.syverio.client.core;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.XGErrorCode;
import com.syverio.client.api.callback.BindInfoToGameWithBrowserCallback;
import com.syverio.client.api.callback.FaceRecogCallback;
import com.syverio.client.api.callback.RecordRoleInfoCallback;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.HttpUtils;
import com.syverio.client.api.utils.IHttpExecuteCallback;
import com.syverio.client.api.utils.RUtils;
import com.syverio.client.api.utils.ToastUtil;
import com.syverio.client.api.utils.XGHelpUtils;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;
import com.syverio.client.api.utils.XGSharePreferenceUtils;
import com.syverio.client.core.activity.XGFaceRecogActivity;
import com.syverio.client.core.bind.security.BindSecurityAppImpl;
import com.syverio.client.core.impl.BindInfoToGameWithBrowser;
import com.syverio.client.core.presenter.RecordRoleInfoPresenter;
import com.syverio.client.core.service.AuthService;
import com.syverio.client.core.utils.HttpHelpUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Entry point for core helpers: joining a QQ group, saving pictures to the album, probing optional
 * modules and recording role info. Group key, group id and download URL fall back to the JSON
 * cached under "syverio_config_key".
 */
public class XGCoreEntry {

    /**
     * Written once under the class lock in getInstance; volatile lets the unlocked first check see
     * a fully built object.
     */
    private static volatile XGCoreEntry instance;

    /**
     * Double-checked locking: the second null test under the lock keeps two racing threads from
     * each building an instance.
     */
    public static XGCoreEntry getInstance() {
        if (instance == null) {
            synchronized (XGCoreEntry.class) {
                if (instance == null) {
                    instance = new XGCoreEntry();
                }
            }
        }
        return instance;
    }

    /**
     * Formats the report timestamp as fourteen digits, year down to seconds, in US locale.
     */
    public static final SimpleDateFormat SIMPLE_DATE_FORMAT = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

    public static final String SYVERIO_CORE_VERSION = "1.0.4";

    /**
     * 加群返回的qq群号和qq群key
     *
     * @param activity 调用入口（ 大多情况是游戏的Activity ）
     * @param customParams 含 key 和 group 的 JSON 参数
     * @return 参数中无 key 时返回 true，否则返回是否成功跳转
     */
    public boolean joinQQGroup(Activity activity, String customParams) {
        XGLog.d("XGCoreEntry joinQQGroup customParams : " + customParams);
        // A null, non-JSON or keyless customParams gives an empty key, which switches to the key
        // cached in the config.
        String key = getQQKeyFromParams(customParams);
        if (TextUtils.isEmpty(key)) {
            // customParams is still passed on so the join report can read a group id from it.
            doJoinQQGroup(activity, getQQKeyFromConfig(activity), customParams);
            return true;
        }
        return doJoinQQGroup(activity, key, customParams);
    }

    private boolean doJoinQQGroup(Activity activity, String qqKey, String customParams) {
        // An empty key, whether given or missing from the cache, returns false before any intent
        // is built or report sent.
        if (TextUtils.isEmpty(qqKey)) {
            XGLog.i("qq key is empty");
            return false;
        }
        Intent intent = new Intent();
        // The key is appended raw after the percent-encoded join URL, so it has to be URL-safe
        // already.
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + qqKey));
        try {
            // If no app handles this URI, startActivity throws and the toast below runs; the join
            // is reported only after a successful launch.
            activity.startActivity(intent);
            reportJoinQQGroup(activity, customParams);
            return true;
        } catch (Exception e) {
            ToastUtil.showNormalToast(activity, "未安装手机QQ或安装的版本不支持");
        }

        return false;
    }

    public String getAppDownloadUrl(Activity activity) {
        XGLog.i("XGCoreEntry start getAppDownloadUrl");

        String config = XGSharePreferenceUtils.getInstance(activity).getStringValue("syverio_config_key");
        // Returns an empty string when nothing is cached or the cache is not JSON; optString also
        // gives empty when appDownLoadUrl is absent.
        if(TextUtils.isEmpty(config)) {
            return "";
        }
        XGLog.d("getAppDownloadUrl config = " + config);
        try {
            JSONObject json = new JSONObject(config);
            return json.optString("appDownLoadUrl");
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 上报加群信息
     */
    private void reportJoinQQGroup(Activity activity, String customParams) {
        try {
            // The group id follows the same order as the key: customParams first, then the cached
            // config.
            String groupId = getQQGroupIdFromParams(customParams);
            if(TextUtils.isEmpty(groupId)) {
                groupId = getQQGroupIdFromConfig(activity);
            }
            XGLog.i("qq group id is:" + groupId);
            XGLog.i(" start reportJoinQQGroup");
            LinkedList<NameValuePair> paramList = new LinkedList<>();
            XGHelpUtils.addParam(paramList, "xgAppId", XGInfo.getXGAppId());
            XGHelpUtils.addParam(paramList, "channelId", XGInfo.getChannelId());
            XGHelpUtils.addParam(paramList, "planId", XGInfo.getXGPlanId());
            XGHelpUtils.addParam(paramList, "ts", SIMPLE_DATE_FORMAT.format(new Date()));
            XGHelpUtils.addParam(paramList, "groupId", groupId);
            XGHelpUtils.addParam(paramList, "deviceId", XGInfo.getXGDeviceId());
            XGHelpUtils.addParam(paramList, "uid", AuthService.getUid());
            // The sign is computed over the seven parameters already in the list, so it has to be
            // added last and any new parameter goes before it.
            XGHelpUtils.addParam(paramList, "sign", XGHelpUtils.getSign(paramList));

            String reportUrl = XGInfo.getXGAuthUrl() + "/qq/group/join";
            // The server's answer is only logged, so callers get no feedback on whether the report
            // arrived.
            HttpUtils.executeHttpPost(reportUrl, HttpHelpUtils.params2Json(paramList), true, new IHttpExecuteCallback() {
                @Override
                public void callback(int code, String result) {
                    XGLog.i("reportJoinQQGroup result. code = " + code + " data = " + result);
                }
            });
            XGLog.i("reportJoinQQGroup url = " + reportUrl);
        } catch (Throwable e) {
            // Any failure while building or sending is printed and swallowed, so it never disturbs
            // the join that has already happened.
            e.printStackTrace();
        }

    }

    private String getQQKeyFromParams(String params) {
        XGLog.i("getQQKeyFromParams params : " + params);
        try {
            // getString throws when params is null, is not JSON or has no key member; each such
            // case yields an empty string.
            JSONObject json = new JSONObject(params);
            return json.getString("key");
        } catch (Throwable e) {
        }
        return "";
    }

    private String getQQGroupIdFromParams(String params) {
        XGLog.i("getQQGroupIdFromParams params : " + params);
        try {
            // Same rules as the key lookup, reading the group member instead.
            JSONObject json = new JSONObject(params);
            return json.getString("group");
        } catch (Throwable e) {
        }
        return "";
    }

    private String getQQKeyFromConfig(Activity activity) {
        XGLog.i("getQQKeyFromConfig");
        String config = XGSharePreferenceUtils.getInstance(activity).getStringValue("syverio_config_key");
        if (TextUtils.isEmpty(config)) {
            return "";
        }
        try {
            XGLog.d("getQQKey config = " + config);
            // Expects {"qqGroup":{"key":...}}, the shape GameConfig.QQGroup describes; a missing
            // level throws and yields empty.
            JSONObject json = new JSONObject(config);
            JSONObject qqGroup = json.getJSONObject("qqGroup");
            return qqGroup.getString("key");
        } catch (Throwable e) {
        }

        return "";
    }

    private String getQQGroupIdFromConfig(Activity activity) {
        XGLog.i("getQQGroupIdFromConfig");
        String config = XGSharePreferenceUtils.getInstance(activity).getStringValue("syverio_config_key");
        if(TextUtils.isEmpty(config)) {
            return "";
        }
        try {
            XGLog.d("getQQKey config = " + config);
            JSONObject json = new JSONObject(config);
            // Same nested lookup as for the key, reading qqGroup.group.
            JSONObject qqGroup = json.getJSONObject("qqGroup");
            return qqGroup.getString("group");
        } catch (Throwable e) {
        }

        return "";
    }

    public void savePictureToAlbum(Activity activity, String picturePath) {
        XGLog.i("call XGCoreEntry.savePictureToAlbum(). picturePath = " + picturePath);
        try {
            // Names the copy by the current epoch milliseconds, a 13-digit number plus .jpg, so
            // repeated saves rarely collide.
            String saveFileName = System.currentTimeMillis() + ".jpg";
            // Below Android Q the file is written straight into DCIM/fenredor and then registered
            // with MediaStore. On M and later this needs the runtime WRITE_EXTERNAL_STORAGE grant,
            // so the method stops early without it.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if(activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        XGLog.i("savePictureToAlbum failed for permission.");
                        ToastUtil.showToast(activity, RUtils.getString(activity, "syverio_core_save_picture_to_album_fail_for_permission"));
                        return;
                    }
                }
                // Resolves to the external storage root, then DCIM/fenredor; mkdirs below creates
                // any missing levels.
                String storageFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + Environment.DIRECTORY_DCIM + File.separator + "fenredor";
                //创建保存文件
                File saveTargetFile = new File(storageFolder, saveFileName);

                File storageFolderFile = new File(storageFolder);
                if (!storageFolderFile.exists()) {
                    storageFolderFile.mkdirs();
                }

                // copy closes both streams itself, also when reading or writing fails.
                copy(new FileInputStream(picturePath), new FileOutputStream(saveTargetFile));
                //插入图库
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.DATA, saveTargetFile.getAbsolutePath());
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                // Registers the file's absolute path with MediaStore; the scan broadcast then asks
                // the media scanner to index the file so gallery apps list it.
                Uri uri = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(saveTargetFile)));

                ToastUtil.showToast(activity, RUtils.getString(activity, "syverio_core_save_picture_to_album_success"));
                XGLog.i("call XGCoreEntry.savePictureToAlbum() success below Build.VERSION_CODES.Q.");
            } else {
                // Only the source is read through a path here; the target is created by MediaStore
                // and exists only as a content Uri.
                File file = new File(picturePath.trim());
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, saveFileName);
                values.put(MediaStore.Images.Media.DISPLAY_NAME, saveFileName);
                values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
                values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                // From Q onward, MediaStore places the file under DCIM/fenredor through
                // RELATIVE_PATH. No storage permission is requested on this path.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_DCIM + File.separator + "fenredor");

                try (BufferedInputStream inputStream = new BufferedInputStream(new FileInputStream(file))) {
                    ContentResolver resolver = activity.getContentResolver();
                    // insert creates the album entry first; copy then streams the file's bytes
                    // into it through the output stream opened on the returned Uri.
                    Uri insertUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    copy(inputStream, resolver.openOutputStream(insertUri));
                }

                ToastUtil.showToast(activity, RUtils.getString(activity, "syverio_core_save_picture_to_album_success"));
                XGLog.i("call XGCoreEntry.savePictureToAlbum() success above Build.VERSION_CODES.Q.");
            }
        } catch (Throwable e) {
            // Any failure in either branch, such as a missing source file, ends with the failure
            // toast instead of an exception to the caller.
            e.printStackTrace();
            ToastUtil.showToast(activity, RUtils.getString(activity, "syverio_core_save_picture_to_album_fail"));
            XGLog.i("call XGCoreEntry.savePictureToAlbum() failed. msg = " + e.getMessage());
        }
    }

    public static void copy(InputStream ins, OutputStream out) throws IOException {
        try {
            // 1024 << 4 is 16384, a 16 KB buffer; each pass writes only the len bytes just read,
            // so a short final read copies no stale data.
            byte[] buf = new byte[1024 << 4];
            int len;
            // With a null output nothing is copied and no error is raised, but the input is still
            // closed in finally.
            if (out != null) {
                while ((len = ins.read(buf)) != -1) {
                    out.write(buf, 0, len);
                }
                out.flush();
            }
        } finally {
            // Output closes before input; a failure while closing is printed, not rethrown, so it
            // cannot replace an earlier read or write error.
            try {
                if (out != null) {
                    out.close();
                }

                if (ins != null) {
                    ins.close();
                }
            } catch (Throwable throwable) {
                throwable.printStackTrace();
            }

        }
    }


    // 获取运营工具集合包情况
    public String getOperationToolInfo() throws JSONException {
        // Each probe records whether one optional module class can be loaded, giving five boolean
        // keys, e.g. {"qrcode":true,"share":false,...}. Class.forName also runs a found class's
        // static initializer.
        JSONObject object = new JSONObject();
        try {
            Class.forName("com.syverio.android.scan.activity.ScanRequestActivity");
            object.put("qrcode", true);
        } catch (ClassNotFoundException e) {
            object.put("qrcode", false);
        }

        try {
            Class.forName("com.syverio.xgshare.client.XGShareFactory");
            object.put("share", true);
        } catch (ClassNotFoundException e) {
            object.put("share", false);
        }

        try {
            Class.forName("com.syverio.message.impl.MessageApplicationHandler");
            object.put("TPNS", true);
        } catch (ClassNotFoundException e) {
            object.put("TPNS", false);
        }

        try {
            Class.forName("com.syverio.firebase.analytics.XGFirebaseAnalytics");
            object.put("firebase", true);
        } catch (ClassNotFoundException e) {
            object.put("firebase", false);
        }

        try {
            Class.forName("com.syverio.adjust.XGAdjust");
            object.put("adjust", true);
        } catch (ClassNotFoundException e) {
            object.put("adjust", false);
        }

        return object.toString();
    }

    /**
     * One presenter serves both role methods for the life of the singleton.
     */
    private final RecordRoleInfoPresenter recordRoleInfoPresenter = new RecordRoleInfoPresenter();

    public void recordRoleInfo(final Activity activity, final RoleInfo info, final String isCreateRole,final String channelData){
        recordRoleInfoPresenter.recordRoleInfo(activity,info,isCreateRole,channelData);
    }

    public void getRoleNamesSortByWeight(Activity activity,final String maxReturnCnt){
        recordRoleInfoPresenter.getRoleNamesSortByWeight(activity,maxReturnCnt);
    }

    // SYVERIO.callXGMethod reaches the methods below by name: info is the call's text, customInfo
    // goes back with a result that comes through callBack.

    public String getAppDownloadUrl(String info, XGGenericCallBack callBack, String customInfo) {
        // info, callBack and customInfo are unused; the URL is the return value itself, empty when
        // none is cached.
        return getAppDownloadUrl(SYVERIO.getInstance().getGameActivity());
    }

    /**
     * info: the picture's path.
     */
    public String savePictureToAlbum(String info, XGGenericCallBack callBack, String customInfo) {
        // Success or failure shows only as a toast; the returned string is always empty.
        savePictureToAlbum(SYVERIO.getInstance().getGameActivity(), info);
        return "";
    }

    public String getOperationToolInfo(String info, XGGenericCallBack callBack, String customInfo) throws JSONException {
        // Returns the module probe JSON directly and never uses callBack.
        return getOperationToolInfo();
    }

    /**
     * info: the role (RoleInfo's members) with "type" and "ext"; the result goes to callBack, or
     * without one to the record role callback.
     */
    public String recordRoleInfo(String info, XGGenericCallBack callBack, String customInfo) throws JSONException {
        // Malformed info throws JSONException here, before any callback is registered or request
        // made.
        JSONObject json = new JSONObject(info);
        if (callBack != null) {
            // Registered before the request starts so that an answer arriving later reaches this
            // wrapper.
            SYVERIO.getInstance().setRecordRoleInfoCallback(new GenericAnswer(callBack, customInfo));
        }
        // type and ext become empty strings when absent.
        recordRoleInfo(SYVERIO.getInstance().getGameActivity(), RoleInfo.parseJson(json), json.optString("type"), json.optString("ext"));
        return "";
    }

    /**
     * info: how many names at most; the names' JSON array goes to callBack, or without one to the
     * record role callback.
     */
    public String getRoleNamesSortByWeight(String info, XGGenericCallBack callBack, String customInfo) {
        if (callBack != null) {
            SYVERIO.getInstance().setRecordRoleInfoCallback(new GenericAnswer(callBack, customInfo));
        }
        // info is passed on unparsed as the maximum count.
        getRoleNamesSortByWeight(SYVERIO.getInstance().getGameActivity(), info);
        return "";
    }

    /**
     * The result goes to callBack, or without one to the face recognition callback.
     */
    public String faceRecognition(String info, XGGenericCallBack callBack, String customInfo) {
        if (callBack != null) {
            SYVERIO.getInstance().setFaceRecogCallback(new GenericAnswer(callBack, customInfo));
        }
        // Recognition runs in its own activity; its outcome arrives later through the registered
        // callback.
        XGFaceRecogActivity.startActivity(SYVERIO.getInstance().getGameActivity());
        return "";
    }

    /**
     * info: the extend info; the security app's code and token JSON go to callBack.
     */
    public String bindSecurityApp(String info, final XGGenericCallBack callBack, final String customInfo) {
        // The result goes straight to callBack without GenericAnswer: msg is dropped, json is
        // passed as is, and with no callBack the result is lost.
        new BindSecurityAppImpl().bind(XGInfo.getAuthInfo(), info, (code, msg, json) -> {
            if (callBack != null) {
                callBack.onXGGenericCallBack(code, customInfo, json);
            }
        });
        return "";
    }

    /**
     * info: {"type", "extraParams"}; the result goes to callBack, or without one to the bind info
     * callback.
     */
    public String bindInfoToGameWithBrowser(String info, XGGenericCallBack callBack, String customInfo) throws JSONException {
        JSONObject json = new JSONObject(info);
        if (callBack != null) {
            SYVERIO.getInstance().setBindInfoToGameWithBrowserCallback(new GenericAnswer(callBack, customInfo));
        }
        // A missing type or extraParams becomes an empty string; an object value for extraParams
        // is passed as its JSON text.
        new BindInfoToGameWithBrowser().bindInfoToGameWithBrowser(json.optString("type"), json.optString("extraParams"));
        return "";
    }

    /**
     * Hands a core service's result on to the generic callback of the callXGMethod call: success
     * as SUCCESS with "{}" (the names' JSON array for getRoleNamesSortByWeight), a failure as its
     * code with {"msg"}, a cancelled face recognition as FAIL with {"msg":"cancel"}.
     */
    private static class GenericAnswer implements RecordRoleInfoCallback, FaceRecogCallback, BindInfoToGameWithBrowserCallback {
        /**
         * Static nested class, so it holds no reference to the singleton; both fields are fixed at
         * construction and sent back with every answer.
         */
        private final XGGenericCallBack callBack;
        private final String customInfo;

        GenericAnswer(XGGenericCallBack callBack, String customInfo) {
            this.callBack = callBack;
            this.customInfo = customInfo;
        }

        /**
         * Every outcome goes through here, so customInfo always travels back unchanged.
         */
        private void answer(int code, String result) {
            callBack.onXGGenericCallBack(code, customInfo, result);
        }

        private void fail(int code, String msg) {
            // JSONObject.quote escapes and quotes msg, so a message a"b becomes {"msg":"a\"b"} and
            // stays valid JSON.
            answer(code, "{\"msg\":" + JSONObject.quote(msg) + "}");
        }

        public void onRecordRoleInfoSuccess() {
            answer(XGErrorCode.SUCCESS, "{}");
        }

        public void onRecordRoleInfoFail(int code, String msg) {
            fail(code, msg);
        }

        public void onGetRoleNamesSortByWeightSuccess(String roleNames) {
            // roleNames is forwarded as the result text itself, not wrapped in an object.
            answer(XGErrorCode.SUCCESS, roleNames);
        }

        public void onGetRoleNamesSortByWeightFail(int code, String msg) {
            fail(code, msg);
        }

        public void onFaceRecogSuccess() {
            answer(XGErrorCode.SUCCESS, "{}");
        }

        public void onFaceRecogCancel() {
            // A cancel has no code of its own, so it is reported as FAIL with the message cancel.
            fail(XGErrorCode.FAIL, "cancel");
        }

        public void onFaceRecogFail(int code, String msg) {
            fail(code, msg);
        }

        public void onBindInfoToGameWithBrowserOpenSuccess() {
            answer(XGErrorCode.SUCCESS, "{}");
        }

        public void onBindInfoToGameWithBrowserOpenFail(int code, String msg) {
            fail(code, msg);
        }
    }

}
