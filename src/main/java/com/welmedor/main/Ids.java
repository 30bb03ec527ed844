package com.welmedor.main;

/**
 * Resource ids (view ids) under the names the trade module uses; each is taken from R.
 */
public final class Ids {
    public static final int exitButton = R.id.exitButton;
    public static final int itemsScroll = R.id.itemsScroll;
    public static final int menuButton = R.id.menuButton;
    public static final int primaryButton = R.id.primaryButton;
    public static final int secondImage = R.id.secondImage;
    public static final int secondaryButton = R.id.secondaryButton;
    public static final int toggleImage = R.id.toggleImage;
}
