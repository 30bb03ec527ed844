package com.welmedor.main;

/**
 * Resource ids (array resources) under the names the trade module uses; each is taken from R.
 */
public final class ArrayRes {
    public static final int emptyList = R.array.array_empty;
    public static final int empty_list = R.array.array_empty;
    public static final int new_tt_items = R.array.new_tt_items;
}
