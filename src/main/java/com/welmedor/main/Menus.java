package com.welmedor.main;

/**
 * Resource ids (menu resources) under the names the trade module uses; each is taken from R.
 */
public final class Menus {
    public static final int movement = R.menu.movement;
}
