package com.velberia.KGSpeakerEx.Module.KGAudio;

import com.velberia.KGSpeakerEx.Util.KGUtil;

import java.util.Arrays;

/**
 * The Speex codec that recorders and the player share: EncodeEx adds constant-bitrate frames to the
 * native buffer (KGSpeexEncoder), Decode turns one such frame back into PCM (KGSpeexDecoder). The
 * band follows the sampling rate at first use.
 */
public class KGAudioSpeex
{
	static
	{
		System.loadLibrary( "KGAudio" );
	}

	private static KGAudioSpeex m_instance = null;

	private final KGFrequencyBand mBand;
	private final KGSpeexEncoder mEncoder;
	private final KGSpeexDecoder mDecoder;
	private int mDecodeFrameSize;

	// samples short of a whole frame, encoded in front of the next buffer
	private short[] mRest = new short[0];

	public static KGAudioSpeex getInstance( )
	{
		if (m_instance == null)
		{
			synchronized (KGAudioSpeex.class)
			{
				if (m_instance == null)
					m_instance = new KGAudioSpeex( );
			}
		}

		return m_instance;
	}

	private KGAudioSpeex( )
	{
		int rate = KGAudioSetting.getSamplingRate( );
		mBand = rate <= 8000 ? KGFrequencyBand.NARROW_BAND
				: rate <= 16000 ? KGFrequencyBand.WIDE_BAND : KGFrequencyBand.ULTRA_WIDE_BAND;
		mEncoder = new KGSpeexEncoder( mBand, KGAudioSetting.getSpeexCompression( ) );
		mDecoder = new KGSpeexDecoder( mBand );
		mDecodeFrameSize = KGSpeexDecoder.getEncodedFrameSize( mBand.code, KGAudioSetting.getSpeexCompression( ) );
	}

	public synchronized void ResetQuality( )
	{
		mEncoder.ResetQuality( );
		mDecodeFrameSize = KGSpeexDecoder.getEncodedFrameSize( mBand.code, KGAudioSetting.getSpeexCompression( ) );
	}

	public synchronized void ResetBuffer( )
	{
		mEncoder.ResetBuffer( );
		mRest = new short[0];
	}

	public synchronized void EncodeEx( short[] pcm )
	{
		short[] samples = KGUtil.shortMerger( mRest, pcm );
		mRest = Arrays.copyOfRange( samples, mEncoder.encode( samples ), samples.length );
	}

	//bytes of one encoded frame
	public int GetDecodeFrameSize( )
	{
		return mDecodeFrameSize;
	}

	//null for a frame of another size or one that does not decode
	public short[] Decode( byte[] frame )
	{
		return frame.length == mDecodeFrameSize ? mDecoder.decode( frame ) : null;
	}

	//all whole frames of data, one after the other
	public short[] DecodeEx( byte[] data )
	{
		if (data == null)
			return null;
		short[] pcm = new short[0];
		int length = 0;
		IKGFrameReader reader = OldFrameReader.wrap( data );
		for (byte[] frame = reader.nextFrame( ); frame != null; frame = reader.nextFrame( ))
		{
			short[] decoded = Decode( frame );
			if (decoded == null)
				continue;
			if (pcm.length == 0)
				pcm = new short[data.length / mDecodeFrameSize * decoded.length];
			System.arraycopy( decoded, 0, pcm, length, decoded.length );
			length += decoded.length;
		}
		return Arrays.copyOf( pcm, length );
	}
}
