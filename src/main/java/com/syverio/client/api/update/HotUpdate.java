package com.syverio.client.api.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.syverio.client.api.SDKFactory;
import com.syverio.client.api.utils.XGInfo;
import com.syverio.client.api.utils.XGLog;

import java.io.File;

/**
 * The SDK's payload dir app_syverio-pwd, filled from the assets' syverio-pwd folder, and the
 * hot-update check. The payload's decoding and the hot-update server are not part of this project:
 * deCryptPwdDir leaves the payload as it is, and the check only logs.
 */
public class HotUpdate {
    private static final String PWD_DIR = XGInfo.CONFIG_DIR;
    public static final int MSG_CHECK_UPDATE = 1;
    private static String dataVersion = "0.0";

    /**
     * Copies every file of the assets' syverio-pwd folder into app_syverio-pwd.
     */
    public static void copyFileFromAsserts(Context context) {
        File pwdDir = context.getDir(PWD_DIR, Context.MODE_PRIVATE);
        try {
            String[] names = context.getAssets().list(PWD_DIR);
            for (String name : names == null ? new String[0] : names) {
                SDKFactory.copyFromAssets(context, PWD_DIR + "/" + name, new File(pwdDir, name));
            }
        } catch (Exception e) {
            XGLog.e("can not copy " + PWD_DIR + " from assets", e);
        }
    }

    /**
     * Stand-in: decoding the SDK's hidden payload is not part of this project, so the files in
     * app_syverio-pwd are left as they are (the shipped config there is plain JSON).
     */
    public static void deCryptPwdDir(Context context) {
        XGLog.i("deCryptPwdDir: payload left as it is");
    }

    public static void setDataVersion(String version) {
        dataVersion = version;
    }

    /**
     * Stand-in: the files a hot update leaves behind are the hot-update server's, which is not
     * part of this project; there is nothing to delete.
     */
    public static void deleteSyverioFile(Context context) {
        XGLog.i("deleteSyverioFile: no hot-update files");
    }

    /**
     * SDKFactory sends the check to its handler itself; the stand-in keeps no other reference.
     */
    public static void setHandler(MyHandler myHandler) {
    }

    public static class MyHandler extends Handler {
        private final Context context;

        public MyHandler(Context context, Looper looper) {
            super(looper);
            this.context = context;
        }

        /**
         * what 1 is the hot-update check. Stand-in: the hot-update server is not part of this
         * project, so the check only logs.
         */
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_CHECK_UPDATE) {
                XGLog.i("hot update check for " + context.getPackageName() + ": no hot-update server, data version " + dataVersion);
            }
        }
    }
}
