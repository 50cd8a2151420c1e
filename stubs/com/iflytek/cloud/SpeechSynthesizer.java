// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: the members
// that the voice module (KGXF) calls, working on the audio and text given to it; no cloud is reached.
// It makes no sound: it "speaks" one character every CHARACTER_MS on the main thread, where its
// listener is called.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class SpeechSynthesizer {
	public static final int ERROR_NO_TEXT = 4;
	public static final long CHARACTER_MS = 200;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Runnable next = this::speakNext;
	/** set while speaking */
	private SynthesizerListener listener;
	private String text;
	private int spoken;
	private boolean paused;

	public static SpeechSynthesizer createSynthesizer(Context context, InitListener initListener) {
		return new SpeechSynthesizer();
	}

	public synchronized int startSpeaking(String text, SynthesizerListener synthesizerListener) {
		stopSpeaking();
		if (text == null || text.isEmpty()) {
			main.post(() -> synthesizerListener.onCompleted(new SpeechError(ERROR_NO_TEXT, "no text")));
			return ERROR_NO_TEXT;
		}
		this.text = text;
		listener = synthesizerListener;
		spoken = 0;
		paused = false;
		main.post(() -> {
			synthesizerListener.onSpeakBegin();
			synthesizerListener.onBufferProgress(100, 0, text.length(), null);
		});
		main.postDelayed(next, CHARACTER_MS);
		return 0;
	}

	private synchronized void speakNext() {
		spoken++;
		listener.onSpeakProgress(spoken * 100 / text.length(), spoken - 1, spoken);
		if (spoken < text.length()) {
			main.postDelayed(next, CHARACTER_MS);
		} else {
			listener.onCompleted(null);
			listener = null;
		}
	}

	public synchronized void pauseSpeaking() {
		if (listener != null && !paused) {
			paused = true;
			main.removeCallbacks(next);
			main.post(listener::onSpeakPaused);
		}
	}

	public synchronized void resumeSpeaking() {
		if (listener != null && paused) {
			paused = false;
			main.post(listener::onSpeakResumed);
			main.postDelayed(next, CHARACTER_MS);
		}
	}

	public synchronized void stopSpeaking() {
		main.removeCallbacks(next);
		listener = null;
	}
}
