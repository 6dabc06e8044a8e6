/*
 * Records microphone audio to AMR-NB files, reports a live input level while recording, and plays
 * recordings back, all on the UI thread of the Activity passed to init. startRecord opens a
 * MediaRecorder, notes the start second and begins polling the level every 200 ms. stopRecord ends
 * the recording and sends path@seconds to GameMain, while endRecord tears down recorder and player
 * without a message. Recorder, player, path and timestamps are static fields shared by all these
 * calls, so one recording and one playback exist at a time.
 */
package com.obvifen.x3dgame.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;

import com.obvifen.x3dgame.X3DGameActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Calendar;

public class SoundRecorderHelper {
	private static final String TAG = SoundRecorderHelper.class.getName();
	private static File soundFile;
	/**
	 * Must be an Activity, and stopRecord further casts it to X3DGameActivity; any call before
	 * init throws NullPointerException.
	 */
	private static Context sContext = null;
	private static String 	sTempFilePath = null;
 	private static String sTempFileName = null;
 	private static MediaRecorder mrRecorder = null;
	private static MediaRecorder mRecorder = null;
	private static MediaPlayer mPlayer = null;
	private static String mCurPath = "";
	private static int mLastStartSecond = 0;
	private static int mLastStopSecond = 0;
	private static int mRandomCount = 0;
	private static final int mMicNum = 8;
	public static int getRecordSecond()
	{
		// Whole seconds, each end truncated: a start at 10.9 s and a stop at 12.1 s give 2.
		// Between a start and the next stop, mLastStopSecond still holds its old value, so the
		// result can be negative.
		return mLastStopSecond - mLastStartSecond;
	}
	private static final Handler mHandler = new Handler();

	private static Runnable mUpdateMicStatusTimer = new Runnable() {
		public void run() {
			updateMicStatus();
		}
	};
	static public void init(Context context) {
		sContext = context;
		mCurPath = "";
	}
	static private native void nativeOnRecordFinish(boolean result, String path, int second);
	static public boolean startRecord(final String file_path) {

		((Activity)sContext).runOnUiThread(new Runnable() {
		
			@Override
			public void run() {
				try {
					mRecorder = new MediaRecorder();
					mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
					mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
					mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
					mRecorder.setOutputFile(file_path);
					mRecorder.prepare();
					mRecorder.start();
					mCurPath = file_path;
					mLastStartSecond = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
					// Resetting the level makes the first nonzero reading after a start produce a
					// volume message.
					pre_db = 0;
					mHandler.post(mUpdateMicStatusTimer);
				} catch (Exception e) {
					e.printStackTrace();
					if (mRecorder != null) {
						mRecorder.release();
						mRecorder = null;
					}
				}
			}
		});
		// Returns true at once, before the recorder is set up on the UI thread, so a failed start
		// is not reported to the caller.
		return true;
	}

	@SuppressLint("NewApi")
	static public void stopRecord() {
		((X3DGameActivity)sContext).runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// If stop() throws, the recorder is released and no finish message is sent.
				try {
					if(mRecorder != null)
					{
						mRecorder.stop();
						mRecorder.release();  
						// The polling callback is not removed here; it stops itself on its next
						// tick when it finds mRecorder null.
						mRecorder = null; 

						{
							mLastStopSecond = (int)(Calendar.getInstance().getTimeInMillis() / 1000);
							UnityPlayer.UnitySendMessage("GameMain", "SoundRecorderHelper_OnRecordFinish", 
									mCurPath + "@" + Integer.toString(mLastStopSecond - mLastStartSecond));


						}

					}
				} catch (Exception e) {
					e.printStackTrace();
					if (mRecorder != null) {
						mRecorder.release();
						mRecorder = null;
					}
				} 
			}
		});
		
	}
	/*
	 * 录音机结束
	 */
	static public void endRecord() {
		((Activity)sContext).runOnUiThread(new Runnable() {
			public void run() {
				// Cancelling first stops a pending level poll from running against the recorder
				// being released.
				mHandler.removeCallbacks(mUpdateMicStatusTimer);
				if (mRecorder != null) {
					try {
						mRecorder.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					mRecorder.release();
					mRecorder = null;
				}
				if (mPlayer != null) {
					mPlayer.release();
					mPlayer = null;
				}
			}
		});
	}
		
	/**
	 * Plays the file data in the folder file_path, or file_path itself when data is empty.
	 */
	static public void playRecord(final String file_path, final String data) {
		((Activity)sContext).runOnUiThread(new Runnable() {
			public void run() {
				try {
					if (mPlayer != null) {
						// The previous player is released before it is replaced, so only one plays
						// at a time.
						mPlayer.release();
					}
					mPlayer = new MediaPlayer();
					mPlayer.setDataSource(data == null || data.isEmpty() ? file_path : new File(file_path, data).getPath());
					mPlayer.prepare();
					mPlayer.start();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	static private int BASE = 600; 
	static private int SPACE = 200;// 间隔取样时间
	static private int pre_db = 0;
	static private void updateMicStatus() {
		if(mRecorder != null)
		{
			try
			{
				int db = 0;
				// Integer division by BASE: a max amplitude of 6000 gives ratio 10, 20 dB and
				// level 5, while 32767 gives ratio 54, 34 dB and level 8, clamped to 7; ratios of
				// 0 or 1 leave level 0.
				int ratio = mRecorder.getMaxAmplitude() / BASE;
				if (ratio > 1)
				{
					db = (int) (20 * Math.log10(ratio));
					db = db / 4;
				}
				if(db < 0)
				{
					db = 0;
				}
				else if(db >= mMicNum)
				{
					db = mMicNum - 1;
				}
				// Only changes are sent, so a steady level produces no messages.
				if(pre_db != db)
				{
					pre_db = db;
					UnityPlayer.UnitySendMessage("GameMain", "SoundRecorderHelper_VolumeChanged", String.valueOf(db));
				}
				// Rescheduled only while a recorder exists; an exception skips this line, which
				// ends the loop.
				mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
        
	}
}
