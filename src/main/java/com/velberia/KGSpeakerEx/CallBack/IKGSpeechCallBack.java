package com.velberia.KGSpeakerEx.CallBack;

/**
 * Implemented by the Cocos2d glue: receives every event that KGCallBack sends (KGProtocol names).
 */
public interface IKGSpeechCallBack {
	public void OnMessage(String event, String value);
}
