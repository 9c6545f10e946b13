/*
 * Two outcomes whose toString gives the label, so printing or concatenating yields Sucesso or
 * Erro, while name() still gives SUCESSO or ERRO.
 */
package com.evbenix.sped.model.status;

/**
 * Outcome of a history line, stored as its text ("Sucesso", "Erro").
 */
public enum HistoricoStatus {

	SUCESSO("Sucesso"), ERRO("Erro");

	private final String descricao;

	private HistoricoStatus(String descricao) {
		this.descricao = descricao;
	}

	@Override
	public String toString() {
		return descricao;
	}
}
