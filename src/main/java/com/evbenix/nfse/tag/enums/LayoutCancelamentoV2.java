/*
 * Zero-based field positions of the version 2 cancellation layout, which shares the CANCELAMENTO
 * tag with version 1.
 */
package com.evbenix.nfse.tag.enums;

public enum LayoutCancelamentoV2 {

	CNPJ(0),
	INSCRICAO_MUNICIPAL(1),
	NUMERO_NFSE(2),
	CODIGO_MOTIVO(3),
	MOTIVO(4);
	
	public static final String TAG = "CANCELAMENTO";
	
	private final int indice;

	LayoutCancelamentoV2(int indice) {
		this.indice = indice;
	}

	public int getIndice() {
		return indice;
	}
}
