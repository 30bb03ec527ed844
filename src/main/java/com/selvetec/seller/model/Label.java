/*
 * Holds a numeric code paired with a display text; both fields are public and mutable.
 */
package com.selvetec.seller.model;

public final class Label {
    public int code;
    public String text;

    public Label(int code, String text) {
        this.code = code;
        this.text = text;
    }
}
