/*
 * Abstract holder of one return row's values: emitter code and CNPJ, series, access key, first and
 * last document number, integration type, return text and read status. It only keeps what the
 * setters put in; subclasses decide how the values reach the columns.
 */
package com.evbenix.sped.model;

import com.evbenix.sped.model.status.DocumentoIntegracaoStatus;

import java.io.Serializable;

/**
 * A return written for the ERP into its return table. Each product binds these values to its
 * table's columns.
 */
public abstract class RetornoDocumentoDB implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Primitive long fields start at 0, not null, so an unset codigo or cnpj cannot be told apart
	 * from a real 0.
	 */
	private long codigo;
	private long cnpj;
	private String serie;
	private String chNFe;
	/**
	 * Boxed, so they stay null when unset; nothing here checks that nfeInicial is not greater than
	 * nfeFinal.
	 */
	private Long nfeInicial;
	private Long nfeFinal;
	/**
	 * TipoDocumentoIntegracao has only CANCELAMENTO, so this is always either null or
	 * CANCELAMENTO.
	 */
	private TipoDocumentoIntegracao tipoDocumentoIntegracao;
	private String retorno;
	/**
	 * DocumentoIntegracaoStatus has only NAO_LIDO, so this is always either null or NAO_LIDO.
	 */
	private DocumentoIntegracaoStatus status;

	public long getCodigo() {
		return codigo;
	}

	public void setCodigo(long codigo) {
		this.codigo = codigo;
	}

	public long getCnpj() {
		return cnpj;
	}

	public void setCnpj(long cnpj) {
		this.cnpj = cnpj;
	}

	public String getSerie() {
		return serie;
	}

	public void setSerie(String serie) {
		this.serie = serie;
	}

	public String getChNFe() {
		return chNFe;
	}

	public void setChNFe(String chNFe) {
		this.chNFe = chNFe;
	}

	public Long getNfeInicial() {
		return nfeInicial;
	}

	public void setNfeInicial(Long nfeInicial) {
		this.nfeInicial = nfeInicial;
	}

	public Long getNfeFinal() {
		return nfeFinal;
	}

	public void setNfeFinal(Long nfeFinal) {
		this.nfeFinal = nfeFinal;
	}

	public TipoDocumentoIntegracao getTipoDocumentoIntegracao() {
		return tipoDocumentoIntegracao;
	}

	public void setTipoDocumentoIntegracao(TipoDocumentoIntegracao tipoDocumentoIntegracao) {
		this.tipoDocumentoIntegracao = tipoDocumentoIntegracao;
	}

	public String getRetorno() {
		return retorno;
	}

	public void setRetorno(String retorno) {
		this.retorno = retorno;
	}

	public DocumentoIntegracaoStatus getStatus() {
		return status;
	}

	public void setStatus(DocumentoIntegracaoStatus status) {
		this.status = status;
	}
}
