// Stand-in for the WeChat voice recognizer's recording states (the library is not served)
package com.qq.wx.voice.recognizer;

public enum VoiceRecordState {
	Start, Complete, Canceling, Canceled
}
