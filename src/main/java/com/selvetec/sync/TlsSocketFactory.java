/*
 * Socket factory for Apache HttpClient that takes its sockets from a default TLS SSLContext and
 * turns on TLSv1, TLSv1.1 and TLSv1.2 for each one.
 */
package com.selvetec.sync;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * Supporting different TLS version by SSLSocketFactory
 */
public final class TlsSocketFactory extends SSLSocketFactory {
	
    /**
     * Both createSocket overrides take sockets from this delegate, not from the truststore passed
     * to the superclass.
     */
    private javax.net.ssl.SSLSocketFactory delegate;

	public TlsSocketFactory(KeyStore truststore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		super(truststore);

        SSLContext sslContext = SSLContext.getInstance("TLS");
        // default trust managers: server certificates are checked against the system CAs
        sslContext.init(null, null, null);
        
        this.delegate = sslContext.getSocketFactory();
	}

    
    /**
     * Null and non-SSL sockets are returned as they are; setEnabledProtocols throws
     * IllegalArgumentException if the platform lacks any listed protocol.
     */
    private static Socket enableTls(Socket socket) {
        if ((socket != null) && (socket instanceof SSLSocket)) {
        	((SSLSocket) socket).setEnabledProtocols(new String[] {"TLSv1", "TLSv1.1", "TLSv1.2"});
        }
    return socket;
    }
    
	@Override
	public final Socket createSocket() throws IOException {
		Socket s;
		
		s = delegate.createSocket();
		
		return (TlsSocketFactory.enableTls(s));
	}


	@Override
	public final Socket createSocket(Socket arg0, String arg1, int arg2,
			boolean arg3) throws IOException {
		Socket s;
		
		// Layers TLS over an already connected socket for the given host and port; the last
		// argument says whether closing the TLS socket also closes the one beneath it.
		s = delegate.createSocket(arg0, arg1, arg2, arg3);
		
		return (TlsSocketFactory.enableTls(s));
	}

}
