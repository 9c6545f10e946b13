/*
 * Plain holder pairing the bytes handed out for a document with their form. Both fields start
 * null, and the setters keep the references given.
 */
package com.evbenix.sped.input.typefactory;

/**
 * The data handed out for a document, with its form.
 */
public class DadosDistribuicao {

	private byte[] data;
	private TipoDadoDistribuicao tipo;

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public TipoDadoDistribuicao getTipo() {
		return tipo;
	}

	public void setTipo(TipoDadoDistribuicao tipo) {
		this.tipo = tipo;
	}
}
