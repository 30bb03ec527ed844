package com.welmedor.custom;

/**
 * A product picked for a document line: its GUID and the quantity entered.
 */
public class ProductLine {
	public String guid;
	public String quantity;

	public ProductLine(String guid, String quantity) {
		this.guid = guid;
		this.quantity = quantity;
	}
}
