/*
 * Declares a final class with no fields, methods or constants.
 */
package com.selvetec.traker;

public final class AppConstants {
}
