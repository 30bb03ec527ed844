/*
 * Exposes the menu_home menu resource id as a public constant.
 */
package com.welmedor.main;

public final class MenuIds
{
    public static final int resourceId = R.menu.menu_home;
}
