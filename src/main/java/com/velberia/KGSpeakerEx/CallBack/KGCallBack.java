package com.velberia.KGSpeakerEx.CallBack;

import com.unity3d.player.UnityPlayer;
import com.velberia.KGSpeakerEx.KGUserData;
import com.velberia.KGSpeakerEx.Types.GameEnginTypes;
import com.velberia.KGSpeakerEx.log.Logger;

/**
 * Sends each event to the engine of the last Init: Unity gets one message "event|value" on the
 * GameObject and method kept in KGUserData, Cocos2d its IKGSpeechCallBack. Called from worker threads.
 */
public class KGCallBack {
	public final static String LOG_TAG = KGCallBack.class.getSimpleName();

	public static void KGSendMessage(String event, String value) {
		KGUserData userData = KGUserData.getInstance();
		switch (userData.GetGameEnginTypes()) {
		case GameEnginTypes.EM_UNITY3D:
			UnityPlayer.UnitySendMessage(userData.GetUnityObj(), userData.GetUnityFunName(), event + "|" + value);
			break;
		case GameEnginTypes.EM_COCOSX2D:
			userData.GetKGSpeechCallBack().OnMessage(event, value);
			break;
		default:
			Logger.logWarning(LOG_TAG, "No game engine for " + event + ": " + value);
		}
	}
}
