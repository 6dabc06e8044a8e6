/*
 * Has no screen of its own: it only starts the camera or gallery pick and then closes.
 */
package com.obvifen.x3dgame.lib;

import android.app.Activity;
import android.os.Bundle;

/**
 * Started by TakePhoto with the extra "type": "camera" opens the camera, any other type the photo
 * library. The pick itself is started on the game activity, so its result comes back through
 * X3DGameActivity.onActivityResult to ImagePickerHelper.onPickFinish.
 */
public class ImagePicker extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ("camera".equals(getIntent().getStringExtra("type"))) {
			// Without a camera the game still hears one empty pick result.
			if (!ImagePickerHelper.openCamera()) {
				ImagePickerHelper.onPickFinish(ImagePickerHelper.INTENT_TAKE_PICTURE, RESULT_CANCELED, null);
			}
		} else {
			ImagePickerHelper.openPhotoLibrary();
		}
		// Closing at once leaves the pick, which runs on the game activity, as the only thing on
		// screen.
		finish();
	}
}
