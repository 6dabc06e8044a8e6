// Stand-in for Unity's UnityPlayer (the engine is not rebuilt): keeps and prints each message sent to the game's scripts.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
	/** Each message as {object, method, message}, in the order sent. */
	public static final List<String[]> messages = new CopyOnWriteArrayList<String[]>();

	public static void UnitySendMessage(String object, String method, String message) {
		// Unity calls the named method on the named GameObject; here no script ever receives the
		// message.
		messages.add(new String[] { object, method, message });
		System.out.println("UnitySendMessage " + object + "." + method + "(" + message + ")");
	}
}
