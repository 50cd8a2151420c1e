package com.syverio.client.api;

import android.app.Activity;

import com.syverio.client.api.callback.AccountBindCallBack;
import com.syverio.client.api.callback.ExitCallBack;
import com.syverio.client.api.callback.PayCallBack;
import com.syverio.client.api.callback.ProductInfoCallBack;
import com.syverio.client.api.callback.UserCallBack;
import com.syverio.client.api.callback.XGGenericCallBack;
import com.syverio.client.api.entity.PayInfo;

import java.util.List;

/**
 * 游戏可用SDK接口
 *
 */
public interface IXGSDK extends IAndroidLifeCycle, IDataMonitor, IActivity, ILive, IShare, IPush, IFeedback, IQuestionnaire, IAnnounce, ISocial, IStatistics, IXGFCMPush
{
    /** XGSDK版本 */
    String XGVERSION = "2.3.13";
    
    /** 接收游戏后台透传信息的广播 */
    String XG_BROADCAST_ACTION = "com.syverio.action";
    /** 游戏后台透传信息的key */
    String XG_BROADCAST_PAYLOAD_KEY = "xgpayload";
    
    //***********************************飞行模式相关定义************************************
    /** Server扫码场景定义, 登录 */
    String SCAN_QRCODE_SCENE_LOGIN="1";
    /** Server扫码场景定义, 支付 */
    String SCAN_QRCODE_SCENE_PAY="2";
    
    /** 申请临时权限 */
    String REQUEST_PERMISSION = "requestPermissions";
    
    /** 申请临时权限请求码 */
    int REQUEST_PERMISSION_CODE = 0x65;
    
    /** 申请临时权限请求码前缀 */
    String XG_REQUEST_PERMISSION_PREFIX = "syverioRequest_";
    
    /** 同意隐私条款的时间 */
    String AGREE_XG_PRIVACY_TIME = "agreeXgPrivacyTime";
    /**
     * 设置配置环境
     * @param configName    配置环境名
     */
    void setConfigProperties(String configName);

    /**
     * 代理登陆
     *
     * @param activity 调用登陆的Activity
     * @param extraInfo 带入SDK的参数
     */
    void login(Activity activity, String extraInfo);

    /**
     * 注销
     * @param activity 调用注销的Activity
     * @param extraInfo 带入SDK的参数
     */
    void logout(Activity activity, String extraInfo);

    /**
     * 切换账号
     * @param activity 调用切换账号的Activity
     * @param extraInfo 带入SDK的参数
     */
    void switchAccount(Activity activity, String extraInfo);
    /**
     * 打开用户中心
     * @param activity 调用打开用户中心的Activity
     * @param extraInfo 带入SDK的参数
     */
    void openUserCenter(Activity activity, String extraInfo);
    
    /**
     * 退出游戏接口
     * @param activity 调用退出的Activity
     * @param extraInfo 带入SDK的参数
     * @param exitCallBack 退出回调函数
     */
    void exit(Activity activity, ExitCallBack exitCallBack, String extraInfo);

    /**
     * 释放游戏资源
     * @param activity 调用退出的Activity
     * @param extraInfo 带入SDK的参数
     */
    void releaseResource(Activity activity, String extraInfo);
    
    /**
     * 绑定第三方账号
     * @param activity
     * @param extraInfo
     */
    void bindAccount(Activity activity, String extraInfo);
    
	/**
	 * 获取用户账户绑定状态
	 */
	void getAccountBindState();
    
    /**
     * 支付接口
     * @param activity 调用支付的Activity
     * @param payInfo 支付信息
     * @param payCallBack 支付回调函数
     */
    void pay(Activity activity, PayInfo payInfo, PayCallBack payCallBack);

    /**
     * 登陆回调
     * @param userCallBack 登陆回调函数
     */
    void setUserCallBack(UserCallBack userCallBack);

    /**
     * 支付回调
     * @param payCallBack 支付回调函数
     */
    void setPayCallBack(PayCallBack payCallBack);

    /**
     * 是否加入QQ群
     * @param qqGroupKey 加群的key
     * @return 是否加入成功
     */
    boolean joinQQGroup(String qqGroupKey);
    
    /**
     * 绑定第三方账号返回
     * @param accountBindCallBack
     */
    void setAccountBindCallBack(AccountBindCallBack accountBindCallBack);
    
    /**
     * 获取设备号
     */
    String getDeviceId();
    
    /**
     * 获取渠道号
     */
    String getChannelId();

    /**
     * The return type is Object, so the caller must know and cast the concrete result of the named
     * method.
     */
    Object callXGMethod(String methodName, Object param, XGGenericCallBack callBack, String renderType);

    int getUserState();

    void setPingServer(String pingServer);

    /**
     * 获取商品信息
     * @param skuIdList
     */
    void getProductsInfo(List<String> skuIdList);
    /**
     * 商品信息回调
     * @param productInfoCallBack
     */
    void setProductInfoCallBack(ProductInfoCallBack productInfoCallBack);
    
    void writeReview(String fileName);
    void switchLanguage(String language);
    /**
     * 选取商品
     * @param skuId
     */
    void onSelectProduct(String skuId);

    void onLogoutGame(String customParams);

    /**
     * 游戏后台回调下单结果
     * @param productId
     * @param state
     * @param gameTradeNo
     * @param code
     */
    void onGameCreateOrderResult(String productId, String state, String gameTradeNo, String code, String msg);
    
    boolean hasPackedChannel();
    
    /**
     * Takes a method name as a String, the same form callXGMethod accepts.
     */
    boolean isMethodSupport(String methodName);

    //***********************************飞行模式相关接口************************************
    /**
     * 外投二维码成功回调
     * @param urlString
     */
    void scanQrCodeSuccess(String urlString);
    /**
     * 外投二维码失败回调
     */
    void scanQrCodeFail(String resultCode, String msg);
    /**
     * 外投二维码扫二维码方式
     */
    void scanQRCode(String method);
    void openSystemSettings(String label);
    /**
     * The constant REQUEST_PERMISSION holds this method's name as a string.
     * REQUEST_PERMISSION_CODE is 0x65, which is 101 in decimal.
     */
    void requestPermissions(String[] permissions);
}
