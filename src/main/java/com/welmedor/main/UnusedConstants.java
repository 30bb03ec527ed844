/*
 * Declares an empty public final class with no fields or methods.
 */
package com.welmedor.main;

public final class UnusedConstants
{
}
