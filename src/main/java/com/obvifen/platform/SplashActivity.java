/*
 * Shows the data SDK's splash screen on a white background, then opens the game's MainActivity
 * once the splash stops.
 */
package com.obvifen.platform;

import android.content.Intent;

import com.datasdk.DataSdkSplashActivity;
import com.obvifen.x3dgame.MainActivity;

public class SplashActivity extends DataSdkSplashActivity {
    @Override
    public int getBackgroundColor() {
        return android.R.color.white;
    }

    @Override
    public void onSplashStop() {
        // 启动主界面
        startActivity(new Intent(this, MainActivity.class));
        // Finishing removes the splash from the back stack, so Back does not return to it.
        finish();
    }
}
