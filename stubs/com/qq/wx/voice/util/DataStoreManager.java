// Stand-in for the WeChat voice SDK's stored-values helper (the library is not served): only its "no value" mark is used
package com.qq.wx.voice.util;

public final class DataStoreManager {
	// no value stored yet (e.g. no clock offset known)
	public static final long NULLNUM = Long.MIN_VALUE;
}
