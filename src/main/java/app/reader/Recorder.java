/*
 * Runs on a worker thread as one capture: it opens the microphone, collects loud samples into
 * bytes until the first quiet sample after a frame, then decodes that frame, unless cancel or the
 * deadline comes first. Swipe runs also send WAITING_FOR_SWIPE once recording starts and
 * SWIPE_DETECTED at the first loud sample. getKsn and getDecodeData are set just before the KSN
 * and DECODE_COMPLETED messages, so a caller reads them after that message arrives and finds null
 * before.
 */
package app.reader;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Records 16-bit mono PCM from the microphone and decodes the reader's frames. Samples below
 * THRESHOLD are silence, and silence separates frames; inside a frame each sample is one bit,
 * positive 1 and negative 0, most significant bit first. A frame's bytes are UTF-8 text of
 * key=value lines. Every result goes to the handler as one message, and the run ends with it.
 */
final class Recorder implements Runnable {
	private static final int SAMPLE_RATE = 8000;
	/**
	 * Compared with the absolute value, so -1000 counts as a 0 bit while 999 is silence.
	 */
	private static final int THRESHOLD = 1000;
	/**
	 * A swipe needs all five keys for DECODE_COMPLETED; extra keys are kept in the result but not
	 * required.
	 */
	private static final List<String> SWIPE_KEYS = Arrays.asList("maskedPAN", "expiryDate",
			"cardHolderName", "encTracks", "ksn");
	private final Handler handler;
	private final ReaderCommand command;
	private final double timeoutSeconds;
	/**
	 * Volatile so a cancel from another thread is seen by the loop, which checks it once per read,
	 * not per sample.
	 */
	private volatile boolean cancelled;
	private String ksn;
	private HashMap<String, String> decodeData;

	Recorder(Handler handler, Context context, ReaderCommand command, double timeoutSeconds,
			boolean debug) {
		this.handler = handler;
		this.command = command;
		this.timeoutSeconds = timeoutSeconds;
	}

	final void cancel() {
		cancelled = true;
	}

	final String getKsn() {
		return ksn;
	}

	final HashMap<String, String> getDecodeData() {
		return decodeData;
	}

	@Override
	public final void run() {
		// The platform minimum is in bytes, halved for 16-bit samples, and never below a tenth of
		// a second: 800 samples at 8000 Hz, which also covers a negative error result from
		// getMinBufferSize.
		int size = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT) / 2, SAMPLE_RATE / 10);
		AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE,
				AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
		try {
			if (record.getState() != AudioRecord.STATE_INITIALIZED) {
				send(StateHandler.ERROR, "Record failed");
				return;
			}
			// Recording starts before WAITING_FOR_SWIPE is sent, and before the deadline is taken,
			// so the timeout counts from a live microphone.
			record.startRecording();
			if (command == ReaderCommand.ENABLE_SWIPE) {
				send(StateHandler.WAITING_FOR_SWIPE, null);
			}
			short[] samples = new short[size];
			ByteArrayOutputStream frame = new ByteArrayOutputStream();
			// bits counts every loud sample of the frame; current shifts earlier bits left, so
			// samples +,-,+,+,-,-,-,+ make 10110001, byte 177.
			int bits = 0;
			int current = 0;
			long deadline = System.currentTimeMillis() + (long) (timeoutSeconds * 1000);
			while (!cancelled) {
				if (System.currentTimeMillis() > deadline) {
					send(StateHandler.TIMEOUT, null);
					return;
				}
				// A negative error code from read leaves the inner loop empty, so the loop simply
				// tries again.
				int read = record.read(samples, 0, size);
				for (int i = 0; i < read; i++) {
					if (Math.abs(samples[i]) >= THRESHOLD) {
						if (bits == 0 && command == ReaderCommand.ENABLE_SWIPE) {
							send(StateHandler.SWIPE_DETECTED, null);
						}
						current = current << 1 | (samples[i] > 0 ? 1 : 0);
						if (++bits % 8 == 0) {
							frame.write(current);
							current = 0;
						}
					} else if (bits > 0) {
						// Bits left over are dropped but flagged: 43 bits give 5 bytes and
						// wholeBytes false.
						frameEnded(frame.toByteArray(), bits % 8 == 0);
						return;
					}
				}
			}
			send(StateHandler.INTERRUPTED, null);
		} finally {
			// stop is called only while recording, which is not the case when initialization
			// failed; release runs in every case.
			if (record.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
				record.stop();
			}
			record.release();
		}
	}

	/**
	 * Each line is split at its first '=', so "a=b=c" gives key a and value "b=c"; lines with no
	 * '=' or starting with it are skipped, and a repeated key keeps its last value. A KSN run
	 * ignores leftover bits and gives "" for a missing ksn key; a swipe checks leftover bits
	 * before fields.
	 */
	private void frameEnded(byte[] frame, boolean wholeBytes) {
		HashMap<String, String> fields = new HashMap<>();
		for (String line : new String(frame, StandardCharsets.UTF_8).split("\n")) {
			int equals = line.indexOf('=');
			if (equals > 0) {
				fields.put(line.substring(0, equals), line.substring(equals + 1));
			}
		}
		if (command == ReaderCommand.GET_KSN) {
			ksn = fields.containsKey("ksn") ? fields.get("ksn") : "";
			send(StateHandler.KSN, null);
		} else if (!wholeBytes) {
			send(StateHandler.DECODE_ERROR, DecodeError.INCOMPLETE_BYTE);
		} else if (!fields.keySet().containsAll(SWIPE_KEYS)) {
			send(StateHandler.DECODE_ERROR, DecodeError.MISSING_FIELD);
		} else {
			decodeData = fields;
			send(StateHandler.DECODE_COMPLETED, null);
		}
	}

	/**
	 * obtainMessage stores object as Message.obj, which StateHandler reads for DECODE_ERROR and
	 * ERROR.
	 */
	private void send(int what, Object object) {
		handler.sendMessage(handler.obtainMessage(what, object));
	}
}
