/*
 * Told when playback of a clip starts and when it ends.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

public interface IAudioTrackCallback
{
	public void OnStartPlaying();

	public void OnEndPlaying();
}
