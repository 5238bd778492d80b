/*
 * Asks the reader's walker to check itself when one exists and is connected, and otherwise reports
 * onRecordFailed.
 */
package com.ralnenor.models;

import lib.core.log.Logger;

final class WalkerChecker implements Runnable {
	private Reader reader;

	WalkerChecker(Reader reader) {
		this.reader = reader;
	}

	@Override
	public final void run() {
		if (this.reader.walker != null && this.reader.walker.isConnected()) {
			Logger.log("Checking walker...");
			this.reader.walker.check();
		} else {
			Logger.log("Walker not connected...");
			this.reader.onRecordFailed();
		}

	}
}
