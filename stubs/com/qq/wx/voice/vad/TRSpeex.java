// Stand-in for the WeChat voice SDK's native Speex encoder (not served): it never gets ready, so audio goes out as raw PCM
package com.qq.wx.voice.vad;

public class TRSpeex {
	// -1: no native encoder here (0 or -103 would mean ready)
	public int speexInit() {
		return -1;
	}

	public byte[] speexEncode(byte[] data, int offset, int length) throws TRSpeexException {
		throw new TRSpeexException(-1, "no Speex encoder");
	}

	public int speexRelease() {
		return 0;
	}
}
