// Stand-in for the JPush SDK's apk download task (not served).
package cn.jpush.android.data;

public class ApkTask extends DownloadTask {
	public String apkPath;
	public String actionParam;
	public String a;
	public String E;
	public String G;
	public String H;
	public boolean I;
	public boolean N;
	public boolean O;
}
