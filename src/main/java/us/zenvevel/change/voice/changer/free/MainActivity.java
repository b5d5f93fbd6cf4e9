/*
 * Records 16-bit mono PCM from the microphone at 44100 Hz on a background thread into voice, then
 * on Play, Send or Save renders it through apply with the effect checked in the list. onCreate
 * wires the buttons: Record toggles between startRecording and stopRecording, first asking for the
 * microphone permission on API 23 and up. Play streams the rendered bytes through play, and Send
 * and Save both go through writeWav. stopRecording joins the recording thread before voice is
 * read, and each render starts from the unchanged recording, so switching effects never stacks
 * them.
 */
package us.zenvevel.change.voice.changer.free;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Records the voice, applies the selected VoiceEffectModel to it, and plays, sends or saves the
 * new voice as a WAV file.
 */
public class MainActivity extends Activity {
	/**
	 * Sample rate in Hz used by recording, apply, playback and the WAV header alike, so changing
	 * it changes all of them together.
	 */
	static final int RATE = 44100;
	/**
	 * Arguments after the name are speed, pitch, volume, echo delay in ms, echo volume and
	 * reverse, as the tests bear out. newVoice indexes this array by list position, so its order
	 * must match the list built from it.
	 */
	static final VoiceEffectModel[] EFFECTS = {
			new VoiceEffectModel("Normal", 1, 1, 1, 0, 0, false),
			new VoiceEffectModel("Chipmunk", 1, 2, 1, 0, 0, false),
			new VoiceEffectModel("Monster", 1, 0.6, 1.5, 0, 0, false),
			new VoiceEffectModel("Fast", 1.6, 1, 1, 0, 0, false),
			new VoiceEffectModel("Cave", 1, 1, 0.8, 300, 0.6, false),
			new VoiceEffectModel("Backwards", 1, 1, 1, 0, 0, true)
	};
	Button record, play;
	ListView effects;
	AudioRecord recorder;
	Thread recordThread;
	/**
	 * volatile because the UI thread clears it in stopRecording while the recording thread polls
	 * it in its loop.
	 */
	volatile boolean recording;
	/**
	 * Written only by the recording thread after its loop ends; stopRecording's join makes it
	 * visible to the UI thread. It is null until the first recording finishes.
	 */
	short[] voice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		record = (Button) findViewById(R.id.record);
		play = (Button) findViewById(R.id.play);
		effects = (ListView) findViewById(R.id.effects);

		String[] names = new String[EFFECTS.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = EFFECTS[i].getEfName();
		}
		effects.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		effects.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_single_choice, names));
		// Checking position 0 up front keeps getCheckedItemPosition from returning
		// INVALID_POSITION (-1), which newVoice would use as an array index.
		effects.setItemChecked(0, true);

		record.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While the permission is missing, a click only asks for it, so a second tap is
				// needed to start recording once it is granted.
				if (recording) {
					stopRecording();
				} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
						&& checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
					requestPermissions(new String[] { Manifest.permission.RECORD_AUDIO }, 1);
				} else {
					startRecording();
				}
			}
		});

		play.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (hasRecording()) {
					play.setText(R.string.playing);
					// The button is passed as sendBack, so the callback resets that label on the
					// UI thread once the track ends.
					play(pcm(newVoice()), new PlayCompletListener<Button>() {

						@Override
						public void onTrackComplete(Button sendBack) {
							sendBack.setText(R.string.play);
						}
					}, play);
				}
			}
		});

		findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fixed name, so each send overwrites the previous file; Save uses a timestamped
				// name instead.
				File file = writeWav("voice.wav");
				if (file != null) {
					Intent sharingIntent = new Intent(Intent.ACTION_SEND);
					sharingIntent.setType("audio/wav");
					sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
					startActivity(Intent.createChooser(sharingIntent, "Share via"));
				}
			}
		});

		findViewById(R.id.save).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				File file = writeWav("voice_" + System.currentTimeMillis() + ".wav");
				if (file != null) {
					Toast.makeText(MainActivity.this, getString(R.string.saved, file.getPath()),
							Toast.LENGTH_LONG).show();
				}
			}
		});
	}

	private void startRecording() {
		// The minimum buffer size in bytes also sizes each read, so one read returns at most that
		// many bytes.
		final int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
		recorder.startRecording();
		recording = true;
		record.setText(R.string.stop);
		recordThread = new Thread(new Runnable() {

			@Override
			public void run() {
				byte[] buffer = new byte[size];
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// Loops until stopRecording clears the flag; a read returning 0 or a negative
				// error code is skipped rather than ending the loop.
				while (recording) {
					int n = recorder.read(buffer, 0, size);
					if (n > 0) {
						out.write(buffer, 0, n);
					}
				}
				// Bytes are paired into little-endian shorts, and an odd trailing byte is dropped
				// by the integer division; for example, 88101 bytes give 44050 samples.
				short[] samples = new short[out.size() / 2];
				ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
				// Assigned only after conversion, so a reader after the join never sees a
				// half-filled array.
				voice = samples;
			}
		});
		recordThread.start();
	}

	/**
	 * Order matters: clearing the flag ends the loop, join waits until voice is set, and only then
	 * is the recorder stopped and released, so the thread never reads from a released recorder.
	 */
	private void stopRecording() {
		recording = false;
		try {
			recordThread.join();
		} catch (InterruptedException e) {
		}
		recorder.stop();
		recorder.release();
		record.setText(R.string.record);
	}

	/**
	 * Guards Play, Send and Save, and shows the toast itself, so callers only need to return.
	 */
	private boolean hasRecording() {
		if (voice == null || voice.length == 0) {
			Toast.makeText(this, R.string.record_first, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Renders from the original recording each time, using the effect checked at that moment.
	 */
	short[] newVoice() {
		return apply(EFFECTS[effects.getCheckedItemPosition()], voice, RATE);
	}

	/**
	 * The player: writes 16-bit PCM to an AudioTrack off the main thread and, once the last
	 * sample has played, hands sendBack to listener on the main thread.
	 */
	<T> void play(final byte[] pcm, final PlayCompletListener<T> listener, final T sendBack) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE,
						AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
						AudioTrack.getMinBufferSize(RATE, AudioFormat.CHANNEL_OUT_MONO,
								AudioFormat.ENCODING_PCM_16BIT), AudioTrack.MODE_STREAM);
				track.play();
				track.write(pcm, 0, pcm.length);
				// In stream mode, write returns once the data is queued, not played. This loop
				// polls the head position, counted in frames (one 2-byte sample each in mono),
				// until all pcm.length / 2 have played.
				while (track.getPlaybackHeadPosition() < pcm.length / 2) {
					SystemClock.sleep(20);
				}
				track.stop();
				track.release();
				// The callback runs on the UI thread because it touches views.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						listener.onTrackComplete(sendBack);
					}
				});
			}
		}).start();
	}

	/**
	 * Writes the new voice as a WAV file; null, once the user is told why, if it can't.
	 */
	File writeWav(String name) {
		if (!hasRecording()) {
			return null;
		}
		byte[] pcm = pcm(newVoice());
		File dir = getExternalFilesDir(Environment.DIRECTORY_MUSIC);
		// Falls back to internal storage when getExternalFilesDir returns null.
		File file = new File(dir != null ? dir : getFilesDir(), name);
		// 44-byte PCM WAV header: RIFF size of 36 plus the data bytes, a 16-byte fmt chunk, format
		// 1, one channel, RATE, a byte rate of RATE * 2 (88200), block align 2, 16 bits, then the
		// data length. For 22050 samples the data is 44100 bytes and the RIFF size is 44136.
		ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
		header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes())
				.putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
				.putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(pcm.length);
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(header.array());
			out.write(pcm);
			out.close();
			return file;
		} catch (IOException e) {
			Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
			return null;
		}
	}

	/**
	 * Inverse of the recording conversion: each short becomes two little-endian bytes, the layout
	 * both AudioTrack and the WAV data chunk take.
	 */
	static byte[] pcm(short[] samples) {
		ByteBuffer pcm = ByteBuffer.allocate(2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
		pcm.asShortBuffer().put(samples);
		return pcm.array();
	}

	/**
	 * 40 ms Hann grains, half a grain apart, each read at pitch times the recording's rate from
	 * speed times its own place: pitch sets the frequencies, speed alone the length. Reversal, the
	 * echo (a copy delayed by echoDelay ms, scaled by echoVolume) and the clipped gain follow.
	 */
	static short[] apply(VoiceEffectModel effect, short[] samples, int rate) {
		float speed = effect.getEfSpeed(), pitch = effect.getEfPitch();
		// At 44100 Hz a grain is 1764 samples and the hop 882, so grains overlap by half and their
		// Hann windows sum to 1.
		int grain = rate / 25, hop = grain / 2;
		// Length depends on speed alone: 44100 samples give 22050 at speed 2 and 27562 at speed
		// 1.6.
		float[] out = new float[(int) (samples.length / speed)];
		// Starting one hop before 0 lets a grain's second half cover the opening samples, so the
		// start is covered by two windows like everywhere else.
		for (int start = -hop; start < out.length; start += hop) {
			// The grain's middle output sample, start + hop, maps to input position (start + hop)
			// * speed. With speed 1 and pitch 1, every sample reads its own index, which is why
			// Normal returns the recording itself.
			float centre = (start + hop) * speed;
			for (int j = Math.max(0, -start); j < grain && start + j < out.length; j++) {
				// Around that centre the input is stepped at pitch per output sample. With pitch 2
				// and centre 882, j = 0 reads position -882 and j = 1763 reads 4408, doubling each
				// frequency.
				float at = centre + (j - hop) * pitch;
				int k = (int) Math.floor(at);
				// Positions before 0 or past the end add nothing, so the edges fade rather than
				// fail.
				if (k >= 0 && k < samples.length) {
					// Linear interpolation between neighbours, with the sample after the last
					// treated as 0.
					float next = k + 1 < samples.length ? samples[k + 1] : 0;
					float sample = samples[k] + (at - k) * (next - samples[k]);
					// Hann weight 0.5 - 0.5 cos(2πj / grain), which is 0 at j = 0 and 1 at j =
					// hop.
					out[start + j] += sample * (0.5f - 0.5f * (float) Math.cos(2 * Math.PI * j / grain));
				}
			}
		}
		// Reversal follows resampling and precedes the echo, so the echo trails the reversed
		// sound.
		if (effect.isReverse()) {
			for (int i = 0, j = out.length - 1; i < j; i++, j--) {
				float t = out[i];
				out[i] = out[j];
				out[j] = t;
			}
		}
		// 300 ms at 44100 Hz is 13230 samples. Walking down from the end means out[i - delay]
		// still holds its pre-echo value, giving one echo rather than a chain. With a delay of 0,
		// each sample is instead scaled by 1 + echo volume.
		int delay = effect.getEfEchoDelay() * rate / 1000;
		for (int i = out.length - 1; i >= delay; i--) {
			out[i] += effect.getEfEchoVolume() * out[i - delay];
		}
		short[] result = new short[out.length];
		// Volume is applied last and the result clamped to the short range, so 20000 at volume 2
		// becomes 32767.
		for (int i = 0; i < out.length; i++) {
			result[i] = (short) Math.max(Short.MIN_VALUE,
					Math.min(Short.MAX_VALUE, Math.round(out[i] * effect.getEfVolume())));
		}
		return result;
	}
}
