/*
 * Band choices whose code is passed to the native Speex encoder allocation.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

public enum KGFrequencyBand {
  NARROW_BAND(0),
  WIDE_BAND(1),
  ULTRA_WIDE_BAND(2);

  public final int code;
  KGFrequencyBand(int code) {
    this.code = code;
  }
}
