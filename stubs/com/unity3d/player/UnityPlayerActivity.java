// Stand-in for Unity's player Activity (the engine is not rebuilt): a plain Activity base.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
