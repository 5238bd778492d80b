/*
 * Writes debug lines under tag "Reader" only while CardFlight.getInstance() has logging on; the
 * flag is read anew on every call.
 */
package lib.core.log;

import android.util.Log;

import com.ralnenor.models.CardFlight;

/**
 * The library's log, silenced by CardFlight.setLogging(false).
 */
public final class Logger {
	private static final String TAG = "Reader";

	public static void log(String message) {
		if (CardFlight.getInstance().loggingEnabled) {
			Log.d(TAG, message);
		}
	}
}
