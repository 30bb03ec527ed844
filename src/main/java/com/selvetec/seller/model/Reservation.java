/*
 * Record that ties a slot to an offer and a status label, with a creation time and a time-to-live
 * supplied by the caller.
 */
package com.selvetec.seller.model;

import android.os.SystemClock;

public final class Reservation {
    public int slot;
    public Offer offer;
    public Label status;
    public long createdAt;
    public long ttlMillis;
    public long startedAt;

    public Reservation(int slot, Offer offer, Label status, long createdAt, long ttlMillis) {
        this.slot = slot;
        this.offer = offer;
        this.status = status;
        this.createdAt = createdAt;
        this.ttlMillis = ttlMillis;
        // startedAt comes from the elapsed-since-boot clock, which wall-clock changes do not
        // affect, unlike the createdAt the caller passes.
        this.startedAt = SystemClock.elapsedRealtime();
    }

    /**
     * Expiry looks only at ttlMillis, so zero or negative counts as expired and no clock is
     * consulted.
     */
    public boolean isExpired() {
        return ttlMillis <= 0;
    }
}
