package com.fenredor.data.client.whalesdk.impl.utils;

import android.content.Context;
import android.text.TextUtils;

import com.fenredor.data.client.whalesdk.impl.enviroment.WhaleSDKEnviroment;

/**
 * The device id reported to the whale SDK's server: the OAID where the device gives one, else the
 * device id of WhaleSDKEnviroment (Android ID, else the stored UUID).
 */
public class DeviceIdUtil {

    private static final DeviceIdUtil instance = new DeviceIdUtil();

    public static DeviceIdUtil getInstance() {
        return instance;
    }

    public String getDeviceId(Context context, String oaid) {
        return TextUtils.isEmpty(oaid) ? WhaleSDKEnviroment.getDeviceId() : oaid;
    }
}
