/*
 * Application class that runs the data SDK's own startup and adds nothing of its own.
 */
package com.obvifen.platform;

import com.datasdk.DataSdkApplication;

public class GameApplication extends DataSdkApplication {
    @Override
    public void onCreate() {
        super.onCreate();
    }
}
