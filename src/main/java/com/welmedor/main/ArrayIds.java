package com.welmedor.main;

/**
 * Resource ids (array resources) under the names the trade module uses; each is taken from R.
 */
public final class ArrayIds {
    public static final int emptyItems = R.array.array_empty;
}
