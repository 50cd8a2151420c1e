package com.syverio.client.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.opengl.GLSurfaceView;

import com.syverio.client.api.cocos2dx.SYVERIOCocos2dxWrapper;
import com.syverio.client.api.ue.SYVERIOUeWrapper;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.ActivityServer;
import standin.EngineReceiver;

/** The Cocos2d-x and Unreal bridges, from their wrappers to the engines' receivers. */
@RunWith(RobolectricTestRunner.class)
public class EngineBridgesTest extends EngineTestBase {

    private final TestChannel winner = new TestChannel("winner");

    @Override
    protected TestChannel[] channels() {
        return new TestChannel[] {winner};
    }

    @Test
    public void theGameActivityLifecycleReachesTheChannels() {
        assertSame(game, SYVERIO.getInstance().getGameActivity());
        controller.pause().stop().destroy();
        assertEquals(List.of("onPause", "onDestroy"), winner.calls);
    }

    private static boolean received(String call) {
        synchronized (EngineReceiver.calls) {
            return EngineReceiver.calls.contains(call);
        }
    }

    @Test
    public void cocosGetsEachMobileResultOnItsOwnReceiver() throws Exception {
        SYVERIOCocos2dxWrapper cocos = SYVERIOCocos2dxWrapper.getInstance();
        cocos.setCurrentActivity(game);
        cocos.setGlSurfaceView(new GLSurfaceView(game) {
            @Override
            public void queueEvent(Runnable r) {
                r.run();
            }
        });
        cocos.setCallback();
        cocos.sendCaptcha("13900000000", "u2", "s1", "z1", "r2", "role");
        await(() -> ActivityServer.captchas.containsKey("13900000000"));
        cocos.bindMobile("13900000000", "u2", "s1", "z1", "r2", "role", ActivityServer.captchas.get("13900000000"));
        await(() -> received("Cocos2dxActivityCallBack.onBindMobileFinish(0, bound)"));
        cocos.getBindInfoByMobile("13900000000");
        await(() -> received("Cocos2dxQueryMobileInfoCallBack.onGetBindInfoByMobile(0, bound)"));
        assertEquals("", cocos.callXGMethod("quiet", "x", "cp"));
    }

    @Test
    public void ueExchangesAGiftCodeOncePerRole() throws Exception {
        SYVERIOUeWrapper ue = SYVERIOUeWrapper.getInstance();
        ue.setCurrentActivity(game);
        ue.setCallback();
        ue.exchangeGiftCode("GIFT-UE", "u3", "s1", "z1", "r3");
        await(() -> received("SYVERIOUeNative.onCallBack(onExchangeGiftCodeFinish, {\"code\":0,\"msg\":\"gift code exchanged\",\"data\":\"{\\\"giftCode\\\":\\\"GIFT-UE\\\"}\"})"));
        ue.exchangeGiftCode("GIFT-UE", "u3", "s1", "z1", "r3");
        await(() -> EngineReceiver.calls.stream().anyMatch(c -> c.contains("\"code\":1004")));
        assertTrue(received("SYVERIOUeNative.onCallBack(onExchangeGiftCodeFinish, {\"code\":1004,\"msg\":\"gift code already used\",\"data\":\"\"})"));
    }
}
