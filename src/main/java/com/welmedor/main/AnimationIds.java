package com.welmedor.main;

public final class AnimationIds
{
    /**
     * Compile-time constants. Callers inline them, so a change needs them recompiled.
     */
    public static final int firstResourceId = 2131034126;
    public static final int secondResourceId = 2131034127;
    public static final int thirdResourceId = 2131034128;
}
