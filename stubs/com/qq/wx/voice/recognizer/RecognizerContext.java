// Stand-in for the WeChat voice recognizer's session (the library is not served): the microphone feed, device facts,
// callbacks and http client that the project's RecognizeRecorder and RecognizeHttpListener use
package com.qq.wx.voice.recognizer;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.qq.wx.net.HttpClient;
import com.qq.wx.voice.util.DataStoreManager;
import com.qq.wx.voice.util.Hex;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Arrays;

final class RecognizerContext {
	private static final String TAG = "WXVoiceRecognizer";
	private static final int READ_SIZE = 1280; // 40 ms of audio
	private static final int MAX_SECONDS = 60; // longest speech taken in one session
	private static final int VOICED_LEVEL = 4; // volume level from which a read counts as speech
	private static int sessionCount = 0;

	final AudioBuffer audioBuffer = new AudioBuffer();
	final Object bufferLock = new Object();
	// set once the microphone has stopped and everything it gave is in audioBuffer
	volatile boolean recordEnded = false;
	// no trailing-silence trim: every recorded byte is sent
	int trimPending = 0;
	long silenceTrimUs = 0;
	final int sampleRate = 16000;
	final int resultType = 0;
	final int maxResultCount = 1;
	final int voiceIdSeed;
	final String appId;
	final byte[] appKey;
	final DeviceInfo deviceInfo;
	final OfflineConfig offlineConfig = new OfflineConfig();
	boolean cloudRecognize = true;
	final ResultCallback resultCallback = new ResultCallback();
	final StateCallback stateCallback = new StateCallback();
	// 0 running, 1 finished, 2 canceled
	volatile int sessionState = 0;
	volatile RecognizeRecorder recorder;
	volatile VoiceRecognizerListener listener;

	private final HttpClient httpClient = new HttpClient();
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final int silentTime;
	private volatile long clockOffset = DataStoreManager.NULLNUM;
	private volatile boolean success;
	private boolean recording;

	RecognizerContext(Context context, String key, VoiceRecognizerListener listener, int silentTime) {
		this.appId = key;
		this.appKey = key.getBytes();
		this.listener = listener;
		this.silentTime = silentTime;
		synchronized (RecognizerContext.class) {
			voiceIdSeed = ++sessionCount;
		}
		deviceInfo = new DeviceInfo(context);
		httpClient.setServerEx(RecognizerConfig.defaultHost.getBytes(), RecognizerConfig.domain.getBytes(),
				RecognizerConfig.defaultPort);
	}

	// no grammar: free speech
	String getGrammarId() {
		return null;
	}

	void reportStatus(int status) {
		Log.d(TAG, "status " + status);
	}

	void setClockOffset(long offset) {
		clockOffset = offset;
	}

	long getClockOffset() {
		return clockOffset;
	}

	HttpClient getHttpClient() {
		return httpClient;
	}

	void setSuccess(boolean success) {
		this.success = success;
	}

	void finish() {
		sessionState = 1;
		stopRecording();
	}

	// opens the microphone and fills audioBuffer from it on a recording thread; 0 when recording
	int startRecording() {
		final AudioRecord rec;
		try {
			int size = Math.max(AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT), 4 * READ_SIZE);
			rec = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, size);
		} catch (RuntimeException e) {
			Log.w(TAG, "no microphone", e);
			return -1;
		}
		if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
			rec.release();
			return -1;
		}
		synchronized (this) {
			recording = true;
		}
		Thread t = new Thread(new Runnable() {
			public void run() {
				record(rec);
			}
		}, "WXVoiceRecord");
		t.setDaemon(true);
		t.start();
		return 0;
	}

	// ends the recording; true when it was still recording
	synchronized boolean stopRecording() {
		boolean was = recording;
		recording = false;
		return was;
	}

	private synchronized boolean isRecording() {
		return recording;
	}

	private void record(AudioRecord rec) {
		byte[] buf = new byte[READ_SIZE];
		long total = 0;
		long quiet = 0;
		boolean voiced = false;
		long quietLimit = (long) silentTime * sampleRate * 2 / 1000;
		try {
			rec.startRecording();
			while (isRecording()) {
				int n = rec.read(buf, 0, buf.length);
				if (n > 0) {
					audioBuffer.write(buf, n);
					total += n;
					int level = level(buf, n);
					post(0, null, level);
					if (level >= VOICED_LEVEL) {
						voiced = true;
						quiet = 0;
					} else {
						quiet += n;
					}
					signalRecorder();
				} else if (n == 0) {
					Thread.sleep(20);
				}
				// the speech ended (silentTime of quiet after it), the longest take is reached, or the microphone failed
				if ((n < 0 || voiced && silentTime > 0 && quiet >= quietLimit
						|| total >= (long) MAX_SECONDS * sampleRate * 2) && stopRecording()) {
					post(1, VoiceRecordState.Complete, 0);
				}
			}
		} catch (InterruptedException | IllegalStateException e) {
			Log.w(TAG, "recording stopped", e);
		} finally {
			try {
				rec.stop();
			} catch (IllegalStateException e) {
				Log.w(TAG, "stop", e);
			}
			rec.release();
			recordEnded = true;
			signalRecorder();
		}
	}

	private void signalRecorder() {
		RecognizeRecorder r = recorder;
		if (r != null) {
			r.signal();
		}
	}

	// volume level 0..7 of 16-bit little-endian PCM
	private static int level(byte[] pcm, int len) {
		double sum = 0;
		for (int i = 0; i + 1 < len; i += 2) {
			int s = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
			sum += (double) s * s;
		}
		double rms = Math.sqrt(sum / Math.max(1, len / 2));
		return Math.min(7, (int) (Math.log10(rms + 1) * 1.6));
	}

	// hands an event to the listener on the main thread: 0 volume, 1 state, 2 result, 3 error
	void post(final int kind, final Object arg, final int value) {
		final VoiceRecognizerListener l = listener;
		if (l == null) {
			return;
		}
		Runnable r = new Runnable() {
			public void run() {
				if (kind == 0) {
					l.onVolumeChanged(value);
				} else if (kind == 1) {
					l.onGetVoiceRecordState((VoiceRecordState) arg);
				} else if (kind == 2) {
					l.onGetResult((VoiceRecognizerResult) arg);
				} else {
					l.onGetError(value);
				}
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper()) {
			r.run();
		} else {
			handler.post(r);
		}
	}

	final class ResultCallback {
		void onResult(VoiceRecognizerResult result) {
			post(2, result, 0);
		}

		void onError(int errorCode) {
			post(3, null, errorCode);
		}
	}

	final class StateCallback {
		void onStop(int code) {
			stopRecording();
			RecognizeRecorder r = recorder;
			if (r != null) {
				r.release();
			}
		}
	}

	// audio recorded so far; the read position is the byte offset sent as seq
	static final class AudioBuffer {
		private byte[] data = new byte[32000];
		private int size;
		private int pos;

		synchronized void write(byte[] src, int len) {
			if (size + len > data.length) {
				data = Arrays.copyOf(data, Math.max(2 * data.length, size + len));
			}
			System.arraycopy(src, 0, data, size, len);
			size += len;
		}

		synchronized int available() {
			return size - pos;
		}

		synchronized int position() {
			return pos;
		}

		synchronized int read(byte[] dst, int max) {
			int n = Math.min(max, size - pos);
			System.arraycopy(data, pos, dst, 0, n);
			pos += n;
			return n;
		}

		synchronized void skip(int len) {
			pos += Math.min(len, size - pos);
		}

		// the end point: nothing recorded is left unread
		synchronized boolean isSilent() {
			return pos == size;
		}

		synchronized void clear() {
			size = 0;
			pos = 0;
		}
	}

	// no offline recogniser here
	static final class OfflineConfig {
		boolean isEnabled() {
			return false;
		}

		String toQuery() {
			return "";
		}

		void onDataSent() {
		}
	}

	static final class DeviceInfo {
		private static final String[] NETS = { "unknown", "wifi", "2g", "3g", "4g" };
		private final String networkType;
		private final String guid;
		private final String sigInfo;

		DeviceInfo(Context context) {
			networkType = networkType(context);
			guid = Hex.encode(Hex.generateMD5((Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID) + context.getPackageName()).getBytes()));
			sigInfo = sigInfo(context);
		}

		String getOs() {
			return "android";
		}

		String getOsVersion() {
			return encode(Build.VERSION.RELEASE);
		}

		int getNet() {
			return Arrays.asList(NETS).indexOf(networkType);
		}

		String getNetworkType() {
			return networkType;
		}

		String getDeviceInfo() {
			return encode(Build.MANUFACTURER + " " + Build.MODEL);
		}

		String getGuid() {
			return guid;
		}

		String getSigInfo() {
			return sigInfo;
		}

		private static String encode(String s) {
			try {
				return URLEncoder.encode(String.valueOf(s), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				return "";
			}
		}

		@SuppressWarnings("deprecation")
		private static String networkType(Context context) {
			try {
				NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
						.getActiveNetworkInfo();
				if (info == null || !info.isConnected()) {
					return NETS[0];
				}
				if (info.getType() == ConnectivityManager.TYPE_WIFI) {
					return NETS[1];
				}
				switch (info.getSubtype()) {
				case TelephonyManager.NETWORK_TYPE_GPRS:
				case TelephonyManager.NETWORK_TYPE_EDGE:
				case TelephonyManager.NETWORK_TYPE_CDMA:
				case TelephonyManager.NETWORK_TYPE_1xRTT:
				case TelephonyManager.NETWORK_TYPE_IDEN:
					return NETS[2];
				case TelephonyManager.NETWORK_TYPE_LTE:
				case TelephonyManager.NETWORK_TYPE_NR:
					return NETS[4];
				default:
					return NETS[3];
				}
			} catch (RuntimeException e) {
				return NETS[0];
			}
		}

		@SuppressWarnings("deprecation")
		private static String sigInfo(Context context) {
			try {
				Signature[] sigs = context.getPackageManager().getPackageInfo(context.getPackageName(),
						PackageManager.GET_SIGNATURES).signatures;
				if (sigs != null && sigs.length > 0) {
					return Hex.encode(Hex.generateMD5(sigs[0].toByteArray()));
				}
			} catch (PackageManager.NameNotFoundException | RuntimeException e) {
				Log.w(TAG, "no signature", e);
			}
			return "";
		}
	}
}
