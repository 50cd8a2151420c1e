package com.velberia.KGSpeakerEx.Module.KGAudio;

/**
 * What KGAudioRecord and its data handlers report. The long of OnEndRecording is the byte size of
 * the recorded clip.
 */
public interface IAudioRecordCallback
{
	public void OnStartRecording();

	public void OnEndRecording(long size);

	public void OnRecordingBuffer(String buffer);

	public void OnRecordingBuffer(byte[] buffer);

	public void OnError(int errorCode);
}
