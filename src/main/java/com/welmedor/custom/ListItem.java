package com.welmedor.custom;

/**
 * A spinner item shown in its own text colour (0 = the default colour).
 */
public class ListItem extends SpinnerItem {
	private final int color;

	public ListItem(String guid, String name, int color) {
		super(guid, name);
		this.color = color;
	}

	public int getColor() {
		return color;
	}
}
