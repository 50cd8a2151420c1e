package com.velberia.KGSpeakerEx.Module.KGAudio;

/**
 * Native Speex decoder of one band, and the encoded clip of the last recording: KGAudioRecord keeps
 * it here before the encoder's buffer is cleared.
 */
public class KGSpeexDecoder
{
	private static volatile byte[] m_DecoderData = new byte[0];

	private int        slot;

	public KGSpeexDecoder( KGFrequencyBand band )
	{
		slot    = allocate( band.code );
	}

	public static byte[] GetDecoderData( )
	{
		return m_DecoderData;
	}

	//copies the frames encoded since the last reset out of the native buffer
	static byte[] KeepDecoderData( )
	{
		m_DecoderData = getEncodedData( );
		return m_DecoderData;
	}

	public short[] decode( byte[] frame )
	{
		synchronized( this )
		{
			return decode( slot, frame );
		}
	}

	@Override
	protected void finalize( ) throws Throwable
	{
		deallocate( slot );
	}

	static native int getEncodedFrameSize( int band, int quality );

	private static native byte[] getEncodedData( );

	private static native int allocate( int band );

	private static native void deallocate( int slot );

	private static native short[] decode( int slot, byte[] frame );
}
