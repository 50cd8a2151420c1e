package com.syverio.client.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.syverio.client.api.utils.XGInfo;
import com.tencent.tmgp.jxqy.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.EngineReceiver;
import standin.GameServer;
import standin.PlayBilling;
import standin.SdkEndpoints;

/** The game as the engine sees it: MainActivity up, with the shipped channels or a test's own. */
public abstract class EngineTestBase {
    private final List<com.syverio.client.inner.XGChannel> realChannels = new ArrayList<>();
    protected ActivityController<MainActivity> controller;
    protected MainActivity game;
    protected PlayBilling play;

    /** The channels the test runs with: new ones of the shipped channels' classes, as a new process loads them. */
    protected com.syverio.client.inner.XGChannel[] channels() throws Exception {
        List<com.syverio.client.inner.XGChannel> shipped = new ArrayList<>();
        for (com.syverio.client.inner.XGChannel channel : realChannels) {
            shipped.add(channel.getClass().getConstructor().newInstance());
        }
        return shipped.toArray(new com.syverio.client.inner.XGChannel[0]);
    }

    @Before
    public void startGame() throws Exception {
        GameServer.start();
        play = PlayBilling.start();
        // no Play services here: the Facebook SDK's look-up of the advertising id finds none
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
        // the test channel's user has passed the activation-code gate before
        SdkEndpoints.activate("u1");
        UnityPlayer.messages.clear();
        EngineReceiver.calls.clear();
        // as in a new process, the game sets its callbacks after the SDK started
        SYVERIO.getInstance().setUserCallBack(null);
        realChannels.addAll(SDKFactory.getSDKs());
        SDKFactory.getSDKs().clear();
        SDKFactory.getSDKs().addAll(List.of(channels()));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        game = controller.get();
    }

    @After
    public void restoreChannels() {
        SDKFactory.getSDKs().clear();
        SDKFactory.getSDKs().addAll(realChannels);
    }

    /** Runs the main looper until done, for at most 5 s. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        await(done, 5000);
    }

    /** Runs the main looper until done, for at most millis. */
    public static void await(BooleanSupplier done, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        boolean finished;
        while (!(finished = done.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", finished);
    }

    /** A package whose config is the shipped one with name set to value. */
    public static void configWith(String name, String value) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject config = new JSONObject(new String(app.getAssets().open(XGInfo.CONFIG_DIR + "/" + XGInfo.CONFIG_NAME).readAllBytes()));
        Files.write(new File(app.getDir(XGInfo.CONFIG_DIR, 0), XGInfo.CONFIG_NAME).toPath(), config.put(name, value).toString().getBytes());
        XGInfo.loadFromLocalConfig(app);
    }

    /** The payload of the first message Unity got for method (waiting for it), taken off the list. */
    public static JSONObject unity(String method) throws Exception {
        await(() -> UnityPlayer.messages.stream().anyMatch(m -> m[1].equals(method)));
        synchronized (UnityPlayer.messages) {
            String[] first = UnityPlayer.messages.stream().filter(m -> m[1].equals(method)).findFirst().get();
            UnityPlayer.messages.remove(first);
            return new JSONObject(first[2]);
        }
    }
}
