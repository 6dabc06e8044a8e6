/*
 * Receives the HTTP replies for a voice recognition session and steers the exchange with the
 * server. A cmd 1 request gets the server timestamp and unlocks audio upload. Each cmd 6 request
 * carries an audio chunk, which the server either acknowledges by ack_offset or answers with the
 * result. sendAudio builds each chunk's query string and AES-encrypted body, and keeps the chunk
 * as pendingRequest so it can be resent after a reconnect or an ack. This listener and
 * RecognizeRecorder share recognizeStatus, sendState, running and ackOffset, and the listener
 * wakes the recorder's loop through signal(). attach must be called first, because every path uses
 * recorder and context.
 */
package com.qq.wx.voice.recognizer;

import android.text.TextUtils;

import com.qq.wx.net.HttpClientListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class RecognizeHttpListener implements HttpClientListener {
	private long serverTimestamp = 0;
	/**
	 * Seconds between the local clock and the server's timestamp, subtracted from local time when
	 * stamping each audio request; e.g. local 1700 s and server 1690 s give 10.
	 */
	private long clockOffset = 0;
	/**
	 * Last URL built by sendRequest; while it is still null, both resend paths end the session
	 * with 10123.
	 */
	private String requestUrl = null;
	private RecognizeRecorder recorder = null;
	private RecognizerContext context = null;
	/**
	 * Copy of the most recent chunk given to sendAudio, kept so it can be rebuilt and resent after
	 * a reconnect or after its ack; cleared once resent.
	 */
	private PendingRequest pendingRequest;
	/**
	 * seq of the last chunk built, compared with the server's ack_offset.
	 */
	private int sequence = 0;

	private String serverHost = null;
	private int serverPort = 0;
	/**
	 * True after a dns entry from the server pointed the client at another host; an error then
	 * makes handleErrorCode fall back to the default host once.
	 */
	private boolean usingResolvedHost = false;
	
	/**
	 * 尝试登陆的次数，如果appid/appkey无效，则返回失败
	 */
	private int authRetried = 0;

	/**
	 * Returns 0 when errCode is 0 and the reply should be parsed, 1 when the error was absorbed
	 * (status 32 reported, or the pending chunk resent to the default host), and -1 once the
	 * session has been ended with an error callback.
	 */
	private int handleErrorCode(int errCode) {
		boolean reconnect = false;
		if (errCode != 0) {
			if (-104 == errCode) {
				context.reportStatus(32);
				return 1;
			} else if (usingResolvedHost
					&& (errCode == -103 || errCode < 100 && errCode > 0)) { // 尝试使用固定IP连接，如果使用IP连接失败，则切换成域名重试
				// Only while on a resolved host do -103 or a code from 1 to 99 cause a fallback;
				// clearing the flag first means a second failure on the default host ends the
				// session instead of repeating.
				reconnect = true;
				usingResolvedHost = false;
				context.getHttpClient().setServerEx(RecognizerConfig.defaultHost.getBytes(),
						RecognizerConfig.domain.getBytes(),
						RecognizerConfig.defaultPort);
			}

			if (reconnect) {
				if (requestUrl == null) {
					context.resultCallback.onError(10123);
					finishSession(false);
					return -1;
				}

				byte[] reqData = null;
				if (pendingRequest == null) {
					context.resultCallback.onError(10124);
					finishSession(false);
					return -1;
				}

				// Rebuilding through sendAudio gives the resend a fresh timestamp and stores a new
				// copy in pendingRequest, which is cleared after the send.
				try {
					reqData = this.sendAudio(pendingRequest.data,
							pendingRequest.length, pendingRequest.seq,
							pendingRequest.endFlag);
				} catch (RecognizerException e) {
					e.printStackTrace();
					reqData = null;
				}
				this.sendRequest(reqData, 6);
				pendingRequest = null;
				return 1;
			} else if (-103 == errCode) {
				context.resultCallback.onError(-202);
			} else if (10120 == errCode) {
				context.resultCallback.onError(-201);
			} else {
				context.resultCallback.onError(errCode);
			}

			finishSession(true);
			return -1;
		}

		return 0;
	}

	/**
	 * Parses the UTF-8 JSON reply. Any reply may carry a dns host:port that redirects the client
	 * and a cr flag for cloud recognition. A cmd 1 reply then sets the clock offset and lets the
	 * recorder send. A cmd 6 reply delivers the result, acknowledges a chunk, or ends the session.
	 * Returns -1 after ending the session, 1 after restarting login, else 0.
	 */
	private int handleResponse(int cmd, byte[] data) throws JSONException {
		if (data == null) {
			context.resultCallback.onError(10125);
			finishSession(true);
			return -1;
		}

		JSONObject json = null;
		try {
			String json_str = new String(data, "UTF-8");
			json = new JSONObject(json_str);
			if (!RecognizerConfig.rawResult && json.has("dns")) {
				JSONArray dnsJson = json.getJSONArray("dns");
				if (dnsJson.length() > 0) {
					String serverInfo = dnsJson.getString(0);
					// Only an entry that splits into exactly host and port on ':' is used; any
					// other shape is ignored.
					String[] tmp = serverInfo.split(":");
					if (tmp.length == 2) {
						serverHost = tmp[0];
						serverPort = Integer.parseInt(tmp[1]);
						context.getHttpClient().setServerEx(serverHost.getBytes(),
								RecognizerConfig.domain.getBytes(),
								serverPort);
						usingResolvedHost = true;
						// Dropping the current connection once makes the next request connect to
						// the new host; ready stays false, so later dns entries don't disconnect
						// again.
						if (recorder.ready) {
							recorder.ready = false;
							context.getHttpClient().disconnect();
						}
					}
				}
			}
			
			if (json.has("cr")) { //基于云端设置
				if (json.getInt("cr") == 1) {
					context.cloudRecognize = true;
				} else {
					context.cloudRecognize = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			context.resultCallback.onError(10101);
			finishSession(false);
			return -1;
		}

		if (1 == cmd) { // 如果是命令1的回复，则判断
			int retCode = 0;
			if (json.has("ret")) {
				retCode = json.getInt("ret");
			}
			if (0 != retCode) {
				// 登陆无效，需要重新登陆
				if ((20103 == retCode || 40001 == retCode) && authRetried == 0) {
					// Login failures 20103 or 40001 are retried once with a new start request;
					// authRetried only returns to 0 when a reply reaches the end of this method.
					authRetried = 1;
					recorder.sendStart();
					return 1;
				} else {
					context.resultCallback.onError(retCode);
					finishSession(false);
					return -1;
				}
			}

			if (!json.has("timestamp")) {
				context.resultCallback.onError(10121);
				finishSession(false);
				return -1;
			}
			// The timestamp must be a JSON string. The offset is also stored in the context, so a
			// later start() can skip login.
			serverTimestamp = Long.parseLong((String) json.get("timestamp"));
			clockOffset = (System.currentTimeMillis() / 1000) - serverTimestamp;
			context.setClockOffset(clockOffset);

			// Status 1 with sendState -1 lets the recorder loop begin sending chunks, and signal
			// wakes it if it is waiting.
			synchronized (context.bufferLock) {
				recorder.recognizeStatus = 1;
				recorder.sendState = -1;
			}
			recorder.signal();
			context.setSuccess(true);
		} else if (6 == cmd) { // 上传音频数据，服务端相应
			int retCode = 0;
			
			if (json.has("ret")) {
				retCode = (Integer) json.get("ret");
			}
			
			// 20103 on upload sets the status back to -1 so the recorder loop logs in again, and
			// discards the buffered audio; the recorder is not signalled for this code.
			if (retCode == 20103) {
				synchronized (recorder.lock) {
					recorder.recognizeStatus = -1;
					context.audioBuffer.clear();
				}
			}else if (0 != retCode) { // 如果返回值不为0，结束识别
                if (20102 == retCode || 20205 == retCode || 20605 == retCode
                        || 20206 == retCode) {
                    context.resultCallback.onError(-204);
                } else if (40002 == retCode) {
                    context.resultCallback.onError(-203);
                } else if (30302 == retCode) {
                	context.resultCallback.onError(-302);
                } else {
					// For codes without their own mapping, the sending loop is also stopped and
					// recording ended before the error is reported.
					synchronized (recorder.lock) {
						recorder.running = false;
						context.stopRecording();
						context.resultCallback.onError(retCode);
					}
				}

				finishSession(false);
				return -1;
			} else if (json.has("res")) { // 返回值为0，并且返回了识别结果	
				if(!RecognizerConfig.rawResult){
					// ackOffset 0 means the offline config went out with the final chunk; the
					// first result then notifies offlineConfig once.
					if (recorder.ackOffset == 0) {
						context.offlineConfig.onDataSent();
						recorder.ackOffset = -1;
					}
					 		VoiceRecognizerResult recognizeResult = null;
							try {
							recognizeResult = parseResult(json);
							} catch (JSONException e) {
								e.printStackTrace();
								context.resultCallback.onError(10101);
								this.finishSession(false);
								return -1;
							}
							context.resultCallback.onResult(recognizeResult);

				}else{
					VoiceRecognizerResult recognizeResult =new VoiceRecognizerResult();
					recognizeResult.type=1;
					recognizeResult.httpRes=data;
					context.resultCallback.onResult(recognizeResult);
				}
				context.setSuccess(true);
				// A result ends the session as a success: the connection is closed, the recorder
				// loop stopped and the context finished.
				recorder.disconnectAndReset();
				context.finish();
				return 0;
			} else if (json.has("ack_offset")) {
				int offset = -1;
				try {
					offset = json.getInt("ack_offset");
				} catch (JSONException e) {
					e.printStackTrace();
					context.resultCallback.onError(10101);
					finishSession(false);
					return -1;
				}

				// An ack equal to the last built seq makes the pending chunk be rebuilt and sent
				// again. A smaller ack ends the session with -202. A larger ack lets the recorder
				// send its next chunk.
				if (offset == sequence) {
					if (requestUrl == null) {
						context.resultCallback.onError(10123);
						finishSession(false);
						return -1;
					}

					byte[] reqData = null;
					if (pendingRequest == null) {
						context.resultCallback.onError(10124);
						finishSession(false);
						return -1;
					}

					try {
						reqData = this
								.sendAudio(pendingRequest.data,
										pendingRequest.length,
										pendingRequest.seq, pendingRequest.endFlag);
					} catch (RecognizerException e) {
						e.printStackTrace();
						reqData = null;
					}

					if (reqData == null) {
						context.resultCallback.onError(10122);
						this.finishSession(false);
						return -1;
					} else {
						this.sendRequest(reqData, 6);
						context.setSuccess(true);
					}

					pendingRequest = null;
				} else if (offset < sequence) {
					context.resultCallback.onError(-202);
					this.finishSession(false);
					return -1;
				} else {
					synchronized (recorder.lock) {
						recorder.sendState = -1;
					}
				}

			}
			// Wakes the recorder after every upload reply except 20103.
			if (retCode != 20103) {
				recorder.signal();
			}
		}

		authRetried = 0;
		return 0;
	}

	/**
	 * A status still 0 (login sent, no reply yet) becomes -1. Success is cleared only when
	 * markFailed is set. Then the connection is closed, the recorder loop stopped and the context
	 * finished. Always returns 0.
	 */
	private int finishSession(boolean markFailed) {
		if (recorder.recognizeStatus == 0) {
			recorder.recognizeStatus = -1;
		}

		if (markFailed) {
			context.setSuccess(false);
		}

		recorder.disconnectAndReset();
		context.finish();
		return 0;
	}

	/**
	 * Builds one Word from the text of each entry in res.sentences. A reply whose non-empty
	 * voice_id differs from the recorder's returns an empty result with words unset. words also
	 * stays unset when sentences is empty.
	 */
	private VoiceRecognizerResult parseResult(JSONObject json)
			throws JSONException {
		VoiceRecognizerResult rst = new VoiceRecognizerResult();

		String retVoiceId = null;
		if (json.has("voice_id")) {
			retVoiceId = json.getString("voice_id");
		}
		
		if (!recorder.voiceId.equals(retVoiceId)&&!TextUtils.isEmpty(retVoiceId)) {
			return rst;
		}

		JSONObject resultObj = json.getJSONObject("res");

		JSONArray wordArray = resultObj.getJSONArray("sentences");

		int wordCount = wordArray.length();
		if (wordCount > 0) {
			rst.words = new ArrayList<VoiceRecognizerResult.Word>();
		}
		
		for (int i = 0; i < wordCount; ++i) {
			JSONObject obj = wordArray.getJSONObject(i);
			if (obj == null) {
				continue;
			}
			VoiceRecognizerResult.Word w = new VoiceRecognizerResult.Word();
			w.text = obj.getString("text");
			rst.words.add(w);
		}
		return rst;
	}

	/**
	 * Plaintext is the query string, a 0 separator byte, then the first datalen audio bytes if
	 * datalen fits in data. It is AES-encrypted and prefixed with a 1 byte. E.g. a 50-byte header
	 * and 100 audio bytes give 151 bytes, padded to 160 encrypted bytes, so the body is 161 bytes.
	 */
	private byte[] buildRequestBody(String header, byte[] data, int datalen)
			throws RecognizerException {
		ByteArrayOutputStream byteStream = null;
		try {
			byteStream = new ByteArrayOutputStream();
			byteStream.write(header.getBytes());
			byteStream.write(0);

			if (data != null && datalen > 0 && data.length > 0
					&& data.length >= datalen) {
				byteStream.write(data, 0, datalen);
			}
			byteStream.flush();

			byte[] encryptedData = encryptAes(byteStream.toByteArray());
			byteStream.reset();
			if (encryptedData != null) {
				byteStream.write(1);
				byteStream.write(encryptedData);
			}
			byteStream.flush();

			return byteStream.toByteArray();
		} catch (UnsupportedEncodingException ex) {
			ex.printStackTrace();
			throw new RecognizerException(10118, ex.getMessage(), ex);
		} catch (IOException ex) {
			ex.printStackTrace();
			throw new RecognizerException(10117, ex.getMessage(), ex);
		} catch (RecognizerException ex) {
			throw ex;
		} finally {
			if (byteStream != null) {
				try {
					byteStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * The 16-byte key is the first 16 bytes of the app key, filled with '{' when the app key is
	 * shorter or null; any failure becomes RecognizerException 10119.
	 */
	private byte[] encryptAes(byte[] pt) throws RecognizerException {
		try {
			byte[] sk = new byte[16]; //生成密钥
			int keyLen = (context.appKey != null) ? context.appKey.length : 0; 
			for (int i = 0; i < 16; ++i) {
				sk[i] = (byte)((i < keyLen) ? context.appKey[i] : '{');
			}
			
			SecretKeySpec key = new SecretKeySpec(sk, "AES"); //使用AES加密
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, key);
			return c.doFinal(pt);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RecognizerException(10119, e.getMessage());
		}
	}

	public final int attach(RecognizeRecorder recorder, RecognizerContext context) {
		this.recorder = recorder;
		this.context = context;
		return 0;
	}

	/**
	 * cmd 1 and 2 get a short query with the app id, while cmd 6 adds the voice id and device
	 * details. Any other cmd reuses the previous requestUrl, and nothing is sent if none was ever
	 * built. Returns -1 only when URL encoding fails.
	 */
	public final int sendRequest(byte[] data, int cmd) {
		if (cmd == 1) {
			String apdix = "?cmd=1&appid=" + context.appId;
			requestUrl = RecognizerConfig.baseUrl + apdix;
		} else if (cmd == 2) {
			String apdix = "?cmd=2&appid=" + context.appId;
			requestUrl = RecognizerConfig.baseUrl + apdix;
		} else if (cmd == 6) {
			StringBuilder sb = new StringBuilder();
			sb.append("version=").append("2.0").append("&cmd=6").append("&appid=").append(context.appId)
			.append("&voice_id=").append(recorder.voiceId).append("&os=").append(context.deviceInfo.getOs())
			.append("&sdk_src=0").append("&osver=").append(context.deviceInfo.getOsVersion())
			.append("&net=").append(context.deviceInfo.getNet()).append("&sdk_ver=").append("2.0.4");
			String apdix = sb.toString();
			requestUrl = RecognizerConfig.baseUrl + "?" + apdix;
		}

		if (requestUrl != null) {
			try {
				context.getHttpClient().request(requestUrl.getBytes("UTF-8"), 
						data, 1, cmd);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				context.resultCallback.onError(10126);
				this.finishSession(true);
				return -1;
			}
		}

		return 0;
	}

	public final void setClockOffset(long offset) {
		this.clockOffset = offset;
	}

	/**
	 * Stores the chunk as pendingRequest and its seq as sequence, then builds the query and
	 * returns the encrypted body without sending it. The header's len is the raw PCM byte count,
	 * while the body carries all of data, which holds the encoded audio.
	 */
	public final byte[] sendAudio(byte[] data, int length, int seq, int endFlag)
			throws RecognizerException {
		pendingRequest = new PendingRequest(data, length, seq, endFlag);
		this.sequence = seq;

		StringBuilder requestString = new StringBuilder();
		requestString.append("&appid=")
				.append(context.appId)
				.append("&timestamp=")
				.append((System.currentTimeMillis() / 1000) - clockOffset)
				.append("&seq=")
				.append(seq).append("&len=").append(length)
				.append("&samples_per_sec=")
				.append(context.sampleRate)
				.append("&bits_per_sample=").append("16")
				.append("&result_type=")
				.append(context.resultType)
				.append("&max_result_count=")
				.append(context.maxResultCount)
				.append("&end=").append(String.valueOf(endFlag))
				.append("&device_info=").append(context.deviceInfo.getDeviceInfo())
				.append("&guid=").append(context.deviceInfo.getGuid())
				.append("&siginfo=").append(context.deviceInfo.getSigInfo());

		String grammarId = context.getGrammarId();
		if (grammarId != null) {
			requestString.append("&grammar_id=").append(grammarId);
		}
		
		// The offline config is appended only to the final chunk of a cloud session, and ackOffset
		// 0 marks that the first result should notify it.
		if (context.offlineConfig.isEnabled() && endFlag == 1 && context.cloudRecognize) {
			requestString.append(context.offlineConfig.toQuery());
			recorder.ackOffset = 0;
		}

		// 2g selects type 5, matching the AMR encoding the recorder uses on 2g; other networks get
		// type 4 for Speex.
		if (context.deviceInfo.getNetworkType()=="2g") {
			requestString.append("&voice_file_type=5&voice_encode_type=5");
		} else {
			requestString.append("&voice_file_type=4&voice_encode_type=4");
		}


		String requestParam = requestString.toString();

		byte[] realRequestData = null;
		try {
			realRequestData = buildRequestBody(requestParam, data,
					data != null ? data.length : 0);
		} catch (RecognizerException e) {
			throw new RecognizerException(e.getErrorCode(), e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			throw new RecognizerException(10115, e.getMessage());
		}

		return realRequestData;
	}

	/**
	 * Replies are dropped in sessionState 1; state 2 reports status 32 and finishes the context.
	 * Otherwise transport errors are handled first, then a non-200 status goes to onError
	 * unchanged, and only then is the body parsed.
	 */
	@Override
	public final void onHttpResponse(int cmd, int errcode, int httpCode,
			byte[] response) {
		boolean ignoreResponse = false;

		if (context.sessionState == 1) {
			ignoreResponse = true;
		} else if (context.sessionState == 2) {
			context.reportStatus(32);
			context.finish();
			context.sessionState = 2;
			ignoreResponse = true;
		}

		if (!ignoreResponse) {
			if (handleErrorCode(errcode) != 0) {
				return;
			}

			if (200 != httpCode) {
				context.resultCallback.onError(httpCode);
				finishSession(true);
				return;
			}

			try {
				handleResponse(cmd, response);
			} catch (JSONException e1) {
				e1.printStackTrace();
				context.resultCallback.onError(10101);
				finishSession(false);
				return;
			}
		}
	}

	/**
	 * Keeps its own copy of the audio bytes, so later changes to the caller's array don't affect a
	 * resend; empty input leaves data null.
	 */
	private final class PendingRequest {

		public int seq;

		public int length;

		public int endFlag;

		public byte[] data;

		public PendingRequest(byte[] data, int length, int seq, int endFlag) {
			this.length = length;
			this.endFlag = endFlag;
			this.seq = seq;
			this.data = null;
			if (data != null && data.length > 0) {
				this.data = new byte[data.length];
				System.arraycopy(data, 0, this.data, 0, data.length);
			}
		}
	}
}
