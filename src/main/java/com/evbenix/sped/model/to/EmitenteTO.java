/*
 * Entity row of an emitter keyed by its code, with its settings embedded as columns of the same
 * table. Two named queries find emitters by CNPJ or list the active ones, both ordered by code.
 */
package com.evbenix.sped.model.to;

import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.ParametroEmitente;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

@Entity
@Table(name = "EMITENTE")
@NamedQueries({
		// Nothing here makes CNPJ unique, so findByCnpj returns a list; with two emitters sharing
		// a CNPJ under codes 3 and 7, the one with code 3 comes first.
		@NamedQuery(name = "Emitente.findByCnpj", query = "select e from EmitenteTO e where e.cnpj = :_cnpj order by e.codigo"),
		@NamedQuery(name = "Emitente.findActive", query = "select e from EmitenteTO e where e.ativo = true order by e.codigo") })
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class EmitenteTO implements Emitente, Serializable {

	private static final long serialVersionUID = 1L;

	private Integer codigo;
	private Long cnpj;
	private String inscricaoEstadual;
	private Byte uf;
	private Integer codigoMunicipio;
	// Primitive boolean, so a new instance is inactive until set, and findActive matches only rows
	// whose ATIVO is true.
	private boolean ativo;
	private ParametroEmitente parametro;

	@Id
	@Column(name = "CODEMI")
	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	@Column(name = "CNPJ")
	public Long getCnpj() {
		return cnpj;
	}

	public void setCnpj(Long cnpj) {
		this.cnpj = cnpj;
	}

	/**
	 * The emitter's municipal registration (INSCMUN), the one its readers take as the registration.
	 */
	@Column(name = "INSCMUN")
	public String getInscricaoEstadual() {
		return inscricaoEstadual;
	}

	public void setInscricaoEstadual(String inscricaoEstadual) {
		this.inscricaoEstadual = inscricaoEstadual;
	}

	@Column(name = "UF")
	public Byte getUf() {
		return uf;
	}

	public void setUf(Byte uf) {
		this.uf = uf;
	}

	@Column(name = "CODMUN")
	public Integer getCodigoMunicipio() {
		return codigoMunicipio;
	}

	public void setCodigoMunicipio(Integer codigoMunicipio) {
		this.codigoMunicipio = codigoMunicipio;
	}

	@Column(name = "ATIVO")
	public boolean isAtivo() {
		return ativo;
	}

	public void setAtivo(boolean ativo) {
		this.ativo = ativo;
	}

	// ParametroEmitente's columns live in EMITENTE; when all of them are null, Hibernate loads
	// parametro as null, so readers of the settings need to check for that.
	@Embedded
	public ParametroEmitente getParametro() {
		return parametro;
	}

	public void setParametro(ParametroEmitente parametro) {
		this.parametro = parametro;
	}
}
