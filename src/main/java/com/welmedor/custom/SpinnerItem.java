package com.welmedor.custom;

/**
 * One choice of a spinner or list: the record's GUID (key) and the label shown to the user.
 */
public class SpinnerItem {
	private final String guid;
	private final String name;

	public SpinnerItem(String guid, String name) {
		this.guid = guid;
		this.name = name;
	}

	public String getGuid() {
		return guid;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
