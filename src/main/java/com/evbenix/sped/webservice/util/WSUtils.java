/*
 * Builds a TLS context from the emitter's stored key entry and installs it as HttpClient's
 * process-wide https protocol. Later connections that look up https then present that certificate.
 * EmitenteSocketFactory adapts the JSSE socket factory to HttpClient's socket factory interface.
 * Each registration replaces the previous one, so the most recent call decides which emitter's
 * certificate is sent.
 */
package com.evbenix.sped.webservice.util;

import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.exception.CertificadoNotFoundException;
import com.evbenix.sped.model.AnexoEmitente;
import com.evbenix.sped.model.Emitente;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import org.apache.commons.httpclient.params.HttpConnectionParams;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.commons.httpclient.protocol.SecureProtocolSocketFactory;

/**
 * HTTPS for the city web services, with the emitter's certificate as the client certificate.
 */
public final class WSUtils {

	private WSUtils() {
	}

	/**
	 * Registers, as the https protocol of HttpClient, one that presents the emitter's certificate
	 * (the server's is checked against the JVM's trust store). Plain JSSE serves with or without
	 * commons-ssl.
	 */
	public static Protocol registerProtocol(Emitente emitente, Boolean useCommonsSsl) throws CertificadoNotFoundException {
		// The attachment stored under the emitter's code holds the private key and certificate
		// chain used below.
		AnexoEmitente anexo = AbstractDAOFactory.getFactory().getAnexoEmitenteDAO().getAnexoEmitenteByCodigo(emitente.getCodigo());
		if (anexo == null) {
			throw new CertificadoNotFoundException("Certificado do emitente nao cadastrado: " + emitente.getCodigo(), null);
		}
		try {
			KeyStore.PrivateKeyEntry chave = anexo.getChavePrivada();
			// An empty in-memory PKCS12 store is filled with that single key entry under one
			// alias, with an empty password.
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(null, null);
			keyStore.setKeyEntry("emitente", chave.getPrivateKey(), new char[0], chave.getCertificateChain());
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			// The empty password must match the one the entry was stored with at setKeyEntry, or
			// the key managers cannot recover the key.
			keyManagerFactory.init(keyStore, new char[0]);
			SSLContext sslContext = SSLContext.getInstance("TLS");
			// The null source of randomness makes JSSE use its default SecureRandom.
			sslContext.init(keyManagerFactory.getKeyManagers(), null, null);

			// 443 is the port used for https URLs that name no port.
			Protocol protocol = new Protocol("https", new EmitenteSocketFactory(sslContext.getSocketFactory()), 443);
			Protocol.registerProtocol("https", protocol);
			return protocol;
		} catch (GeneralSecurityException | IOException e) {
			// Any key store or TLS set-up failure surfaces as a certificate error, keeping the
			// original cause.
			throw new CertificadoNotFoundException(e.getMessage(), e);
		}
	}

	/**
	 * Every method hands the call to the JSSE factory built from the emitter's context, so every
	 * socket it makes presents the same client certificate.
	 */
	private static final class EmitenteSocketFactory implements SecureProtocolSocketFactory {

		private final SSLSocketFactory factory;

		private EmitenteSocketFactory(SSLSocketFactory factory) {
			this.factory = factory;
		}

		@Override
		public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
			return factory.createSocket(socket, host, port, autoClose);
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localAddress, int localPort) throws IOException {
			return factory.createSocket(host, port, localAddress, localPort);
		}

		@Override
		public Socket createSocket(String host, int port, InetAddress localAddress, int localPort, HttpConnectionParams params) throws IOException {
			// The params, which carry HttpClient's connection settings, are not read. The socket
			// connects exactly as the four-argument form does.
			return factory.createSocket(host, port, localAddress, localPort);
		}

		@Override
		public Socket createSocket(String host, int port) throws IOException {
			return factory.createSocket(host, port);
		}
	}
}
