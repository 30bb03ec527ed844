/*
 * Mutable holder pairing a key string with a value string.
 */
package com.selvetec.sync;

public final class StringPair {
	public String key, value;

	public StringPair(String key, String value) {
		this.key = key;
		this.value = value;
	}
}
