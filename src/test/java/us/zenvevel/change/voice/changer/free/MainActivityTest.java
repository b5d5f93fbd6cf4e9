/*
 * Robolectric tests that drive MainActivity through its buttons. A helper feeds a known tone as
 * the microphone's input through ShadowAudioRecord and records it. Played audio is captured
 * through ShadowAudioTrack, the saved and sent WAV files are read back, and apply is checked
 * directly on a tone and an impulse.
 */
package us.zenvevel.change.voice.changer.free;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * A 440 Hz sine at amplitude 8000 sampled at 44100 Hz, giving about 880 sign changes a second,
	 * which effectRules counts.
	 */
	static short[] tone(int n) {
		short[] samples = new short[n];
		for (int i = 0; i < n; i++) {
			samples[i] = (short) (8000 * Math.sin(2 * Math.PI * 440 * i / 44100));
		}
		return samples;
	}

	/**
	 * Reaches MainActivity the way a user does, through Start's button, using the intent Start
	 * fires.
	 */
	static MainActivity open() {
		Start start = Robolectric.buildActivity(Start.class).setup().get();
		start.start.performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}

	static MainActivity recorded(final short[] voice) throws InterruptedException {
		MainActivity main = open();
		// No permission is granted yet, so this first click only requests it; a grant and a second
		// click start recording.
		main.record.performClick();
		assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(main).getLastRequestedPermission().requestedPermissions[0]);
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
		final ByteArrayInputStream microphone = new ByteArrayInputStream(MainActivity.pcm(voice));
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				// An empty stream's -1 becomes 0 bytes read, which the recording loop skips while
				// it keeps polling.
				return Math.max(0, microphone.read(buffer, offset, size));
			}
		});
		main.record.performClick();
		assertEquals("Stop", main.record.getText());
		// Waits until the recording thread has drained the tone before stopping. The write follows
		// each read before the flag is checked again, so voice holds all of the tone.
		while (microphone.available() > 0) {
			Thread.sleep(1);
		}
		main.record.performClick();
		assertEquals("Record", main.record.getText());
		return main;
	}

	@Test
	public void recordsFromMicrophoneOnceAllowed() throws Exception {
		short[] voice = tone(22050);
		assertArrayEquals(voice, recorded(voice).voice);
	}

	@Test
	public void effectsListedByNameOneSelected() {
		MainActivity main = open();
		assertEquals(MainActivity.EFFECTS.length, main.effects.getCount());
		assertEquals("Chipmunk", main.effects.getItemAtPosition(1));
		assertEquals(0, main.effects.getCheckedItemPosition());
		shadowOf(main.effects).performItemClick(1);
		assertEquals(1, main.effects.getCheckedItemPosition());
	}

	@Test
	public void playsNewVoiceAndResetsAtTrackEnd() throws Exception {
		MainActivity main = recorded(tone(22050));
		shadowOf(main.effects).performItemClick(1);
		final ByteArrayOutputStream played = new ByteArrayOutputStream();
		ShadowAudioTrack.addAudioDataListener((track, audio, format) -> played.write(audio, 0, audio.length));
		main.play.performClick();
		assertEquals("Playing…", main.play.getText());
		// Polls up to 500 times at 10 ms (5 s), idling the main looper so the completion Runnable
		// posted by play can run and reset the label.
		for (int wait = 0; wait < 500 && !"Play".equals(main.play.getText()); wait++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("Play", main.play.getText());
		// Compares every byte played with a fresh render of the same effect, so playback must
		// neither drop nor add samples.
		assertArrayEquals(MainActivity.pcm(MainActivity.apply(MainActivity.EFFECTS[1], main.voice, MainActivity.RATE)), played.toByteArray());
	}

	static void wav(File file, int samples) throws Exception {
		byte[] bytes = Files.readAllBytes(file.toPath());
		assertEquals("RIFF", new String(bytes, 0, 4));
		// 44 header bytes plus two per sample, so a 22050-sample tone at speed 1 gives 44144
		// bytes.
		assertEquals(44 + 2 * samples, bytes.length);
	}

	@Test
	public void sendsNewVoiceAsWav() throws Exception {
		MainActivity main = recorded(tone(22050));
		main.findViewById(R.id.send).performClick();
		// The chooser wraps the share intent, so the real one is read from EXTRA_INTENT.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		wav(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()), 22050);
	}

	@Test
	public void savesNewVoiceAndSaysWhere() throws Exception {
		MainActivity main = recorded(tone(22050));
		main.findViewById(R.id.save).performClick();
		// The path after the toast's prefix locates the saved file.
		wav(new File(ShadowToast.getTextOfLatestToast().substring("Saved to ".length())), 22050);
	}

	@Test
	public void nothingRecordedAsksToRecordFirst() {
		MainActivity main = open();
		for (int id : new int[] { R.id.play, R.id.send, R.id.save }) {
			ShadowToast.reset();
			main.findViewById(id).performClick();
			assertEquals("Record your voice first", ShadowToast.getTextOfLatestToast());
		}
		assertEquals("Play", main.play.getText());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	/**
	 * Counts sign changes between from and to, as a rough measure of frequency.
	 */
	static int crossings(short[] samples, int from, int to) {
		int n = 0;
		for (int i = from + 1; i < to; i++) {
			n += (samples[i - 1] < 0) != (samples[i] < 0) ? 1 : 0;
		}
		return n;
	}

	@Test
	public void effectRules() {
		short[] voice = tone(44100);
		// Normal must give back the tone sample for sample.
		assertArrayEquals(voice, MainActivity.apply(MainActivity.EFFECTS[0], voice, 44100));
		assertEquals(22050, MainActivity.apply(new VoiceEffectModel("", 2, 1, 1, 0, 0, false), voice, 44100).length);
		short[] high = MainActivity.apply(new VoiceEffectModel("", 1, 2, 1, 0, 0, false), voice, 44100);
		assertEquals(44100, high.length);
		// Compares within 40 crossings, skipping the first and last 0.1 s (4410 samples) where
		// grains fade at the edges.
		assertEquals(2 * crossings(voice, 4410, 39690), crossings(high, 4410, 39690), 40);

		short[] impulse = new short[4410];
		impulse[3000] = 20000;
		// The impulse at 3000 of 4410 samples lands at 4409 - 3000 = 1409 once reversed, where
		// volume 2 clips 40000 to 32767. The 50 ms echo (2205 samples) at 0.5 adds 10000 at 3614,
		// which volume 2 makes 20000.
		short[] backwards = MainActivity.apply(new VoiceEffectModel("", 1, 1, 2, 50, 0.5, true), impulse, 44100);
		assertEquals(Short.MAX_VALUE, backwards[1409]);
		assertEquals(20000, backwards[1409 + 2205]);
	}
}
