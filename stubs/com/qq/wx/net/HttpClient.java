// Stand-in for the WeChat voice SDK's http client (the library is not served): HTTP POSTs on a worker thread
package com.qq.wx.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class HttpClient {
	private volatile HttpClientListener listener;
	private volatile String host = "";
	private volatile String domain = "";
	private volatile int port;
	private HttpURLConnection current;
	private boolean aborted;

	// one thread, so requests go out in the order they were made
	private final ThreadPoolExecutor worker = new ThreadPoolExecutor(0, 1, 10, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "WXVoiceHttp");
					t.setDaemon(true);
					return t;
				}
			});

	public void setListener(HttpClientListener listener) {
		this.listener = listener;
	}

	// host is the address to connect to; domain is used when no host is given
	public int setServerEx(byte[] host, byte[] domain, int port) {
		this.host = host != null ? new String(host, StandardCharsets.UTF_8) : "";
		this.domain = domain != null ? new String(domain, StandardCharsets.UTF_8) : "";
		this.port = port;
		return 0;
	}

	// url is the path and query on the server; method 1 is POST, the only kind used
	public int request(byte[] url, final byte[] data, int method, final int cmd) {
		final String address = "http://" + (host.length() > 0 ? host : domain) + ":" + port
				+ new String(url, StandardCharsets.UTF_8);
		worker.execute(new Runnable() {
			public void run() {
				post(address, data, cmd);
			}
		});
		return 0;
	}

	public synchronized int disconnect() {
		if (current != null) {
			aborted = true;
			current.disconnect();
		}
		return 0;
	}

	private void post(String address, byte[] data, int cmd) {
		int errcode = 0;
		int httpCode = 0;
		byte[] body = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			synchronized (this) {
				current = conn;
				aborted = false;
			}
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			OutputStream out = conn.getOutputStream();
			if (data != null) {
				out.write(data);
			}
			out.close();
			httpCode = conn.getResponseCode();
			InputStream in = httpCode < 400 ? conn.getInputStream() : conn.getErrorStream();
			if (in != null) {
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				byte[] b = new byte[4096];
				for (int n; (n = in.read(b)) > 0;) {
					buf.write(b, 0, n);
				}
				in.close();
				body = buf.toByteArray();
			}
		} catch (IOException | RuntimeException e) {
			synchronized (this) {
				errcode = aborted ? -104 : -103;
			}
		} finally {
			synchronized (this) {
				current = null;
			}
		}
		HttpClientListener l = listener;
		if (l != null) {
			l.onHttpResponse(cmd, errcode, httpCode, body);
		}
	}
}
