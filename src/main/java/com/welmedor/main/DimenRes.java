package com.welmedor.main;

/**
 * Resource ids (dimen resources) under the names the trade module uses; each is taken from R.
 */
public final class DimenRes {
    public static final int resourceId = R.dimen.tab_divider_width;
    public static final int tab_unit = R.dimen.tab_divider_width;
}
