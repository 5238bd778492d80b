/*
 * Counts down a RamblerCardReader's custom timeout, ticking once a second to lower its remaining
 * seconds; when it finishes, it stops the reader and reports a timeout.
 */
package com.ralnenor.models;

import android.os.CountDownTimer;

import lib.core.log.Logger;

final class RamblerTimeoutTimer extends CountDownTimer {
	private RamblerCardReader reader;

	RamblerTimeoutTimer(RamblerCardReader reader, long millisInFuture,
						long countDownInterval) {
		super(millisInFuture, 1000L);
		this.reader = reader;
	}

	public final void onTick(long millisUntilFinished) {
		--this.reader.timeoutSeconds;
	}

	public final void onFinish() {
		Logger.log("RamblerReader custom timeout");
		this.reader.stopReader();
		this.reader.listener.onTimeout();
	}
}
