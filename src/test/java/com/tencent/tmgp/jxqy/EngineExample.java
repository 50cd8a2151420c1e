package com.tencent.tmgp.jxqy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import com.jx.SupportCutouts.SafeArea;
import com.syverio.client.api.EngineTestBase;
import com.syverio.client.api.unity3d.SYVERIOUnity3DWrapper;
import com.syverio.client.core.dialog.XGActivationDialog;
import com.unity3d.player.UnityPlayer;
import com.velberia.KGSpeakerEx.KGXFAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.GameServer;
import standin.LoginEndpoints;
import standin.PlayBilling;
import standin.SdkEndpoints;
import th.zenbeno.loginsdk.LoginSDKTest;
import th.zenbeno.loginsdk.MD5;

/**
 * The README's start: Robolectric is the Android host. It boots the app from the manifest, launches
 * the launcher activity and plays the engine's part, printing what reaches Unity.
 * Run with: mvn -q test -Dtest=EngineExample
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
	@Test
	public void run() throws Exception {
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
		GameServer.start();
		PlayBilling.start();
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
		ObbRefreshActivity launcher = Robolectric.setupActivity(ObbRefreshActivity.class);
		Intent next = shadowOf(launcher).getNextStartedActivity();
		MainActivity game = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		System.out.println("game activity: " + game.getClass().getName());

		System.out.println("SafeArea.GetSafeArea() = " + SafeArea.GetSafeArea());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
				.putExtra(BatteryManager.EXTRA_LEVEL, 45)
				.putExtra(BatteryManager.EXTRA_SCALE, 50));
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("battery level " + game.getBatteryReceiver().getBatteryLevel()
				+ ", charging " + game.getBatteryReceiver().isCharging());

		// a Unity script's calls on the SDK; its callbacks arrive at GameObject "SYVERIOCallBack"
		SYVERIOUnity3DWrapper sdk = SYVERIOUnity3DWrapper.getInstance();
		sdk.setCallback();
		System.out.println("getChannelId() = " + sdk.getChannelId() + ", hasPackedChannel() = " + sdk.hasPackedChannel()
				+ ", getUserState() = " + sdk.getUserState());
		// login opens the winner channel's login screen: the player logs in with an account the login server
		// knows; the SDK server has no activation code for this new player, so the login stops at its gate
		LoginEndpoints.accounts.put("w3|player09", new LoginEndpoints.Account("900001", MD5.CMD5("secret1"), ""));
		sdk.login("{}");
		LoginSDKTest.submitLogin(LoginSDKTest.page(LoginSDKTest.open(), LoginSDKTest.W3), "player09", "secret1");
		EngineTestBase.await(() -> ShadowDialog.getLatestDialog() instanceof XGActivationDialog);
		System.out.println("login: the activation-code dialog asks for a code; getUserState() = " + sdk.getUserState());
		// the google channel pays through the Play stand-in: its products, and a pay the player does not pay
		sdk.getProductsInfo("[\"gem.60\",\"gem.300\"]");
		sdk.pay("{\"uid\":\"900001\",\"roleId\":\"r1\",\"productId\":\"gem.60\",\"totalAmount\":99,\"payAmount\":99,\"gameTradeNo\":\"g1\"}");
		EngineTestBase.await(() -> UnityPlayer.messages.stream().anyMatch(m -> m[1].equals("onPayCancel")));
		System.out.println("callXGMethod(\"inviteFriend\") = \"" + sdk.callXGMethod("inviteFriend", "", "invite") + "\"");
		sdk.onEnterGame("{\"uid\":\"u1\",\"zoneId\":\"z1\",\"serverId\":\"s1\",\"roleId\":\"r1\"}");
		sdk.sendCaptcha("{\"mobile\":\"13800000000\",\"uid\":\"u1\"}");
		long end = System.currentTimeMillis() + 5000;
		while (!UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[1].equals("onSendCaptchaFinish")
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}

		// the SDK's monitor sends its events, the game's among them, to the SDK server: ten every 10 s
		for (int i = 0; i < 10 && !String.valueOf(SdkEndpoints.received.get("/monitor/report")).contains("\"action\":\"enterGame\""); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
			Thread.sleep(100);
		}
		Matcher action = Pattern.compile("\"action\":\"(\\w+)").matcher(String.valueOf(SdkEndpoints.received.get("/monitor/report")));
		System.out.println("events at the SDK server's /monitor/report: " + action.results().map(found -> found.group(1)).toList());

		// voice: the engine starts dictation; the microphone (here one second of a 500 Hz square wave)
		// is recorded and recognised by the iFlytek stand-in, then the clip is played back
		var microphone = new ShadowAudioRecord.AudioRecordSource() {
			int samples = 16000;
			volatile boolean drained;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				drained = samples == 0; // asked again: the recorder has handed on all it read
				int n = Math.min(size / 2, samples);
				for (int i = 0; i < n; i++, samples--) {
					data[offset + 2 * i] = 0;
					data[offset + 2 * i + 1] = (byte) (samples % 32 < 16 ? 0x20 : 0xE0);
				}
				return 2 * n;
			}
		};
		// runs the main looper until the microphone is drained and the event has reached Unity (10 s at most)
		Consumer<String> await = event -> {
			for (int i = 0; i < 1000; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				synchronized (UnityPlayer.messages) {
					if (microphone.drained && UnityPlayer.messages.stream().anyMatch(m -> m[2].startsWith(event))) {
						return;
					}
				}
				LockSupport.parkNanos(10_000_000L);
			}
		};
		ShadowAudioRecord.setSource(microphone);
		KGXFAPI.InitXFForUnity(game, 2, "appid", "VoiceObj", "OnVoiceEvent", "词条", false);
		KGXFAPI.DoSpeechRecognize();
		await.accept("MODULE_RECORD_AUDIO_START");
		KGXFAPI.SpeechFinish();
		await.accept("MODULE_XF_GET_TEXT");
		KGXFAPI.playAudioBuffer();
		await.accept("MODULE_END_PLAY_AUDIO");
		KGXFAPI.UnInit();
	}
}
