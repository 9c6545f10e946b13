/*
 * A cancellation of a fiscal document of type T, tied to its emitter, queue and series; only its
 * status and its returned XML can be set through it, while the sent XML is read-only.
 */
package com.evbenix.sped.model;

import com.evbenix.sped.model.status.CancelamentoStatus;

import java.util.Date;

/**
 * Cancellation of a fiscal document, asked by the ERP.
 */
public interface Cancelamento<T extends IDocumento> {

	String getChave();

	T getDocumento();

	Emitente getEmitente();

	Fila getFila();

	String getSerie();

	CancelamentoStatus getStatus();

	void setStatus(CancelamentoStatus status);

	String getStatusSefaz();

	String getMotivo();

	String getProtocolo();

	Integer getTipoAmbiente();

	Date getDataRecebimento();

	byte[] getXmlEnvio();

	byte[] getXmlRetorno();

	void setXmlRetorno(byte[] xmlRetorno);
}
