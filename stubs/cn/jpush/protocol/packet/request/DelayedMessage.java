// Stand-in for the JPush SDK's protocol request (not served).
package cn.jpush.protocol.packet.request;

public class DelayedMessage {
	public final String appKey;

	public DelayedMessage(String appKey) {
		this.appKey = appKey;
	}
}
