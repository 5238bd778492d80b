package com.ralnenor.models;

import com.ralnenor.interfaces.CardFlightPaymentHandler;
import com.ralnenor.interfaces.ResponseListener;

import lib.core.log.Logger;

import org.json.JSONObject;

/**
 * Turns a void response into a handler call. A success body without "voided" true is reported as
 * a failure, like a transport failure.
 */
final class ChargeVoidListener implements ResponseListener {
	private CardFlightPaymentHandler handler;

	ChargeVoidListener(CardFlightPaymentHandler handler) {
		this.handler = handler;
	}

	@Override
	public final void onSuccess(JSONObject object) {
		if (object.optBoolean("voided")) {
			Charge charge = new Charge(object);
			this.handler.transactionSuccessful(charge);
		} else {
			TransactionError error = new TransactionError(
					"Charge not voided", 474);
			Logger.log(error.getMessage());
			this.handler.transactionFailed(error.getMessage(), error.getCode());
		}
	}

	@Override
	public final void onFailure(String message, int code) {
		TransactionError error = new TransactionError(
				"Charge not voided", 474);
		Logger.log(error.getMessage());
		this.handler.transactionFailed(error.getMessage(), error.getCode());
	}
}
