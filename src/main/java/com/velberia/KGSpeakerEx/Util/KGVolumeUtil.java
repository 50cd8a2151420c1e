package com.velberia.KGSpeakerEx.Util;

public class KGVolumeUtil {

    /**
     * Loudness of length samples from offset: a third of their level in dB, from 0 (silence) to 30
     * (full scale).
     */
    public static int computeVolume(short[] pcm, int offset, int length) {
        double sum = 0;
        for (int i = offset; i < offset + length; i++) {
            sum += pcm[i] * pcm[i];
        }
        double rms = Math.sqrt(sum / Math.max(length, 1));
        return (int) Math.min(30, 20 * Math.log10(Math.max(rms, 1)) / 3);
    }
}
