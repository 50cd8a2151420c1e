/*
 * Process-wide holder for which game engine is attached and how to reach it: the Unity object and
 * method names, or the Cocos2d callback. The Init methods of KGAudioAPI and KGXFAPI write these
 * values. The engine type stays EM_UNKNOW until one of those methods runs.
 */
package com.velberia.KGSpeakerEx;

import com.velberia.KGSpeakerEx.CallBack.IKGSpeechCallBack;
import com.velberia.KGSpeakerEx.Types.GameEnginTypes;

public class KGUserData {
	private static KGUserData m_instance = null;
	private int m_GameEnginTypes = GameEnginTypes.EM_UNKNOW;
	
	public static KGUserData getInstance() {
		if (m_instance == null) {
			synchronized (KGUserData.class) {
				if (m_instance == null)
					m_instance = new KGUserData();
			}
		}
		
		return m_instance;
	}
	
	//Unity Data
	private String m_strUnityObj = null;
	/**
	 * Each Unity init overwrites both Unity names, and the Cocos2d callback is kept separately
	 * below.
	 */
	private String m_strUnityFunName = null;
	public int GetGameEnginTypes() {
		return m_GameEnginTypes;
	}
	public void SetGameEnginTypes(int types) {
		m_GameEnginTypes = types;
	}
	public String GetUnityObj() {
		return m_strUnityObj;
	}
	public void SetUnityObj(String obj) {
		m_strUnityObj = obj;
	}
	public String GetUnityFunName() {
		return m_strUnityFunName;
	}
	public void SetUnityFunName(String name) {
		m_strUnityFunName = name;
	}
	
	//Cocos2d Data
	private IKGSpeechCallBack m_IKGSpeechCallBack = null;
	public IKGSpeechCallBack GetKGSpeechCallBack() {
		return m_IKGSpeechCallBack;
	}
	public void SetKGSpeechCallBack(IKGSpeechCallBack cb) {
		m_IKGSpeechCallBack = cb;
	}
}
