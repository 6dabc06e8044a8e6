// Stand-in for the WeChat voice SDK's http callback (the library is not served)
package com.qq.wx.net;

public interface HttpClientListener {
	// errcode: 0 when an answer came, -103 when the server could not be reached, -104 when disconnect() cut the request
	void onHttpResponse(int cmd, int errcode, int httpCode, byte[] response);
}
