// Stand-in for the WeChat voice SDK's native AMR encoder (not served): it never gets ready, so audio goes out as raw PCM
package com.qq.wx.voice.vad;

public class TRAmr {
	// -1: no native encoder here (0 or -103 would mean ready)
	public int init() {
		return -1;
	}

	public byte[] encode(byte[] data, int offset, int length) throws TRAmrException {
		throw new TRAmrException(-1, "no AMR encoder");
	}

	public void reset() {
	}

	public int release() {
		return 0;
	}
}
