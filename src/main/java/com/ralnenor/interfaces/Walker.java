package com.ralnenor.interfaces;

/**
 * The walker reader, handed in by the app through Reader.walker.
 */
public interface Walker {
	boolean isConnected();

	/**
	 * Reader.checkWalker calls this only while isConnected() returns true.
	 */
	void check();
}
