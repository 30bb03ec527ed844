package com.welmedor.main;

public final class LayoutIds
{
    /**
     * Compile-time constant. Callers inline it, so a change needs them recompiled.
     */
    public static final int resourceId = 2130968576;
    public static final int orderPrimary = R.layout.order_primary;
}
