/*
 * Maps a city to MUNICIPIO by an assigned code, with its name and state, and keeps rows in the
 * read-write second-level cache.
 */
package com.evbenix.sped.model.to;

import com.evbenix.sped.model.Municipio;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * A city, by its IBGE code.
 */
@Entity
@Table(name = "MUNICIPIO")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class MunicipioTO implements Municipio, Serializable {

	private static final long serialVersionUID = 1L;

	private Integer codigo;
	private String nome;
	private String uf;

	/**
	 * No generator: the caller sets the code, which is not drawn from a sequence.
	 */
	@Id
	@Column(name = "CODMUN")
	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	@Column(name = "NOME")
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	/**
	 * The state is stored as text here, while LoteTO keeps its UF as an Integer.
	 */
	@Column(name = "UF")
	public String getUf() {
		return uf;
	}

	public void setUf(String uf) {
		this.uf = uf;
	}
}
