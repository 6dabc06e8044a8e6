// Stand-in for the JPush SDK's connection states (not served).
package cn.jpush.android.service;

public enum ConnectionState {
	CONNECTED, DISCONNECTED
}
