/*
 * Hosts the Unity player and serves as the bridge between game scripts and Android services. Each
 * lifecycle callback is reported to the Unity object "GameMain" through UnitySendMessage and then
 * passed to PlatformHelper on the UI thread. onCreate records the UI thread, which isInUIThread
 * compares against; most public methods use that check to call a helper directly or to post the
 * call with runOnUiThread. onCreate also registers numbered and named handlers with
 * PlatformInterfaceManager, which CallPlatformFunc and CallPlatformFuncByString look up later. The
 * exit, illegal-app and push-parameter dialogs all end the process with System.exit.
 */
package com.obvifen.x3dgame;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.obvifen.x3dgame.lib.BatteryReceiver;
import com.obvifen.x3dgame.lib.DoNetRequest;
import com.obvifen.x3dgame.lib.IflytekSoundRecorderHelper;
import com.obvifen.x3dgame.lib.ImagePicker;
import com.obvifen.x3dgame.lib.ImagePickerHelper;
import com.obvifen.x3dgame.lib.JpushHelper;
import com.obvifen.x3dgame.lib.LocationHelper;
import com.obvifen.x3dgame.lib.MiPushHelper;
import com.obvifen.x3dgame.lib.NotificationHelper;
import com.obvifen.x3dgame.lib.PlatformHelper;
import com.obvifen.x3dgame.lib.PlatformInterface;
import com.obvifen.x3dgame.lib.PlatformInterfaceManager;
import com.obvifen.x3dgame.lib.SoundRecorderHelper;
import com.obvifen.x3dgame.lib.Unity3DHelper;
import com.obvifen.x3dgame.lib.WXVoiceHelper;
import com.obvifen.x3dgame.lib.WebViewHelper;
import com.tencent.bugly.Bugly;
import com.tencent.gcloud.voice.GCloudVoiceEngine;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most public methods are thin entry points for script code and forward to static helpers. Several
 * of those helpers are handed this activity in onCreate before anything else calls them.
 */
public class X3DGameActivity extends UnityPlayerActivity {
	/**
	 * Set to this in onCreate and stays null until then. The dialog runnables, clipboard methods
	 * and version lookups all read it, so they rely on onCreate having run.
	 */
	private Context mContext = null;
    /**
     * The thread that ran onCreate, which is the main thread. Until onCreate assigns it, the field
     * is null, so isInUIThread returns false and callers post their work through runOnUiThread.
     */
    private Thread m_uiThread;
	/**
	 * Static, so it is shared by every instance of the activity. onDestroy unregisters it and sets
	 * it back to null, and the null check there keeps a second onDestroy from unregistering it
	 * again.
	 */
	private static BatteryReceiver batteryReceiver = null;
	private static ServiceConnection      mPushServiceConnection;
	private static String TAG = "x3dgame";
	
	/**
	 * Built up by isPushParamValid and shown by checkPushParamHandler. The shown code only appends
	 * to it, so messages from an earlier validation pass stay in the text.
	 */
	private String checkPushParamLog = "";
    
    /**
     * Builds an AlertDialog, so it must run on the UI thread. exitDialog either runs it there or
     * hands it to PlatformHelper.doSdkQuit.
     */
    private Runnable exitDialogHandler = new Runnable() {

		@Override
		public void run() {
			android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(
					mContext);

			dialog.setMessage("是否确认退出游戏？");

			dialog.setTitle("提示");
			dialog.setPositiveButton("确认",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							di.dismiss();
							Log.e(TAG, "GameMain -- > QuitGame");
							// Tells the script side to quit before the process is ended on the
							// next line.
							UnityPlayer.UnitySendMessage("GameMain", "QuitGame",
								"quit");

							// Ends the process at once, so onDestroy's cleanup does not run on
							// this path.
							System.exit(0);

						}
					});

			dialog.setNegativeButton("取消",
					new android.content.DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface di, int which) {
							// Cancelling calls the script function registered as "test" with a
							// null argument, then closes the dialog. The game keeps running.
							PlatformInterfaceManager.Instance().CallScriptFuncByString("test", null);
							di.dismiss();
						}
					});
			dialog.create().show();
		}
		
	};
	
    /**
     * Holds the last value passed to onWindowFocusChanged. onResume reads it to decide whether to
     * send the base class a focus toggle.
     */
    private boolean m_hasFocus = false;
    
	@Override
	public void onWindowFocusChanged(boolean hasFocus) 
	{
		super.onWindowFocusChanged(hasFocus);
		
		m_hasFocus = hasFocus;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		Log.v(TAG, "onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
		Log.v(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		mContext = this;  

		Bugly.init(mContext, "YOUR_BUGLY_APP_ID", false);
		// Lifecycle callbacks run on the main thread, so this records the UI thread that every
		// isInUIThread check compares against.
		m_uiThread = Thread.currentThread();
		
		ImagePickerHelper.init(this);
		Unity3DHelper.init(this);
		LocationHelper.init(this);
		DoNetRequest.init(this);
		GCloudVoiceEngine.getInstance().init(getApplicationContext(), this);

        try {
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			// The openBugly flag is read but not used.
			appInfo.metaData.getBoolean("openBugly");
		}catch (PackageManager.NameNotFoundException e){
			e.printStackTrace();
		}

		//用于检测电池
        IntentFilter batteryIntentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registered here and unregistered in onDestroy. Storing the receiver in the static field
        // is what lets onDestroy find it.
        batteryReceiver = new BatteryReceiver();
        registerReceiver(batteryReceiver, batteryIntentFilter);
        
        // Key 1 ignores both arguments and returns the network type string from Unity3DHelper.
        PlatformInterfaceManager.Instance().RegistPlatformFunc(1, new PlatformInterface()
        {
        	@Override
        	public String PlatformFunc(String param, int intParam) 
        	{
        		return Unity3DHelper.GetNetWorkType();
        	}
        	
        });
        
        // Key 2 returns the package's versionName. It returns null when versionName is null or the
        // package lookup throws. The handler registered under the name "getVersionName" below has
        // the same logic.
        PlatformInterfaceManager.Instance().RegistPlatformFunc(2, new PlatformInterface()
        {
        	@Override
        	public String PlatformFunc(String param, int intParam) 
        	{
        		PackageManager pm = mContext.getPackageManager();
				
				try 
				{
					String versionName = pm.getPackageInfo(mContext.getPackageName(), 0).versionName;
					if( versionName != null )
						return versionName;
					
				} catch (PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
				}
				
        		return null;
        	}
        });
        
        // Key 3 returns the channel id from PlatformHelper and ignores its arguments.
        PlatformInterfaceManager.Instance().RegistPlatformFunc(3, new PlatformInterface()
        {
        	@Override
        	public String PlatformFunc(String param, int intParam) 
        	{
        		return PlatformHelper.getChannelId();
        	}
        });
        
        // Key 5 expects JSON with four integer fields. For example,
        // {"startHour":8,"startMin":0,"endHour":22,"endMin":30} leads to SetAcceptTime(8, 0, 22,
        // 30). A missing field or malformed text throws JSONException, which is caught, so nothing
        // is set. The handler returns null in every case.
        PlatformInterfaceManager.Instance().RegistPlatformFunc(5, new PlatformInterface()
        {
        	@Override
        	public String PlatformFunc(String param, int intParam) 
        	{
        		try 
        		{
					JSONObject jsonobj = new JSONObject(param);
					int startHour = jsonobj.getInt("startHour");
	        		int startMin = jsonobj.getInt("startMin");
	        		int endHour = jsonobj.getInt("endHour");
	        		int endMin = jsonobj.getInt("endMin");
	        		
	        		Log.e("Mipush SetTime", "startHour: "+ startHour + 
	        					"startMin: "+ startMin + 
	        					"endHour: "+ endHour +
	        					"endMin: "+ endMin);
	        		MiPushHelper.SetAcceptTime(startHour, startMin, endHour, endMin);
					
				} catch (JSONException e) 
				{
					e.printStackTrace();
				}
        		return null;
        	}
        });
        
        // Key 16 receives a colon-separated list of name fragments. If any fragment matches a
        // running process, the blocking dialog is shown, directly or posted to the UI thread. The
        // handler returns null either way, so the caller learns nothing from the result.
        PlatformInterfaceManager.Instance().RegistPlatformFunc(16, new PlatformInterface()
        {
        	@Override
        	public String PlatformFunc(String param, int intParam) 
        	{
        		if(isRunningIllegalApp(param))
        		{
        			if(isInUIThread())
        				FindIllegalAppHandler.run();
        			else
        				X3DGameActivity.this.runOnUiThread(FindIllegalAppHandler);
        		}
        		return null;
        	}
        });

		// Registered under a string key, so CallPlatformFuncByString("getVersionName", ...)
		// reaches it. It returns the same result as numeric key 2.
		PlatformInterfaceManager.Instance().RegistPlatformFuncByString("getVersionName", new PlatformInterface()
		{
			@Override
			public String PlatformFunc(String param, int intParam)
			{
				PackageManager pm = mContext.getPackageManager();

				try
				{
					String versionName = pm.getPackageInfo(mContext.getPackageName(), 0).versionName;
					if( versionName != null )
						return versionName;

				} catch (PackageManager.NameNotFoundException e)
				{
					e.printStackTrace();
				}

				return null;
			}
		});
    }
	
	/**
	 * Field initializers run when the activity is constructed, so this runnable already exists
	 * when onCreate registers key 16. The dialog cannot be cancelled, and its only button ends the
	 * process.
	 */
	private Runnable FindIllegalAppHandler = new Runnable()
	{

		@Override
		public void run() 
		{
			android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(mContext);
	
			dialog.setMessage("检测到您的手机上正在运行外挂程序，请关闭后再运行游戏？");
			dialog.setCancelable(false);
			dialog.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface di, int which)
				{	
					di.dismiss();		
					System.exit(0);
				}
			}); 
	
			dialog.create().show();
		}
	};

	/**
	 * Reads checkPushParamLog when it runs, not when it is posted, so text appended before the
	 * post executes is included. Like the illegal-app dialog, it cannot be dismissed without
	 * ending the process.
	 */
	private Runnable checkPushParamHandler = new Runnable()
    {
		@Override
		public void run()
		{
			android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(mContext);
			dialog.setMessage(checkPushParamLog);
			dialog.setCancelable(false);
			dialog.setPositiveButton("确认",new android.content.DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface di, int which)
				{
					di.dismiss();
					System.exit(0);
				}
			});

			dialog.create().show();
		}
	};

	@Override
    protected void onStart()
    {
    	Log.v(TAG, "OnStart");
    	super.onStart();
    	// The script side hears of the start before the platform helper does. The other lifecycle
    	// methods follow the same order.
    	UnityPlayer.UnitySendMessage("GameMain", "OnStart", "");
    	// The call goes straight to PlatformHelper when already on the recorded UI thread;
    	// otherwise it is posted with runOnUiThread. This pattern repeats in every lifecycle
    	// method below.
    	if(isInUIThread())
			PlatformHelper.onStart();
		else
		{
			this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					PlatformHelper.onStart();
				}
			});
		}
    }
    
    private String getFilePathByContentResolver(Context context,Uri uri){
        return checkPushParamLog;

    }
    
	@Override
	protected void onStop()
    {
    	Log.v(TAG, "OnStop");
    	super.onStop();
		UnityPlayer.UnitySendMessage("GameMain", "OnStop", "");
		if(isInUIThread())
			PlatformHelper.onStop();
		else
		{
			this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					PlatformHelper.onStop();
				}
			});
		}
    }
    
	/**
	 * Cleanup runs before super.onDestroy, so the activity is still intact while receivers and
	 * service connections are released.
	 */
	@Override
	protected void onDestroy()
    {
    	Log.v(TAG, "onDestroy");
		if(batteryReceiver != null)
        {
            // unregisterReceiver throws if the receiver is not registered. Clearing the static
            // field right after means this call happens at most once per registration.
            unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
        NotificationHelper.unbindService();

		if (mPushServiceConnection != null)
		{
			unbindService(mPushServiceConnection);
			mPushServiceConnection = null;
		}

		// PlatformHelper.exit runs on the UI thread in the same way as the other PlatformHelper
		// lifecycle calls.
		if (isInUIThread())
			PlatformHelper.exit();
		else
		{
			this.runOnUiThread(new Runnable()
			{
				public void run()
				{

					PlatformHelper.exit();
				}
			});
		}
        super.onDestroy();
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Returning true consumes the back key, so the default finish never happens. Leaving goes
		// through exitDialog instead.
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			exitDialog();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onPause()
    {
    	Log.v(TAG, "OnPause");
		super.onPause();
		// JPush pause and resume are skipped until JpushHelper reports that it is initialized, so
		// these calls do nothing before Jpush_Init.
		if(JpushHelper.HasInit())
		{
			JpushHelper.jpush_onPause();
		}


		UnityPlayer.UnitySendMessage("GameMain", "OnPause", "");
		if(isInUIThread())
			PlatformHelper.onPause();
		else
		{
			this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					PlatformHelper.onPause();
				}
			});
		}
    }
	
	@SuppressLint("NewApi")
	@Override
	protected void onResume()
    {
    	Log.v(TAG, "OnResume");
		super.onResume();
		if(JpushHelper.HasInit())
		{
			JpushHelper.jpush_onResume();
		}
		UnityPlayer.UnitySendMessage("GameMain", "OnResume", "");
		
		// When the activity resumes without window focus, the base class gets a focus change of
		// true and then the real value, false. Calling super directly leaves m_hasFocus unchanged.
		if(!m_hasFocus){
            super.onWindowFocusChanged(true);
            super.onWindowFocusChanged(m_hasFocus);
        }

		if(isInUIThread())
			PlatformHelper.onResume();
		else
		{
			this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					PlatformHelper.onResume();
				}
			});
		}
    }
	
	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// A new intent delivered to this running activity is passed to PlatformHelper after the
		// base class has handled it.
		PlatformHelper.onNewIntent(intent);
	}

	@SuppressLint("NewApi")
	@Override
	protected void onRestart() 
	{
		Log.v(TAG, "OnRestart");
		super.onRestart();
		UnityPlayer.UnitySendMessage("GameMain", "OnRestart", "");
		if(isInUIThread())
			PlatformHelper.onRestart();
		else
		{
			this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					PlatformHelper.onRestart();
				}
			});
		}
	}

	/**
	 * Compares thread identity with the thread saved in onCreate. It returns false before
	 * onCreate, when that field is still null.
	 */
	public boolean isInUIThread()
	{
		return m_uiThread == Thread.currentThread();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
       // The image picker's request codes go to it. Every other code goes to PlatformHelper.
       switch (requestCode) 
       {
       case ImagePickerHelper.INTENT_TAKE_PICTURE:
       case ImagePickerHelper.INTENT_GET_PHOTO:
       {
    	   // The log tag joins the request and result codes, for example "2 -1" for code 2 and
    	   // result -1.
    	   Log.d(String.valueOf(requestCode) + " " + String.valueOf(resultCode), ">>>>> onActivityResult");
    	   ImagePickerHelper.onPickFinish(requestCode, resultCode,data);
       }
    	   break;   
       default:
       {
    	   PlatformHelper.onActivityResult(requestCode, resultCode, data);
       }
	    break;
       }
	}
	
    /**
     * Returns whatever Unity3DHelper.getLevel reports. The receiver registered in onCreate is not
     * read here.
     */
    public int GetBatteryLevel()
    {
    	return Unity3DHelper.getLevel();
    }
    
    /**
     * Any exception, including the NullPointerException that File throws for a null path, is
     * turned into a false result.
     */
    public boolean IsFileExist(final String filePath)
    {
		try
		{
			File file = new File(filePath);
			return file.exists();
		}
		catch(Exception e)
		{
			return false;
		}
    }
    
    public String getLocalIpAddress()
    {
    	return Unity3DHelper.getLocalIpAddress();
    }
    
    public void DoGetRequest(String url)
    {
    	DoNetRequest.DoGetRequest(url);
    }
    
    /**
     * Opens WebViewHelper with the url in the "url" extra. The start is always posted to the UI
     * thread, even when called from it, so this method returns before the activity starts.
     */
    public void OpenBowser(String url)
    {
    	Log.e("openBrowser", "url = " + url);
    	final Intent intent = new Intent(this, WebViewHelper.class);
    	Bundle bundle = new Bundle();
    	bundle.putString("url", url);
    	intent.putExtras(bundle);
    	this.runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			X3DGameActivity.this.startActivity(intent);
    		}
    	});
    }
    
    /**
     * If the platform SDK handles exit, exitDialogHandler is passed to doSdkQuit on the UI thread.
     * Otherwise the local confirmation dialog is shown on the UI thread.
     */
    public void exitDialog()
    {
    	Log.d("Jave diaoyong", "exitdialog");
		if(PlatformHelper.isSdkExit())
		{
			if(isInUIThread())
				PlatformHelper.doSdkQuit(exitDialogHandler);
			else
			{
				X3DGameActivity.this.runOnUiThread(new Runnable()
				{
					public void run()
					{
						PlatformHelper.doSdkQuit(exitDialogHandler);
					}
				});
			}
		}
		else
		{
			if(isInUIThread())
				exitDialogHandler.run();
			else
			{
				X3DGameActivity.this.runOnUiThread(exitDialogHandler);
			}
		}
    }
    
    /**
     * The clipboard write is always posted, so it happens after this method returns. A read made
     * right afterwards from another thread may still see the old content.
     */
    public void copyToClipBoard(final String text)
    {
    	Log.d(TAG, "copyToClipBoard text = " + text);
    	this.runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

    			clipboard.setText(text);
    		}
    	});
    }

	/**
	 * With no primary clip, a toast is shown on the UI thread and null is returned. Otherwise all
	 * items are joined after conversion to text, and a clip with no items gives "".
	 */
	@SuppressLint("NewApi")
	public String getTextFormClipBoard()
    {
		Log.d(TAG, "getTextFormClipBoard");
    	ClipboardManager clipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
    	if (!(clipboard.hasPrimaryClip())) 
    	{
    	    this.runOnUiThread(new Runnable()
    	    {
    	    	public void run()
    	    	{
    	    		// The toast is posted to the UI thread, while the null result goes back to the
    	    		// caller at once.
    	    		Toast.makeText(mContext,"\u9353\ue047\u521b\u93c9\u5938\u8d1f\u7ecc\ufffd",Toast.LENGTH_SHORT).show();  
    	    	}
    	    });
    	    return null;
    	} 
        else 
        {
          // 获取剪切板里的内容   
        	ClipData clipData = clipboard.getPrimaryClip();  
        	int count = clipData.getItemCount();  
        	String text = "";
        	for (int i = 0; i < count; ++i) 
        	{  
        		// coerceToText turns non-text items, such as URIs, into text. The pieces are
        		// joined with no separator, so the items "ab" and "cd" give "abcd".
        		CharSequence addedText = clipData.getItemAt(i).coerceToText(mContext);         
        		text += addedText;  
        	}  
          
        	return text;
        }
    }

	public String MiPush_GetRegID()
	{
		return MiPushHelper.getRegID();
	}

	public void MiPush_UnSetUserAccount(String account)
	{
		MiPushHelper.unSetUserAccount(account);
	}

	public void MiPush_SetUserAccount(String account)
	{
		MiPushHelper.setUserAccount(account);
	}


	public void MiPush_Close()
	{
		MiPushHelper.closeMipush();
	}

	public void MiPush_UnSetAlias(String alias)
	{
		MiPushHelper.unSetAlias(alias);
	}


	public void MiPush_SetAlias(String alias)
	{
		MiPushHelper.setAlias(alias);
	}
	

	public void MiPush_Pause()
	{
		MiPushHelper.pauseMipush();
	}

	public void MiPush_Resume()
	{
		MiPushHelper.resumeMipush();
	}

	/**
	 * A failed parameter check posts the blocking dialog, but initialization still runs on the
	 * next line. The process ends only when the user confirms the dialog.
	 */
	public void MiPush_Init()
	{
		if (!isPushParamValid())
			runOnUiThread(checkPushParamHandler);
		MiPushHelper.initMipush();
	}

	/**
	 * Same check as MiPush_Init, but it is a separate call to isPushParamValid. If both inits run
	 * with bad settings, checkPushParamLog holds the messages from both passes.
	 */
	public void Jpush_Init()
	{
		if (!isPushParamValid())
			runOnUiThread(checkPushParamHandler);
		JpushHelper.initJpush();
	}

	public void Jpush_Resume()
	{
		JpushHelper.resumeJpush();
	}

	public void Jpush_Stop()
	{
		JpushHelper.stopJpush();
	}

	public void Jpush_SetTag(String tagStr)
	{
		JpushHelper.setTag(tagStr);
	}

	// jpush set alias
	public void Jpush_SetAlias(String aliasStr)
	{
		JpushHelper.setAlias(aliasStr);
	}

	public void Jpush_SetPushTime(String days, String startTime, String endTime)
	{
		JpushHelper.setPushTime(days, startTime, endTime);
	}

	public String Jpush_GetRegistationID()
	{
		return JpushHelper.getRegistationID();
	}

	// 极光本地推送
	public void CreateJPushLocalNotification(long seconds, String msg, String title, long secondring, long builderId)
	{
		JpushHelper.CreateJPushLocalNotification(seconds,msg,title,secondring,builderId);
	}

	// 清除本地推送
	public void RemoveLocalNotificationById(long builderId)
	{
		JpushHelper.RemoveLocalNotificationById(builderId);
	}

	public void ClearLocalNotification()
	{
		JpushHelper.ClearLocalNotification();
	}

	/**
	 * The parameters are final so the posted runnable can capture them when the call comes from a
	 * non-UI thread.
	 */
	public void SendStatistic(final int eventId, final String additionalMsg)
	{
		if(isInUIThread())
			PlatformHelper.sendSDKStatistic(eventId, additionalMsg);
		else
		{
			this.runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					PlatformHelper.sendSDKStatistic(eventId, additionalMsg);
				}
			});
		}
	}

	public boolean checkSDCardUsable()
	{
		return Unity3DHelper.checkSDCardUsable();
	}

    public void VoiceStart()
    {
    	WXVoiceHelper.VoiceStart();
    }
    
    public void VoiceSetPath(String parameter)
    {
    	IflytekSoundRecorderHelper.SetPath(parameter);
    }
    
    public void VoiceStop()
    {
    	WXVoiceHelper.VoiceStop();
    }
    
    public void VoiceCancel()
    {
    	WXVoiceHelper.VoiceCancel();
    }

	public void startRecord(String name) 
	{
		SoundRecorderHelper.startRecord(name);
	}

	public void endRecord() 
	{
		SoundRecorderHelper.endRecord();
	}

	public void playRecord(String path, String name) 
	{
		SoundRecorderHelper.playRecord(path, name);
	}

	public void setWXKey(String key)
	{
		WXVoiceHelper.setWXKey(key);
	}

	public void stopRecord() {
		SoundRecorderHelper.stopRecord();
	}

	public boolean exportResourceDirectory(String path, boolean isReadOnly)
	{
		return Unity3DHelper.exportResourceDirectory(path, isReadOnly);
	}
	
	public boolean exportResourceFile(String path, boolean isDirectory)
	{
		return Unity3DHelper.exportResourceFile(path, isDirectory);
	}
	
	public boolean exportResourceFile2OtherPath(String sourcePath, String targetPath, boolean isReadOnly)
	{
		return Unity3DHelper.exportResourceFile2OtherPath(sourcePath, targetPath, isReadOnly);
	}
	
	public String getSdkVersion()
	{
		return Unity3DHelper.getSdkVersion();
	}
	
	public int getCPUMaxFreqKHz()
	{
		return Unity3DHelper.getCPUMaxFreqKHz();
	}
	
	public String getAndroidVersion()
	{
		return Unity3DHelper.getAndroidVersion();
	}
	
	public String getChannelId()
	{
		return PlatformHelper.getChannelId();
	}
	
	public int getDPI()
	{
		return Unity3DHelper.getDPI();
	}
	
	public String getSdcardRootPath()
	{
		return Unity3DHelper.getSdcardRootPath();
	}
	
	public long getSDCardAvailaleSize()
	{
		return Unity3DHelper.getSDCardAvailaleSize();
	}

	public long getVailMemory(){
    	return Unity3DHelper.getVailMemory();
	}
	
	
	public String getDeviceModel()
	{
		return Unity3DHelper.getDeviceModelWithManu();
	}
	
    public String getManufacturer() 
    {
        return Build.MANUFACTURER ;
    }

    /**
     * Returns null if the package lookup throws. Otherwise it returns the same name the package
     * manager was queried with.
     */
    public String getPkgName()
    {
    	String pkgName = null;
    	try 
    	{
			pkgName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).packageName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
    	
    	return pkgName;
    }
    
    public void scheduleNotification(int identify, int delayInMinutes, String title, String message, int sound)
    {
    	NotificationHelper.scheduleNotification(identify, delayInMinutes, title, message, sound);
    }
    
    public void unscheduleNotification(int identify)
    {
    	NotificationHelper.unscheduleNotification(identify);
    }
    
    public void unscheduleAllNotifications()
    {
    	NotificationHelper.unscheduleAllNotifications();
    }
    
    public void readyForNotificationService()
    {
	    NotificationHelper.readyForNotificationService();
	}
    
    /**
     * The parameters are captured by the posted runnable, so none of them may be reassigned in
     * this method.
     */
    public void setUserInfo(int platformId, int serverId, int roleLv, String roleId, String roleName, String serverName
    		, String nickName, int age, String sex)
    {
    	if(isInUIThread())
    		PlatformHelper.setUserInfo(platformId, serverId, roleLv, roleId, roleName, serverName
    				, nickName, age, sex);
    	else
		{
			this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					PlatformHelper.setUserInfo(platformId, serverId, roleLv, roleId, roleName, serverName
    		, nickName, age, sex);
				}
			});
		}
    }
    
    public void OpenYYBLogin(final int loginType)
    {
    	if(isInUIThread())
    		PlatformHelper.openYYBLogin(loginType);
    	else
		{
			this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					PlatformHelper.openYYBLogin(loginType);
				}
			});
		}
    }
    public void OpenLogin()
    {
    	if(isInUIThread())
    		PlatformHelper.openLogin();
		else
		{
			this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					PlatformHelper.openLogin();
				}
			});
		}
    }
    
    public void OpenUserPanel()
    {
    	if(isInUIThread())
    		PlatformHelper.openUserPanel();
		else
		{
			this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					PlatformHelper.openUserPanel();
				}
			});
		}
    }
    
    public void Logout(final String logoutInfo)
    {
    	if(isInUIThread())
    		PlatformHelper.logout(logoutInfo);
		else
		{
			this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					PlatformHelper.logout(logoutInfo);
				}
			});
		}
    }
    
    /**
     * All sixteen arguments go to PlatformHelper.openPay unchanged, either directly or captured by
     * the posted runnable.
     */
    public void OpenPay(final int chargeId, final int amount, final int price, final int pid, final int sid, final int rid
    			,final String platformUserId, final String platformUserName, final String serverName, final String moneyName, final float exchange
    			,final String roleName ,final String extra, final String ext1, final String ext2, final String ext3)
    {
    	if(isInUIThread())
    		PlatformHelper.openPay(chargeId, amount, price, pid, sid, rid
    			,platformUserId, platformUserName, serverName, moneyName, exchange
    			,roleName ,extra, ext1, ext2, ext3);
    	else
		{
			this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					PlatformHelper.openPay(chargeId, amount, price, pid, sid, rid
							,platformUserId, platformUserName, serverName, moneyName, exchange
							,roleName ,extra, ext1, ext2, ext3);

				}
			});
		}
    }
    
    public void openLink(String link)
    {
    	Unity3DHelper.openLink(link);
    }
    
    public void showProgress(String text) 
    {
        Unity3DHelper.showProgress(text);
    }
    
    public void closeProgress()
    {
    	Unity3DHelper.closeProgress();
    }

    /**
     * Starts the ImagePicker activity with the requested type in the "type" extra. Results come
     * back through that activity, not through onActivityResult here.
     */
    public void TakePhoto(String type)
    {
       	Log.e(TAG, "takePhoto begin and type = " + type);

		Intent intent = new Intent(mContext, ImagePicker.class);
		intent.putExtra("type", type);
		startActivity(intent);
    }
    
    public boolean isWifiConnected()
    {
    	return Unity3DHelper.isWifiConnected();
    }
    
    public boolean is2GConnected()
    {
    	return Unity3DHelper.is2GConnected();
    }
    
    public boolean is3GConnected()
    {
    	return Unity3DHelper.is3GConnected();
    }
    
    public boolean is4GConnected()
    {
    	return Unity3DHelper.is4GConnected();
    } 
    
    public boolean isInternetConnected()
    {
    	return Unity3DHelper.isInternetConnected();
    }
    
    public String getMacAddress()
    {
    	return Unity3DHelper.getMacAddress();
    }
    
    public void popUpdateAlertView(final String title, final String info, final String okStr, final String cancelStr, final String apkUrl)
    {
    	if(isInUIThread())
    		Unity3DHelper.popUpdateAlertView(title, info, okStr, cancelStr, apkUrl);
		else
		{
			this.runOnUiThread(new Runnable()
			{
				public void run()
				{
					Unity3DHelper.popUpdateAlertView(title, info, okStr, cancelStr, apkUrl);
				}
			});
		}
    }
    
    /**
     * The relaunch intent is handed to startActivity before System.exit ends the current process.
     * FLAG_ACTIVITY_CLEAR_TOP clears activities above the target if it is already in the task.
     */
    public void RebootApplication()
    {	
    	Intent i = getBaseContext().getPackageManager()  
            .getLaunchIntentForPackage( getBaseContext().getPackageName() );  
    	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);  
    	startActivity(i);         

    	System.exit(0);

    }
    
    public boolean isPendingUpdate()
    {
    	return LocationHelper.isPendingUpdate();
    }
    
    public void startUpdatingLocation()
    {
    	LocationHelper.startUpdatingLocation();
    }
    
    public void stopUpdatingLocation()
    {
    	LocationHelper.stopUpdatingLocation();
    }
    
    public double getLatitude()
    {
    	return LocationHelper.getLatitude();
    }
    
    public double getLongitude()
    {
    	return LocationHelper.getLongitude();
    }
    
    /**
     * The float coordinates are passed to LocationHelper, which computes the distance.
     */
    public double calcGPSDistance(float lat1, float lng1, float lat2, float lng2)
    {
    	return LocationHelper.calcGPSDistance(lat1, lng1, lat2, lng2);
    }
    
    public void setPendingUpdate(boolean update)
    {
    	LocationHelper.setPendingUpdate(update);
    }
    
    public float getScreenInches()
    {
    	return Unity3DHelper.getScreenInches();
    }
    
    public int getNumberOfCPUCores()
    {
    	return Unity3DHelper.getNumberOfCPUCores();
    }
    
    public long getNativeHeapSize()
    {
    	return Unity3DHelper.getNativeHeapSize();
    }
    
    public long getNativeHeapAllocateSize()
    {
    	return Unity3DHelper.getNativeHeapAllocateSize();
    }
    
    public long getNativeHeapFreeSize()
    {
    	return Unity3DHelper.getNativeHeapFreeSize();
    }
    
    /**
     * Returns Unity3DHelper.getDeviceId, not an OS type.
     */
    public String getOsType()
    {
    	return Unity3DHelper.getDeviceId();
    }
   
    public float getScreenWidth()
    {
    	return Unity3DHelper.getScreenWidth();
    }
    
    public float getScreenHeight()
    {
    	return Unity3DHelper.getScreenHeight();
    }
    
    public float getScreenMetricsWidth()
    {
    	return Unity3DHelper.getScreenMetricsWidth();
    }
    
    public float getScreenMetricsHeight()
    {
    	return Unity3DHelper.getScreenMetricsHeight();
    }
    
    /**
     * Splits the argument on ":" and reports whether any fragment is a substring of a running
     * process or service process name. For example, "foo:bar" with a running process
     * "com.example.barapp" returns true, because "bar" is contained in it. The match is
     * case-sensitive.
     */
    public boolean isRunningIllegalApp(String illegalApp)
    {
    	String parseSymbol = ":";
    	String[] strArray = illegalApp.split(parseSymbol);

    	Exception ex = null;
    	
    	try
    	{
	    	// String.split drops trailing empty pieces, so an argument of only colons, such as
	    	// "::", gives an empty array. The method then goes straight to the final return false.
	    	if(strArray.length > 0)
			{
	    		List<String> runningApps = new ArrayList<String>();
				ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
				
				List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = am.getRunningAppProcesses();
				// getRunningAppProcesses can return null, in which case only the service list is
				// searched.
				if(runningAppProcesses != null)
				{
					for(int i = 0; i < runningAppProcesses.size(); ++i)
					{
						ActivityManager.RunningAppProcessInfo appInfo = runningAppProcesses.get(i);
						String app = appInfo.processName;
						runningApps.add(app);
						Log.d(TAG, "runningProcess : " + app);
					}
				}
				
				// Asks for at most 64 running services, so services beyond that number are not
				// checked.
				List<ActivityManager.RunningServiceInfo> runningServiceInfos = am.getRunningServices(64);
				if(runningServiceInfos != null)
				{
					for(int i = 0; i < runningServiceInfos.size(); ++i)
					{
						ActivityManager.RunningServiceInfo appInfo = runningServiceInfos.get(i);
						String app = appInfo.process;
						runningApps.add(app);
						Log.d(TAG, "runningService : " + app);
					}
				}
				
				// Stops at the first match: the inner break leaves the process scan and the outer
				// check leaves the fragment loop.
				boolean result = false;
				for(int i = 0; i < strArray.length; ++i)
				{
					String illegal = strArray[i];

					for(int j = 0; j < runningApps.size(); ++j)
					{
						if(runningApps.get(j).contains(illegal))
						{
							result = true;
							break;
						}
					}

					if(result)
						break;
				}
				
				return result;
	    	}
    	}
    	catch(Exception e)
    	{
    		ex = e;
    	}
    	
    	// Any exception thrown while reading process lists is logged, and the method falls through
    	// to return false.
    	if(ex != null)
    		Log.e(TAG, "error : " + ex.getStackTrace());
		return false;
    }
    
    public boolean isApkDebugable(Context context) 
    {
        try 
        {
            ApplicationInfo info= context.getApplicationInfo();
            // Tests a single flag bit. The result is true only when FLAG_DEBUGGABLE is set in the
            // application's flags.
            return (info.flags&ApplicationInfo.FLAG_DEBUGGABLE)!=0;
        } catch (Exception e)
        { 

        } 
        
        return false;
    }

	public void openCrashReport()
	{
    }

     public byte[] readBytesFromAssets(String path)
     {
     	return Unity3DHelper.readBytesFromAssets(path);
     }
	
	/**
	 * Looks up a handler registered in onCreate by number. For example, funcId 2 returns the
	 * version name and funcId 5 applies the push accept time from JSON.
	 */
	public String CallPlatformFunc(int funcId, String param, int intParam)
	{
		return PlatformInterfaceManager.Instance().CallPlatformFunc(funcId, param, intParam);
	}

	/**
	 * Looks up a handler by name, such as "getVersionName", registered in onCreate.
	 */
	public String CallPlatformFuncByString(String funcName, String param,int intParam)
	{
		return PlatformInterfaceManager.Instance().CallPlatformFuncByString(funcName,param,intParam);
	}
	
	public boolean resizeJpegImage(String imagePath, String targetImagePath, int widthLimit, int heightLimit, int quality)
	{
		Log.d("_________", "HELLO -> resizeJpegImage");
		Log.d("____", "HELLO ->" + imagePath + "   " + targetImagePath);
		return ImagePickerHelper.resizeJpegImage(imagePath, targetImagePath, widthLimit, heightLimit, quality);
	}
	
	public void openCamera()
	{
		Log.d("_________", "HELLO -> openCamera");
		ImagePickerHelper.openCamera();
	}
	
	public void openPhotoLibrary()
	{
		Log.d("_________", "HELLO -> openPhotoLibrary");
		ImagePickerHelper.openPhotoLibrary();
	}

	public void updatePhoto(final String path)
	{
		Log.e(TAG, "updatephoto : " + path);

		// Runs entirely on the UI thread. The file is read and deleted, the bitmap is inserted
		// into the media store under the title "myPhoto", and a scan broadcast and toast follow
		// only when the insert returns a URL.
		this.runOnUiThread(new Runnable()
		{
			public void run()
			{
				Bitmap bm = getDiskBitmap(path);

				if(bm != null)
				{
					// insertImage returns null when the insert fails. In that case no scan is
					// requested and no toast is shown, although getDiskBitmap has already deleted
					// the source file.
					String url = MediaStore.Images.Media.insertImage(mContext.getContentResolver(), bm, "myPhoto", "");
					Log.e(TAG, "save to library url : " + url);

					if(url != null)
					{
						//Intent刷新相册图片
						Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri contentUri = Uri.parse(url);
						mediaScanIntent.setData(contentUri);
						mContext.sendBroadcast(mediaScanIntent);

						Toast.makeText(mContext,"\u93b4\ue044\u6d58\u5bb8\u8e6d\u7e5a\u701b\u6a3a\u57cc\u9429\u7a3f\u553d\u6d93\ufffd",Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

	}

	// Loads the bitmap and deletes the source file
	private Bitmap getDiskBitmap(String pathString)
	{
		// Returns null when the file does not exist or decoding fails. If the file exists, it is
		// deleted even when decodeFile returns null.
		Bitmap bitmap = null;
		try
		{
			File file = new File(pathString);
			if(file.exists())
			{
				bitmap = BitmapFactory.decodeFile(pathString);
				file.delete();
			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Checks the push settings in the manifest meta-data and returns false if any problem is
	 * found. Each problem appends a message to checkPushParamLog. The two push services are
	 * checked in separate try blocks, so both are always examined and every problem is reported.
	 */
	public boolean isPushParamValid()
	{
		boolean isValid = true;

		//mipush.
		try
		{
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);

			// A missing key makes getString return null, and the equals call on it then throws.
			// That exception is caught below and recorded as the settings not being configured.
			String appid = appInfo.metaData.getString("MIPUSH_APPID");
			String token = appInfo.metaData.getString("MIPUSH_TOKEN");

			// A value equal to the fixed literal is reported as an incorrect parameter. For
			// example, MIPUSH_APPID equal to "Example_AAA" adds one message and the method returns
			// false.
			if (appid.equals("Example_AAA"))
			{
				checkPushParamLog += "mipush_appid参数不正确. ";
				isValid = false;
			}
			if (token.equals("Example_BBB"))
			{
				checkPushParamLog += "mipush_token参数不正确. ";
				isValid = false;
			}
		}
		catch (Exception e)
		{
			checkPushParamLog += "mipush参数未配置到AndroidMainfest.xml. ";
			Log.e(TAG, "isPushParamValid error : " + e.getStackTrace());
			isValid = false;
		}

		//jpush.
		try
		{
			// Fetches the meta-data again, so a failure in the block above does not stop this
			// check.
			ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
			
			String appid = appInfo.metaData.getString("JPUSH_APPKEY");
			if (appid.equals("XXX"))
			{
				checkPushParamLog += "jpush_appid参数不正确. ";
				isValid = false;
			}
		}
		catch (Exception e)
		{
			checkPushParamLog += "jpush_appid参数未配置到AndroidMainfest.xml. ";
			Log.e(TAG, "isPushParamValid error : " + e.getStackTrace());
			isValid = false;
		}
        
        // True only if neither block found a literal match or threw an exception.
        return isValid;
	}
}
