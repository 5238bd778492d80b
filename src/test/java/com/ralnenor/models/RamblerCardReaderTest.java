/*
 * Drives RamblerCardReader against a headset card reader attached to Robolectric's audio input and
 * checks what it reports to a RecordingReader. Before each test the reader is started and the
 * device plugged in; the device plays its queued frames in order, each followed by silence, so
 * frames are queued before the reader is asked to listen.
 */
package com.ralnenor.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.ralnenor.stubs.HeadsetCardReader;
import com.ralnenor.util.CardType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RamblerCardReaderTest {
	private static final String KSN = "FFFF9876543210E00001";
	private final Context context = RuntimeEnvironment.getApplication();
	private final RecordingReader listener = new RecordingReader();
	private final HeadsetCardReader device = new HeadsetCardReader(context);
	private final RamblerCardReader reader = new RamblerCardReader(context, listener, false);

	@Before
	public void plugReader() {
		reader.start();
		device.plug(true);
		// Idling delivers the sticky plug broadcast, so the reader knows a device is connected
		// before the test body runs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stopReader() {
		reader.stop();
	}

	/**
	 * Matches the whole log message, so if that text changes these tests fail after await's five
	 * seconds.
	 */
	private static void awaitRecordingStopped() throws InterruptedException {
		RecordingReader.await(() -> ShadowLog.getLogs().stream()
				.anyMatch(log -> log.msg.equals("RamblerReader interrupted")));
	}

	@Test
	public void readerAnsweringKsnIsSelected() throws Exception {
		device.answerKsn(KSN);
		reader.requestKsn();
		listener.await("selectReader RAMBLER_READER");
	}

	@Test
	public void readerAnsweringEmptyKsnsIsAskedFiveTimesThenRecordFails() throws Exception {
		// One empty KSN frame per request the reader may make; the listener must end with
		// onRecordFailed alone, with no selectReader.
		for (int i = 0; i < 6; i++) {
			device.answerKsn("");
		}
		reader.requestKsn();
		listener.await("onRecordFailed");
		assertEquals(Arrays.asList("onRecordFailed"), listener.calls);
	}

	@Test
	public void swipeIsReadAsCard() throws Exception {
		device.swipe("4111********1234", "2512", "JANE DOE", "A1B2C3", KSN);
		// onRetry starts listening for a swipe, as the expected onWaitingForSwipe shows.
		reader.onRetry();
		listener.await("onCardRead");
		assertEquals(Arrays.asList("onWaitingForSwipe", "onCardRead"), listener.calls);
		Card card = listener.card;
		// The masked PAN is regrouped as "**** **** ****1234", expiry "2512" splits into month 12
		// and year 25, the leading 4 gives Visa, and encryptedData is "4514", then the KSN, then
		// encTracks.
		assertEquals("**** **** ****1234", card.getNumber());
		assertEquals("1234", card.getLast4());
		assertEquals(Integer.valueOf(12), card.getMonth());
		assertEquals(Integer.valueOf(25), card.getYear());
		assertEquals("JANE DOE", card.getName());
		assertEquals(CardType.VISA, card.getType());
		assertEquals("4514" + KSN + "A1B2C3", card.getEncryptedData());
	}

	@Test
	public void garbledSwipesFailAfterRetries() throws Exception {
		// Each garbled frame has three bits left over, so every attempt fails to decode; after the
		// retries the listener gets onDecodeFailed and never onCardRead.
		for (int i = 0; i < 6; i++) {
			device.garbledSwipe();
		}
		reader.onRetry();
		listener.await("onDecodeFailed");
		assertFalse(listener.calls.contains("onCardRead"));
	}

	@Test
	public void noReaderPluggedIsUnavailableAndTimesOut() {
		device.plug(false);
		shadowOf(Looper.getMainLooper()).idle();
		listener.calls.clear();
		reader.onRetry();
		reader.requestKsn();
		// With the jack unplugged, both calls report at once, onDeviceUnavailable then onTimeout,
		// since nothing idles the looper or awaits before this check.
		assertEquals(Arrays.asList("onDeviceUnavailable", "onTimeout"), listener.calls);
	}

	@Test
	public void customTimeoutStopsReaderWhenCountdownEnds() throws Exception {
		// A 2-second timeout, then 3 seconds of idled looper time, must report onTimeout after
		// onWaitingForSwipe and stop the recording run.
		reader.setTimeout(2);
		reader.onRetry();
		listener.await("onWaitingForSwipe");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(Arrays.asList("onWaitingForSwipe", "onTimeout"), listener.calls);
		awaitRecordingStopped();
	}

	@Test
	public void unplugWhileWaitingStopsRecording() throws Exception {
		reader.onRetry();
		listener.await("onWaitingForSwipe");
		// Unplugging mid-wait must report onDeviceUnavailable and end the recording run.
		device.plug(false);
		listener.await("onDeviceUnavailable");
		awaitRecordingStopped();
	}
}
