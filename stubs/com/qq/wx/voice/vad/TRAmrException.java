// Stand-in for the WeChat voice SDK's native Amr encoder error (the library is not served)
package com.qq.wx.voice.vad;

public class TRAmrException extends Exception {
	private final int errorCode;

	public TRAmrException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
