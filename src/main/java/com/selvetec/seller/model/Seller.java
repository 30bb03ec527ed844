package com.selvetec.seller.model;

/**
 * One trade network (tradenet row): fid, code and name.
 */
public final class Seller {
    public int fid;
    public String cod;
    public String name;

    public Seller(int fid, String cod, String name) {
        this.fid = fid;
        this.cod = cod;
        this.name = name;
    }
}
