/*
 * Lists the fields of the O record, the tomador's contact: area code, phone and e-mail, each with
 * its zero-based position and its tag name.
 */
package com.evbenix.nfse.tag.enums;

/**
 * Fields of the O record (contact of the tomador): zero-based position and tag.
 */
public enum TagO implements TagLayoutUnico {

	DDD_TOMADOR(0, "Ddd"),
	TELEFONE_TOMADOR(1, "Telefone"),
	EMAIL(2, "Email");

	/**
	 * Identifier of the record these fields belong to.
	 */
	public static final String TAG = "O";

	private final int indice;
	private final String descricao;

	TagO(int indice, String descricao) {
		this.indice = indice;
		this.descricao = descricao;
	}

	@Override
	public int getIndice() {
		return indice;
	}

	@Override
	public String getDescricao() {
		return descricao;
	}
}
