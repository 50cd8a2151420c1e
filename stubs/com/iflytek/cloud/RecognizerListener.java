// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: the members
// that the voice module (KGXF) calls, working on the audio and text given to it; no cloud is reached.
package com.iflytek.cloud;

import android.os.Bundle;

public interface RecognizerListener {
	void onBeginOfSpeech();

	void onEndOfSpeech();

	void onError(SpeechError error);

	void onEvent(int eventType, int arg1, int arg2, Bundle bundle);

	void onResult(RecognizerResult result, boolean isLast);

	void onVolumeChanged(int volume, byte[] data);
}
