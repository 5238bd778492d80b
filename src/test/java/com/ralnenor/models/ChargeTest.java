/*
 * Runs Charge's capture and void calls against a local HTTP payments server on a free port,
 * pointing the API URL and both tokens at it before each test. Handler results land in one list,
 * as the Charge on success or "message code" on failure, and awaitResult takes them oldest first.
 */
package com.ralnenor.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralnenor.interfaces.CardFlightCaptureHandler;
import com.ralnenor.interfaces.CardFlightPaymentHandler;
import com.ralnenor.stubs.PaymentsApi;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChargeTest implements CardFlightCaptureHandler, CardFlightPaymentHandler {
	private final List<Object> results = new ArrayList<>();
	private PaymentsApi api;

	@Override
	public void captureSuccessful(Charge charge) {
		results.add(charge);
	}

	@Override
	public void captureFailed(String message, int code) {
		results.add(message + " " + code);
	}

	@Override
	public void transactionSuccessful(Charge charge) {
		results.add(charge);
	}

	@Override
	public void transactionFailed(String message, int code) {
		results.add(message + " " + code);
	}

	@Before
	public void startApi() throws Exception {
		// The server knows api-token and account-token and holds charge-1 and charge-2, both
		// neither captured nor voided.
		api = new PaymentsApi("api-token", "account-token", "charge-1", "charge-2");
		CardFlight.getInstance().setApiUrl(api.url());
		CardFlight.getInstance().setApiTokenAndAccountToken("api-token", "account-token");
	}

	@After
	public void stopApi() {
		api.close();
	}

	private Object awaitResult() throws InterruptedException {
		// Callbacks arrive on the main looper, which await idles, so results fills while this
		// thread polls.
		RecordingReader.await(() -> !results.isEmpty());
		return results.remove(0);
	}

	@Test
	public void captureCapturesKnownChargeAndRefusesVoidedOne() throws Exception {
		Charge.captureCharge("charge-1", this);
		Charge charge = (Charge) awaitResult();
		assertEquals("charge-1", charge.getToken());
		assertTrue(charge.isCaptured());
		Charge.voidCharge("charge-2", this);
		// Voiding charge-2 only sets up the next step; its result is taken and ignored.
		awaitResult();
		Charge.captureCharge("charge-2", this);
		// The server answers 200 for capturing a voided charge, with captured still false, so this
		// expects the capture listener to turn that body into "Charge not captured" with code 473.
		assertEquals("Charge not captured 473", awaitResult());
	}

	@Test
	public void voidVoidsKnownChargeOnce() throws Exception {
		Charge.voidCharge("charge-1", this);
		assertTrue(((Charge) awaitResult()).isVoided());
		Charge.voidCharge("charge-1", this);
		// The server answers 409 here, yet the handler is expected to see code 474, not the HTTP
		// status.
		assertEquals("Charge not voided 474", awaitResult());
		// Calls the listener directly, with no request, to check that a success body with voided
		// false is reported as a failure too.
		new ChargeVoidListener(this).onSuccess(new JSONObject().put("voided", false));
		assertEquals("Charge not voided 474", awaitResult());
	}

	@Test
	public void requestsCarryTheTokensSet() throws Exception {
		// Only the API token is wrong; the server answers 401, and the handler still sees "Charge
		// not voided 474".
		CardFlight.getInstance().setApiToken("wrong-token");
		Charge.voidCharge("charge-1", this);
		assertEquals("Charge not voided 474", awaitResult());
		CardFlight.getInstance().setApiToken("api-token");
		Charge.voidCharge("charge-1", this);
		assertTrue(((Charge) awaitResult()).isVoided());
	}
}
