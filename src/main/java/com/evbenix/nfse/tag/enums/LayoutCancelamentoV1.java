/*
 * Zero-based field positions of the version 1 cancellation layout, which is read under the
 * CANCELAMENTO tag.
 */
package com.evbenix.nfse.tag.enums;

public enum LayoutCancelamentoV1 {

	CNPJ(0),
	CHAVE_RPS(1),
	NUMERO(2),
	PROTOCOLO(3),
	MOTIVO(4),
	CODIGO_CANCELAMENTO(5);
	
	public static final String TAG = "CANCELAMENTO";
	
	private final int indice;

	LayoutCancelamentoV1(int indice) {
		this.indice = indice;
	}

	public int getIndice() {
		return indice;
	}
}
