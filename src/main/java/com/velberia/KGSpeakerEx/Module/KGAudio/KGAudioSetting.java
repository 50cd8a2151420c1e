package com.velberia.KGSpeakerEx.Module.KGAudio;

/**
 * The audio settings the engine reads and sets through KGAudioAPI and KGXFAPI.
 */
public class KGAudioSetting
{
	/**
	 * Bytes the recorder reads and hands on at a time; the player and the MP3 encoder take it as a
	 * sample count.
	 */
	public static final int BUFFER_SIZE = 1024;

	private static int m_nSamplingRate = 16000;

	// Speex quality, 0 to 10
	private static int m_nSpeexCompression = 8;

	public static int getSamplingRate()
	{
		return m_nSamplingRate;
	}

	public static void setSamplingRate(int rate)
	{
		m_nSamplingRate = rate;
	}

	public static int getSpeexCompression()
	{
		return m_nSpeexCompression;
	}

	public static void setSpeexCompression(int compression)
	{
		m_nSpeexCompression = compression;
	}
}
