package com.syverio.client.api;

import android.app.Activity;

import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.PayInfo;
import com.syverio.client.api.entity.PayResult;
import com.syverio.client.api.entity.RoleInfo;
import com.syverio.client.api.utils.XGChannelUtil;
import com.syverio.client.inner.XGChannel;

import java.util.ArrayList;
import java.util.List;

/** A channel for the tests: answers at once and records what it was asked. */
public class TestChannel extends XGChannel {
    public final List<String> calls = new ArrayList<>();
    private final String id;

    public TestChannel(String id) {
        this.id = id;
    }

    @Override
    public String getChannelId() {
        return id;
    }

    @Override
    public void onCreate(Activity activity) {
        if (XGChannelUtil.isLoginChannel(id)) {
            mUserCallBack.onInitSuccess(XGErrorCode.SUCCESS, "Succes.", "");
        }
    }

    @Override
    public void login(Activity activity, String extraInfo) {
        mUserCallBack.onLoginSuccess(XGErrorCode.SUCCESS, "{\"uid\":\"u1\",\"token\":\"t1\"}");
    }

    @Override
    public void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack) {
        payCallBack.onPaySuccess(payInfo, new PayResult(XGErrorCode.SUCCESS, "Succes.", payInfo.getGameTradeNo(), "xg-1", "", ""));
    }

    @Override
    public void onPause(Activity activity) {
        calls.add("onPause");
    }

    @Override
    public void onDestroy(Activity activity) {
        calls.add("onDestroy");
    }

    @Override
    public void onEnterGame(RoleInfo roleInfo) {
        calls.add("onEnterGame " + roleInfo.getRoleId());
    }

    public String echo(String info, XGGenericCallBack callBack, String customInfo) {
        callBack.onXGGenericCallBack(XGErrorCode.SUCCESS, customInfo, info);
        return "echo " + info;
    }

    public void quiet(String info, XGGenericCallBack callBack, String customInfo) {
        calls.add("quiet " + info);
    }
}
