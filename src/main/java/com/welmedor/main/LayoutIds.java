/*
 * Exposes the order_primary layout resource id as a public constant.
 */
package com.welmedor.main;

public final class LayoutIds
{
    public static final int orderPrimary = R.layout.order_primary;
}
