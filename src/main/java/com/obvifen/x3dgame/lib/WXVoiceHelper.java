/*
 * Drives a speech recognizer for a Unity game through static state. init() stores the context and
 * reads the key from manifest meta-data. VoiceStart and VoiceStop post their work to the UI thread
 * of that context, cast to X3DGameActivity, so init must be called first with such an activity.
 * mRecoState tracks the session across the entry points and the listener. The listener sends the
 * volume level and the final text to the Unity object GameMain, and it destroys the recognizer
 * after each result or error.
 */
package com.obvifen.x3dgame.lib;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.obvifen.x3dgame.X3DGameActivity;
import com.qq.wx.voice.recognizer.VoiceRecognizer;
import com.qq.wx.voice.recognizer.VoiceRecognizerListener;
import com.qq.wx.voice.recognizer.VoiceRecognizerResult;
import com.qq.wx.voice.recognizer.VoiceRecordState;
import com.unity3d.player.UnityPlayer;

public class WXVoiceHelper {

	protected static final String TAG = "WXVoice";
	/**
	 * Number of volume levels reported to Unity; indices run from 0 to 7.
	 */
	private static final int mMicNum = 8;   	
   	private static String mRecognizerResult;
	private static Context sContext = null;
	/**
	 * Return code of the recognizer's init; VoiceStart proceeds only when it is 0.
	 */
	private static int mInitSucc = 0;
	public static String screKey = ""; //应用Key
	
	/**
	 * Runs on the caller's thread and forces the state back to idle even when cancel throws.
	 */
	public static void VoiceCancel() {
		try {
			VoiceRecognizer.shareInstance().cancel();
		} catch (Exception ex) {
			Log.d(TAG, "wxvoice exception at cancel");
		}
		mRecoState = 0;
	}

	/*
	 * 开始语音识别播音
	 */
	@SuppressLint("NewApi")
	public static void VoiceStart() {
		final X3DGameActivity me = (X3DGameActivity) WXVoiceHelper.sContext;
		me.runOnUiThread(new Runnable() {
			public void run() {
				try {
					
					// A session starts only from idle. The recognizer is re-initialised every time
					// because the listener destroys it after each result or error.
					if (0 == mRecoState)
					{
						preInitVoiceRecognizer();
						// The state becomes recording only when both init and start return 0, so a
						// failed start leaves it idle and a later call can try again.
						if (0 == mInitSucc && 0 == startRecognizer())
						{
							mRecoState = 1;
						}
					}
				} catch (Exception ex) {
					Log.d(TAG, "wxvoice exception at start");
					mRecoState = 0;
				}
			}
		});
	}
	
	/*
	 * 结束语音识别播音
	 */
	@SuppressLint("NewApi")
	public static void VoiceStop() {
		final X3DGameActivity me = (X3DGameActivity) WXVoiceHelper.sContext;
		me.runOnUiThread(new Runnable() {
			public void run() {
				// Stop is sent only while recording; the state stays 1 until the listener reports
				// completion, a result or an error.
				if (1 == mRecoState) {
					
					try {
						VoiceRecognizer.shareInstance().stop();
					} catch (Exception ex) {
						Log.d(TAG, "wxvoice exception at stop");
					}
				}
			}
		});
	}
	
	public static void init(Context context) {
		sContext = context;
		try {
			// The key comes from the manifest meta-data entry WX_KEY; if the lookup throws
			// NameNotFoundException, the previous key is kept.
			ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			screKey = appInfo.metaData.getString("WX_KEY");
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "Can't Read the wx key from mainfest");
			e.printStackTrace();  
		}
	}
	public static void preInitVoiceRecognizer(){
		// set listener
		VoiceRecognizer.shareInstance().setSilentTime(1000);
		VoiceRecognizer.shareInstance().setListener(voiceListener);

		// init voice
		mInitSucc = VoiceRecognizer.shareInstance().init(sContext, screKey);
		Log.d(TAG, "");
		if (mInitSucc != 0){
			Log.d(TAG, "");
		}
	}
	/*
	 * 	设置WXKEY
	 */
	public static void setWXKey(String wxkey)
	{
		// An empty argument leaves the key unchanged; null is not equal to "", so null would be
		// stored.
		if(!"".equals(wxkey))
		{
			screKey = wxkey;	
		}
	}
	
	/**
	 * start recognizer
	 */
	private static int startRecognizer() {
		// Any nonzero result from start is reduced to -1.
		int ret = -1;
		if (VoiceRecognizer.shareInstance().start() == 0) {
			ret = 0;
			Log.d(TAG, "");
		} else {
			ret = -1;
			Log.d(TAG, "");
		}
		return ret;
	}
	
	/**
	 * voice callback method
	 */
	private static int mRecoState = 0;  // 0 == idle, 1 == recording, 2 == completed recording, 3 == cancel recording
	private static VoiceRecognizerListener voiceListener = new VoiceRecognizerListener() {
		// Starts at 0, so a first volume that maps to index 0 sends no message.
		int pre_index = 0;
		@Override
		public void onVolumeChanged(int volume) {
			// clamp the volume to a mic level index
			int index = volume;
			if (volume < 0) {
				index = 0;
			} else if (volume >= mMicNum) {
				index = mMicNum - 1;
			}
			
			if (pre_index != index){
				pre_index = index;
				if (1 == mRecoState) {
					UnityPlayer.UnitySendMessage("GameMain", "WXVoiceHelper_OnVolumeChange", String.valueOf(index));
				}
			}
			
		}

		@Override
		public void onGetVoiceRecordState(VoiceRecordState state) {
			if (VoiceRecordState.Start == state) {
				Log.d(TAG, "");
			} else if (VoiceRecordState.Complete == state) {
				Log.d(TAG, "");
				// State 2 blocks both VoiceStart and VoiceStop until onGetResult or onGetError
				// resets it to 0.
				mRecoState = 2;
			} else if (VoiceRecordState.Canceling == state) {
				mRecoState = 3;
				Log.d(TAG, "");
			} else if (VoiceRecordState.Canceled == state) {
				Log.d(TAG, "");
				mRecoState = 0;
			}

		}

		@Override
		public void onGetResult(VoiceRecognizerResult result) {
			
			// Word texts are joined with their spaces removed: "hello world" followed by "!" gives
			// "helloworld!". A null result or word list yields an empty string.
			mRecognizerResult = "";
			if (result != null && result.words != null) {
				int size = result.words.size();
				StringBuilder sBuild = new StringBuilder();
				for (int i = 0; i < size; i++) {
					VoiceRecognizerResult.Word word = (VoiceRecognizerResult.Word) result.words.get(i);
					if (word != null && word.text != null) {
						String res = word.text.replace(" ", "");
						sBuild.append(res);
					}
				}
				mRecognizerResult = sBuild.toString();
				
			}
			
			// The state is reset before the recognizer is destroyed, so a VoiceStart posted after
			// this point can start a fresh session.
			mRecoState = 0; 
			String resultText = mRecognizerResult;
			Log.d(TAG, ""+mRecognizerResult);
			try {
				VoiceRecognizer.shareInstance().destroy();
			} catch (Exception ex) {
				Log.d(TAG, "wxvoice exception at destroy");
			}
			
			UnityPlayer.UnitySendMessage("GameMain", "WXVoiceHelper_OnVoiceFinish", resultText);
		}

		@Override
		public void onGetError(int errorCode) {
			Log.d(TAG, ""+errorCode);
			try {
				VoiceRecognizer.shareInstance().destroy();
			} catch (Exception ex) {
				Log.d(TAG, "wxvoice exception at destroy");
			}
			// Errors reach Unity through the same finish method with empty text, so Unity cannot
			// tell an error from an empty recognition.
			UnityPlayer.UnitySendMessage("GameMain", "WXVoiceHelper_OnVoiceFinish", "");
			mRecoState = 0;
		}
	};
	
}
