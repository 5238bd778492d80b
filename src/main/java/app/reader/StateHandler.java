/*
 * Runs on the main looper, so every controller call it makes happens on the UI thread in the order
 * Recorder sent its messages. The what codes are the protocol between Recorder.send and
 * handleMessage; only DECODE_ERROR and ERROR carry a payload in obj, a DecodeError and a String.
 */
package app.reader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Moves each Recorder message onto the main thread as the matching call on the controller.
 */
final class StateHandler extends Handler {
	static final int SWIPE_DETECTED = 0;
	static final int WAITING_FOR_SWIPE = 1;
	static final int KSN = 2;
	static final int DECODE_COMPLETED = 3;
	static final int DECODE_ERROR = 4;
	static final int TIMEOUT = 5;
	static final int INTERRUPTED = 6;
	static final int ERROR = 7;
	private final SwipeReader controller;

	StateHandler(SwipeReader controller) {
		super(Looper.getMainLooper());
		this.controller = controller;
	}

	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
			case SWIPE_DETECTED:
				SwipeReader.notifySwipeDetected(controller);
				break;
			case WAITING_FOR_SWIPE:
				SwipeReader.notifyWaitingForSwipe(controller);
				break;
			case KSN:
				SwipeReader.handleKsn(controller);
				break;
			case DECODE_COMPLETED:
				SwipeReader.handleDecodeCompleted(controller);
				break;
			case DECODE_ERROR:
				SwipeReader.handleDecodeError(controller, (DecodeError) message.obj);
				break;
			case TIMEOUT:
				SwipeReader.handleTimeout(controller);
				break;
			case INTERRUPTED:
				SwipeReader.handleInterrupted(controller);
				break;
			// Any code without its own case, ERROR included, is handled as an error with obj cast
			// to String, so a new code needs its own case.
			default:
				SwipeReader.handleError(controller, (String) message.obj);
		}
	}
}
