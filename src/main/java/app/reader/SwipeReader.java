/*
 * Drives a headset-jack card reader through a small state machine. requestKsn and enableSwipe move
 * from idle to waiting-for-device, check the headset plug for a microphone, then run a Recorder on
 * its own thread in the recording state. The Recorder reports through a StateHandler to the static
 * notify and handle methods here, which return the state to idle and forward the result to the
 * ReaderCallback. A receiver for headset-plug and audio-becoming-noisy broadcasts is registered on
 * construction and removed by release.
 */
package app.reader;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class SwipeReader {
	private StateHandler stateHandler;
	private Context context;
	private HeadsetReceiver headsetReceiver;
	ReaderCallback callback;
	boolean connected, micPresent, disabled;
	private double timeoutSeconds;
	private boolean pending;
	private boolean stopped;
	private boolean busy;
	private Thread recordingThread;
	ReaderState state;
	private int lastError;
	Recorder recorder;
	private boolean debug;

	public SwipeReader(Context context, ReaderCallback callback) {
		this.stateHandler = new StateHandler(this);
		this.pending = false;
		this.stopped = false;
		this.busy = false;
		this.lastError = -1;
		this.state = ReaderState.STATE_IDLE;
		this.debug = false;
		this.context = context;
		this.callback = callback;
		this.connected = false;
		this.micPresent = false;
		this.disabled = false;
		// Passed to each Recorder as its timeout; fixed at 30 seconds.
		this.timeoutSeconds = 30.0;
		// Plug events can arrive before any read is requested; startRecording registers again only
		// if release has cleared the receiver.
		this.registerReceiver();
	}

	public final void requestKsn() {
		if (state == ReaderState.STATE_IDLE) {
			// Waiting-for-device must be set first because startRecording acts only in that state.
			waitForDevice();
			if (!hasMicrophone()) {
				returnToIdle();
			} else {
				startRecording(ReaderCommand.GET_KSN);
			}
		}
	}

	public final void enableSwipe() {
		if (state == ReaderState.STATE_IDLE) {
			waitForDevice();
			if (!hasMicrophone()) {
				returnToIdle();
			} else {
				startRecording(ReaderCommand.ENABLE_SWIPE);
			}
		}
	}

	public final void stop() {
		stopRecording();
	}

	public final ReaderState getState() {
		return state;
	}

	public final boolean isDevicePresent() {
		return hasMicrophone();
	}

	/**
	 * Registering a null receiver returns the last sticky HEADSET_PLUG intent without subscribing.
	 * A headset counts only when both the state and microphone extras are 1. If disabled is set,
	 * or no such broadcast has been seen, the result is false.
	 */
	final boolean hasMicrophone() {
		if (this.disabled) {
			return false;
		}
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.HEADSET_PLUG");
		Intent intent = context.registerReceiver(null, filter);
		if (intent == null) {
			return false;
		}
		int state = intent.getExtras().getInt("state");
		int microphone = intent.getExtras().getInt("microphone");
		return state == 1 && microphone == 1;
	}

	public final void setConnected(boolean connected) {
		// micPresent is re-checked only on a false-to-true change; setting the same value or
		// disconnecting leaves it as it was.
		if (this.connected != connected && connected) {
			this.micPresent = this.hasMicrophone();
		}
		this.connected = connected;
	}

	public final void release() {
		if (this.headsetReceiver != null) {
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which is ignored so release can be called twice.
			try {
				context.unregisterReceiver(this.headsetReceiver);
			} catch (IllegalArgumentException ignored) {
				// receiver was not registered
			}
			this.headsetReceiver = null;
		}
		this.stopRecording();
		System.gc();
	}

	private void registerReceiver() {
		if (headsetReceiver == null) {
			headsetReceiver = new HeadsetReceiver(this);
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.HEADSET_PLUG");
			filter.addAction("android.media.AUDIO_BECOMING_NOISY");
			context.registerReceiver(headsetReceiver, filter);
		}
	}

	private String startRecording(ReaderCommand command) {
		if (state == ReaderState.STATE_WAITING_FOR_DEVICE) {
			registerReceiver();
			recorder = new Recorder(stateHandler, context, command,
					timeoutSeconds, false);
			if (recorder == null) {
				reportError("Failed to initialized.");
				return "";
			}
			state = ReaderState.STATE_RECORDING;
			recordingThread = new Thread(recorder);
			recordingThread.start();
		}
		return "";
	}

	/**
	 * Cancels the recorder, then blocks the calling thread until the recording thread has
	 * finished, and only then marks the reader idle.
	 */
	final void stopRecording() {
		if (this.recorder != null) {
			this.recorder.cancel();
		}

		try {
			if (this.recordingThread != null && this.recordingThread.isAlive()) {
				this.recordingThread.join();
			}
		} catch (InterruptedException e) {
		}

		this.state = ReaderState.STATE_IDLE;
	}

	private void waitForDevice() {
		state = ReaderState.STATE_WAITING_FOR_DEVICE;
		callback.onWaitingForDevice();
	}

	final void returnToIdle() {
		state = ReaderState.STATE_IDLE;
		callback.onNoDevice();
	}

	private void reportError(String message) {
		state = ReaderState.STATE_IDLE;
		callback.onError(message);
	}

	/**
	 * Plug and unplug events are forwarded only while connected is true.
	 */
	static void notifyDevicePlugged(SwipeReader controller) {
		if (controller.connected) {
			controller.callback.onDevicePlugged();
		}
	}

	static void notifyDeviceUnplugged(SwipeReader controller) {
		if (controller.connected) {
			controller.callback.onDeviceUnplugged();
		}
	}

	static void notifySwipeDetected(SwipeReader controller) {
		controller.callback.onSwipeDetected();
	}

	static void notifyWaitingForSwipe(SwipeReader controller) {
		controller.callback.onWaiting();
	}

	/**
	 * Each handler sets idle before its callback, so the callback may start a new request at once,
	 * because requestKsn and enableSwipe act only from idle. Here the KSN is read from the
	 * recorder that just finished.
	 */
	static void handleKsn(SwipeReader controller) {
		controller.state = ReaderState.STATE_IDLE;
		controller.callback.onKsn(controller.recorder.getKsn());
	}

	static void handleDecodeCompleted(SwipeReader controller) {
		controller.state = ReaderState.STATE_IDLE;
		controller.callback.onDecoded(controller.recorder.getDecodeData());
	}

	static void handleDecodeError(SwipeReader controller, DecodeError error) {
		controller.state = ReaderState.STATE_IDLE;
		controller.callback.onDecodeError();
	}

	static void handleTimeout(SwipeReader controller) {
		controller.state = ReaderState.STATE_IDLE;
		controller.callback.onTimeout();
	}

	static void handleInterrupted(SwipeReader controller) {
		controller.state = ReaderState.STATE_IDLE;
		controller.callback.onInterrupted();
	}

	static void handleError(SwipeReader controller, String message) {
		controller.reportError(message);
	}
}
