package com.selvetec.traker;

public final class AttrIds {
    /**
     * Eight values, each exactly one above the previous.
     */
    public static final int[] attrs = {2130771968, 2130771969, 2130771970, 2130771971, 2130771972, 2130771973, 2130771974, 2130771975};
}
