package com.tencent.tmgp.jxqy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.jx.SupportCutouts.SafeArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
	}
}
