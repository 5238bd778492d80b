/*
 * Card details from a reader, fixed at construction except encryptedData, which is set afterwards
 * and stays null until then. From a swipe the number comes masked, as "**** **** ****1234", and
 * month and year are two-digit values such as 12 and 25; the Integer fields may also be null.
 */
package com.ralnenor.models;

import com.ralnenor.util.CardType;

public final class Card {
	private final String number;
	private final Integer month;
	private final Integer year;
	private final String cvv;
	private final String name;
	private final String last4;
	private final CardType type;
	private String encryptedData;

	public Card(String number, Integer month, Integer year, String cvv, String name, String last4,
			CardType type) {
		this.number = number;
		this.month = month;
		this.year = year;
		this.cvv = cvv;
		this.name = name;
		this.last4 = last4;
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	public Integer getMonth() {
		return month;
	}

	public Integer getYear() {
		return year;
	}

	public String getCvv() {
		return cvv;
	}

	public String getName() {
		return name;
	}

	public String getLast4() {
		return last4;
	}

	public CardType getType() {
		return type;
	}

	public String getEncryptedData() {
		return encryptedData;
	}

	public void setEncryptedData(String encryptedData) {
		this.encryptedData = encryptedData;
	}
}
