/*
 * Turns a capture response into a handler call: a success body with "captured" true becomes a
 * Charge passed to captureSuccessful, and anything else is reported as a failure.
 */
package com.ralnenor.models;

import com.ralnenor.interfaces.CardFlightCaptureHandler;
import com.ralnenor.interfaces.ResponseListener;

import lib.core.log.Logger;

import org.json.JSONObject;

final class ChargeCaptureListener implements ResponseListener {
	private CardFlightCaptureHandler handler;

	ChargeCaptureListener(CardFlightCaptureHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onSuccess(JSONObject object) {
		if (object.optBoolean("captured")) {
			Charge charge = new Charge(object);
			this.handler.captureSuccessful(charge);
		} else {
			TransactionError error = new TransactionError(
					"Charge not captured", 473);
			Logger.log(error.getMessage());
			this.handler.captureFailed(error.getMessage(), error.getCode());
		}
	}

	@Override
	public final void onFailure(String message, int code) {
		TransactionError error = new TransactionError("Charge not captured", 473);
		Logger.log(error.getMessage());
		this.handler.captureFailed(error.getMessage(), error.getCode());
	}
}
