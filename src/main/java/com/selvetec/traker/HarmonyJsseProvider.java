/*
 * Security provider named "HarmonyJSSE", version 1.0, whose constructor hands itself to
 * TlsProviderRegistrar inside AccessController.doPrivileged.
 */
package com.selvetec.traker;

import java.security.AccessController;
import java.security.Provider;

public final class HarmonyJsseProvider extends Provider {

    public HarmonyJsseProvider() {
        super("HarmonyJSSE", 1.0, "Harmony JSSE Provider");
        AccessController.doPrivileged(new TlsProviderRegistrar(this));
    }
}
