// Stand-in for the Unity engine's com.unity3d.player.UnityPlayer: the engine is not part of this
// project. It holds the game's activity and records and prints each message sent to the engine.
package com.unity3d.player;

import android.app.Activity;
import android.content.ContextWrapper;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
	public static Activity currentActivity;
	/** Every message sent to the engine, as {gameObject, method, message}. */
	public static final List<String[]> messages = new ArrayList<>();

	public UnityPlayer(ContextWrapper contextWrapper) {
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		synchronized (messages) {
			messages.add(new String[] {gameObject, method, message});
		}
		System.out.println("Unity <- " + gameObject + "." + method + "(" + message + ")");
	}
}
