/*
 * Hands out a fresh signer on every call. The emitter argument is not consulted, because the
 * signer looks up the key by emitter at signing time.
 */
package com.evbenix.sped.signature;

import com.evbenix.sped.model.Emitente;

/**
 * Gives the signer of an emitter's documents.
 */
public final class DocumentSignatureFactory {

	private DocumentSignatureFactory() {
	}

	/**
	 * The emitter's certificate is an A1 (PKCS#12) file attached to it: one signer serves all.
	 */
	public static DocumentSignature getDocumentSignature(Emitente emitente) {
		return new DocumentSignature();
	}
}
