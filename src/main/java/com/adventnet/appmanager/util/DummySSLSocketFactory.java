package com.adventnet.appmanager.util;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.SocketFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509ExtendedTrustManager;

/**
 * The socket factory of the LDAPS connections to a domain controller
 * (SSLENABLED=1): it accepts the directory's certificate, whoever signed it.
 */
public class DummySSLSocketFactory extends SSLSocketFactory {

	private final SSLSocketFactory factory;

	public DummySSLSocketFactory() {
		try {
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(null, new TrustManager[] { new AcceptingTrustManager() }, null);
			factory = context.getSocketFactory();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Called by JNDI's LDAP provider, which names this class in
	 * java.naming.ldap.factory.socket.
	 */
	public static SocketFactory getDefault() {
		return new DummySSLSocketFactory();
	}

	public String[] getDefaultCipherSuites() {
		return factory.getDefaultCipherSuites();
	}

	public String[] getSupportedCipherSuites() {
		return factory.getSupportedCipherSuites();
	}

	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		return factory.createSocket(socket, host, port, autoClose);
	}

	public Socket createSocket(String host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return factory.createSocket(host, port, localHost, localPort);
	}

	public Socket createSocket(InetAddress host, int port) throws IOException {
		return factory.createSocket(host, port);
	}

	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return factory.createSocket(address, port, localAddress, localPort);
	}

	/**
	 * Trusts every certificate. Being an X509ExtendedTrustManager, it is asked
	 * for the host name check too, and accepts.
	 */
	private static class AcceptingTrustManager extends X509ExtendedTrustManager {

		public void checkClientTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType) {
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType, Socket socket) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType, Socket socket) {
		}

		public void checkClientTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
		}

		public void checkServerTrusted(X509Certificate[] chain, String authType, SSLEngine engine) {
		}

		public X509Certificate[] getAcceptedIssuers() {
			return new X509Certificate[0];
		}
	}
}
