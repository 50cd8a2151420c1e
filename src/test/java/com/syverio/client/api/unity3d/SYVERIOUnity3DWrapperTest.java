package com.syverio.client.api.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syverio.client.api.EngineTestBase;
import com.syverio.client.api.SDKFactory;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.TestChannel;
import com.syverio.client.api.XGErrorCode;
import com.syverio.client.api.utils.XGInfo;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.ActivityServer;

/** The jobs a Unity script starts, from SYVERIOUnity3DWrapper through SYVERIO to UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class SYVERIOUnity3DWrapperTest extends EngineTestBase {
    private final TestChannel winner = new TestChannel("winner");
    private final TestChannel google = new TestChannel("google");
    private final SYVERIOUnity3DWrapper unity = SYVERIOUnity3DWrapper.getInstance();

    @Override
    protected TestChannel[] channels() {
        return new TestChannel[] {google, winner};
    }

    @Test
    public void initLoginLogoutAndTheGettersReachUnity() throws Exception {
        unity.setCallback();
        // the login channel's init result came at MainActivity.onCreate, before the callback was set
        assertEquals(XGErrorCode.SUCCESS, unity("onInitSuccess").getInt("code"));
        assertEquals("google;winner", unity.getChannelId());
        assertEquals("true", unity.hasPackedChannel());
        assertFalse(unity.getDeviceId().isEmpty());

        unity.login("{}");
        assertEquals("t1", new JSONObject(unity("onLoginSuccess").getString("authInfo")).getString("token"));
        assertEquals("1", unity.getUserState());
        assertEquals("t1", XGInfo.getAuthToken());
        unity.logout("{}");
        assertEquals(XGErrorCode.SUCCESS, unity("onLogoutFinish").getInt("code"));
        assertEquals("0", unity.getUserState());
    }

    @Test
    public void payGoesToThePayChannelAndFailsWithoutOne() throws Exception {
        unity.setCallback();
        unity.pay("{\"productId\":\"p1\",\"gameTradeNo\":\"g1\",\"payAmount\":600}");
        assertEquals("g1", unity("onPaySuccess").getString("gameTradeNo"));

        SDKFactory.getSDKs().remove(google);
        unity.pay("{\"productId\":\"p1\",\"gameTradeNo\":\"g2\"}");
        JSONObject fail = unity("onPayFail");
        assertEquals(XGErrorCode.NOT_SUPPORTED, fail.getInt("code"));
        assertEquals("g2", fail.getString("gameTradeNo"));
    }

    @Test
    public void mobileBindingAsksTheActivityServer() throws Exception {
        unity.sendCaptcha("{\"mobile\":\"12\"}");
        assertEquals(1001, unity("onSendCaptchaFinish").getInt("code"));
        unity.sendCaptcha("{\"mobile\":\"13800000000\",\"uid\":\"u1\"}");
        assertEquals(0, unity("onSendCaptchaFinish").getInt("code"));

        unity.bindMobile("{\"mobile\":\"13800000000\",\"uid\":\"u1\"}", "wrong");
        assertEquals(1002, unity("onBindMobileFinish").getInt("code"));
        unity.bindMobile("{\"mobile\":\"13800000000\",\"uid\":\"u1\"}", ActivityServer.captchas.get("13800000000"));
        assertEquals(0, unity("onBindMobileFinish").getInt("code"));

        unity.getBindInfoByUid("u1");
        assertEquals("13800000000", new JSONObject(unity("onGetBindInfoByUid").getString("data")).getString("mobile"));
    }

    @Test
    public void callXGMethodCallsTheChannelMethodByName() throws Exception {
        unity.setCallback();
        assertEquals("echo hi", unity.callXGMethod("echo", "hi", "cp"));
        JSONObject answer = unity("onXGGenericCallBack");
        assertEquals("cp", answer.getString("customInfo"));
        assertEquals("hi", answer.getString("result"));

        // a void method and a missing one still give a result the bridges can print
        assertEquals("", unity.callXGMethod("quiet", "x", "cp"));
        assertTrue(winner.calls.contains("quiet x") || google.calls.contains("quiet x"));
        assertEquals("", unity.callXGMethod("missing", "x", "cp"));
        assertEquals(XGErrorCode.NOT_SUPPORTED, unity("onXGGenericCallBack").getInt("code"));
    }

    @Test
    public void aCallForAnAbsentModuleIsAnsweredWithAFailure() throws Exception {
        unity.initXgLiveRtmpUrl("rtmp://127.0.0.1/live", 1);
        JSONObject answer = unity("onLiveCallBack");
        assertEquals(XGErrorCode.NOT_SUPPORTED, answer.getInt("code"));
        assertTrue(answer.getString("msg").contains("com.xsj.client.xglive.XgLiveSdk"));
    }

    @Test
    public void enterGameKeepsTheRoleTellsTheChannelsAndIsReported() {
        ShadowLog.clear();
        unity.onEnterGame("{\"uid\":\"u1\",\"roleId\":\"r1\",\"serverId\":\"s1\"}");
        assertEquals("r1", SYVERIO.getInstance().getCurrentRoleInfo().getRoleId());
        assertTrue(winner.calls.contains("onEnterGame r1"));
        assertTrue(ShadowLog.getLogsForTag("SYVERIO").stream()
                .anyMatch(log -> log.msg.contains("\"event\":\"enterGame\"") && log.msg.contains("\"roleId\":\"r1\"")));
    }
}
