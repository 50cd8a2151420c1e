/*
 * Boots the launcher activity, follows the intent it starts into the game activity and feeds
 * battery broadcasts to that activity's receiver, counting what reaches UnityPlayer.messages. A
 * broadcast is handled only once the main looper is idled, so each send is followed by idle before
 * the count is checked.
 */
package com.tencent.tmgp.jxqy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Before
	public void clearMessages() {
		// UnityPlayer.messages is static and shared by every test, so it is emptied first to make
		// the counts below start from zero.
		UnityPlayer.messages.clear();
	}

	/**
	 * Scale is fixed at 50, so a level of 45 reads as 45 / 50 = 90 percent, the value the first
	 * assertion expects from getBatteryLevel.
	 */
	private static Intent battery(int status, int level) {
		return new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_STATUS, status)
				.putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 50);
	}

	@Test
	public void launcherStartsTheGameActivityWhichForwardsBatteryStatusChangesToUnity() {
		ObbRefreshActivity launcher = Robolectric.setupActivity(ObbRefreshActivity.class);
		Intent next = shadowOf(launcher).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<MainActivity> game = Robolectric.buildActivity(MainActivity.class, next).setup();
		// Setup of the game activity leaves it as UnityPlayer.currentActivity.
		assertSame(game.get(), UnityPlayer.currentActivity);
		RuntimeEnvironment.getApplication().sendBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING, 45));
		shadowOf(Looper.getMainLooper()).idle();
		BatteryBroadcastReceiver receiver = game.get().getBatteryReceiver();
		assertEquals(90f, receiver.getBatteryLevel(), 0.01f);
		assertEquals(1, UnityPlayer.messages.size());
		assertEquals("OnAndroidBatteryStateChange", UnityPlayer.messages.get(0)[1]);

		// a level change alone is not reported; after onDestroy nothing arrives at all
		RuntimeEnvironment.getApplication().sendBroadcast(battery(BatteryManager.BATTERY_STATUS_CHARGING, 40));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, UnityPlayer.messages.size());
		game.destroy();
		// The status now flips to discharging, a change that is reported while the activity lives.
		RuntimeEnvironment.getApplication().sendBroadcast(battery(BatteryManager.BATTERY_STATUS_DISCHARGING, 40));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, UnityPlayer.messages.size());
	}
}
