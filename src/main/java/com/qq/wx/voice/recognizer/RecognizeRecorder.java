/*
 * Runs the sending loop for one recognition session as a Runnable. It reads PCM from the context's
 * audio buffer, encodes it with AMR on 2g or Speex otherwise, merges the pieces into chunks of at
 * most 33280 raw bytes, and hands them one at a time to RecognizeHttpListener. start must be
 * called before run, because it creates the listener, initialises the encoders, and either sends
 * the login request or reuses a known clock offset. The loop sends only while recognizeStatus is 1
 * and sendState is -1. The listener changes both fields on each reply and wakes the loop with
 * signal().
 */
package com.qq.wx.voice.recognizer;

import com.qq.wx.voice.util.DataStoreManager;
import com.qq.wx.voice.util.Hex;
import com.qq.wx.voice.vad.TRAmr;
import com.qq.wx.voice.vad.TRAmrException;
import com.qq.wx.voice.vad.TRSpeex;
import com.qq.wx.voice.vad.TRSpeexException;

import java.util.LinkedList;
import java.util.Random;

final class RecognizeRecorder implements Runnable {
	
	private RecognizerContext context = null;
	private RecognizeHttpListener recognizeHttpListener = null;
	private boolean speexReady;
	private int chunkCount = 0;
	private TRSpeex speexCodec;
	private TRAmr		amrCodec;
	private boolean amrReady;

	// true while the sending loop is running
	protected volatile boolean running = false;

	// -1 when the next chunk may be sent, 0 while waiting for the server's reply
	protected volatile int sendState;
	
	// position in the audio buffer where the current chunk starts
	private int chunkStart = 0;

	// number of bytes read from the audio buffer
	private int readLen = 0;
	
	// Audio output buffer size.
	protected int chunkSize = 2080;
	
	protected String voiceId = null;
	
	// Buffers used for audio data as it is read.
	private byte[] buffer = null;
	/**
	 * -1 means a login is needed, 0 means login was sent and awaits its reply, and 1 means chunks
	 * may be sent.
	 */
	protected int recognizeStatus = -1;
	
	private boolean silent;
	
	// cleared once the connection is reset after switching to a resolved server
	protected boolean ready = true;

	// 0 after the offline config was appended to a request, -1 once a result arrived
	protected int ackOffset = -1;
	
	/**
	 * Guards running and sendState changes shared with the listener, while the recorder object
	 * itself is the monitor for wait and notify.
	 */
	protected Object lock = new Object();

	RecognizeRecorder(RecognizerContext context) {
		this.context = context;
		// Initialize the encoders.
		speexReady = false;
		speexCodec = new TRSpeex();
		amrCodec = new TRAmr();
	}

	/**
	 * Copies the first origLen bytes and encodes them if Speex initialised, otherwise returns the
	 * raw copy; null or empty input gives null, which the merge step treats as no new bytes.
	 */
	private byte[] encodeSpeex(byte[] orig, int origLen)
			throws TRSpeexException {
		synchronized (this) {
			byte[] tmp = null;
			if (orig != null && origLen > 0) {
				tmp = new byte[origLen];
				System.arraycopy(orig, 0, tmp, 0, origLen);
				if (speexReady) {
					try {
						tmp = speexCodec.speexEncode(tmp, 0, origLen);
					} catch (TRSpeexException ex) {
						ex.printStackTrace();
						throw ex;
					}
				}
			}
			return tmp;
		}
	}
	
	/**
	 * Same pattern as encodeSpeex, using AMR when it initialised.
	 */
	private byte[] encodeAmr(byte[] orig, int origLen)
			throws TRAmrException {
		synchronized (this) {
			byte[] tmp = null;
			if (orig != null && origLen > 0) {
				tmp = new byte[origLen];
				System.arraycopy(orig, 0, tmp, 0, origLen);
				if (amrReady) {
					try {
						tmp = amrCodec.encode(tmp, 0, origLen);
					} catch (TRAmrException ex) {
						ex.printStackTrace();
						throw ex;
					}
				}
			}
			return tmp;
		}
	}

	/**
	 * The one-second bound makes the loop re-check running and the buffer even if no signal
	 * arrives.
	 */
	private void waitForData() throws InterruptedException {
		synchronized (this) {
			this.wait(1000);
		}
	}

	/**
	 * Init results 0 and -103 both count as ready, and both encoders are set up only while
	 * speexReady is false. With a clock offset already in the context, login is skipped and
	 * sending is allowed at once. Returns the sendStart result, or 0.
	 */
	public final int start() {
		int rst = -1;
		recognizeHttpListener = new RecognizeHttpListener();
		recognizeHttpListener.attach(this, context);
		context.getHttpClient().setListener(recognizeHttpListener);

		buffer = new byte[2080];

		sendState = -1;

		if (!speexReady) {
			int resp = speexCodec.speexInit();
			if (resp == 0 || resp == -103) {
				speexReady = true;
			}
			resp = amrCodec.init();
			if (resp == 0 || resp == -103) {
				amrReady = true;
			}
		}

		
		if (DataStoreManager.NULLNUM==this.context.getClockOffset()) {
			rst = this.sendStart();
		} else {
			this.recognizeHttpListener.setClockOffset(this.context.getClockOffset());
			this.recognizeStatus = 1;
			this.sendState = -1;
			rst = 0;
		}
		return rst;
	}

	public final void release() {
		synchronized (this) {
			if (speexReady) {
				speexCodec.speexRelease();
				speexReady = false;
			}
			if (amrReady) {
				amrCodec.release();
				amrReady = false;
			}
		}
	}
	
	public final int stopSending() {
		synchronized (lock) {
			running = false;
		}
		return 0;
	}
	
	/**
	 * Wakes the loop after clearing running so it can leave its wait and exit; returns the
	 * client's disconnect result, or 0 when there is no client.
	 */
	protected final int disconnectAndReset() {
		int rst = 0;
		if(context!=null&& context.getHttpClient()!=null){
			rst = context.getHttpClient().disconnect();
			synchronized (lock) {
				running = false;
				this.signal();
			}
		}
		return rst;
	}
	
	public final void signal() {
		synchronized (this) {
			notify();
		}
	}

	/**
	 * sendState 0 blocks sending until the cmd 1 reply sets it back to -1.
	 */
	protected final int sendStart() {
		this.recognizeStatus = 0;
		this.sendState = 0;

		return this.recognizeHttpListener.sendRequest(null, 1);
	}

	@Override
	public final void run() {
		// generate audio-id for recognize request
		
		long curTime = System.currentTimeMillis();
		Random randEngin = new Random();
		long randNum = randEngin.nextLong();
		// MD5 of the device guid, current time, a random long and the context's seed, hex-encoded;
		// parseResult matches result replies against this id.
		String voiceIdStr = context.deviceInfo.getGuid()+String.valueOf(curTime)+String.valueOf(randNum)+context.voiceIdSeed;
		this.voiceId = Hex.encode(Hex.generateMD5(voiceIdStr.getBytes()));
		
		running = true;

		silent = false;
		sendState = -1;
		ackOffset = -1;

		amrCodec.reset();
		
		// Trim length in bytes at two bytes per sample; e.g. silenceTrimUs 500000 at 16000 Hz
		// gives 0.5 * 16000 * 2 = 16000 bytes.
		int nMin = (int) (context.silenceTrimUs / 1e6f * context.sampleRate * 2.0f);
		context.deviceInfo.getNetworkType();
		chunkSize = 2080;
		LinkedList<AudioChunk> pdata = new LinkedList<AudioChunk>();
		pdata.clear();

		while (running) {
			
			// 重新连接的时候，做restart操作
			if (-1 == this.recognizeStatus) {
				// Status -1 appears at the start of a run or after the server answered an upload
				// with 20103; status 0 holds until the new login reply arrives.
				this.recognizeStatus = 0;
				this.recognizeHttpListener.sendRequest(null, 1);
			} else if (1 == this.recognizeStatus && -1 == this.sendState && pdata.size() > 0) {
				// Chunks go out one at a time: sendState becomes 0 before the send, and only an
				// ack or login reply sets it back to -1.
				AudioChunk chunk = pdata.removeFirst();

				byte[] sendData = null;
				try{
				sendData = this.recognizeHttpListener.sendAudio(
						chunk.data, chunk.length, chunk.seq, chunk.endFlag);
				} catch (RecognizerException e) {
					e.printStackTrace();
					sendData = null;
					}
				// The loop stops after the end chunk; its reply is still handled by the listener.
				if (chunk.endFlag == 1) {
					// 在发送最后一个包的时候就跳出来
					this.running = false;
				}
				
				synchronized (lock) {
					this.sendState = 0;
				}
				
				if (null == sendData) {
					// 无法构造请求数据，断开连接，释放录音机资源
					context.resultCallback.onError(10122);
					this.disconnectAndReset();
					context.finish();
					break;
				}
				this.chunkCount++;
				this.recognizeHttpListener.sendRequest(sendData, 6);
			}else if ((context.audioBuffer.available()<this.chunkSize) && !context.recordEnded
					|| silent) {
				// Waits while less than a full chunk is buffered and recording goes on, and always
				// after the end chunk has been queued.
				try {
					waitForData();
				} catch (InterruptedException ex) {
					ex.printStackTrace();
					continue; // if we got interrupted, we may be stopping
								// recording
				}
			} else if (context.recordEnded && context.audioBuffer.available()<nMin
					&& context.trimPending == 1) {
				// Recording ended with fewer than nMin bytes left while a trim is pending: the
				// rest is dropped and an empty end chunk is queued.
				this.chunkStart = context.audioBuffer.position();
				silent=true;
				pdata.add(new AudioChunk(null, 0, chunkStart, 1));
			} else if (context.recordEnded
					&& context.audioBuffer.available()>=nMin
					&& context.trimPending == 1){
				// With at least nMin bytes left, nMin bytes are skipped once, and the remainder is
				// then read normally.
				context.audioBuffer.skip(nMin);
				context.trimPending=0;
			} else {
				// 同步锁住读取环形缓冲区
				synchronized (context.bufferLock) {
					// Position and read happen under bufferLock together, so chunkStart matches
					// the bytes read; silence after the end of recording marks the end chunk.
					chunkStart = context.audioBuffer.position();
					readLen = context.audioBuffer.read(buffer, chunkSize);
					
					// 当前判断是否用户端点的静音段
					if (context.recordEnded
							&& context.audioBuffer.isSilent()) {
						silent = true;
					} else {
						silent = false;
					}
				}

				byte[] encodeBuffer = null;
				if (context.deviceInfo.getNetworkType() == "2g") {
					try{
					encodeBuffer = encodeAmr(
							buffer, readLen);
					}catch(TRAmrException e){
						e.printStackTrace();
						context.resultCallback.onError(e.getErrorCode());
						this.disconnectAndReset();
						context.finish();
						break;
					}
				} else {
					try{
					encodeBuffer = encodeSpeex(
							buffer, readLen);
					}catch(TRSpeexException e){
						e.printStackTrace();
						context.resultCallback.onError(e.getErrorCode());
						this.disconnectAndReset();
						context.finish();
						break;
					}
				}
				
				
				
				// 将准备好的数据加到数据集合中，当集合为空直接添加的集合中
				if (pdata.isEmpty()|| (context.deviceInfo.getNetworkType() == "2g" && (pdata.getLast().length + readLen) > 33280) || (context.deviceInfo.getNetworkType() != "2g" &&(pdata.getLast().length + readLen) > 33280)) {
					// A new chunk starts when the queue is empty or the last chunk's raw length
					// plus readLen would pass 33280. E.g. 32240 queued plus 2080 read gives 34320,
					// so a new chunk starts. Its seq is the buffer position where its audio began.
					pdata.add(new AudioChunk(encodeBuffer, readLen, chunkStart, silent ? 1 : 0));
				} else {
					// Otherwise the new encoded bytes are appended to the last chunk, which keeps
					// its seq and takes the newest end flag.
					AudioChunk tChunk = pdata.removeLast();
					if (encodeBuffer != null) {
						byte[] data = new byte[tChunk.data.length + encodeBuffer.length];
						System.arraycopy(tChunk.data,0,data,0,tChunk.data.length);
						System.arraycopy(encodeBuffer, 0, data, tChunk.data.length,encodeBuffer.length);
						pdata.add(new AudioChunk(data,
								readLen + tChunk.length, tChunk.seq, silent ? 1
										: 0));
					} else {
						tChunk.endFlag = silent ? 1 : 0;
						pdata.add(tChunk);
					}
				}
			}
		}

		// onStop(0) is reported on exit only in sessionState 1.
		if(context.sessionState==1){
			context.stateCallback.onStop(0);
		}		
	}
	
	/**
	 * length counts raw PCM bytes while data holds the encoded bytes, and seq is the buffer
	 * position where the chunk began; the constructor copies data.
	 */
	private final class AudioChunk {
		
		public byte[] data;
		
		public int length;
		
		public int seq;
		
		public int endFlag;
		
		public AudioChunk(byte[] data, int length, int seq, int endFlag) {
			this.length = length;
			this.seq = seq;
			this.endFlag = endFlag;
			this.data = null;
			if (data != null && data.length > 0) {
				this.data = new byte[data.length];
				System.arraycopy(data, 0, this.data, 0, data.length);
			}
		}
	}
}
