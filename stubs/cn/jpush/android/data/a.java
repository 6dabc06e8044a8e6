// Stand-in for the JPush SDK's parsed notification (not served).
package cn.jpush.android.data;

public class a {
	public boolean h;
}
