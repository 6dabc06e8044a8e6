// Stand-in for the JPush SDK's timed protocol request (not served).
package cn.jpush.protocol.packet.request;

public class TimedRequest extends DelayedMessage {
	public final long serverTime;
	public final String data;

	public TimedRequest(long serverTime, String appKey, String data) {
		super(appKey);
		this.serverTime = serverTime;
		this.data = data;
	}
}
