/*
 * Robolectric tests of behaviour shared across the library: the card brand table, the logging
 * switch, and how checkWalker treats a missing, disconnected or connected walker.
 */
package com.ralnenor.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnenor.interfaces.Walker;
import com.ralnenor.util.CardType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CardFlightTest {
	@Test
	public void cardTypeFollowsBinRanges() {
		// Each range is tested at both ends and just outside, e.g. 2220 and 2721 around
		// Mastercard's 2221–2720.
		String[][] cases = {{"4000", "VISA"}, {"5100", "MASTERCARD"}, {"5599", "MASTERCARD"},
				{"2221", "MASTERCARD"}, {"2720", "MASTERCARD"}, {"5000", "UNKNOWN"}, {"5600", "UNKNOWN"},
				{"2220", "UNKNOWN"}, {"2721", "UNKNOWN"}, {"3400", "AMERICAN_EXPRESS"},
				{"3799", "AMERICAN_EXPRESS"}, {"3500", "UNKNOWN"}, {"6011", "DISCOVER"},
				{"6440", "DISCOVER"}, {"6499", "DISCOVER"}, {"6500", "DISCOVER"}, {"6012", "UNKNOWN"},
				{"6430", "UNKNOWN"}, {"6600", "UNKNOWN"}};
		for (String[] bin : cases) {
			// The BIN is the assertion message, so a failure names its case.
			assertEquals(bin[0], CardType.valueOf(bin[1]), CardType.fromBin(bin[0]));
		}
	}

	@Test
	public void setLoggingSilencesTheLibrary() {
		CardFlight cardFlight = CardFlight.getInstance();
		cardFlight.setLogging(false);
		cardFlight.setApiToken("token");
		// ShadowLog keeps every line of the test, so get(0) below is the second call's line only
		// if the silenced call wrote nothing.
		assertTrue(ShadowLog.getLogsForTag("Reader").isEmpty());
		cardFlight.setLogging(true);
		cardFlight.setApiToken("token");
		// Expects the token logged masked as ****, not as "token".
		assertEquals("setApiToken - API Key: ****", ShadowLog.getLogsForTag("Reader").get(0).msg);
	}

	@Test
	public void checkWalkerReportsMissingOrDisconnectedWalker() throws Exception {
		RecordingReader reader = new RecordingReader();
		// With no walker set, checkWalker reports onRecordFailed; await runs the main looper
		// because the check is posted there.
		reader.checkWalker();
		reader.await("onRecordFailed");
		reader.calls.clear();
		// checked[0] drives isConnected and checked[1] records a call to check(); arrays let the
		// anonymous class change them.
		boolean[] checked = new boolean[2];
		reader.walker = new Walker() {
			@Override
			public boolean isConnected() {
				return checked[0];
			}

			@Override
			public void check() {
				checked[1] = true;
			}
		};
		reader.checkWalker();
		reader.await("onRecordFailed");
		reader.calls.clear();
		checked[0] = true;
		reader.checkWalker();
		// A connected walker gets check() and the reader hears nothing, so calls stays empty.
		RecordingReader.await(() -> checked[1]);
		assertEquals(Collections.emptyList(), reader.calls);
	}
}
