/*
 * Static entry points that a game engine calls to use the recording and playback engine. One of
 * the two Init methods must run first: it initializes the shared KGAudioEngin singleton and
 * records in KGUserData which engine is attached and how to reach it. The play, stop and record
 * methods then forward straight to that singleton. The Speex and sampling-rate accessors only read
 * or write KGAudioSetting and need no Init.
 */
package com.velberia.KGSpeakerEx;

import android.content.Context;
import android.util.Log;

import com.velberia.KGSpeakerEx.CallBack.IKGSpeechCallBack;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSetting;
import com.velberia.KGSpeakerEx.Types.GameEnginTypes;

public class KGAudioAPI {
	public final static String LOG_TAG = KGAudioAPI.class.getSimpleName();
	/**
	 * KGAudio Parameter Setting
	 * 
	 */
	//Get Speex Encode Compression
	public static int getSpeexCompression() {
		return KGAudioSetting.getSpeexCompression();
	}
	
	//Set Encode Compression
	public static void setSpeexCompression(int compression) {
		KGAudioSetting.setSpeexCompression(compression);
	}
	
	//Get Min Buff Size(CallBack) 
	public static int getMinBufferSize() {
		return KGAudioSetting.BUFFER_SIZE;
	}
	
	public static int getSamplingRate() {
		return KGAudioSetting.getSamplingRate();
	}
	
	public static void setSamplingRate(int rate) {
		KGAudioSetting.setSamplingRate(rate);
	}
	
	//KGAudioEngin Functions
	//Init KGSpeakerAPI For Unity
	public static void InitAudioForUnity(Context gameActivity, int mode, String objName, String funName) {
		// A missing argument returns before the engine or KGUserData is touched, so neither the
		// engine type nor the Unity target gets set.
		if (objName == null || funName == null || gameActivity == null) {
			Log.i(LOG_TAG, "InitAudioForUnity Parameter Error.");
			return;
		}
		
		if(KGAudioEngin.getInstance().Init(gameActivity, mode))
			Log.i(LOG_TAG, "InitAudioForUnity OK.");
		else Log.i(LOG_TAG, "InitAudioForUnity Fail.");
		
		// This runs even when engine Init failed, so the Unity target object and method are stored
		// either way.
		KGUserData.getInstance().SetGameEnginTypes(GameEnginTypes.EM_UNITY3D);
		KGUserData.getInstance().SetUnityObj(objName);
		KGUserData.getInstance().SetUnityFunName(funName);
	}

	//Init KGSpeakerAPI For Cocos2d
	public static void InitAudioForCocos2d(Context gameActivity, int mode, IKGSpeechCallBack cocos2dCallback) {
		// The mode is not checked; it is passed unchanged to KGAudioEngin.Init.
		if (cocos2dCallback == null || gameActivity == null) {
			Log.i(LOG_TAG, "InitAudioForCocos2d Parameter Error.");
			return;
		}
		
		if(KGAudioEngin.getInstance().Init(gameActivity, mode))
			Log.i(LOG_TAG, "InitAudioForCocos2d OK.");
		else Log.i(LOG_TAG, "InitAudioForCocos2d Fail.");
		
		KGUserData.getInstance().SetGameEnginTypes(GameEnginTypes.EM_COCOSX2D);
		KGUserData.getInstance().SetKGSpeechCallBack(cocos2dCallback);
	}
	
	/**
	 * Needs a prior successful Init, because the engine creates its player and recorder only there
	 * and they are null until then.
	 */
	public static void playAudio(String fn) {
		KGAudioEngin.getInstance().playAudio(fn);
	}
	
	public static void playAudioBuffer(byte rawBuffer[]) {
		KGAudioEngin.getInstance().playAudioBuffer(rawBuffer);
	}
	
	public static void stopAudio() {
		KGAudioEngin.getInstance().stopAudio();
	}
	
	/**
	 * The engine reports the start and end of recording through the message callback, and the end
	 * message carries a size.
	 */
	public static void startRecording(String path, String fileName) {
		KGAudioEngin.getInstance().startRecording(path, fileName);
	}
	
	public static void stopRecording() {
		KGAudioEngin.getInstance().stopRecording();
	}
	
	public static String getRecordFileName() {
		return KGAudioEngin.getInstance().getRecordFileName();
	}
	
	//UnInit KGAudioEngin
	public static void UnInitAudio() {
		KGAudioEngin.getInstance().UnInit();
	}
}
