// Stand-in for JPush's Android client local notification (not served): what to show and when (ms since the epoch).
package cn.jpush.android.data;

import java.io.Serializable;

public class JPushLocalNotification implements Serializable {
	private long builderId;
	private String content;
	private String title;
	private long notificationId;
	private long broadcastTime;

	/**
	 * Only stored; JPush picks a notification builder by this id, while this stub's display never
	 * reads it.
	 */
	public void setBuilderId(long builderId) {
		this.builderId = builderId;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	public void setNotificationId(long notificationId) {
		this.notificationId = notificationId;
	}

	public long getNotificationId() {
		return notificationId;
	}

	public void setBroadcastTime(long broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	public long getBroadcastTime() {
		return broadcastTime;
	}
}
