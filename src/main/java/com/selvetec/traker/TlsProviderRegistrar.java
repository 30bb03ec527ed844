/*
 * Registers Harmony JSSE class names on the given provider: an SSLContext for TLS with TLSv1 as an
 * alias, plus X509 key and trust manager factories. run returns null, since the action has no
 * result.
 */
package com.selvetec.traker;

import java.security.PrivilegedAction;

final class TlsProviderRegistrar implements PrivilegedAction {
    final HarmonyJsseProvider provider;

    TlsProviderRegistrar(final HarmonyJsseProvider provider) {
        this.provider = provider;
    }

    @Override
    public final Object run() {
        this.provider.put("SSLContext.TLS", "org.apache.harmony.xnet.provider.jsse.SSLContextImpl");
        this.provider.put("Alg.Alias.SSLContext.TLSv1", "TLS");
        this.provider.put("KeyManagerFactory.X509", "org.apache.harmony.xnet.provider.jsse.KeyManagerFactoryImpl");
        this.provider.put("TrustManagerFactory.X509", "org.apache.harmony.xnet.provider.jsse.TrustManagerFactoryImpl");
        return null;
    }
}
