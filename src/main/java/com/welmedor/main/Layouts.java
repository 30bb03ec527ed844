package com.welmedor.main;

/**
 * Resource ids (layout resources) under the names the trade module uses; each is taken from R.
 */
public final class Layouts {
    public static final int merchandisingSecondary = R.layout.merchandising_secondary;
    public static final int movement = R.layout.movement;
}
