/*
 * Maps a queue to the FILA table, keyed by a code the caller assigns, with a description and a
 * return folder. JOINED inheritance keeps each subclass's own columns in a separate table that
 * shares the CODFILA key, so loading a subclass joins FILA with that table. Rows are kept in the
 * read-write second-level cache.
 */
package com.evbenix.sped.model.to;

import com.evbenix.sped.model.Fila;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * A queue of an ERP. Product queues (FilaNFSeTO) extend it in tables of their own.
 */
@Entity
@Table(name = "FILA")
@Inheritance(strategy = InheritanceType.JOINED)
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class FilaTO implements Fila, Serializable {

	private static final long serialVersionUID = 1L;

	private Integer codigo;
	private String descricao;
	private String pastaRetorno;

	/**
	 * No generator is declared, so codigo must be set before persisting.
	 */
	@Id
	@Column(name = "CODFILA")
	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	@Column(name = "DESCRICAO")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Column(name = "PASTARETORNO")
	public String getPastaRetorno() {
		return pastaRetorno;
	}

	public void setPastaRetorno(String pastaRetorno) {
		this.pastaRetorno = pastaRetorno;
	}
}
