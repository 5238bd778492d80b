package com.ralnenor.stubs;

import android.content.Context;
import android.content.Intent;

import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Queue;

/**
 * Stand-in for the headset card reader, a device that is not rebuilt here. It plugs into
 * Robolectric's audio input and sends the reader's frames when told to, silence otherwise: one
 * sample a bit, positive 1 and negative 0, most significant bit first, then silence. Plugging it
 * in and out is the sticky HEADSET_PLUG broadcast.
 */
public final class HeadsetCardReader implements ShadowAudioRecord.AudioRecordSource {
	private static final short LEVEL = 10000;
	private final Context context;
	private final Queue<short[]> frames = new ArrayDeque<>();
	private int position;

	public HeadsetCardReader(Context context) {
		this.context = context;
		ShadowAudioRecord.setSource(this);
	}

	public void plug(boolean plugged) {
		context.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG)
				.putExtra("state", plugged ? 1 : 0).putExtra("microphone", 1));
	}

	public void answerKsn(String ksn) {
		send("ksn=" + ksn, 0);
	}

	public void swipe(String maskedPan, String expiryDate, String name, String encTracks,
			String ksn) {
		send("maskedPAN=" + maskedPan + "\nexpiryDate=" + expiryDate + "\ncardHolderName=" + name
				+ "\nencTracks=" + encTracks + "\nksn=" + ksn, 0);
	}

	/** A swipe whose bits do not make whole bytes. */
	public void garbledSwipe() {
		send("maskedPAN=4111", 3);
	}

	private synchronized void send(String text, int extraBits) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		short[] frame = new short[bytes.length * 8 + extraBits + 1];
		for (int i = 0; i < frame.length - 1; i++) {
			boolean one = i / 8 < bytes.length && (bytes[i / 8] >> (7 - i % 8) & 1) == 1;
			frame[i] = one ? LEVEL : -LEVEL;
		}
		frames.add(frame);
	}

	@Override
	public synchronized int readInShortArray(short[] data, int offset, int size, boolean blocking) {
		short[] frame = frames.peek();
		if (frame == null) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			Arrays.fill(data, offset, offset + size, (short) 0);
			return size;
		}
		int count = Math.min(size, frame.length - position);
		System.arraycopy(frame, position, data, offset, count);
		position += count;
		if (position == frame.length) {
			frames.remove();
			position = 0;
		}
		return count;
	}
}
