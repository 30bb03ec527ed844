/*
 * Holds eight attribute resource ids in one fixed array, in declaration order.
 */
package com.selvetec.traker;

public final class AttrIds {
    public static final int[] attrs = {R.attr.attr1, R.attr.attr2, R.attr.attr3, R.attr.attr4, R.attr.attr5, R.attr.attr6, R.attr.attr7, R.attr.attr8};
}
