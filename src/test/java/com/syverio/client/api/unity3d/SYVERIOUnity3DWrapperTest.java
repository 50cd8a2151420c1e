/*
 * Calls the Unity wrapper as a script would and reads back the JSON that reaches UnitySendMessage.
 * The inherited unity(method) waits for the first message for that method and removes it, so two
 * calls for one method read their answers in turn. EngineTestBase installs fresh copies of the
 * shipped channels and starts MainActivity before each test. The tests cover init, logout, pay
 * without a pay channel, mobile binding, callXGMethod errors, an absent module and entering a
 * game.
 */
package com.syverio.client.api.unity3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.syverio.client.api.EngineTestBase;
import com.syverio.client.api.SDKFactory;
import com.syverio.client.api.SYVERIO;
import com.syverio.client.api.XGErrorCode;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ActivityServer;

/** The jobs a Unity script starts, from SYVERIOUnity3DWrapper through SYVERIO and the shipped channels to UnitySendMessage. */
@RunWith(RobolectricTestRunner.class)
public class SYVERIOUnity3DWrapperTest extends EngineTestBase {
    private final SYVERIOUnity3DWrapper unity = SYVERIOUnity3DWrapper.getInstance();

    @Test
    public void initLogoutAndTheGettersReachUnity() throws Exception {
        // The callback is set only after MainActivity started, yet the init result must still be
        // delivered.
        unity.setCallback();
        // the login channel's init result came at MainActivity.onCreate, before the callback was set
        assertEquals(XGErrorCode.SUCCESS, unity("onInitSuccess").getInt("code"));
        assertEquals("google;winner", unity.getChannelId());
        assertEquals("true", unity.hasPackedChannel());
        assertFalse(unity.getDeviceId().isEmpty());

        unity.logout("{}");
        assertEquals(XGErrorCode.SUCCESS, unity("onLogoutFinish").getInt("code"));
        // The wrapper reports the user state as the string "0" after logout.
        assertEquals("0", unity.getUserState());
    }

    @Test
    public void payFailsWithoutAPayChannel() throws Exception {
        unity.setCallback();
        // Dropping the google channel leaves no channel able to pay, so pay must fail rather than
        // wait.
        SDKFactory.getSDKs().removeIf(channel -> channel.getChannelId().equals("google"));
        unity.pay("{\"productId\":\"gem.60\",\"gameTradeNo\":\"g2\"}");
        JSONObject fail = unity("onPayFail");
        assertEquals(XGErrorCode.NOT_SUPPORTED, fail.getInt("code"));
        // The fail answer echoes the game's own trade number so the script can match it.
        assertEquals("g2", fail.getString("gameTradeNo"));
    }

    @Test
    public void mobileBindingAsksTheActivityServer() throws Exception {
        unity.sendCaptcha("{\"mobile\":\"12\"}");
        // A mobile as short as "12" is refused by the activity server with 1001 before any captcha
        // is sent.
        assertEquals(1001, unity("onSendCaptchaFinish").getInt("code"));
        unity.sendCaptcha("{\"mobile\":\"13800000000\",\"uid\":\"u1\"}");
        assertEquals(0, unity("onSendCaptchaFinish").getInt("code"));

        unity.bindMobile("{\"mobile\":\"13800000000\",\"uid\":\"u1\"}", "wrong");
        assertEquals(1002, unity("onBindMobileFinish").getInt("code"));
        unity.bindMobile("{\"mobile\":\"13800000000\",\"uid\":\"u1\"}", ActivityServer.captchas.get("13800000000"));
        assertEquals(0, unity("onBindMobileFinish").getInt("code"));

        unity.getBindInfoByUid("u1");
        // The data field is a JSON string that has to be parsed again to read the bound mobile.
        assertEquals("13800000000", new JSONObject(unity("onGetBindInfoByUid").getString("data")).getString("mobile"));
    }

    @Test
    public void callXGMethodAnswersAMissingOrFailingMethod() throws Exception {
        unity.setCallback();
        // callXGMethod returns "" at once and gives its real answer through onXGGenericCallBack:
        // an unknown method gets NOT_SUPPORTED.
        assertEquals("", unity.callXGMethod("missing", "x", "cp"));
        assertEquals(XGErrorCode.NOT_SUPPORTED, unity("onXGGenericCallBack").getInt("code"));
        // A known method given params that are not JSON answers FAIL and still echoes the
        // customInfo "cp".
        assertEquals("", unity.callXGMethod("recordRoleInfo", "not json", "cp"));
        JSONObject answer = unity("onXGGenericCallBack");
        assertEquals(XGErrorCode.FAIL + " cp", answer.getInt("code") + " " + answer.getString("customInfo"));
    }

    @Test
    public void aCallForAnAbsentModuleIsAnsweredWithAFailure() throws Exception {
        // The live module's class is not present, so the answer is NOT_SUPPORTED and its message
        // names the class it looked for.
        unity.initXgLiveRtmpUrl("rtmp://127.0.0.1/live", 1);
        JSONObject answer = unity("onLiveCallBack");
        assertEquals(XGErrorCode.NOT_SUPPORTED, answer.getInt("code"));
        assertTrue(answer.getString("msg").contains("com.xsj.client.xglive.XgLiveSdk"));
    }

    @Test
    public void enterGameKeepsTheRoleAndTellsThePayChannel() throws Exception {
        unity.onEnterGame("{\"uid\":\"u1\",\"roleId\":\"r1\",\"serverId\":\"s1\"}");
        // The role from onEnterGame is kept as the current role.
        assertEquals("r1", SYVERIO.getInstance().getCurrentRoleInfo().getRoleId());
        // the google channel looks for purchases left over for the role
        await(() -> play.calls.stream().filter("queryPurchases inapp"::equals).count() == 2);
    }
}
