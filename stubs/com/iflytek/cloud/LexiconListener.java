// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: the members
// that the voice module (KGXF) calls, working on the audio and text given to it; no cloud is reached.
package com.iflytek.cloud;

public interface LexiconListener {
	void onLexiconUpdated(String lexiconId, SpeechError error);
}
