// Stand-in for the WeChat voice recognition server (not rebuilt): reads the requests RecognizeHttpListener sends and
// answers with the length of the audio it received as the recognised text
package com.qq.wx.voice.server;

import com.qq.wx.voice.recognizer.RecognizerConfig;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class VoiceServer implements HttpHandler {
	private final int port;
	private HttpServer server;
	// voice_id -> audio bytes taken so far in that session
	private final Map<String, Long> sessions = new HashMap<String, Long>();
	private int logins;
	private int chunks;
	private long audioBytes;
	private String lastText;

	// port 0 takes a free one; start() tells which
	public VoiceServer(int port) {
		this.port = port;
	}

	// usage: VoiceServer [port]; listens on RecognizerConfig.defaultHost (wxvoice.host, 127.0.0.1)
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : RecognizerConfig.defaultPort;
		VoiceServer s = new VoiceServer(port);
		System.out.println("voice server on " + RecognizerConfig.defaultHost + ":" + s.start());
	}

	public synchronized int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(RecognizerConfig.defaultHost, port), 0);
		server.createContext(RecognizerConfig.baseUrl, this);
		server.start();
		return server.getAddress().getPort();
	}

	public synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	// cmd=1 requests answered
	public synchronized int getLogins() {
		return logins;
	}

	// audio requests (cmd=6) received, the last one included
	public synchronized int getChunks() {
		return chunks;
	}

	// audio bytes received in those requests
	public synchronized long getAudioBytes() {
		return audioBytes;
	}

	// text of the last result sent
	public synchronized String getLastText() {
		return lastText;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		byte[] reply;
		try {
			String answer = answer(query(ex.getRequestURI().getRawQuery()), readAll(ex.getRequestBody()));
			reply = answer != null ? answer.getBytes(StandardCharsets.UTF_8) : null;
		} catch (RuntimeException | GeneralSecurityException e) {
			reply = null;
		}
		if (reply == null) {
			reply = "bad request".getBytes(StandardCharsets.UTF_8);
			ex.sendResponseHeaders(400, reply.length);
		} else {
			ex.getResponseHeaders().set("Content-Type", "application/json");
			ex.sendResponseHeaders(200, reply.length);
		}
		OutputStream out = ex.getResponseBody();
		out.write(reply);
		out.close();
	}

	// the JSON answer, or null for a request it cannot read
	private synchronized String answer(Map<String, String> q, byte[] body) throws GeneralSecurityException {
		String appId = q.get("appid");
		if (appId == null || appId.length() == 0) {
			return null;
		}
		if ("1".equals(q.get("cmd"))) {
			logins++;
			return "{\"ret\":0,\"timestamp\":\"" + System.currentTimeMillis() / 1000 + "\"}";
		}
		String voiceId = q.get("voice_id");
		if (!"6".equals(q.get("cmd")) || voiceId == null || body.length < 2 || body[0] != 1) {
			return null;
		}
		// body: 1, then AES(query + 0 + audio) keyed by the app key's first 16 bytes padded with '{'
		byte[] key = new byte[16];
		byte[] app = appId.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < 16; ++i) {
			key[i] = i < app.length ? app[i] : (byte) '{';
		}
		Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
		c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		byte[] plain = c.doFinal(body, 1, body.length - 1);
		int zero = 0;
		while (zero < plain.length && plain[zero] != 0) {
			zero++;
		}
		if (zero == plain.length) {
			return null;
		}
		Map<String, String> h = query(new String(plain, 0, zero, StandardCharsets.UTF_8));
		long seq = Long.parseLong(h.get("seq"));
		long len = Long.parseLong(h.get("len"));
		chunks++;
		audioBytes += plain.length - zero - 1;

		// the offset up to which the audio is in; a chunk that starts elsewhere is not taken
		Long had = sessions.get(voiceId);
		long offset = had != null ? had : 0;
		if (seq == offset) {
			offset += len;
		}
		if (!"1".equals(h.get("end"))) {
			sessions.put(voiceId, offset);
			return "{\"ret\":0,\"ack_offset\":" + offset + "}";
		}
		sessions.remove(voiceId);
		long bytesPerSec = Long.parseLong(h.get("samples_per_sec")) * Long.parseLong(h.get("bits_per_sample")) / 8;
		// The real service sends back the words it recognised; here the text is only the seconds
		// of audio accepted, so with samples_per_sec 16000 and bits_per_sample 16 (32000 bytes a
		// second) an offset of 48000 gives "1.50s".
		lastText = String.format(Locale.ROOT, "%.2fs", (double) offset / bytesPerSec);
		return "{\"ret\":0,\"voice_id\":\"" + voiceId.replaceAll("[^0-9A-Za-z_-]", "")
				+ "\",\"res\":{\"sentences\":[{\"text\":\"" + lastText + "\"}]}}";
	}

	private static Map<String, String> query(String s) {
		Map<String, String> m = new HashMap<String, String>();
		if (s != null) {
			for (String p : s.split("&")) {
				int eq = p.indexOf('=');
				if (eq > 0) {
					m.put(p.substring(0, eq), p.substring(eq + 1));
				}
			}
		}
		return m;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[8192];
		for (int n; (n = in.read(b)) > 0;) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}
}
