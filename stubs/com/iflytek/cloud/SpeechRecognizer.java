// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: the members
// that the voice module (KGXF) calls, working on the audio and text given to it; no cloud is reached.
// It recognises no words: the result says how much speech it heard. Listeners are called on the main
// thread.
package com.iflytek.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class SpeechRecognizer {
	public static final int ERROR_NOT_LISTENING = 1;
	public static final int ERROR_NO_SPEECH = 2;
	public static final int ERROR_EMPTY_LEXICON = 3;

	private final Handler main = new Handler(Looper.getMainLooper());
	private final Map<String, String> params = new HashMap<>();
	/** set while listening */
	private RecognizerListener listener;
	private long voicedSamples;
	private long silentSamples;

	public static SpeechRecognizer createRecognizer(Context context, InitListener initListener) {
		return new SpeechRecognizer();
	}

	public synchronized void setParameter(String key, String value) {
		params.put(key, value);
	}

	private synchronized int parameter(String key, int otherwise) {
		String value = params.get(key);
		return value == null ? otherwise : Integer.parseInt(value);
	}

	public void updateLexicon(String lexiconId, String words, LexiconListener lexiconListener) {
		SpeechError error = words == null || words.isEmpty() ? new SpeechError(ERROR_EMPTY_LEXICON, "empty lexicon") : null;
		main.post(() -> lexiconListener.onLexiconUpdated(lexiconId, error));
	}

	public synchronized int startListening(RecognizerListener recognizerListener) {
		listener = recognizerListener;
		voicedSamples = 0;
		silentSamples = 0;
		main.post(recognizerListener::onBeginOfSpeech);
		return 0;
	}

	/** 16-bit little-endian mono samples; speech ends after vad_eos ms of silence that follow speech */
	public synchronized int writeAudio(byte[] data, int offset, int length) {
		if (listener == null) {
			return ERROR_NOT_LISTENING;
		}
		long sum = 0;
		int samples = length / 2;
		for (int i = offset; i + 1 < offset + length; i += 2) {
			sum += Math.abs((short) ((data[i] & 0xff) | (data[i + 1] << 8)));
		}
		// the mean amplitude on a scale of 0 to 30
		int volume = (int) Math.min(30, sum / Math.max(samples, 1) * 30 / 16384);
		if (volume > 0) {
			voicedSamples += samples;
			silentSamples = 0;
		} else {
			silentSamples += samples;
		}
		RecognizerListener recognizerListener = listener;
		main.post(() -> recognizerListener.onVolumeChanged(volume, data));
		if (voicedSamples > 0 && silentSamples * 1000 >= (long) parameter("vad_eos", 2000) * parameter("sample_rate", 16000)) {
			stopListening();
		}
		return 0;
	}

	public synchronized void stopListening() {
		RecognizerListener recognizerListener = listener;
		if (recognizerListener == null) {
			return;
		}
		listener = null;
		if (voicedSamples == 0) {
			main.post(() -> recognizerListener.onError(new SpeechError(ERROR_NO_SPEECH, "no speech heard")));
			return;
		}
		String heard = (voicedSamples * 1000 / parameter("sample_rate", 16000)) + " ms of speech";
		main.post(recognizerListener::onEndOfSpeech);
		main.post(() -> recognizerListener.onResult(new RecognizerResult(result(heard)), true));
	}

	/** {"ls":true,"ws":[{"cw":[{"w":text}]}]} */
	private static String result(String text) {
		try {
			JSONObject word = new JSONObject().put("w", text);
			JSONObject words = new JSONObject().put("cw", new JSONArray().put(word));
			return new JSONObject().put("ls", true).put("ws", new JSONArray().put(words)).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
