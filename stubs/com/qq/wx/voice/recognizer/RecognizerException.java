// Stand-in for the WeChat voice recognizer's error (the library is not served)
package com.qq.wx.voice.recognizer;

public class RecognizerException extends Exception {
	private final int errorCode;

	public RecognizerException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public RecognizerException(int errorCode, String message, Throwable cause) {
		super(message, cause);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
