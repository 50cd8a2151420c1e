// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: the members
// that the voice module (KGXF) calls, working on the audio and text given to it; no cloud is reached.
package com.iflytek.cloud;

/** Passed to createRecognizer and createSynthesizer; the voice module passes none. */
public interface InitListener {
}
