package com.evbenix.sped.model;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Base64;

/**
 * The certificate of an emitter (a PKCS#12 file and its password), attached to it.
 */
public interface AnexoEmitente {

	/**
	 * Signs the text with the certificate's private key (SHA1withRSA) and gives the signature in Base64.
	 */
	String assinarSH1WithRSA(String texto) throws GeneralSecurityException, IOException;

	/**
	 * The certificate's private key with its certificate chain.
	 */
	KeyStore.PrivateKeyEntry getChavePrivada() throws GeneralSecurityException, IOException;
}
