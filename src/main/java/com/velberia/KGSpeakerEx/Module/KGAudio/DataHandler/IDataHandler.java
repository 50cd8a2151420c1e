/*
 * Recording sink contract: Init sets the mode, callback and output file, PushData takes PCM bytes,
 * and UnInit releases what Init set up.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler;

import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;

public interface IDataHandler 
{
	public boolean Init(int nModel, IAudioRecordCallback audioRecordCallback, String fileName);
	
	public void PushData(byte[] buffer, int size);

	public void UnInit();
}
