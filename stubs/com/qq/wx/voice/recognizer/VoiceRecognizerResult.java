// Stand-in for the WeChat voice recognizer's result (the library is not served)
package com.qq.wx.voice.recognizer;

import java.util.List;

public class VoiceRecognizerResult {
	// the recognised sentences; null when the server sent none
	public List<Word> words;
	// 1 when httpRes holds the server's raw answer (RecognizerConfig.rawResult)
	public int type;
	public byte[] httpRes;

	public static class Word {
		public String text;
	}
}
