/*
 * Mutable view of a fiscal document shared by the return and reprocessing code: besides reading
 * its identifiers, dates, protocols, send and print types and returned data, callers can reassign
 * its key, number, series, issue date, queue, status, reason and returned data; its cancellation,
 * if any, is typed to some IDocumento.
 */
package com.evbenix.sped.model;

import com.evbenix.sped.model.status.DocumentoStatus;

import java.util.Date;

/**
 * A fiscal document (an RPS and the NFS-e it becomes) as the return and reprocessing code sees it.
 */
public interface IDocumento {

	String getChave();

	void setChave(String chave);

	Emitente getEmitente();

	Long getNumeroDocumento();

	String getSerie();

	DocumentoStatus getStatus();

	void setStatus(DocumentoStatus status);

	String getStatusSefaz();

	String getMotivo();

	Integer getAmbiente();

	Date getDataEmissao();

	Date getDataRecebimento();

	String getProtocoloEnvio();

	String getProtocoloRecebimento();

	Character getTipoEnvio();

	Character getTipoImpressao();

	byte[] getDadosRetorno();

	void setDadosRetorno(byte[] dadosRetorno);

	Cancelamento<? extends IDocumento> getCancelamento();

	void setNumeroDocumento(Long numeroDocumento);

	void setSerie(String serie);

	void setDataEmissao(Date dataEmissao);

	void setFila(Fila fila);

	void setMotivo(String motivo);
}
