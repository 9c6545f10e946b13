/*
 * Two environments with numeric codes: production 1, homologation 2.
 */
package com.evbenix.sped.model.status;

public enum TipoAmbiente {

	PRODUCAO(1), HOMOLOGACAO(2);

	private final Integer code;

	private TipoAmbiente(int code) {
		this.code = code;
	}

	public Integer getCode() {
		return code;
	}
}
