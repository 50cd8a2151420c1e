/*
 * Singleton that owns one audio player and one recorder and turns their events into protocol
 * messages. Init creates both with this object as their callback, so playback and recording start
 * and end events come back to the On methods here. Those methods pass the events on through
 * KGCallBack.KGSendMessage. Every play, stop and record method assumes Init has run.
 */
package com.velberia.KGSpeakerEx;

import android.content.Context;

import com.velberia.KGSpeakerEx.CallBack.KGCallBack;
import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;
import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioTrackCallback;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioRecord;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioTrack;
import com.velberia.KGSpeakerEx.Types.KGProtocol;
import com.velberia.KGSpeakerEx.log.Logger;

public class KGAudioEngin implements IAudioRecordCallback, IAudioTrackCallback {
	public final static String LOG_TAG = KGSpeechEngin.class.getSimpleName();
	private static Context m_Context;
	private static KGAudioEngin m_instance = null;
	
	private KGAudioRecord m_kgRecording = null;
	private KGAudioTrack m_kgAudioTrack = null;
	
	
	public static KGAudioEngin getInstance() {
		if (m_instance == null) {
			synchronized (KGAudioEngin.class) {
				if (m_instance == null)
					m_instance = new KGAudioEngin();
			}
		}
		
		return m_instance;
	}
	
	/**
	 * Each call loads the native libraries and builds a new player and recorder, replacing any
	 * from an earlier call; it returns false only for a null context.
	 */
	public boolean Init(Context context, int mode) {
		if (context == null) {
			Logger.logWarning(LOG_TAG, "Context is null!");
			return false;
		}

		m_Context = context;
		System.loadLibrary("KGAudio");
		// Mode 4 also loads the mp3lame library, and the mode value is passed on to the recorder
		// as well.
		if (mode == 4)
			System.loadLibrary("mp3lame");
		
		m_kgAudioTrack = new KGAudioTrack(this);
		m_kgRecording = new KGAudioRecord(m_Context, mode, this);
		
		return true;
	}
	
	public void UnInit() {
	}
	
	public boolean playAudio() {
		return m_kgAudioTrack.playAudio();
	}
	
	public boolean playAudio(String fileName) {
		return m_kgAudioTrack.playAudio(fileName);
	}
	
	public boolean playAudioBuffer(byte buffer[]) {
		return m_kgAudioTrack.playAudio(buffer);
	}
	
	public void stopAudio() {
		m_kgAudioTrack.stopAudio();
	}
	
	public boolean startRecording(String path, String fileName) {
		return m_kgRecording.startRecording(path, fileName);
	}
	
	public void stopRecording() {
		m_kgRecording.stopRecording();
	}
	
	public String getRecordFileName() {
		return m_kgRecording.getRecordFileName();
	}
	
	/*
	 * KGAudioRecord Protocol Callback
	 * */
	@Override
	public void OnStartRecording() {
		KGCallBack.KGSendMessage(KGProtocol.MODULE_RECORD_AUDIO_START, "1");
	}

	@Override
	public void OnEndRecording(long size) {
		// The size travels as a decimal string, so 3200 becomes "3200".
		KGCallBack.KGSendMessage(KGProtocol.MODULE_RECORD_AUDIO_END, Long.toString(size));
	}

	@Override
	public void OnRecordingBuffer(String buffer) {
		
	}

	@Override
	public void OnRecordingBuffer(byte[] buffer) {
	}

	@Override
	public void OnError(int errorCode) {
	}
	
	/*
	 * KGAudioTrack Protocol Callback
	 * */
	@Override
	public void OnStartPlaying() {
		// Start and end messages carry the fixed payload "1".
		KGCallBack.KGSendMessage(KGProtocol.MODULE_START_PLAY_AUDIO,"1");
	}

	@Override
	public void OnEndPlaying() {
		KGCallBack.KGSendMessage(KGProtocol.MODULE_END_PLAY_AUDIO, "1");
	}
	
}
