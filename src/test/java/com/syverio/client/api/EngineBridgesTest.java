/*
 * Drives the Unity, Cocos2d-x and Unreal wrappers on the game that EngineTestBase starts before
 * each test, and checks what comes out. Results from the Cocos2d-x and Unreal wrappers are read
 * from EngineReceiver.calls, where each engine call is recorded as a string. The cocos() helper
 * points the Cocos2d-x wrapper at the game activity and at a GLSurfaceView that runs queued events
 * on the spot, so no GL thread is needed. The inherited await pumps the main looper until an
 * expected string appears or 5 s pass.
 */
package com.syverio.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.opengl.GLSurfaceView;

import com.syverio.client.api.cocos2dx.SYVERIOCocos2dxWrapper;
import com.syverio.client.api.ue.SYVERIOUeWrapper;
import com.syverio.client.api.unity3d.SYVERIOUnity3DWrapper;
import com.syverio.client.core.activity.XGCommonWebActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ActivityServer;
import standin.EngineReceiver;

/** The Cocos2d-x and Unreal bridges, from their wrappers to the engines' receivers. */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgesTest extends EngineTestBase {

    @Test
    public void theGameActivityLifecycleReachesTheChannels() {
        // The started MainActivity must be the activity SYVERIO hands to channels, or lifecycle
        // calls would not reach them.
        assertSame(game, SYVERIO.getInstance().getGameActivity());
        // Walks the game through its remaining lifecycle so the channels see destroy.
        controller.pause().stop().destroy();
        // the google channel ends its Play connection
        assertEquals("endConnection", play.calls.get(play.calls.size() - 1));
    }

    @Test
    public void eachBridgeOpensTheWebPageAtItsUrl() {
        // Each wrapper takes its URL at a different position: first for Unity, fourth for
        // Cocos2d-x and fourth for Unreal.
        SYVERIOUnity3DWrapper.getInstance().openWebActivity("http://127.0.0.1/unity", "title", "1", "0", "0");
        SYVERIOCocos2dxWrapper.getInstance().setCurrentActivity(game);
        SYVERIOCocos2dxWrapper.getInstance().openWebActivity("google", "pkg", "activity", "http://127.0.0.1/cocos", "127.0.0.1");
        SYVERIOUeWrapper.getInstance().setCurrentActivity(game);
        SYVERIOUeWrapper.getInstance().openWebActivity("title", "100", "100", "http://127.0.0.1/ue", "");
        List<String> pages = new ArrayList<>();
        // Drains every intent the game started; other activities may be among them, so only
        // XGCommonWebActivity intents are kept.
        for (Intent next; (next = shadowOf(game).getNextStartedActivity()) != null; ) {
            if (next.getComponent().getClassName().equals(XGCommonWebActivity.class.getName())) {
                pages.add(next.getStringExtra("extra_url"));
            }
        }
        // the latest first
        assertEquals(List.of("http://127.0.0.1/ue", "http://127.0.0.1/cocos", "http://127.0.0.1/unity"), pages);
    }

    /**
     * Reads the shared call list under its own monitor while receivers may still be appending to
     * it.
     */
    private static boolean received(String call) {
        synchronized (EngineReceiver.calls) {
            return EngineReceiver.calls.contains(call);
        }
    }

    /** The Cocos2d-x bridge as the game sets it up, its GL thread run at once. */
    private SYVERIOCocos2dxWrapper cocos() {
        SYVERIOCocos2dxWrapper cocos = SYVERIOCocos2dxWrapper.getInstance();
        cocos.setCurrentActivity(game);
        // Overriding queueEvent to run the task on the calling thread makes results that are
        // posted to the GL thread arrive without a render loop.
        cocos.setGlSurfaceView(new GLSurfaceView(game) {
            @Override
            public void queueEvent(Runnable r) {
                r.run();
            }
        });
        cocos.setCallback();
        return cocos;
    }

    @Test
    public void cocosGetsEachMobileResultOnItsOwnReceiver() throws Exception {
        SYVERIOCocos2dxWrapper cocos = cocos();
        cocos.sendCaptcha("13900000000", "u2", "s1", "z1", "r2", "role");
        await(() -> ActivityServer.captchas.containsKey("13900000000"));
        cocos.bindMobile("13900000000", "u2", "s1", "z1", "r2", "role", ActivityServer.captchas.get("13900000000"));
        // A Cocos2d-x result arrives as a call on the receiver named for that job, carrying code 0
        // and the message "bound".
        await(() -> received("Cocos2dxActivityCallBack.onBindMobileFinish(0, bound)"));
        cocos.getBindInfoByMobile("13900000000");
        await(() -> received("Cocos2dxQueryMobileInfoCallBack.onGetBindInfoByMobile(0, bound)"));
    }

    @Test
    public void cocosExchangesAGiftCodeOnceForEachRoleOfAServer() throws Exception {
        SYVERIOCocos2dxWrapper cocos = cocos();
        // Role r71 exchanges the same code twice and r72 once, so three finish calls are expected.
        cocos.exchangeGiftCode("s7", "Server 7", "r71", "Ann", "GIFT-CC");
        cocos.exchangeGiftCode("s7", "Server 7", "r72", "Bob", "GIFT-CC");
        cocos.exchangeGiftCode("s7", "Server 7", "r71", "Ann", "GIFT-CC");
        // All three answers are awaited before counting, since they arrive in no fixed order.
        await(() -> EngineReceiver.calls.stream().filter(call -> call.contains("onExchangeGiftCodeFinish")).count() == 3);
        // Two answers, one for each distinct role, succeed with code 0; the repeat for r71 gets
        // 1004.
        assertEquals(2, EngineReceiver.calls.stream().filter(call -> call.contains("onExchangeGiftCodeFinish(0,")).count());
        assertTrue(EngineReceiver.calls.stream().anyMatch(call -> call.contains("onExchangeGiftCodeFinish(1004,")));
    }

    @Test
    public void ueExchangesAGiftCodeOncePerRole() throws Exception {
        SYVERIOUeWrapper ue = SYVERIOUeWrapper.getInstance();
        ue.setCurrentActivity(game);
        ue.setCallback();
        ue.exchangeGiftCode("GIFT-UE", "u3", "s1", "z1", "r3");
        // The Unreal bridge sends one onCallBack with the job name and a JSON body whose data
        // field is itself JSON held as an escaped string.
        await(() -> received("SYVERIOUeNative.onCallBack(onExchangeGiftCodeFinish, {\"code\":0,\"msg\":\"gift code exchanged\",\"data\":\"{\\\"giftCode\\\":\\\"GIFT-UE\\\"}\"})"));
        // The same role asking again must be answered with 1004, "gift code already used" and
        // empty data.
        ue.exchangeGiftCode("GIFT-UE", "u3", "s1", "z1", "r3");
        await(() -> EngineReceiver.calls.stream().anyMatch(c -> c.contains("\"code\":1004")));
        assertTrue(received("SYVERIOUeNative.onCallBack(onExchangeGiftCodeFinish, {\"code\":1004,\"msg\":\"gift code already used\",\"data\":\"\"})"));
    }
}
