/*
 * Singleton that wraps the speech SDK object KGXF and gates its control calls, except
 * SetRecognize, on the m_bXFInit flag. InitXF sets the flag only when KGXF.Init succeeds, and the
 * gated methods do nothing until then. UnInit clears the flag so InitXF can run again. Recognized
 * text and converted file names arrive through the callback methods and are forwarded through
 * KGCallBack.KGSendMessage.
 */
package com.velberia.KGSpeakerEx;

import android.content.Context;

import com.velberia.KGSpeakerEx.CallBack.KGCallBack;
import com.velberia.KGSpeakerEx.Module.XF.IKGXFSdkCallback;
import com.velberia.KGSpeakerEx.Module.XF.KGXF;
import com.velberia.KGSpeakerEx.Types.KGProtocol;
import com.velberia.KGSpeakerEx.log.Logger;

public class KGSpeechEngin implements IKGXFSdkCallback {
	public static boolean DEBUG = true;
	public final static String LOG_TAG = KGSpeechEngin.class.getSimpleName();
	private static Context m_Context;
	private static KGSpeechEngin m_instance = null;
	
	private String m_strAppIdXF = null;
	private boolean m_bXFInit = false;
	
	private KGXF m_KGXF = new KGXF();
	
	public static KGSpeechEngin getInstance() {
		if (m_instance == null) {
			synchronized (KGSpeechEngin.class) {
				if (m_instance == null)
					m_instance = new KGSpeechEngin();
			}
		}
		
		return m_instance;
	}
	
	/**
	 * Returns false when already initialized, so a second call keeps the first appId and word list.
	 * Exceptions thrown by the XF init are caught and also give false.
	 */
	public boolean InitXF(Context context, int mode, String appId, String wordlist) {
		if (context == null || m_bXFInit) {
			Logger.logWarning(LOG_TAG, "Context is null!");
			return false;
		}
		
		m_Context = context;
		// Context and appId are stored before KGXF.Init runs, so a failed attempt leaves them set
		// while the flag stays false, and a retry is still allowed.
		m_strAppIdXF = appId;
		try {
			if (m_KGXF.Init(context, mode, this, m_strAppIdXF, wordlist)){
				m_bXFInit = true;
				Logger.logInfo(LOG_TAG, "InitXF init success!");
				return true;
			}
		} catch (Exception e) {
			Logger.logInfo(LOG_TAG, "InitXF init failure!");
			e.printStackTrace();
		}
				
		return false;
	}
	
	public void UnInit() {
		// A null context means InitXF never got past its first check.
		if (m_Context == null) {
			Logger.logWarning(LOG_TAG, "SDK haven't been Init!");
			return;
		}

		if (m_bXFInit) {
			m_KGXF.Unit();
			m_bXFInit = false;
		}
	}
	
	public void resume() {
		if (!m_bXFInit)
			return;

		m_KGXF.resume();
	}

	public void pause() {
		if (!m_bXFInit)
			return;
		
		m_KGXF.pause();
	}
	
	public void Play(String szText) {
		if (!m_bXFInit)
			return;
		
		m_KGXF.Play(szText);
	}
	
	public void SpeechFinish() {
		if (!m_bXFInit)
			return;
		
		m_KGXF.SpeechFinish();
	}
	
	public void SetRecognize(boolean isRecognize) {
		// Unlike the other controls, this one is not gated by the init flag and reaches KGXF even
		// before initialization.
		m_KGXF.SetRecognize(isRecognize);
	}
	
	public void DoSpeechRecognize() {
		if (!m_bXFInit)
			return;
		
		m_KGXF.DoSpeechRecognize();
	}
	
	public void Cancel() {
		if (!m_bXFInit)
			return;
		
		m_KGXF.Cancel();
	}
	
	/**
	 * KGXFSdkCallback Protocol Callback
	 */
	@Override
	public void OnGetText(String recognizeStr) {
		Logger.logWarning(LOG_TAG, "SDK OnGetText:" + recognizeStr);
		// Text goes out under MODULE_XF_GET_TEXT, and file names go out under MODULE_XF_A2T_FILE
		// below.
		KGCallBack.KGSendMessage(KGProtocol.MODULE_XF_GET_TEXT, recognizeStr);
	}
	
	@Override
	public void OnRecvFileA2T(String fn) {
		Logger.logWarning(LOG_TAG, "SDK OnGetAudioFileA2T:" + fn);
		KGCallBack.KGSendMessage(KGProtocol.MODULE_XF_A2T_FILE, fn);
	}
}
