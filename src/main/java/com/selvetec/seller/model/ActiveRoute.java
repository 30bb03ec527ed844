package com.selvetec.seller.model;

/**
 * The open cost_route row (fTime still NULL): its fid, the ride type (1 = public transport,
 * 2 = car) and the region of work (1 = city, 2 = region, 3 = city + region).
 */
public final class ActiveRoute {
    public int id;
    public int rideType;
    public int region;

    public ActiveRoute(int id, int rideType, int region) {
        this.id = id;
        this.rideType = rideType;
        this.region = region;
    }
}
