/*
 * Entity row keyed by the emitter code that holds a PKCS#12 keystore and its password, and turns
 * them into a private key and a signature on demand. getChavePrivada rebuilds the keystore from
 * the bytes on every call, and assinarSH1WithRSA calls it each time, so nothing decoded is kept on
 * the instance.
 */
package com.evbenix.sped.model.to;

import com.evbenix.sped.model.AnexoEmitente;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Signature;
import java.util.Base64;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * The certificate of an emitter: a PKCS#12 file and its password.
 */
@Entity
@Table(name = "ANEXOEMITENTE")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class AnexoEmitenteTO implements AnexoEmitente, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Large texts and binaries: text/bytea on PostgreSQL, longtext/mediumblob on MySQL.
	 */
	private static final int LOB_LENGTH = 10485760;

	private Integer codigoEmitente;
	private byte[] certificado;
	private String senha;

	@Id
	@Column(name = "CODEMI")
	public Integer getCodigoEmitente() {
		return codigoEmitente;
	}

	public void setCodigoEmitente(Integer codigoEmitente) {
		this.codigoEmitente = codigoEmitente;
	}

	@Column(name = "CERTIFICADO", length = LOB_LENGTH)
	public byte[] getCertificado() {
		return certificado;
	}

	public void setCertificado(byte[] certificado) {
		this.certificado = certificado;
	}

	@Column(name = "SENHA")
	public String getSenha() {
		return senha;
	}

	public void setSenha(String senha) {
		this.senha = senha;
	}

	@Transient
	public KeyStore.PrivateKeyEntry getChavePrivada() throws GeneralSecurityException, IOException {
		KeyStore keyStore = KeyStore.getInstance("PKCS12");
		// The same password opens the store and the entry; a null senha or certificado fails with
		// a NullPointerException, and a wrong password makes load throw an IOException.
		keyStore.load(new ByteArrayInputStream(certificado), senha.toCharArray());
		// Only the first alias is used, so a file with several entries yields whichever the store
		// lists first; an empty store throws NoSuchElementException, and an entry that is not a
		// private key fails the cast.
		return (KeyStore.PrivateKeyEntry) keyStore.getEntry(keyStore.aliases().nextElement(), new KeyStore.PasswordProtection(senha.toCharArray()));
	}

	public String assinarSH1WithRSA(String texto) throws GeneralSecurityException, IOException {
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(getChavePrivada().getPrivateKey());
		// The text is encoded as UTF-8 before signing, so the same string gives the same bytes and
		// signature whatever the platform charset.
		signature.update(texto.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(signature.sign());
	}
}
