// Stand-in for the WeChat voice recognizer's server settings (the library is not served)
package com.qq.wx.voice.recognizer;

public final class RecognizerConfig {
	// The voice server: this machine unless the system properties wxvoice.host / wxvoice.port name another.
	// Read when the class loads; a test may also set the fields before VoiceRecognizer.init.
	public static String defaultHost = System.getProperty("wxvoice.host", "127.0.0.1");
	public static int defaultPort = Integer.getInteger("wxvoice.port", 18090);
	public static String domain = defaultHost;
	// path of the recognition service on the server
	public static String baseUrl = "/voice/recognize";
	// true: hand the server's answer on unparsed (VoiceRecognizerResult.httpRes)
	public static boolean rawResult = false;
}
