package com.velberia.KGSpeakerEx;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * Robolectric's AudioTrack with the 16-bit write that the voice player uses: counts the samples it
 * is given. Named in robolectric.properties, so that every test shares one sandbox (a JNI library
 * loads in one class loader only).
 */
@Implements(AudioTrack.class)
public class ShadowPcmAudioTrack extends ShadowAudioTrack {
	public static volatile int samplesWritten;

	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
		samplesWritten += size;
		return size;
	}
}
