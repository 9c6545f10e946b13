/*
 * Mapped superclass, so each subclass entity inherits these columns (the CODFORNECEDOR key,
 * description, schema folder, map flag and map bytes) into its own table; no table belongs to this
 * class itself.
 */
package com.evbenix.sped.model;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;

/**
 * A supplier of city web services: its schema folder and its configuration (xslmap, the FornecedorXsdConfig
 * document). A new one uses no map.
 */
@MappedSuperclass
public class FornecedorXsd implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Large texts and binaries: text/bytea on PostgreSQL, longtext/mediumblob on MySQL.
	 */
	private static final int LOB_LENGTH = 10485760;

	private Integer id;
	private String descricao;
	private String xsd;
	/**
	 * Boxed Boolean, so a setter call can still store null over the FALSE start value, and readers
	 * then get null rather than false.
	 */
	private Boolean usemap = Boolean.FALSE;
	private byte[] xslmap;

	/**
	 * Annotations sit on the getters, so JPA reads and writes these properties through the getters
	 * and setters rather than the fields.
	 */
	@Id
	@Column(name = "CODFORNECEDOR")
	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	@Column(name = "DESCRICAO")
	public String getDescricao() {
		return descricao;
	}

	public void setDescricao(String descricao) {
		this.descricao = descricao;
	}

	@Column(name = "XSD")
	public String getXsd() {
		return xsd;
	}

	public void setXsd(String xsd) {
		this.xsd = xsd;
	}

	@Column(name = "USEMAP")
	public Boolean getUsemap() {
		return usemap;
	}

	public void setUsemap(Boolean usemap) {
		this.usemap = usemap;
	}

	@Column(name = "XSLMAP", length = LOB_LENGTH)
	public byte[] getXslmap() {
		return xslmap;
	}

	public void setXslmap(byte[] xslmap) {
		this.xslmap = xslmap;
	}
}
