/*
 * Maps the superclass's document-return fields to the table RETDOC through getter overrides that
 * only add column metadata and delegate to the superclass. It covers the sequence-generated key,
 * the emitter's CNPJ, series and key, a number range, the integration type, the status and a long
 * return text.
 */
package com.evbenix.nfse.model.to;

import com.evbenix.sped.model.RetornoDocumentoDB;
import com.evbenix.sped.model.TipoDocumentoIntegracao;
import com.evbenix.sped.model.status.DocumentoIntegracaoStatus;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
@Table(name = "RETDOC")
public class RetornoDocumentoNFSeDBTO extends RetornoDocumentoDB {

	private static final long serialVersionUID = 5521953209600715716L;

	/**
	 * Large texts: a return holds one "KEY|value" line per field.
	 */
	private static final int LOB_LENGTH = 10485760;

	/**
	 * The key comes from the database sequence RET_SEQ through the generator RETSEQ. Because the
	 * strategy is AUTO, the persistence provider still chooses how that generator is applied.
	 */
	@Id
	@Override
	@Column(name = "CODRET")
	@SequenceGenerator(name = "RETSEQ", sequenceName = "RET_SEQ")
	@GeneratedValue(strategy = GenerationType.AUTO, generator = "RETSEQ")
	public long getCodigo() {
		return super.getCodigo();
	}

	@Override
	@Column(name = "CNPJ")
	public long getCnpj() {
		return super.getCnpj();
	}

	@Override
	@Column(name = "SERIE")
	public String getSerie() {
		return super.getSerie();
	}

	@Override
	@Column(name = "CHNFE")
	public String getChNFe() {
		return super.getChNFe();
	}

	@Override
	@Column(name = "NNFINI")
	public Long getNfeInicial() {
		return super.getNfeInicial();
	}

	@Override
	@Column(name = "NNFFIN")
	public Long getNfeFinal() {
		return super.getNfeFinal();
	}

	@Override
	@Column(name = "TIPDOC")
	public TipoDocumentoIntegracao getTipoDocumentoIntegracao() {
		return super.getTipoDocumentoIntegracao();
	}

	/**
	 * The column length LOB_LENGTH is 10485760, which is 10 × 1024 × 1024 characters, so a return
	 * text can be up to about ten million characters long.
	 */
	@Override
	@Column(name = "DOCRET", length = LOB_LENGTH)
	public String getRetorno() {
		return super.getRetorno();
	}
	
	@Override
	@Column(name = "STATUS")
	public DocumentoIntegracaoStatus getStatus() {
		return super.getStatus();
	}

}
