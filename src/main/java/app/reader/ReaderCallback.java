/*
 * Callbacks for an audio card reader's events: its KSN, swipe and decode results, errors,
 * timeouts, waiting states and headset plug changes.
 */
package app.reader;

import java.util.HashMap;

public interface ReaderCallback {
	void onKsn(String ksn);

	void onSwipeDetected();

	void onDecoded(HashMap fields);

	void onDecodeError();

	void onError(String message);

	void onInterrupted();

	void onNoDevice();

	void onTimeout();

	void onWaiting();

	void onWaitingForDevice();

	void onDevicePlugged();

	void onDeviceUnplugged();
}
