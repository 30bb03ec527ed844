package com.welmedor.main;

public final class DimenIds
{
    /**
     * Compile-time constants. Callers inline them, so a change needs them recompiled.
     */
    public static final int firstResourceId = 2131165188;
    public static final int secondResourceId = 2131165189;
}
