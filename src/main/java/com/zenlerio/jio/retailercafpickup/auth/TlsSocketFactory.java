/*
 * Makes https sockets come from a given SSLContext. The class overrides both socket-creating
 * methods, so no socket is made any other way.
 */
package com.zenlerio.jio.retailercafpickup.auth;

import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.SSLContext;

import org.apache.http.conn.ssl.SSLSocketFactory;

/**
 * The https socket factory of OAuthClient's own client: its sockets come from the SSLContext it
 * sets up.
 */
public class TlsSocketFactory extends SSLSocketFactory {

	private final SSLContext sslContext;

	public TlsSocketFactory(SSLContext sslContext) throws GeneralSecurityException {
		// The parent constructor needs a trust store argument; the overrides below bypass whatever
		// the parent builds from it.
		super((KeyStore) null);
		this.sslContext = sslContext;
	}

	@Override
	public Socket createSocket() throws IOException {
		return sslContext.getSocketFactory().createSocket();
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
}
