/*
 * Mutable settings plus the last status and error codes for one EscPosPrinter owner.
 */
package com.torravo;

final class PrinterState {
    public int flags;
    public int timeout;
    public int retries;

    public int lastStatus;
    public int lastError;

    final EscPosPrinter owner;

    PrinterState(final EscPosPrinter owner) {
        this.owner = owner;
    }
}
