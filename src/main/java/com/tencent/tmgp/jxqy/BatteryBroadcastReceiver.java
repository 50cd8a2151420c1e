/*
 * Caches the latest battery status, level and scale from the battery broadcasts it receives, with
 * -1 meaning not yet received. It tells the Unity object "MainObj" only when the charging status
 * changes, so level updates alone send no message.
 */
package com.tencent.tmgp.jxqy;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.unity3d.player.UnityPlayer;

public class BatteryBroadcastReceiver extends BroadcastReceiver
{
	private int nBatteryStatus = -1;
	private int nBatteryLevel = -1;
	private int nBatteryScale = -1;
	
	/**
	 * Returns 100 until both level and scale are known; for example, level 45 on scale 200 gives
	 * 45 / 200 * 100 = 22.5.
	 */
	public float getBatteryLevel()
	{
		float batteryLevel = 100f;
		if (nBatteryLevel != -1 && nBatteryScale != -1) {
			batteryLevel = nBatteryLevel / (float) nBatteryScale * 100;
		}
		return batteryLevel;
	}
	
	public int getBatteryStatus()
	{
		return nBatteryStatus;
	}
	
	public boolean isCharging()
	{
		// A full battery counts as charging, presumably because the device is still plugged in.
		return nBatteryStatus == BatteryManager.BATTERY_STATUS_CHARGING || nBatteryStatus == BatteryManager.BATTERY_STATUS_FULL;
	}
	
	@Override
	public void onReceive(Context context, Intent intent)
	{
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		nBatteryLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		nBatteryScale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// The first broadcast always triggers a message, because the stored status starts at -1.
		if (status != nBatteryStatus) {
			nBatteryStatus = status;
			UnityPlayer.UnitySendMessage("MainObj", "OnAndroidBatteryStateChange", "");
		}
	}
}
