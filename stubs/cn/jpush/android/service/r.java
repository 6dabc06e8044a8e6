// Stand-in for a JPush SDK package-event formatter (not served).
package cn.jpush.android.service;

final class r {
	static String a(String packageName) {
		return packageName;
	}

	static String b(String packageName) {
		return packageName;
	}
}
