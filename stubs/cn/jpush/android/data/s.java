// Stand-in for a JPush SDK download task kind with a file path (not served).
package cn.jpush.android.data;

public class s extends DownloadTask {
	public String I;
}
