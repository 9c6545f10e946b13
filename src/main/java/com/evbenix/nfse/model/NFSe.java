/*
 * Declares the NFS-e document on top of IDocumento. It covers the RPS's queue, the issued NFS-e's
 * key, number and XML, its e-mails and print URL, its auxiliary documents and its cancellation.
 */
package com.evbenix.nfse.model;

import com.evbenix.sped.model.Cancelamento;
import com.evbenix.sped.model.Fila;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.IDocumentoAuxiliar;

import java.util.Set;

public interface NFSe extends IDocumento {

	void setAmbiente(Integer ambiente);

	/**
	 * The ERP's queue the RPS came through; its returns go to that queue's return folder.
	 */
	Fila getFila();

	void setXmlDadosNFSe(byte[] xmlDadosNFSe);

	String getChaveNFSe();

	Long getNumeroNFSe();

	String getEmails();

	String getUrlImp();

	/**
	 * The setter replaces the whole set rather than adding to it.
	 */
	Set<IDocumentoAuxiliar> getDocumentosAuxiliares();

	void setDocumentosAuxiliares(Set<IDocumentoAuxiliar> documentosAuxiliares);

	Cancelamento<NFSe> getCancelamento();

	byte[] getXmlDadosNFSe();
}
