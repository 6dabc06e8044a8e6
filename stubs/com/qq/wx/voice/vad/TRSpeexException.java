// Stand-in for the WeChat voice SDK's native Speex encoder error (the library is not served)
package com.qq.wx.voice.vad;

public class TRSpeexException extends Exception {
	private final int errorCode;

	public TRSpeexException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
