// Stand-in for the JPush SDK's protocol message factory (not served).
package cn.jpush.protocol.packet.factory;

import cn.jpush.protocol.packet.request.DelayedMessage;

public class MessageFactory {
	final String data;
	final int type;

	MessageFactory(String data, int type) {
		this.data = data;
		this.type = type;
	}

	public static MessageFactory create(String data, int type) {
		return new MessageFactory(data, type);
	}

	public DelayedMessage build(String appKey) {
		return new DelayedMessage(appKey);
	}
}
