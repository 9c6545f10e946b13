/*
 * City-hall view: its supplier configuration plus five web-service URLs for each environment,
 * production and homologation, covering reception, lot query, lot status query, cancellation and
 * synchronization.
 */
package com.evbenix.sped.model;

/**
 * A city hall: its supplier configuration and the URLs of its web service.
 */
public interface Prefeitura {

	FornecedorXsd getFornecedorXsd();

	String getUrlProducaoRecepcao();

	String getUrlProducaoConsultaLote();

	String getUrlProducaoConsultaSituacaoLote();

	String getUrlProducaoCancelamentoDocumentos();

	String getUrlProducaoSincronismoDocumentos();

	String getUrlHomologacaoRecepcao();

	String getUrlHomologacaoConsultaLote();

	String getUrlHomologacaoConsultaSituacaoLote();

	String getUrlHomologacaoCancelamentoDocumentos();

	String getUrlHomologacaoSincronismoDocumentos();
}
