package com.tencent.tmgp.jxqy;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.jx.SupportCutouts.SafeArea;
import com.syverio.client.api.unity3d.SYVERIOUnity3DWrapper;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.GameServer;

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
		GameServer.start();
		SYVERIOUnity3DWrapper sdk = SYVERIOUnity3DWrapper.getInstance();
		sdk.setCallback();
		System.out.println("getChannelId() = " + sdk.getChannelId() + ", hasPackedChannel() = " + sdk.hasPackedChannel()
				+ ", getUserState() = " + sdk.getUserState());
		sdk.login("{}");
		System.out.println("callXGMethod(\"inviteFriend\") = \"" + sdk.callXGMethod("inviteFriend", "", "invite") + "\"");
		sdk.onEnterGame("{\"uid\":\"u1\",\"zoneId\":\"z1\",\"serverId\":\"s1\",\"roleId\":\"r1\"}");
		sdk.sendCaptcha("{\"mobile\":\"13800000000\",\"uid\":\"u1\"}");
		long end = System.currentTimeMillis() + 5000;
		while (!UnityPlayer.messages.get(UnityPlayer.messages.size() - 1)[1].equals("onSendCaptchaFinish")
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
