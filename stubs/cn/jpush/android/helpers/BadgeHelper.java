// Stand-in for the JPush SDK's list of shown notification ids (not served).
package cn.jpush.android.helpers;

import java.util.LinkedList;

public class BadgeHelper {
	private static final LinkedList<Integer> ids = new LinkedList<Integer>();

	public static synchronized int size() {
		return ids.size();
	}

	public static synchronized boolean contains(int id) {
		return ids.contains(id);
	}

	public static synchronized void add(int id) {
		ids.add(id);
	}

	public static synchronized int poll() {
		Integer id = ids.poll();
		return id == null ? 0 : id;
	}
}
