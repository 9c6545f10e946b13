/*
 * Supplies login credentials to commons-httpclient when a server or proxy challenges, picking NTLM
 * or plain user/password credentials from the challenge's scheme. The flag makes an instance
 * answer only its first challenge. Every later call returns null, so the client stops retrying.
 */
package com.telnolia.nfse.impl.ws;

import java.io.IOException;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.NTCredentials;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScheme;
import org.apache.commons.httpclient.auth.CredentialsNotAvailableException;
import org.apache.commons.httpclient.auth.CredentialsProvider;
import org.apache.commons.httpclient.auth.NTLMScheme;
import org.apache.commons.httpclient.auth.RFC2617Scheme;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CredentialsProviderImpl implements CredentialsProvider {

	private static final Logger LOG = LoggerFactory.getLogger(CredentialsProviderImpl.class);
	private final String host;
	private final String user;
	private final String password;
	private final String domain;
	/**
	 * This is never reset, so an instance answers at most one challenge in its lifetime.
	 */
	private boolean challengeAnswered = false;

	public CredentialsProviderImpl(final String user, final String password, final String host, final String domain) {
		this.user = user;
		this.password = password;

		this.host = host;
		this.domain = domain;

	}

	@Override
	public Credentials getCredentials(final AuthScheme authscheme, final String host, final int port, final boolean proxy)
				throws CredentialsNotAvailableException {
		
		LOG.debug("getCredentials ... ");
		
		Credentials credentials = null;
		
		// A null scheme or any call after the first returns null, which tells httpclient that no
		// credentials are available.
		if (authscheme != null && !challengeAnswered) {
			try {

				// essa eh a variavel "controle" para nao cair em um looping infinito.
				// caso contrario o httpclient fica eternamente tentando autenticar o client.
				challengeAnswered = true;
				
				if (authscheme instanceof NTLMScheme) {
					LOG.debug("Credencial NTLM Ativado.");
					
					// host here is the method parameter naming the challenging host; it shadows
					// the field, so the constructor's host does not reach these credentials.
					credentials = new NTCredentials(user, password, host, domain);

				} else if (authscheme instanceof RFC2617Scheme) {
					// Basic and Digest both extend RFC2617Scheme, so either one gets the plain
					// user and password.
					LOG.debug("Credencial RFC2617 Ativado.");
					credentials = new UsernamePasswordCredentials(user, password);
					
				} else {
					LOG.debug("Credencial nao identificada.");
					throw new CredentialsNotAvailableException("Unsupported authentication scheme: " + authscheme.getSchemeName());
				}
				
			} catch (final IOException e) {
				LOG.debug("Credencial Exception:{}", e);
				// In httpclient 3 CredentialsNotAvailableException is itself an IOException, so
				// the unsupported-scheme case above is caught here and rethrown wrapped with the
				// same message.
				throw new CredentialsNotAvailableException(e.getMessage(), e);
			}
		}
		return credentials;
	}

	public String getHost() {
		return host;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}	

	public String getDomain() {
		return domain;
	}

	public boolean isChallengeAnswered() {
		return challengeAnswered;
	}
}
