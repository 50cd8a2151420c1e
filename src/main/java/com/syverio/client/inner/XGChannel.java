package com.syverio.client.inner;

import android.app.Activity;

import com.syverio.client.api.XGErrorCode;
import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ProductInfoCallBack;
import com.syverio.client.api.callback.ShareCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.entity.ShareInfo;
import com.syverio.client.api.utils.XGLog;

import java.util.List;

/**
 * A channel (com.syverio.client.{id}.impl.XGChannelImpl), loaded by SDKFactory with its public
 * no-arg constructor. A channel reports login results through mUserCallBack, which SYVERIO sets.
 * Besides these members a channel may offer public methods (String info, XGGenericCallBack,
 * String customInfo) that SYVERIO.callXGMethod calls by name.
 */
public abstract class XGChannel {
    protected UserCallBack mUserCallBack;

    public void setUserCallBack(UserCallBack userCallBack) {
        mUserCallBack = userCallBack;
    }

    public abstract String getChannelId();

    public abstract void login(Activity activity, String extraInfo);

    public abstract void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack);

    /**
     * Whether the channel has the public method methodName for callXGMethod.
     */
    public boolean isMethodSupported(String methodName) {
        return false;
    }

    /**
     * Without a channel account there is nothing to log out of: reports the logout done.
     */
    public void logout(Activity activity, String extraInfo) {
        if (mUserCallBack != null) {
            mUserCallBack.onLogoutFinish(XGErrorCode.SUCCESS, "Succes.");
        }
    }

    public void switchAccount(Activity activity, String extraInfo) {
        logout(activity, extraInfo);
        login(activity, extraInfo);
    }

    public void openUserCenter(Activity activity, String extraInfo) {
        XGLog.i(getChannelId() + " has no user center");
    }

    public void bindAccount(Activity activity, String extraInfo) {
        XGLog.i(getChannelId() + " has no account binding");
    }

    /**
     * Without an exit screen of its own the game shows its own.
     */
    public void exit(Activity activity, ExitCallBack exitCallBack, String extraInfo) {
        exitCallBack.onNoChannelExiter();
    }

    public void releaseResource(Activity activity, String extraInfo) {
    }

    /**
     * @return whether the channel shares; false leaves the share to others
     */
    public boolean share(Activity activity, ShareInfo shareInfo, ShareCallBack shareCallBack) {
        return false;
    }

    public void getProductsInfo(List<String> productIds, ProductInfoCallBack productInfoCallBack) {
        productInfoCallBack.onProductsInfo(XGErrorCode.NOT_SUPPORTED, getChannelId() + " has no product info", "");
    }

    public void onCreate(Activity activity) {
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    public void onEnterGame(RoleInfo roleInfo) {
    }
}
