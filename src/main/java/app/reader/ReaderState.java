/*
 * Public reader states: idle, waiting for a device, or recording.
 */
package app.reader;

public enum ReaderState {
	STATE_IDLE, STATE_WAITING_FOR_DEVICE, STATE_RECORDING
}
