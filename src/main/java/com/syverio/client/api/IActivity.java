/*
 * Each call returns nothing and answers through its callback: ActivityCallBack for the captcha,
 * the binding and the gift code, QueryMobileInfoCallBack for the three lookups.
 */
package com.syverio.client.api;

import com.syverio.client.api.callback.ActivityCallBack;
import com.syverio.client.api.callback.QueryMobileInfoCallBack;
import com.syverio.client.api.entity.BindMobileInfo;

/**
 * 运营活动：手机绑定、礼包码
 */
public interface IActivity {
    void sendCaptcha(BindMobileInfo bindMobileInfo, ActivityCallBack callBack);

    /**
     * captcha goes with the same binding info that sendCaptcha took.
     */
    void bindMobile(BindMobileInfo bindMobileInfo, String captcha, ActivityCallBack callBack);

    void exchangeGiftCode(String uid, String roleId, String serverId, String zoneId, String giftCode, ActivityCallBack callBack);

    void getBindInfo(String jsonParams, QueryMobileInfoCallBack callBack);

    void getBindInfoByMobile(String mobile, QueryMobileInfoCallBack callBack);

    void getBindInfoByUid(String uid, QueryMobileInfoCallBack callBack);
}
