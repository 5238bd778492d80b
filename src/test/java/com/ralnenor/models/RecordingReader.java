/*
 * Test Reader that records each callback by name, with selectReader adding the reader type, and
 * keeps the last Card read. Callbacks are added on the main looper, which await idles from the
 * test thread.
 */
package com.ralnenor.models;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Records what the library reports to the app, in order. */
class RecordingReader extends Reader {
	final List<String> calls = new ArrayList<>();
	Card card;

	/** Runs the main looper until the condition holds, for at most five seconds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		// 500 tries of a 10 ms sleep give the five-second limit; the looper is idled after each
		// sleep so posted callbacks run, and the final assert fails the test if the condition
		// never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(condition.getAsBoolean());
	}

	void await(String call) throws InterruptedException {
		await(() -> calls.contains(call));
	}

	@Override
	public void selectReader(ReaderType type) {
		calls.add("selectReader " + type);
	}

	@Override
	public void onCardRead(Card card) {
		this.card = card;
		calls.add("onCardRead");
	}

	@Override
	public void onDecodeFailed() {
		calls.add("onDecodeFailed");
	}

	@Override
	public void onRecordFailed() {
		calls.add("onRecordFailed");
	}

	@Override
	public void onTimeout() {
		calls.add("onTimeout");
	}

	@Override
	public void onWaitingForSwipe() {
		calls.add("onWaitingForSwipe");
	}

	@Override
	public void onDeviceUnavailable() {
		calls.add("onDeviceUnavailable");
	}
}
