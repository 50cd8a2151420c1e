package com.velberia.KGSpeakerEx.Module.KGAudio;

/**
 * Splits encoded audio into frames for the decoder; null when no whole frame is left.
 */
public interface IKGFrameReader {
  public byte[] nextFrame( );
}
