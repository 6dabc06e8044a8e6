// Stand-in for the WeChat voice recognizer's entry point (the library is not served): records from the microphone and
// sends the audio to the voice server through the project's RecognizeRecorder and RecognizeHttpListener
package com.qq.wx.voice.recognizer;

import android.content.Context;

public final class VoiceRecognizer {
	private static final VoiceRecognizer instance = new VoiceRecognizer();
	private int silentTime = 0;
	private VoiceRecognizerListener listener;
	private RecognizerContext context;

	public static VoiceRecognizer shareInstance() {
		return instance;
	}

	// milliseconds of quiet after speech that end the recording by themselves (0: only stop() ends it)
	public synchronized void setSilentTime(int ms) {
		silentTime = ms;
	}

	public synchronized void setListener(VoiceRecognizerListener listener) {
		this.listener = listener;
	}

	// key: the app's key, used as app id and, padded, as the AES key of the requests; 0 when ready to start
	public synchronized int init(Context ctx, String key) {
		destroy();
		if (ctx == null || key == null || key.length() == 0) {
			return -1;
		}
		context = new RecognizerContext(ctx, key, listener, silentTime);
		return 0;
	}

	// starts recording and sending; 0 when started
	public synchronized int start() {
		RecognizerContext c = context;
		if (c == null || c.recorder != null) {
			return -1;
		}
		RecognizeRecorder recorder = new RecognizeRecorder(c);
		c.recorder = recorder;
		int rst = c.startRecording();
		if (rst == 0) {
			rst = recorder.start();
		}
		if (rst != 0) {
			c.stopRecording();
			c.sessionState = 1;
			return rst;
		}
		Thread t = new Thread(recorder, "WXVoiceRecognize");
		t.setDaemon(true);
		t.start();
		c.post(1, VoiceRecordState.Start, 0);
		return 0;
	}

	// ends the recording; what was recorded goes out and the result comes to the listener
	public synchronized int stop() {
		RecognizerContext c = context;
		if (c == null || !c.stopRecording()) {
			return -1;
		}
		c.post(1, VoiceRecordState.Complete, 0);
		return 0;
	}

	// ends the session without a result
	public synchronized int cancel() {
		RecognizerContext c = context;
		if (c == null || c.recorder == null || c.sessionState != 0) {
			return -1;
		}
		c.post(1, VoiceRecordState.Canceling, 0);
		end(c);
		c.post(1, VoiceRecordState.Canceled, 0);
		c.listener = null;
		return 0;
	}

	public synchronized void destroy() {
		RecognizerContext c = context;
		context = null;
		if (c != null) {
			c.listener = null;
			end(c);
		}
	}

	private static void end(RecognizerContext c) {
		c.stopRecording();
		if (c.sessionState == 0) {
			c.sessionState = 2;
			c.getHttpClient().disconnect();
		}
		RecognizeRecorder r = c.recorder;
		if (r != null) {
			r.stopSending();
			r.signal();
			r.release();
		}
	}
}
