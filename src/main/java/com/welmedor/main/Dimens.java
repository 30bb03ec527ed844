package com.welmedor.main;

/**
 * Resource ids (dimen resources) under the names the trade module uses; each is taken from R.
 */
public final class Dimens {
    public static final int tabScale = R.dimen.tab_divider_width;
}
