/*
 * Exercises the voice module through its static APIs: recording to Speex and MP3 files, the MP3
 * handler alone, dictation with recognition, a cocos2d listener and text-to-speech. Each recording
 * reads a one-second 440 Hz tone from Robolectric's AudioRecord through feed, waits in drain until
 * the recorder has asked past its end, then stops; await polls the main looper until an
 * "event|value" message arrives. ShadowPcmAudioTrack.samplesWritten counts what playback wrote; it
 * and UnityPlayer.messages are reset before each test, and the XF engine is uninitialised after
 * it.
 */
package com.velberia.KGSpeakerEx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.syverio.client.api.EngineTestBase;
import com.unity3d.player.UnityPlayer;
import com.velberia.KGSpeakerEx.Module.KGAudio.DataHandler.KGMp3Handler;
import com.velberia.KGSpeakerEx.Module.KGAudio.IAudioRecordCallback;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSetting;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGAudioSpeex;
import com.velberia.KGSpeakerEx.Module.KGAudio.KGSpeexDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceTest {
	/**
	 * One second of audio is RATE samples; the decoded clip and the samples written by one
	 * playback are both expected to equal it.
	 */
	private static final int RATE = 16000;
	private final Application app = RuntimeEnvironment.getApplication();
	private final String dir = app.getFilesDir().getPath();
	/**
	 * Volatile because drain polls it while the recorder reads the audio source.
	 */
	private volatile boolean drained;

	@Before
	public void clear() {
		UnityPlayer.messages.clear();
		ShadowPcmAudioTrack.samplesWritten = 0;
	}

	@After
	public void unInit() {
		// Runs after every test, including those that only use KGAudioAPI.
		KGXFAPI.UnInit();
	}

	/** The next recording reads one second of a tone of this amplitude (0: silence), then nothing. */
	private void feed(int amplitude) {
		// Two bytes per 16-bit sample: 2 * 16000 = 32000 bytes for one second, stored
		// little-endian.
		ByteBuffer audio = ByteBuffer.allocate(2 * RATE).order(ByteOrder.LITTLE_ENDIAN);
		for (int i = 0; i < RATE; i++) {
			// Sample i of a 440 Hz sine scaled to amplitude; with 0 every sample is 0, which the
			// silence test relies on.
			audio.putShort((short) (amplitude * Math.sin(i * 2 * Math.PI * 440 / RATE)));
		}
		// flip sets the limit to the 32000 bytes written and the position back to 0, so reads
		// start at the first sample.
		audio.flip();
		drained = false;
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] data, int offset, int size, boolean isBlocking) {
				// Never hands out more than is left, so once 32000 bytes have gone every read
				// returns 0.
				int n = Math.min(size, audio.remaining());
				audio.get(data, offset, n);
				// asked again once the recorder has handed on all it read
				drained |= n == 0;
				return n;
			}
		});
	}

	private void drain() throws InterruptedException {
		// No timeout: a recorder that never reads past the end keeps the test spinning here.
		while (!drained) {
			Thread.sleep(5);
		}
	}

	/** KGAudioAPI records the fed tone to dir/fileName */
	private byte[] record(int mode, String fileName) throws Exception {
		// Mode 1 is used for the .spx file and mode 4 for the .mp3 file in the tests below.
		KGAudioAPI.InitAudioForUnity(app, mode, "Voice", "OnVoice");
		feed(8000);
		KGAudioAPI.startRecording(dir, fileName);
		drain();
		// stopRecording comes after drain so the file holds the whole second.
		KGAudioAPI.stopRecording();
		// The path is taken back from KGAudioAPI, not rebuilt from dir and fileName.
		return Files.readAllBytes(new File(KGAudioAPI.getRecordFileName()).toPath());
	}

	/** one dictation session over a second of a tone of this amplitude */
	private void dictate(boolean recognize, int amplitude) throws InterruptedException {
		KGXFAPI.SetRecognize(recognize);
		feed(amplitude);
		KGXFAPI.DoSpeechRecognize();
		drain();
		KGXFAPI.SpeechFinish();
	}

	private static List<String> unity() {
		List<String> got = new ArrayList<>();
		// Iterated under the list's own lock so messages added meanwhile cannot disturb the loop.
		synchronized (UnityPlayer.messages) {
			for (String[] message : UnityPlayer.messages) {
				// Every message must target object Voice and method OnVoice, the names given at
				// init; only the payload is kept.
				assertEquals("Voice.OnVoice", message[0] + "." + message[1]);
				got.add(message[2]);
			}
		}
		return got;
	}

	/** Runs the main looper until a message of event reaches Unity (or cocos2d); returns its value. */
	private static String await(List<String> cocos2d, String event) throws InterruptedException {
		// 1000 rounds with a 10 ms sleep bound the wait at roughly 10 s before fail.
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			// The cocos2d list is copied before iterating since its listener can add to it
			// meanwhile; the whole list is rescanned each round, so events that arrived earlier
			// still match. For "MODULE_RECORD_AUDIO_START|1" and that event the value returned is
			// "1".
			for (String message : cocos2d == null ? unity() : new ArrayList<>(cocos2d)) {
				if (message.startsWith(event + "|")) {
					return message.substring(event.length() + 1);
				}
			}
			Thread.sleep(10);
		}
		fail("no " + event + " in " + (cocos2d == null ? unity() : cocos2d));
		return null;
	}

	private static String await(String event) throws InterruptedException {
		return await(null, event);
	}

	@Test
	public void recordsSpeexFileAndPlaysItBack() throws Exception {
		byte[] clip = record(1, "clip.spx");
		File file = new File(dir, "clip.spx");
		// The end event carries the file size in bytes.
		assertEquals(Arrays.asList("MODULE_RECORD_AUDIO_START|1", "MODULE_RECORD_AUDIO_END|" + clip.length), unity());
		// Decoding the whole clip gives back 16000 samples, one second.
		assertEquals(RATE, KGAudioSpeex.getInstance().DecodeEx(clip).length);

		// a torn last frame is skipped, the rest plays to the end
		UnityPlayer.messages.clear();
		// Three extra bytes after the last frame make the torn frame.
		Files.write(file.toPath(), Arrays.copyOf(clip, clip.length + 3));
		KGAudioAPI.playAudio(file.getPath());
		await("MODULE_END_PLAY_AUDIO");
		assertTrue(unity().contains("MODULE_START_PLAY_AUDIO|1"));
		assertTrue(Integer.parseInt(await("MODULE_ON_PLAY_CHANGED_VOLUME")) > 20);
		// The torn bytes add nothing: exactly one second, 16000 samples, was written.
		assertEquals(RATE, ShadowPcmAudioTrack.samplesWritten);

		// replayed whole, in slices of BUFFER_SIZE samples, the last one shorter
		UnityPlayer.messages.clear();
		KGAudioEngin.getInstance().playAudio();
		await("MODULE_END_PLAY_AUDIO");
		// The counter is not reset between plays, so replaying the second brings it to 2 * 16000 =
		// 32000.
		assertEquals(2 * RATE, ShadowPcmAudioTrack.samplesWritten);
	}

	@Test
	public void recordsMp3File() throws Exception {
		byte[] mp3 = record(4, "clip.mp3");
		assertEquals(Arrays.asList("MODULE_RECORD_AUDIO_START|1", "MODULE_RECORD_AUDIO_END|" + mp3.length), unity());
		// MPEG audio frames, one second at 32 kbit/s
		assertEquals(0xFFE0, (mp3[0] & 0xFF) << 8 | mp3[1] & 0xE0);
		// 32 kbit/s for one second is 32000 / 8 = 4000 bytes, allowed to be off by 600.
		assertEquals(4000, mp3.length, 600);
	}

	@Test
	public void mp3HandlerHandsOnEachBufferInModes2And3AndMode3EncodesToo() throws Exception {
		// loads the MP3 encoder
		KGAudioAPI.InitAudioForUnity(app, 4, "Voice", "OnVoice");
		for (int mode = 2; mode <= 3; mode++) {
			List<byte[]> heard = new ArrayList<>();
			KGMp3Handler handler = new KGMp3Handler();
			File file = new File(dir, "live" + mode + ".mp3");
			assertTrue(handler.Init(mode, new IAudioRecordCallback() {
				public void OnStartRecording() {}
				public void OnEndRecording(long size) {}
				public void OnRecordingBuffer(String buffer) {}
				public void OnRecordingBuffer(byte[] buffer) { heard.add(buffer); }
				public void OnError(int errorCode) {}
			}, file.getPath()));
			byte[] tone = new byte[KGAudioSetting.BUFFER_SIZE];
			for (int i = 0; i < tone.length; i += 2) {
				// Only odd bytes are set; i steps by 2, so the sine repeats every 64 bytes, i.e.
				// 32 samples.
				tone[i + 1] = (byte) (64 * Math.sin(i * Math.PI / 32));
			}
			for (int i = 0; i < 32; i++) {
				handler.PushData(tone, tone.length);
			}
			handler.UnInit();
			// One OnRecordingBuffer call per PushData in both modes; only mode 3 leaves a
			// non-empty file.
			assertEquals(32, heard.size());
			assertEquals(mode == 3, file.length() > 0);
		}
	}

	@Test
	public void dictationSendsVolumeAndTextAndTheClipPlaysBack() throws Exception {
		KGXFAPI.InitXFForUnity(app, 2, "appid", "Voice", "OnVoice", "词条", false);
		// The lexicon update reports code 0 with its message after a colon.
		assertEquals("0:更新词条成功", await("MODULE_ON_LEXICON_UPDATE_RESULT"));
		dictate(true, 8000);
		// Messages accumulate, so await can ask for the text before the start and end events that
		// came earlier.
		assertEquals("1000 ms of speech", await("MODULE_XF_GET_TEXT"));
		assertEquals("1", await("MODULE_RECORD_AUDIO_START"));
		assertTrue(Integer.parseInt(await("MODULE_ON_RECORD_CHANGED_VOLUME")) > 5);
		// The end event's value equals the length of the data the Speex decoder holds.
		assertEquals("" + KGSpeexDecoder.GetDecoderData().length, await("MODULE_RECORD_AUDIO_END"));

		KGXFAPI.playAudioBuffer();
		await("MODULE_END_PLAY_AUDIO");
		// playAudioBuffer replays the dictated second: 16000 samples.
		assertEquals(RATE, ShadowPcmAudioTrack.samplesWritten);
	}

	@Test
	public void silenceGivesTheRecognizerError() throws Exception {
		KGXFAPI.InitXFForUnity(app, 2, "appid", "Voice", "OnVoice", "词条", false);
		dictate(true, 0);
		// With amplitude 0 the recogniser reports error 2 and no text event is sent.
		assertEquals("XunFei Audio->Text:errorcode=2,no speech heard", await("MODULE_XF_ON_ERROR"));
		assertFalse(unity().toString().contains("MODULE_XF_GET_TEXT"));
	}

	@Test
	public void cocos2dRecordsWithoutRecognition() throws Exception {
		List<String> got = Collections.synchronizedList(new ArrayList<>());
		// The listener gets event and value apart; they are joined as "event|value" so await reads
		// this list like Unity's.
		KGXFAPI.InitXFForCocos2d(app, 2, "appid", (event, value) -> got.add(event + "|" + value), "词条");
		dictate(false, 8000);
		await(got, "MODULE_RECORD_AUDIO_END");
		assertTrue(got.containsAll(Arrays.asList("MODULE_ON_LEXICON_UPDATE_RESULT|0:更新词条成功", "MODULE_RECORD_AUDIO_START|1")));
		// Exactly three events, lexicon result, record start and record end, and none from
		// recognition.
		assertEquals(3, got.size());
	}

	@Test
	public void speaksPausesResumesAndCancels() throws Exception {
		KGXFAPI.InitXFForUnity(app, 2, "appid", "Voice", "OnVoice", "词条", false);
		KGXFAPI.Play("你好吗");
		awaitLog("onSpeakBegin");
		KGXFAPI.pause();
		awaitLog("onSpeakPaused");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// While paused, a second of looper time brings no progress log.
		assertEquals(0, logs("onSpeakProgress"));
		KGXFAPI.resume();
		awaitLog("onSpeakResumed");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// After resuming, one second brings three progress logs and one completion.
		assertEquals(3, logs("onSpeakProgress"));
		assertEquals(1, logs("onCompleted:"));

		KGXFAPI.Play("再见");
		KGXFAPI.Cancel();
		awaitLog("stopSpeaking OK");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The cancelled phrase adds no second completion.
		assertEquals(1, logs("onCompleted:"));
	}

	private static int logs(String message) {
		int n = 0;
		// Counts exact matches among KXFSdk logs; logs accumulate over a test, so these are
		// totals.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("KXFSdk")) {
			n += item.msg.equals(message) ? 1 : 0;
		}
		return n;
	}

	private static void awaitLog(String message) throws InterruptedException {
		EngineTestBase.await(() -> logs(message) > 0, 10_000);
		// Waits up to 10 s, then insists the line was logged exactly once.
		assertEquals(1, logs(message));
	}
}
