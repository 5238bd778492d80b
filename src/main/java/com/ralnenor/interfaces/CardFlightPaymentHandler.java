/*
 * Receives the result of Charge.voidCharge: the charge, or a message and code.
 */
package com.ralnenor.interfaces;

import com.ralnenor.models.Charge;

public interface CardFlightPaymentHandler {
	void transactionSuccessful(Charge charge);

	void transactionFailed(String message, int code);
}
