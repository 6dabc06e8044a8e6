// Stand-in for the JPush SDK's custom pushed entity (not served).
package cn.jpush.android.data;

public class CustomPushEntity extends DownloadTask {
	public String actionParam;
	public String intentUri;
}
