// Stand-in for the JPush SDK's service binder base (not served).
package cn.jpush.android;

import android.os.Binder;

public class ServiceBinder extends Binder {
}
