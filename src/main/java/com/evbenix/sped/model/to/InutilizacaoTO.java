/*
 * Holds the columns that every product's record of given-up numbers shares: emitter, document
 * model, and first and last number. As a mapped superclass it has no table of its own; each
 * subclass maps it to one. The id generator is declared here, so every subclass table takes its
 * ids from the same INUTILIZACAO_SEQ sequence.
 */
package com.evbenix.sped.model.to;

import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.Inutilizacao;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.SequenceGenerator;

/**
 * A range of document numbers given up; each product maps it to its own table.
 */
@MappedSuperclass
public abstract class InutilizacaoTO<T extends IDocumento> implements Inutilizacao<T>, Serializable {

	private static final long serialVersionUID = 1L;

	private Long codigo;
	private Emitente emitente;
	/**
	 * modelo, numeroInicial and numeroFinal are primitives, so a new record persists 0 for each
	 * unless set.
	 */
	private int modelo;
	private long numeroInicial;
	private long numeroFinal;

	@Id
	@SequenceGenerator(name = "INUTILIZACAO_SEQ", sequenceName = "INUTILIZACAO_SEQ", allocationSize = 1)
	@GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "INUTILIZACAO_SEQ")
	@Column(name = "CODINUT")
	public Long getCodigo() {
		return codigo;
	}

	public void setCodigo(Long codigo) {
		this.codigo = codigo;
	}

	/**
	 * The same EmitenteTO reference through CODEMI that other emitter-bound records use, with no
	 * cascade.
	 */
	@ManyToOne(targetEntity = EmitenteTO.class)
	@JoinColumn(name = "CODEMI")
	public Emitente getEmitente() {
		return emitente;
	}

	public void setEmitente(Emitente emitente) {
		this.emitente = emitente;
	}

	@Column(name = "MODELO")
	public int getModelo() {
		return modelo;
	}

	public void setModelo(int modelo) {
		this.modelo = modelo;
	}

	@Column(name = "NUMINI")
	public long getNumeroInicial() {
		return numeroInicial;
	}

	public void setNumeroInicial(long numeroInicial) {
		this.numeroInicial = numeroInicial;
	}

	@Column(name = "NUMFIN")
	public long getNumeroFinal() {
		return numeroFinal;
	}

	public void setNumeroFinal(long numeroFinal) {
		this.numeroFinal = numeroFinal;
	}
}
