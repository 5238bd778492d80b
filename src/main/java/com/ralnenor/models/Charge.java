/*
 * A charge as read from an API JSON answer, plus static calls that POST capture or void for a
 * charge token and report to the handler through listener classes. Missing JSON keys give an empty
 * token and false flags, as optString and optBoolean fall back to those.
 */
package com.ralnenor.models;

import com.ralnenor.interfaces.CardFlightCaptureHandler;
import com.ralnenor.interfaces.CardFlightPaymentHandler;
import com.ralnenor.util.ApiRequest;

import org.json.JSONObject;

public final class Charge {
	private final String token;
	private final boolean captured;
	private final boolean voided;

	public Charge(JSONObject object) {
		this.token = object.optString("token");
		this.captured = object.optBoolean("captured");
		this.voided = object.optBoolean("voided");
	}

	public static void captureCharge(String chargeToken, CardFlightCaptureHandler handler) {
		ApiRequest.post("/charges/" + chargeToken + "/capture", new ChargeCaptureListener(handler));
	}

	public static void voidCharge(String chargeToken, CardFlightPaymentHandler handler) {
		ApiRequest.post("/charges/" + chargeToken + "/void", new ChargeVoidListener(handler));
	}

	public String getToken() {
		return token;
	}

	public boolean isCaptured() {
		return captured;
	}

	public boolean isVoided() {
		return voided;
	}
}
