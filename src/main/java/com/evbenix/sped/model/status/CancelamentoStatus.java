/*
 * Four cancellation states: codes 1 and 2 while received or awaiting acceptance, 100 when
 * authorized and 200 on error.
 */
package com.evbenix.sped.model.status;

/**
 * Status of a cancellation, with the code returned to the ERP.
 */
public enum CancelamentoStatus {

	RECEIVED(1), AGUARDANDO_ACEITE_CANCELAMENTO(2), CANCELAMENTO_AUTORIZADO(100), CANCELAMENTO_COM_ERRO(200);

	private final int code;

	private CancelamentoStatus(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
