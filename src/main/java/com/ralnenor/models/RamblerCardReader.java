/*
 * Adapts SwipeReader callbacks to the Reader listener for one kind of card reader. start builds a
 * new SwipeReader, requestKsn probes for the device a limited number of times, and a non-empty KSN
 * selects this reader type. A swipe is decoded into a Card whose encrypted payload packs the KSN
 * and the tracks, and decode errors restart the swipe a few times before giving up. When
 * setTimeout is given, a RamblerTimeoutTimer counts the remaining seconds down across restarts.
 */
package com.ralnenor.models;

import android.content.Context;
import android.os.CountDownTimer;

import app.reader.ReaderCallback;
import app.reader.ReaderState;
import app.reader.SwipeReader;

import com.ralnenor.util.CardType;

import lib.core.log.Logger;

import java.util.HashMap;

public final class RamblerCardReader implements ReaderCallback {
	private SwipeReader controller;
	final Reader listener;

	private final Context context;
	/**
	 * 12 attempts when extended, otherwise 5; start resets attempts to 0.
	 */
	private final int maxAttempts;
	private int attempts;
	private int retryCount = 0;
	private CountDownTimer timer;
	/**
	 * A value of -1 means no custom timeout, and the SwipeReader's own timeout is passed straight
	 * to the listener.
	 */
	private int requestedTimeout = -1;
	/**
	 * Seconds left in the custom timeout. The timer decrements it on each tick, and it is reloaded
	 * from requestedTimeout only when startReader is called with reset.
	 */
	int timeoutSeconds = -1;

	public RamblerCardReader(Context context, Reader listener, boolean extended) {
		this.context = context;
		this.listener = listener;
		this.retryCount = 0;
		if (extended) {
			this.maxAttempts = 12;
		} else {
			this.maxAttempts = 5;
		}
	}

	public final void onRetry() {
		if (!this.controller.isDevicePresent()) {
			this.listener.onDeviceUnavailable();
		} else {
			this.retryCount = 0;
			this.startReader(true);
		}
	}

	public final boolean isReady() {
		return this.controller != null && this.controller.isDevicePresent();
	}

	public final void setTimeout(int timeout) {
		this.requestedTimeout = timeout;
	}

	/**
	 * An empty KSN in onKsn calls this again, and attempts limits that loop: with maxAttempts 5,
	 * five calls make requests and the sixth reports onRecordFailed.
	 */
	public final synchronized void requestKsn() {
		Logger.log("getKsn attempt: " + this.attempts);
		if (this.attempts < this.maxAttempts) {
			++this.attempts;
			this.controller.requestKsn();
		} else {
			this.listener.onRecordFailed();
		}
	}

	public final void start() {
		this.attempts = 0;
		this.controller = new SwipeReader(this.context, this);
		this.controller.setConnected(false);
		if (this.controller.getState() != ReaderState.STATE_IDLE) {
			this.controller.stop();
		}
	}

	public final void stop() {
		if (this.controller != null) {
			if (this.controller.getState() != ReaderState.STATE_IDLE) {
				try {
					this.controller.stop();
				} catch (Exception e) {
				}
			}

			if (this.timer != null) {
				this.timer.cancel();
			}

			this.controller.release();
			this.controller = null;
		}
	}

	@Override
	public final void onKsn(String data) {
		Logger.log("RamblerReader getKsn: " + data);
		if (data != null && !data.isEmpty()) {
			this.listener.selectReader(ReaderType.RAMBLER_READER);
		} else {
			this.requestKsn();
		}
	}

	@Override
	public final void onSwipeDetected() {
		Logger.log("RamblerReader swipe detected");
	}

	@Override
	public final void onDecoded(HashMap fields) {
		Logger.log("RamblerReader decode completed");

		try {
			String pan = (String) fields.get("maskedPAN");
			String expiry = (String) fields.get("expiryDate");
			String encryptedData = (String) fields.get("encTracks");
			String name = (String) fields.get("cardHolderName");
			String ksn = (String) fields.get("ksn");
			// bin is the first four PAN characters, and only the last four are kept in the masked
			// number. A PAN shorter than four characters throws, which the catch turns into
			// onDecodeFailed.
			String bin = pan.substring(0, 4);
			String last4 = pan.substring(pan.length() - 4, pan.length());
			pan = "**** **** ****" + last4;
			// Expiry is read as YYMM: "2512" gives year 25 and month 12.
			Integer month = Integer.valueOf(expiry.substring(2, 4));
			Integer year = Integer.valueOf(expiry.substring(0, 2));
			Card card = new Card(pan, month, year, "", name, last4,
					CardType.fromBin(bin));
			// Payload: "45", KSN length as two hex digits, KSN, encrypted tracks
			StringBuilder payload = new StringBuilder();
			payload.append("45");
			// For example, a 20-character KSN gives "14", so the payload starts "4514".
			String lengthHex = Integer.toHexString(ksn.length());
			if (lengthHex.length() == 1) {
				lengthHex = '0' + lengthHex;
			}
			payload.append(lengthHex);
			payload.append(ksn);
			payload.append(encryptedData);
			card.setEncryptedData(payload.toString());
			if (card == null) {
				this.listener.onDecodeFailed();
			} else {
				this.listener.onCardRead(card);
			}
		} catch (Exception e) {
			Logger.log("Exception caught: " + e.getLocalizedMessage());
			this.listener.onDecodeFailed();
		}

	}

	@Override
	public final void onDecodeError() {
		Logger.log("RamblerReader decode error");
		// retryCount goes up after each restart. Errors seen with counts 0 to 3 restart the swipe,
		// four restarts in all, and the fifth error reports onDecodeFailed. onRetry sets the count
		// back to 0.
		if (this.retryCount > 3) {
			this.listener.onDecodeFailed();
		} else {
			this.startReader(true);
			++this.retryCount;
		}
	}

	@Override
	public final void onError(String message) {
		Logger.log("RamblerReader error: " + message);
		if (message.equalsIgnoreCase("record failed")) {
			this.listener.onRecordFailed();
		}
	}

	@Override
	public final void onInterrupted() {
		Logger.log("RamblerReader interrupted");
	}

	@Override
	public final void onNoDevice() {
		Logger.log("RamblerReader no device detected");
		this.listener.onTimeout();
	}

	@Override
	public final void onTimeout() {
		if (this.requestedTimeout == -1) {
			Logger.log("RamblerReader timeout");
			this.listener.onTimeout();
		} else {
			// Restarting without reset keeps the remaining seconds: with a 60-second request and
			// 20 ticks gone, the new timer runs for 40 seconds.
			this.startReader(false);
		}
	}

	@Override
	public final void onWaiting() {
		Logger.log("RamblerReader waiting for swiped card");
		this.listener.onWaitingForSwipe();
	}

	@Override
	public final void onWaitingForDevice() {
		Logger.log("RamblerReader waiting for device");
	}

	@Override
	public final void onDevicePlugged() {
		Logger.log("RamblerReader device plugged in");
	}

	@Override
	public final void onDeviceUnplugged() {
		Logger.log("RamblerReader device unplugged");
		this.listener.onDeviceUnavailable();
		if (this.controller.getState() != ReaderState.STATE_IDLE) {
			this.controller.stop();
			if (this.timer != null) {
				this.timer.cancel();
			}
		}

	}

	private void startReader(boolean reset) {
		// Does nothing unless the controller is idle, which holds inside SwipeReader callbacks
		// because each handler sets idle first.
		if (this.controller.getState() == ReaderState.STATE_IDLE) {
			Logger.log("RamblerReader device plugged in: starting reader");
			this.controller.enableSwipe();
			if (this.requestedTimeout != -1) {
				if (this.timer != null) {
					this.timer.cancel();
				}

				if (reset) {
					this.timeoutSeconds = this.requestedTimeout;
				}

				this.timer = (new RamblerTimeoutTimer(this,
						this.timeoutSeconds * 1000, 1000L)).start();
			}
		}

	}

	public final void stopReader() {
		if (this.controller != null
				&& this.controller.getState() != ReaderState.STATE_IDLE) {
			this.controller.stop();
			if (this.timer != null) {
				this.timer.cancel();
			}
		}

	}
}
