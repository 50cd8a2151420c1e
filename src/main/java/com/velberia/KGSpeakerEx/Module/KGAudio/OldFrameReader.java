/*
 * Splits a payload into fixed-size frames of the Speex decode frame size, read once at
 * construction.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class OldFrameReader implements IKGFrameReader {
  ByteBuffer mBuffer;

  private int mFrameSize;

  private OldFrameReader(byte[] payload) {
    this.mBuffer = ByteBuffer.wrap(payload).order( ByteOrder.LITTLE_ENDIAN);
    this.mFrameSize = KGAudioSpeex.getInstance().GetDecodeFrameSize();
    Log.i("blahblah", "mBuffer:" + mBuffer.remaining() + "; mFrameSize=" + mFrameSize);
  }

  public static OldFrameReader wrap( byte[] payload ) {
    return new OldFrameReader(payload);
  }

  public byte[] nextFrame( ) {
    // A trailing piece shorter than a frame is never returned: 100 bytes with frame size 38 give
    // two frames, then null, leaving 24 bytes.
    if( mBuffer.remaining() < mFrameSize ) {
      return null;
    }

    byte[] ret = new byte[mFrameSize];
    mBuffer.get(ret);

    return ret;
  }
}
