/*
 * Receives the result of Charge.captureCharge: the charge, or a message and code.
 */
package com.ralnenor.interfaces;

import com.ralnenor.models.Charge;

public interface CardFlightCaptureHandler {
	void captureSuccessful(Charge charge);

	void captureFailed(String message, int code);
}
