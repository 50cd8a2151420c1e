/*
 * Static entry points for speech recognition and synthesis, combining KGSpeechEngin, KGAudioEngin,
 * KGUserData and KGAudioSetting. The Unity init sets the sampling rate, initializes the speech
 * engine, stores the Unity target and then initializes the audio engine. The Cocos2d init only
 * starts the speech engine and stores the callback. Recognition start and finish run off the
 * caller's thread on one shared executor, and each is guarded by a flag so only one request of its
 * kind is pending at a time.
 */
package com.velberia.KGSpeakerEx;

import android.content.Context;
import android.util.Log;

import com.velberia.KGSpeakerEx.CallBack.IKGSpeechCallBack;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSetting;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGSpeexDecoder;
import com.velberia.KGSpeakerEx.Types.GameEnginTypes;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class KGXFAPI {
	public final static String LOG_TAG = KGXFAPI.class.getSimpleName();
	
	public static int GetSpeechEngineID() {
		return 1;
	}
	
	public static int getPID() {
		return android.os.Process.myPid();
	}
	
	/*
	 * KGXFEngin Functions
	 * */
	//Init KGSpeakerAPI For Unity
	public static void InitXFForUnity(Context gameActivity, int iXFMode, String appId, String objName, String funName, String wordlist, boolean isTelephone) {
		int samplingRate = 16000;
		// Telephone audio uses 8000 Hz instead of 16000 Hz.
		if(isTelephone) samplingRate = 8000;
		KGAudioSetting.setSamplingRate(samplingRate);
		// iXFMode goes to both engines as their mode argument; the rate chosen above
		// reaches them only through KGAudioSetting.
		if (KGSpeechEngin.getInstance().InitXF(gameActivity, iXFMode, appId, wordlist))
			Log.i(LOG_TAG, "InitXFForUnity OK.");
		else Log.i(LOG_TAG, "InitXFForUnity Fail.");
		
		KGUserData.getInstance().SetGameEnginTypes(GameEnginTypes.EM_UNITY3D);
		KGUserData.getInstance().SetUnityObj(objName);
		KGUserData.getInstance().SetUnityFunName(funName);

		// This runs after the target is stored and whether or not speech init succeeded; mode 4
		// here also loads mp3lame.
		if (KGAudioEngin.getInstance().Init(gameActivity, iXFMode))
			Log.i(LOG_TAG, "KGAudioEngin.getInstance().Init OK.");
		else
			Log.i(LOG_TAG, "KGAudioEngin.getInstance().Init Fail.");
	}

	//Init KGSpeakerAPI For Cocos2d
	public static void InitXFForCocos2d(Context gameActivity, int iXFMode, String appId, IKGSpeechCallBack cocos2dCallback, String wordlist) {
		// This path neither sets the sampling rate nor initializes KGAudioEngin, so audio playback
		// calls need that engine's own Init.
		if (KGSpeechEngin.getInstance().InitXF(gameActivity, iXFMode, appId, wordlist))
			Log.i(LOG_TAG, "InitXFForCocos2d OK.");
		else Log.i(LOG_TAG, "InitXFForCocos2d Fail.");
		
		KGUserData.getInstance().SetGameEnginTypes(GameEnginTypes.EM_COCOSX2D);
		KGUserData.getInstance().SetKGSpeechCallBack(cocos2dCallback);
	}
	
	public static void pause() {
		KGSpeechEngin.getInstance().pause();
	}
	
	public static void resume() {
		KGSpeechEngin.getInstance().resume();
	}
	
	//UnInit KGSpeakerAPI
	public static void UnInit() {
		KGAudioEngin.getInstance().UnInit();
		KGSpeechEngin.getInstance().UnInit();
	}
	
	public static void Play(String strText) {
		KGSpeechEngin.getInstance().Play(strText);
	}
	
	public static void SpeechFinish() {
		synchronized (KGXFAPI.class) {
			// While a finish task is queued or running, further calls are dropped; the task itself
			// clears the flag after SpeechFinish returns or throws.
			if (!mRecordStopThread) {
				mRecordStopThread = true;
				// With one worker thread, start and finish tasks run one after another in the
				// order they were submitted.
				mExecutor.submit(new Runnable() {
					public void run() {
						try {
							KGSpeechEngin.getInstance().SpeechFinish();
						} catch (final Throwable e) {
						}
						
						mRecordStopThread = false;
					}
				});
			}
		}
	}
	
	public static void SetRecognize(boolean isReg) {
		KGSpeechEngin.getInstance().SetRecognize(isReg);
	}
	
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
	
	//Get Sampling Rate 
	public static int getSamplingRate() {
		return KGAudioSetting.getSamplingRate();
	}
	
	public static void setSamplingRate(int rate) {
		KGAudioSetting.setSamplingRate(rate);
	}
	
	public static void DoSpeechRecognize() {
		synchronized (KGXFAPI.class) {
			if (!mRecordStartThread) {
				mRecordStartThread = true;
				mExecutor.submit(new Runnable() {
					public void run() {
						try {
							KGSpeechEngin.getInstance().DoSpeechRecognize();
						} catch (final Throwable e) {
						}
						
						mRecordStartThread = false;
					}
				});
			}
		}
	}
	
	public static void Cancel() {
		KGSpeechEngin.getInstance().Cancel();
	}
	/*
	 * Single-thread executor for start/finish recognition tasks
	 * */
	private static ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	/**
	 * The flags are set under the class lock but cleared on the worker thread without it; volatile
	 * makes that reset visible to callers.
	 */
	private static volatile boolean mRecordStopThread = false;
	private static volatile boolean mRecordStartThread = false;
	
	/**
	 * Audio Engin Export Functions
	 * 
	 */

	//Play decoded Speex buffer
	public static void playAudioBuffer() {
		Log.i(LOG_TAG, "playAudioBuffer get buffer");
		// Takes the decoder's current output and plays it as one buffer, so KGAudioEngin must
		// already be initialized.
		byte [] rawBuffer = KGSpeexDecoder.GetDecoderData();
		Log.i(LOG_TAG, String.format("playAudioBuffer len = %d", rawBuffer.length));
		KGAudioEngin.getInstance().playAudioBuffer(rawBuffer);
	}
	//Stop Play Audio Buffer
	public static void StopPlayAudioBuffer() {
		KGAudioEngin.getInstance().stopAudio();
	}
}
