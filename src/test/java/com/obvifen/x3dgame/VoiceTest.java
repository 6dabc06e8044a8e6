/*
 * Runs voice recognition and sound recording through MainActivity with both audio and network kept
 * local. A Robolectric AudioRecord source feeds CLIP once per test, and a VoiceServer whose port
 * start() returns answers the recognizer. Recognition runs off the main thread, so tests poll with
 * waitFor, which idles the main looper between checks so that posted callbacks reach
 * UnityPlayer.messages. Results are read by callback name through ChannelSdkTest.received. stopAll
 * cancels voice, ends recording and stops the server after every test.
 */
package com.obvifen.x3dgame;

import static com.obvifen.x3dgame.ChannelSdkTest.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.obvifen.x3dgame.lib.SoundRecorderHelper;
import com.obvifen.x3dgame.lib.WXVoiceHelper;
import com.qq.wx.voice.recognizer.RecognizerConfig;
import com.qq.wx.voice.server.VoiceServer;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Speech to text through the voice server stand-in, and the sound recorder, as the game's scripts call them. */
@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	// 0.5 s of 16 kHz 16-bit mono: a quiet square wave, then a loud one (two volume levels)
	private static final byte[] CLIP = new byte[16000];
	/**
	 * Bytes of CLIP handed out so far; once it reaches CLIP.length every read returns 0, so the
	 * clip is heard only once.
	 */
	private final AtomicInteger served = new AtomicInteger();
	private MainActivity game;
	private VoiceServer server;

	@Before
	public void startGame() {
		UnityPlayer.messages.clear();
		// Samples are little-endian: i=0 gives s=100, stored as bytes 100 and 0; i=2 gives -100,
		// stored as 0x9C and 0xFF. The sign flips every sample, and the amplitude rises from 100
		// to 10000 halfway, at byte 8000.
		for (int i = 0; i < CLIP.length; i += 2) {
			short s = (short) ((i < CLIP.length / 2 ? 100 : 10000) * (i % 4 == 0 ? 1 : -1));
			CLIP[i] = (byte) s;
			CLIP[i + 1] = (byte) (s >> 8);
		}
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			// Copies at most what is left of CLIP, whatever the blocking flag says.
			public int readInByteArray(byte[] buf, int off, int len, boolean blocking) {
				int at = served.get(), n = Math.min(len, CLIP.length - at);
				System.arraycopy(CLIP, at, buf, off, n);
				served.addAndGet(n);
				return n;
			}
		});
		// Both host fields point at the local machine before the activity is built.
		RecognizerConfig.defaultHost = RecognizerConfig.domain = "127.0.0.1";
		game = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@After
	public void stopAll() {
		game.VoiceCancel();
		game.endRecord();
		if (server != null)
			server.stop();
	}

	// idles the main looper until cond holds, for up to about 10 s
	private static boolean waitFor(Callable<Boolean> cond) throws Exception {
		return waitFor(cond, 1000);
	}

	/**
	 * Each round checks cond, idles the main looper and sleeps 10 ms so background threads
	 * progress; the final cond.call decides the result.
	 */
	private static boolean waitFor(Callable<Boolean> cond, int rounds) throws Exception {
		for (int i = 0; i < rounds && !cond.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return cond.call();
	}

	/**
	 * A server started and then stopped leaves defaultPort on a port where nobody listens, which
	 * is how the no-server case is made.
	 */
	private void useServer(boolean listening) throws Exception {
		server = new VoiceServer(0);
		RecognizerConfig.defaultPort = server.start();
		if (!listening) {
			server.stop();
			server = null;
		}
	}

	@Test
	public void voiceStartStopSendsAudioToServerAndFinishesWithItsText() throws Exception {
		useServer(true);
		game.setWXKey("key");
		game.VoiceStart();
		// Stops only after the whole clip was read and at least one volume level arrived, so the
		// server has audio to transcribe.
		assertTrue(waitFor(() -> served.get() == CLIP.length && !received("WXVoiceHelper_OnVolumeChange").isEmpty()));
		game.VoiceStop();
		assertTrue(waitFor(() -> !received("WXVoiceHelper_OnVoiceFinish").isEmpty()));

		assertEquals(1, server.getLogins());
		assertTrue(server.getChunks() > 0);
		// For this 16000-byte clip the server's text is 0.50s, and OnVoiceFinish carries exactly
		// that text, once.
		assertEquals("0.50s", server.getLastText());
		assertEquals(Arrays.asList(server.getLastText()), received("WXVoiceHelper_OnVoiceFinish"));
		// Every volume level lies from 0 to 7.
		for (String level : received("WXVoiceHelper_OnVolumeChange"))
			assertTrue(level, Integer.parseInt(level) >= 0 && Integer.parseInt(level) <= 7);
	}

	@Test
	public void voiceWithoutServerFinishesEmpty() throws Exception {
		useServer(false);
		game.setWXKey("key");
		game.VoiceStart();
		assertTrue(waitFor(() -> !received("WXVoiceHelper_OnVoiceFinish").isEmpty()));
		// Without a listening server, recognition still finishes once, with an empty string.
		assertEquals(Arrays.asList(""), received("WXVoiceHelper_OnVoiceFinish"));
	}

	@Test
	public void voiceCancelReturnsToIdleAndStopThenDoesNothing() throws Exception {
		useServer(true);
		game.setWXKey("key");
		game.VoiceStart();
		assertTrue(waitFor(() -> server.getLogins() == 1 && served.get() == CLIP.length));
		// Cancelling first leaves stop nothing to finish: no OnVoiceFinish within 50 rounds, and
		// the server never produced text.
		game.VoiceCancel();
		game.VoiceStop();
		assertFalse(waitFor(() -> !received("WXVoiceHelper_OnVoiceFinish").isEmpty(), 50));
		assertNull(server.getLastText());
		// idle again: a new start opens a new session
		game.VoiceStart();
		assertTrue(waitFor(() -> server.getLogins() == 2));
	}

	@Test
	public void recordStopPlayAndEnd() throws Exception {
		List<MediaPlayer> players = new ArrayList<MediaPlayer>();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
		File file = new File(game.getCacheDir(), "talk.amr");
		// Times are whole seconds, so before and after bound the length the recorder can report.
		long before = Calendar.getInstance().getTimeInMillis() / 1000;
		game.startRecord(file.getPath());
		long started = Calendar.getInstance().getTimeInMillis() / 1000;
		// let the clock pass a second, so the length counts it
		assertTrue(waitFor(() -> Calendar.getInstance().getTimeInMillis() / 1000 > started, 200));
		game.stopRecord();
		long after = Calendar.getInstance().getTimeInMillis() / 1000;
		List<String> finish = received("SoundRecorderHelper_OnRecordFinish");
		assertEquals(1, finish.size());
		assertTrue(finish.get(0), finish.get(0).startsWith(file.getPath() + "@"));
		// The payload is path@seconds; seconds is at least 1 because the clock passed a second,
		// and at most after minus before.
		int seconds = Integer.parseInt(finish.get(0).substring(file.getPath().length() + 1));
		assertTrue(finish.get(0), seconds >= 1 && seconds <= after - before);
		// A second stop sends no further finish.
		game.stopRecord();
		assertEquals(1, received("SoundRecorderHelper_OnRecordFinish").size());

		// ShadowMediaPlayer needs media info registered for a data source before it can prepare
		// and start; 2000 ms is the length it will report.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		// playRecord takes the folder and the file name separately, and the player's data source
		// is their join.
		game.playRecord(file.getParent(), file.getName());
		assertEquals(1, players.size());
		assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
		assertEquals(DataSource.toDataSource(file.getPath()), shadowOf(players.get(0)).getDataSource());
		// endRecord releases the player, leaving it in END.
		game.endRecord();
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
	}

	@Test
	public void stopRecordWithoutRecordingSendsNothing() {
		// A stop before any start, and a stop after endRecord, both send nothing.
		game.stopRecord();
		game.startRecord(new File(game.getCacheDir(), "talk.amr").getPath());
		game.endRecord();
		game.stopRecord();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(received("SoundRecorderHelper_OnRecordFinish").isEmpty());
	}
}
