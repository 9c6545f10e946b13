/*
 * Plain bean for one recipient's e-mail settings. Every field starts as null, so a null cco or a
 * null attachment list means the value was never set.
 */
package com.evbenix.sped.retorno;

import java.util.List;

/**
 * An address a document is e-mailed to, with its nickname, whether it goes as a blind copy and the
 * attachments it gets.
 */
public class DadosEmail {

	/**
	 * Kinds of attachment.
	 */
	public enum TipoAnexo {
		PDF, XML;

		/**
		 * The kind named by the text, in any case.
		 */
		public static TipoAnexo parse(String tipo) {
			// Any case is accepted, so "pdf" gives PDF. Text naming neither kind throws
			// IllegalArgumentException, and null throws NullPointerException.
			return valueOf(tipo.toUpperCase());
		}
	}

	private String email;
	private String apelido;
	private Boolean cco;
	private List<TipoAnexo> tipoAnexo;

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getApelido() {
		return apelido;
	}

	public void setApelido(String apelido) {
		this.apelido = apelido;
	}

	public Boolean getCco() {
		return cco;
	}

	public void setCco(Boolean cco) {
		this.cco = cco;
	}

	public List<TipoAnexo> getTipoAnexo() {
		return tipoAnexo;
	}

	public void setTipoAnexo(List<TipoAnexo> tipoAnexo) {
		this.tipoAnexo = tipoAnexo;
	}
}
