/*
 * Starts the camera or the system image picker from the activity given to init, and reports the
 * picked image to Unity as a file name under the SD card cache path. openCamera and
 * openPhotoLibrary post the activity start to the UI thread and return at once. onPickFinish takes
 * the activity result, uses the request code to tell the two pickers apart, and sends the file
 * name to the Unity object "GameMain". For the camera, the output path chosen in openCamera is
 * held in two static fields until the result comes back; gallery content is decoded and re-encoded
 * as a JPEG. resizeJpegImage is a separate utility that shrinks a stored image to fit a box.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.obvifen.x3dgame.X3DGameActivity;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class ImagePickerHelper {
	private static final String TAG = ImagePickerHelper.class.getName(); 
	
	/**
	 * Request codes passed to startActivityForResult; onPickFinish compares against them to know
	 * which picker returned.
	 */
	public static final int INTENT_TAKE_PICTURE = 1001;

	public static final int INTENT_GET_PHOTO = 1002;
	
	/**
	 * Written in openCamera's UI-thread runnable and read in onPickFinish. openCamera clears both
	 * to null before posting, so a result can never be matched to an earlier capture's path.
	 */
	private static String sTempFilePath = null;
	
	private static String sTempFileName = null;
	
	/**
	 * Queries activities that handle a bare intent with this action and the default category; true
	 * when at least one matches.
	 */
	public static boolean isIntentAvailable(Context context, String action) {
        final PackageManager packageManager = context.getPackageManager();
        final Intent intent = new Intent(action);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

	/**
	 * Cast to Activity throughout, and to X3DGameActivity in openPhotoLibrary, so init must
	 * receive the game activity before any picker is opened.
	 */
	private static Context sContext = null;
	
	public static void init(Context context) {
		sContext = context;
	}
	
	
	/**
	 * Every path that returns normally ends with exactly one UnitySendMessage. strParam stays ""
	 * for a cancelled result, an unknown request code or any failure, so an empty string tells the
	 * game that no image was picked.
	 */
	public static void onPickFinish( int requestCode,int resultCode,Intent data ) {
		String strParam = "";
		
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == INTENT_TAKE_PICTURE) {
				// The camera writes to the EXTRA_OUTPUT file instead of returning the image in
				// data, so success is judged by the file existing on disk.
				if (sTempFilePath != null && sTempFileName != null)
				{
					File f = new File(sTempFilePath);
	                if (f.exists()){
	                	strParam = sTempFileName;
	                }else{
	                	Log.e(TAG,"file " + sTempFilePath + " does not exist");
	                }
				}
                else
                {
                	Log.e(TAG,"uri and file name is null");
                }
			} else if (requestCode == INTENT_GET_PHOTO) {
				// The picked content URI is read through the content resolver and decoded at full
				// size. An OutOfMemoryError is caught and leaves bitmap null, which falls through
				// to the error log below.
				Uri originalUri = data.getData();
				InputStream input = null;
				Bitmap bitmap = null;
                try {
                    input = ((Activity) sContext).getContentResolver().openInputStream(originalUri);
                    try {
                    	bitmap = BitmapFactory.decodeStream(input);
    				} catch (OutOfMemoryError e) {
    					e.printStackTrace();
    				}
                    input.close();
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    // The name is built from whole seconds, so a currentTimeMillis of 12345 gives
                    // imagepicker_12.jpg, and two picks within one second write to the same file.
                    String fileName = String.format("imagepicker_%s.jpg", System.currentTimeMillis() / 1000);
                    String filePath = Unity3DHelper.getSdcardCachePath() + File.separator + fileName;
					Log.d("___","HELLO -> onpickfinish ->" + filePath);
                    File file = new File(filePath);
                    try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
                        // Always encodes as JPEG at quality 100, whatever the source format, which
                        // matches the .jpg name.
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
                        bos.flush();
                        // The name is reported only once the file is written.
                        strParam = fileName;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }                
                } else {
                	Log.e(TAG, "onPickFinish bitmap is null!!!");
                }
            } 
        } else {
        	Log.e(TAG, "resultCode = " + resultCode);
        }
		Log.d("______","HELLO ->" + strParam);
		UnityPlayer.UnitySendMessage("GameMain", "ImagePicker_OnPickFinish", strParam);
    }
	
	/**
	 * Returns true as soon as the capture intent is posted, before the camera runs; the picture
	 * itself arrives later through onPickFinish. Returns false when the device reports no camera
	 * or no activity handles ACTION_IMAGE_CAPTURE.
	 */
	public static boolean openCamera() {
        boolean bHasCamera = ((Activity)sContext).getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
        if (bHasCamera) {
        	sTempFilePath = null;
        	sTempFileName = null;
            if (sContext == null || !isIntentAvailable(sContext, MediaStore.ACTION_IMAGE_CAPTURE)) {
                return false;
            } else {
            	((Activity)sContext).runOnUiThread(new Runnable() {
					public void run() {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        String fileName = String.format("imagepicker_%s.jpg", System.currentTimeMillis() / 1000);
                        String filePath = Unity3DHelper.getSdcardCachePath() + File.separator +  fileName;
                        // A file URI to the cache path goes out as EXTRA_OUTPUT, and onPickFinish
                        // later checks that this same path exists.
                        Uri uri = Uri.fromFile(new File(filePath));
                        // Both fields are set before startActivityForResult on the same thread, so
                        // they already hold this capture's path when the result returns.
                        sTempFilePath = filePath;
                        sTempFileName = fileName;
                        Log.d("_____","HELLO ->" + sTempFilePath + " " + sTempFileName);
                        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        ((Activity)sContext).startActivityForResult(intent, INTENT_TAKE_PICTURE);
					}
                });
            	return true;
            }
        } else {
        	return false;
        }
    }
	
	/**
	 * Always returns true; opening the picker is only posted to the UI thread.
	 */
	public static boolean openPhotoLibrary() {
		((X3DGameActivity)sContext).runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent();
				// Accepts any image MIME type; the chosen item's URI comes back through
				// data.getData() in onPickFinish.
				intent.setType("image/*");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				((Activity)sContext).startActivityForResult(intent, INTENT_GET_PHOTO);
			}
		});
		return true;
    }
    
    /**
     * Keeps the aspect ratio and only ever scales down. Returns false if decoding, scaling or
     * writing fails.
     */
    public static boolean resizeJpegImage(String source, String destination, int width, int height, int quality) {
    	Bitmap bitmap = null;
        try {
        	// Both a null decode and an OutOfMemoryError leave bitmap null and make the method
        	// return false.
        	bitmap = BitmapFactory.decodeFile(source);
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
        
        if (bitmap == null) {
        	Log.d("__", "HELLO -> bitmap is null");
        	return false;
        }
        int originalWidth = bitmap.getWidth();
        int originalHeight = bitmap.getHeight();
        int newWidth;
        int newHeight;
        // The side that needs the larger reduction is set to its limit, and the other side follows
        // the ratio. For example, 4000x3000 into 1024x1024 gives 1024 x (3000*1024/4000) =
        // 1024x768. Multiplying before dividing keeps integer precision.
        if (originalWidth > width || originalHeight > height) {
            // originalWidth*height > originalHeight*width is the same test as originalWidth/width
            // > originalHeight/height, done without division. Equal ratios take the height branch,
            // which then gives the width limit exactly.
            if (originalWidth * height > originalHeight * width) {
                newWidth = width;
                newHeight = originalHeight * newWidth / originalWidth;
            } else {
                newHeight = height;
                newWidth = originalWidth * newHeight / originalHeight;
            }
        } else {
            // An image already inside the box keeps its size but is still re-encoded at the given
            // quality.
            newWidth = originalWidth;
            newHeight = originalHeight;
        }
        // Filtering is off, so scaling uses nearest-neighbour sampling.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
        if (scaledBitmap == null) {
        	Log.d("__", "HELLO -> resize bitmap is null");
        	return false;
        }
        File file = new File(destination);
        try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file))) {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, quality, bos);
            bos.flush();
        } catch (Exception e) {
        	Log.d("__", "HELLO -> exception");
            e.printStackTrace();
            return false;
        }
        return true;
    }
}
