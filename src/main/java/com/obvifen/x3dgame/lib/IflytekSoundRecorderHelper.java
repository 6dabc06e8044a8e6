/*
 * Stores the voice file path passed to SetPath in one static field; each call replaces the last.
 */
package com.obvifen.x3dgame.lib;

/**
 * Keeps the voice file path that the game sets through VoiceSetPath.
 */
public class IflytekSoundRecorderHelper {
	private static String sPath = null;

	public static void SetPath(String path) {
		sPath = path;
	}
}
