/*
 * Maps system settings to PARAMETROSISTEMA: proxy server, port, user, password and domain, keyed
 * by an assigned code. The named query returns every row ordered by that code, and rows are kept
 * in the read-write second-level cache.
 */
package com.evbenix.sped.model.to;

import com.evbenix.sped.model.ParametroSistema;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * System settings: the proxy the server goes out through.
 */
@Entity
@Table(name = "PARAMETROSISTEMA")
@NamedQueries({
		// Ordered by codigo, so a caller taking the first result gets the row with the lowest
		// code.
		@NamedQuery(name = "ParametroSistema.findParametroSistema", query = "select p from ParametroSistemaTO p order by p.codigo") })
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class ParametroSistemaTO implements ParametroSistema, Serializable {

	private static final long serialVersionUID = 1L;

	private Integer codigo;
	private String server;
	private int port;
	private String user;
	private String password;
	private String domain;

	@Id
	@Column(name = "CODPARAM")
	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	@Column(name = "SERVER")
	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	// A primitive int, so an unset port persists as 0, and a NULL PORT can't be loaded into it.
	@Column(name = "PORT")
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	// The properties user and password map to the columns PROXYUSER and PROXYPASSWORD.
	@Column(name = "PROXYUSER")
	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	@Column(name = "PROXYPASSWORD")
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	@Column(name = "DOMAIN")
	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}
}
