package com.tencent.tmgp.jxqy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.jx.SupportCutouts.SafeArea;
import com.velberia.KGSpeakerEx.KGXFAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.locks.LockSupport;

/**
 * The README's start: Robolectric is the Android host. It boots the app from the manifest, launches
 * the launcher activity and plays the engine's part, printing what reaches Unity.
 * Run with: mvn -q test -Dtest=EngineExample
 */
@RunWith(RobolectricTestRunner.class)
public class EngineExample {
	@Test
	public void run() {
		System.out.println("application: " + RuntimeEnvironment.getApplication().getClass().getName());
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

		// voice: the engine starts dictation; the microphone (here one second of a 500 Hz square wave)
		// is recorded and recognised by the iFlytek stand-in, then the clip is played back
		org.robolectric.shadows.ShadowAudioRecord.setSource(new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
			int samples = 16000;

			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				int n = Math.min(size / 2, samples);
				for (int i = 0; i < n; i++, samples--) {
					data[offset + 2 * i] = 0;
					data[offset + 2 * i + 1] = (byte) (samples % 32 < 16 ? 0x20 : 0xE0);
				}
				return 2 * n;
			}
		});
		KGXFAPI.InitXFForUnity(game, 2, "appid", "VoiceObj", "OnVoiceEvent", "词条", false);
		KGXFAPI.DoSpeechRecognize();
		LockSupport.parkNanos(500_000_000L);
		KGXFAPI.SpeechFinish();
		LockSupport.parkNanos(500_000_000L);
		shadowOf(Looper.getMainLooper()).idle();
		KGXFAPI.playAudioBuffer();
		LockSupport.parkNanos(500_000_000L);
		KGXFAPI.UnInit();
	}
}
