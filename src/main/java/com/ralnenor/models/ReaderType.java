/*
 * Reader kinds that can be selected; RAMBLER_READER is the only one.
 */
package com.ralnenor.models;

public enum ReaderType {
	RAMBLER_READER
}
