package com.evbenix.sped.model.to;

import com.evbenix.sped.model.FornecedorXsd;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * A supplier of city web services. Its xslmap holds the FornecedorXsdConfig document.
 */
@Entity
@Table(name = "FORNECEDORXSD")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class FornecedorXsdTO implements FornecedorXsd, Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Large texts and binaries: text/bytea on PostgreSQL, longtext/mediumblob on MySQL.
	 */
	private static final int LOB_LENGTH = 10485760;

	private Integer id;
	private String descricao;
	private String xsd;
	private Boolean usemap;
	private byte[] xslmap;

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
