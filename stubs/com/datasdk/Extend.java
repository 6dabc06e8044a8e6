// Stand-in for the channel SDK's Extend (sign-in service, not served): the channel type.
package com.datasdk;

public class Extend {
	private static final Extend instance = new Extend();
	private int channelType;

	public static Extend getInstance() { return instance; }
	public int getChannelType() { return channelType; }
	/** Only a test's or a try's own call sets the channel. */
	public void setChannelType(int channelType) { this.channelType = channelType; }
}
