// Stand-in for the JPush SDK's pushed entity / download task (not served); fields the vendored code reads.
package cn.jpush.android.data;

import java.io.Serializable;

public class DownloadTask implements Serializable {
	public String messageId;
	public String s_2;
	public String t;
	public int type;
	public int z;
	public boolean v;
	public boolean w;
	public boolean x;

	public boolean isApkTask() {
		return this instanceof ApkTask;
	}

	public boolean isCustomEntity() {
		return this instanceof CustomPushEntity;
	}

	public boolean b() {
		return this instanceof s;
	}

	public boolean c() {
		return false;
	}

	public boolean e() {
		return false;
	}
}
