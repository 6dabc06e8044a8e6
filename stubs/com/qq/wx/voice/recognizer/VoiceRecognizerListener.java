// Stand-in for the WeChat voice recognizer's listener (the library is not served); called on the main thread
package com.qq.wx.voice.recognizer;

public interface VoiceRecognizerListener {
	void onVolumeChanged(int volume);

	void onGetVoiceRecordState(VoiceRecordState state);

	void onGetResult(VoiceRecognizerResult result);

	void onGetError(int errorCode);
}
