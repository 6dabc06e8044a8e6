// Stand-in for the channel SDK's Application base (sign-in and billing service, not served).
package com.datasdk;

import android.app.Application;

public class DataSdkApplication extends Application {
}
