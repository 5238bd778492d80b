/*
 * Card brands, with fromBin mapping a number's leading digits to one of them.
 */
package com.ralnenor.util;

public enum CardType {
	VISA, MASTERCARD, AMERICAN_EXPRESS, DISCOVER, UNKNOWN;

	/**
	 * The brand from the card number's first digits: Visa 4; Mastercard 51-55 and 2221-2720;
	 * American Express 34 and 37; Discover 6011, 644-649 and 65.
	 */
	public static CardType fromBin(String bin) {
		int two = prefix(bin, 2);
		int three = prefix(bin, 3);
		int four = prefix(bin, 4);
		// Tested on the string, so "4" alone is Visa although its two-digit prefix is -1.
		if (bin.startsWith("4")) {
			return VISA;
		} else if (two >= 51 && two <= 55 || four >= 2221 && four <= 2720) {
			return MASTERCARD;
		} else if (two == 34 || two == 37) {
			return AMERICAN_EXPRESS;
		} else if (four == 6011 || three >= 644 && three <= 649 || two == 65) {
			return DISCOVER;
		}
		return UNKNOWN;
	}

	/**
	 * Too short or non-numeric input gives -1, which falls in no range, so "3" yields UNKNOWN
	 * instead of throwing.
	 */
	private static int prefix(String bin, int length) {
		try {
			return Integer.parseInt(bin.substring(0, length));
		} catch (RuntimeException e) {
			return -1;
		}
	}
}
