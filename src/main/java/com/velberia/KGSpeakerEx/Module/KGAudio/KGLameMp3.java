/*
 * Lazily created singleton, built under a class lock with a double null check, over native MP3
 * encoder calls; KGMp3Handler calls init once, encode per buffer, flush at the end, then close.
 */
package com.velberia.KGSpeakerEx.Module.KGAudio;

public class KGLameMp3 {

    private static KGLameMp3 m_instance;

    public static KGLameMp3 getInstance() {
        if (m_instance == null) {
            synchronized (KGLameMp3.class) {
                if (m_instance == null) {
                    m_instance = new KGLameMp3();
                }
            }
        }
        return m_instance;
    }

    public native void init(int inSamplerate, int inChannel, int outSamplerate, int outBitrate, int quality);

    public native int encode(short[] bufferLeft, short[] bufferRight, int samples, byte[] mp3buf);

    public native int flush(byte[] mp3buf);

    public native void close();
}
