/*
 * Maps one history line to HISTORICO: a document key, its emitter, a short message, a long detail
 * text, a status, a timestamp and a count. The id comes from HISTORICO_SEQ one value at a time,
 * and the emitter is a reference to an EmitenteTO row through CODEMI.
 */
package com.evbenix.sped.model.to;

import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Historico;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.SequenceGenerator;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A line of a document's history.
 */
@Entity
@Table(name = "HISTORICO")
public class HistoricoTO implements Historico, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Large texts and binaries: text/bytea on PostgreSQL, longtext/mediumblob on MySQL.
	 */
	private static final int LOB_LENGTH = 10485760;

	private Long codigo;
	private String chave;
	/**
	 * Typed as the Emitente interface but mapped with targetEntity EmitenteTO, so the value must
	 * be an EmitenteTO. No cascade is set, so the emitter must already be persistent.
	 */
	private Emitente emitente;
	private String message;
	private String detalhe;
	private String status;
	private Date date;
	private int quantidade;

	@Id
	@SequenceGenerator(name = "HISTORICO_SEQ", sequenceName = "HISTORICO_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "HISTORICO_SEQ")
	@Column(name = "CODHIST")
	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}

	@Column(name = "CHAVE")
	public String getChave() {
		return chave;
	}

	public void setChave(String chave) {
		this.chave = chave;
	}

	@ManyToOne(targetEntity = EmitenteTO.class)
	@JoinColumn(name = "CODEMI")
	public Emitente getEmitente() {
		return emitente;
	}

	public void setEmitente(Emitente emitente) {
		this.emitente = emitente;
	}

	/**
	 * The column is declared 2000 characters long, while DETALHE takes the much larger LOB_LENGTH.
	 */
	@Column(name = "MESSAGE", length = 2000)
	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	@Column(name = "DETALHE", length = LOB_LENGTH)
	public String getDetalhe() {
		return detalhe;
	}

	public void setDetalhe(String detalhe) {
		this.detalhe = detalhe;
	}

	/**
	 * Status is free text here, unlike the LoteStatus enum LoteTO uses.
	 */
	@Column(name = "STATUS")
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "DATAHIST")
	public Date getDate() {
		return date;
	}

	public void setDate(Date date) {
		this.date = date;
	}

	/**
	 * A primitive int, so a new line stores 0 unless set, and a NULL in QUANTIDADE can't be loaded
	 * into it.
	 */
	@Column(name = "QUANTIDADE")
	public int getQuantidade() {
		return quantidade;
	}

	public void setQuantidade(int quantidade) {
		this.quantidade = quantidade;
	}
}
