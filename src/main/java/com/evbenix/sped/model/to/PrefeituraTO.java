/*
 * Maps a city hall to PREFEITURA: an assigned key, the city's IBGE code, a name, the web service
 * supplier it uses, and ten service URLs, five for production and five for homologation. Both
 * named queries find rows by the IBGE code, not by the key, and rows are kept in the read-write
 * second-level cache. Callers pick between the production and homologation getters, since this
 * class holds no environment flag of its own.
 */
package com.evbenix.sped.model.to;

import com.evbenix.sped.model.Prefeitura;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * A city hall, by its IBGE code.
 */
@Entity
@Table(name = "PREFEITURA")
@NamedQueries({
		// Both queries run the same JPQL and bind the city code as the named parameter _cityCode,
		// so either name returns the rows whose codigoIbge equals it. Nothing here makes CODIBGE
		// unique, so a code shared by two rows returns both.
		@NamedQuery(name = "Prefeitura.findByIBGECode", query = "select p from PrefeituraTO p where p.codigoIbge = :_cityCode"),
		@NamedQuery(name = "FornecedorXsd.findByCityCode", query = "select p from PrefeituraTO p where p.codigoIbge = :_cityCode") })
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class PrefeituraTO implements Prefeitura, Serializable {

	private static final long serialVersionUID = 1L;

	// codigo (CODPREF) is the primary key and differs from codigoIbge, which the named queries
	// search by.
	private Integer codigo;
	private Integer codigoIbge;
	private String nome;
	private FornecedorXsdTO fornecedorXsd;
	// Each URL is free text with the default column length, and nothing here checks its form.
	private String urlProducaoRecepcao;
	private String urlProducaoConsultaLote;
	private String urlProducaoConsultaSituacaoLote;
	private String urlProducaoCancelamentoDocumentos;
	private String urlProducaoSincronismoDocumentos;
	private String urlHomologacaoRecepcao;
	private String urlHomologacaoConsultaLote;
	private String urlHomologacaoConsultaSituacaoLote;
	private String urlHomologacaoCancelamentoDocumentos;
	private String urlHomologacaoSincronismoDocumentos;

	// Assigned by the caller, since no generator is declared.
	@Id
	@Column(name = "CODPREF")
	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	// Integer, so an unset code stays NULL rather than 0.
	@Column(name = "CODIBGE")
	public Integer getCodigoIbge() {
		return codigoIbge;
	}

	public void setCodigoIbge(Integer codigoIbge) {
		this.codigoIbge = codigoIbge;
	}

	@Column(name = "NOME")
	public String getNome() {
		return nome;
	}

	public void setNome(String nome) {
		this.nome = nome;
	}

	// Many city halls may share one supplier, and with no cascade the FornecedorXsdTO must already
	// be persistent before a city hall that refers to it is saved.
	@ManyToOne(targetEntity = FornecedorXsdTO.class)
	@JoinColumn(name = "CODFORNECEDOR")
	public FornecedorXsdTO getFornecedorXsd() {
		return fornecedorXsd;
	}

	public void setFornecedorXsd(FornecedorXsdTO fornecedorXsd) {
		this.fornecedorXsd = fornecedorXsd;
	}

	// The production URLs for reception, lot query, lot status query, cancellation and
	// synchronisation each have their own column.
	@Column(name = "URLPRODRECEPCAO")
	public String getUrlProducaoRecepcao() {
		return urlProducaoRecepcao;
	}

	public void setUrlProducaoRecepcao(String urlProducaoRecepcao) {
		this.urlProducaoRecepcao = urlProducaoRecepcao;
	}

	@Column(name = "URLPRODCONSLOTE")
	public String getUrlProducaoConsultaLote() {
		return urlProducaoConsultaLote;
	}

	public void setUrlProducaoConsultaLote(String urlProducaoConsultaLote) {
		this.urlProducaoConsultaLote = urlProducaoConsultaLote;
	}

	@Column(name = "URLPRODCONSSITLOTE")
	public String getUrlProducaoConsultaSituacaoLote() {
		return urlProducaoConsultaSituacaoLote;
	}

	public void setUrlProducaoConsultaSituacaoLote(String urlProducaoConsultaSituacaoLote) {
		this.urlProducaoConsultaSituacaoLote = urlProducaoConsultaSituacaoLote;
	}

	@Column(name = "URLPRODCANCELAMENTO")
	public String getUrlProducaoCancelamentoDocumentos() {
		return urlProducaoCancelamentoDocumentos;
	}

	public void setUrlProducaoCancelamentoDocumentos(String urlProducaoCancelamentoDocumentos) {
		this.urlProducaoCancelamentoDocumentos = urlProducaoCancelamentoDocumentos;
	}

	@Column(name = "URLPRODSINCRONISMO")
	public String getUrlProducaoSincronismoDocumentos() {
		return urlProducaoSincronismoDocumentos;
	}

	public void setUrlProducaoSincronismoDocumentos(String urlProducaoSincronismoDocumentos) {
		this.urlProducaoSincronismoDocumentos = urlProducaoSincronismoDocumentos;
	}

	// The homologation URLs mirror the five production ones, with HOMO in place of PROD in each
	// column name.
	@Column(name = "URLHOMORECEPCAO")
	public String getUrlHomologacaoRecepcao() {
		return urlHomologacaoRecepcao;
	}

	public void setUrlHomologacaoRecepcao(String urlHomologacaoRecepcao) {
		this.urlHomologacaoRecepcao = urlHomologacaoRecepcao;
	}

	@Column(name = "URLHOMOCONSLOTE")
	public String getUrlHomologacaoConsultaLote() {
		return urlHomologacaoConsultaLote;
	}

	public void setUrlHomologacaoConsultaLote(String urlHomologacaoConsultaLote) {
		this.urlHomologacaoConsultaLote = urlHomologacaoConsultaLote;
	}

	@Column(name = "URLHOMOCONSSITLOTE")
	public String getUrlHomologacaoConsultaSituacaoLote() {
		return urlHomologacaoConsultaSituacaoLote;
	}

	public void setUrlHomologacaoConsultaSituacaoLote(String urlHomologacaoConsultaSituacaoLote) {
		this.urlHomologacaoConsultaSituacaoLote = urlHomologacaoConsultaSituacaoLote;
	}

	@Column(name = "URLHOMOCANCELAMENTO")
	public String getUrlHomologacaoCancelamentoDocumentos() {
		return urlHomologacaoCancelamentoDocumentos;
	}

	public void setUrlHomologacaoCancelamentoDocumentos(String urlHomologacaoCancelamentoDocumentos) {
		this.urlHomologacaoCancelamentoDocumentos = urlHomologacaoCancelamentoDocumentos;
	}

	@Column(name = "URLHOMOSINCRONISMO")
	public String getUrlHomologacaoSincronismoDocumentos() {
		return urlHomologacaoSincronismoDocumentos;
	}

	public void setUrlHomologacaoSincronismoDocumentos(String urlHomologacaoSincronismoDocumentos) {
		this.urlHomologacaoSincronismoDocumentos = urlHomologacaoSincronismoDocumentos;
	}
}
