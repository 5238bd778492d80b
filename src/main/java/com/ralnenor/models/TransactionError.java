/*
 * Pairs a failure message with its numeric code, visible only inside this package.
 */
package com.ralnenor.models;

final class TransactionError {
	private final String message;
	private final int code;

	TransactionError(String message, int code) {
		this.message = message;
		this.code = code;
	}

	final String getMessage() {
		return message;
	}

	final int getCode() {
		return code;
	}
}
