/*
 * Holds a native Speex encoder identified by an int slot. The constructor allocates the slot from
 * the band code and quality, and encode and getFrameSize pass the slot while locking on this
 * object. ResetQuality frees the slot and allocates a new one at the configured compression, and
 * finalize frees it when the object is collected.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

public class KGSpeexEncoder
{
	private final KGFrequencyBand mBand;

	private int        slot;

	/**
	 * Create a SpeexEncoder
	 * 
	 * @param band the frequency band
	 * @param quality speex quality
	 */
	public KGSpeexEncoder( KGFrequencyBand band, int quality )
	{
		mBand   = band;
		slot    = allocate( band.code, quality );
	}

	//switches encoder quality setting
	public void ResetQuality(  )
	{
		deallocate( slot );
		slot    = allocate( mBand.code, KGAudioSetting.getSpeexCompression() );
	}

	public void ResetBuffer(  )
	{
		synchronized( this )
		{
			reset( );
		}
	}


	@Override
	protected void finalize( ) throws Throwable
	{
		deallocate( slot );
	}

	protected static native int allocate( int band, int quality );

	protected static native void reset();

	protected static native void deallocate( int slot );



	public int getFrameSize( )
	{
		synchronized( this )
		{
			return getFrameSize( slot );
		}
	}

	public int encode( short[] buffer )
	{
		synchronized( this )
		{
			return encode( slot, buffer );
		}
	}

	private static native int getFrameSize( int slot );

	private static native int encode( int slot, short[] buffer );
}
