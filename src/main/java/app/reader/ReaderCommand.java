/*
 * What a Recorder run listens for: a KSN answer, or a card swipe.
 */
package app.reader;

enum ReaderCommand {
	GET_KSN, ENABLE_SWIPE
}
