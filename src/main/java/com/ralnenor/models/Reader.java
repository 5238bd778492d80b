package com.ralnenor.models;

import android.os.Handler;
import android.os.Looper;

import com.ralnenor.interfaces.Walker;

/**
 * What RamblerCardReader and WalkerChecker report to; the app extends it and hands it in.
 */
public abstract class Reader {
	public Walker walker;

	public abstract void selectReader(ReaderType type);

	public abstract void onCardRead(Card card);

	public abstract void onDecodeFailed();

	public abstract void onRecordFailed();

	public abstract void onTimeout();

	public abstract void onWaitingForSwipe();

	public abstract void onDeviceUnavailable();

	/**
	 * Posts to the main looper, so WalkerChecker always runs on the main thread and after this
	 * returns.
	 */
	public void checkWalker() {
		new Handler(Looper.getMainLooper()).post(new WalkerChecker(this));
	}
}
