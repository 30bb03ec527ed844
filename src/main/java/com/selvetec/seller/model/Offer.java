/*
 * Mutable record for an offer, filled by one constructor call: its code, name, description, owning
 * seller, address, coordinates, radius and note.
 */
package com.selvetec.seller.model;

public final class Offer {
    public int code;
    public String name;
    public String description;
    public Seller seller;
    public String address;
    public double latitude, longitude;
    public double radius;
    public String note;

    public Offer(int code, String name, Seller seller, String description, String address, double lat, double lon, double radius, String note) {
        this.code = code;
        this.name = name;
        this.description = description;
        this.seller = seller;
        this.address = address;
        this.latitude = lat;
        this.longitude = lon;
        this.radius = radius;
        this.note = note;
        // A null note is stored as an empty string, so code that reads note needs no null check.
        if (this.note == null)
            this.note = "";
    }
}
