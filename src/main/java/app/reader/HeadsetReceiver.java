package app.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A plugged jack connects before it is reported; an unplug or an AUDIO_BECOMING_NOISY is reported
 * before it disconnects, so the second of two unplug reports stays silent.
 */
final class HeadsetReceiver extends BroadcastReceiver {
	private final SwipeReader controller;

	HeadsetReceiver(SwipeReader controller) {
		this.controller = controller;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// A missing state extra reads as 0, so only state 1 counts as plugged;
		// AUDIO_BECOMING_NOISY always counts as unplugged.
		if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())
				&& intent.getIntExtra("state", 0) == 1) {
			controller.setConnected(true);
			SwipeReader.notifyDevicePlugged(controller);
		} else {
			SwipeReader.notifyDeviceUnplugged(controller);
			controller.setConnected(false);
		}
	}
}
