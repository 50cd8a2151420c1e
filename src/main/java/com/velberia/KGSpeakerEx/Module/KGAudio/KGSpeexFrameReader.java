/*
 * Splits a payload into frames, each preceded by a two-byte little-endian length. nextFrame
 * returns null once fewer than two bytes remain, or when the length exceeds what is left; in that
 * case the length has already been consumed.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class KGSpeexFrameReader implements IKGFrameReader {
  ByteBuffer mBuffer;

  private KGSpeexFrameReader(byte[] payload) {
    this.mBuffer = ByteBuffer.wrap(payload).order( ByteOrder.LITTLE_ENDIAN);
  }

  public static KGSpeexFrameReader wrap( byte[] payload ) {
    return new KGSpeexFrameReader(payload);
  }

  public byte[] nextFrame( ) {
    if( mBuffer.remaining() < 2 ) {
      return null;
    }

    short len = mBuffer.getShort();
    if( mBuffer.remaining() < len ) {
      return null;
    }

    byte[] ret = new byte[len];
    mBuffer.get(ret);

    return ret;
  }
}
