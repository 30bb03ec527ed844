package com.welmedor.main;

public final class StringIds
{
    /**
     * Compile-time constant. Callers inline it, so a change needs them recompiled.
     */
    public static final int resourceId = 2131099648;
}
