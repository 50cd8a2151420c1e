// Stand-in for the iFlytek speech SDK (com.iflytek.cloud), which no registry serves: the members
// that the voice module (KGXF) calls, working on the audio and text given to it; no cloud is reached.
package com.iflytek.cloud;

public class SpeechError {
	private final int code;
	private final String description;

	public SpeechError(int code, String description) {
		this.code = code;
		this.description = description;
	}

	public int getErrorCode() {
		return code;
	}

	public String getErrorDescription() {
		return description;
	}

	public String getPlainDescription(boolean withCode) {
		return withCode ? description + " (" + code + ")" : description;
	}
}
