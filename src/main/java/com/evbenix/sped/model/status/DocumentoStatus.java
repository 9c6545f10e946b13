/*
 * Document states with codes grouped by range: 1 to 6 while being processed, 100s authorized, 200s
 * rejected or denied, 300s cancellation, 400 substituted.
 */
package com.evbenix.sped.model.status;

import java.util.EnumSet;
import java.util.Set;

/**
 * Status of a document (RPS/NFS-e), with the code returned to the ERP.
 */
public enum DocumentoStatus {

	RECEIVED(1), ERRO_GERACAO(2), EM_LOTE(3), ENVIADA_SEFAZ(4), RECEBIDA(5), RECEBIDA_OFF_LINE(6),
	AUTORIZADA(100), AUTORIZADA_OFF_LINE(101), REJEITADA(200), DENEGADA(201),
	AGUARDANDO_CANCELAMENTO(300), AGUARDANDO_ACEITE_CANCELAMENTO(301), CANCELADO(302), CANCELADO_OFFLINE(303),
	ERRO_CANCELAMENT0(304), SUBSTITUIDA(400);

	private final int code;

	private DocumentoStatus(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Statuses of a document that was already sent to the city hall or reached a final state: a new
	 * RPS with the same number and series may not replace it.
	 */
	public static Set<DocumentoStatus> getNonUpdatableStatus() {
		// Every constant except these three is returned, for example AUTORIZADA (100) or EM_LOTE
		// (3); a constant added later joins the set on its own, and each call builds a new EnumSet
		// that the caller may change.
		return EnumSet.complementOf(EnumSet.of(RECEIVED, ERRO_GERACAO, REJEITADA));
	}
}
