/*
 * The game's Unity activity registers a battery receiver and forwards its lifecycle and permission
 * results to the SYVERIO SDK. On create and resume super runs first; on pause and destroy the SDK
 * is told before super.
 */
package com.tencent.tmgp.jxqy;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.syverio.client.api.SYVERIO;
import com.unity3d.player.UnityPlayer;

public class MainActivity extends Activity {
	private final BatteryBroadcastReceiver batteryReceiver = new BatteryBroadcastReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before the SDK's onCreate runs, so UnityPlayer refers to this activity from then on.
		UnityPlayer.currentActivity = this;
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
		// state right after registering.
		registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		SYVERIO.getInstance().onCreate(this, savedInstanceState);
	}

	public BatteryBroadcastReceiver getBatteryReceiver() {
		return batteryReceiver;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SYVERIO.getInstance().onResume(this);
	}

	@Override
	protected void onPause() {
		SYVERIO.getInstance().onPause(this);
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		SYVERIO.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onDestroy() {
		SYVERIO.getInstance().onDestroy(this);
		// Pairs with the registration in onCreate. Unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(batteryReceiver);
		super.onDestroy();
	}
}
