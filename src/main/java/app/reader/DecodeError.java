package app.reader;

/**
 * Why a swipe's frame could not be decoded: its bits do not make whole bytes, or it lacks one of
 * the card fields.
 */
enum DecodeError {
	/**
	 * Sent as the obj of a DECODE_ERROR message to StateHandler.
	 */
	INCOMPLETE_BYTE, MISSING_FIELD
}
