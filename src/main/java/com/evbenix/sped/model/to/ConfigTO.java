/*
 * Entity row of the CONFIG table keyed by a text code, holding a name, a description, the value as
 * text, a converter name and the last-update timestamp; like the other entities here it is cached
 * read-write in the second-level cache.
 */
package com.evbenix.sped.model.to;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.annotations.Cache;
import org.hibernate.annotations.CacheConcurrencyStrategy;

/**
 * A configuration value of the server, by its code.
 */
@Entity
@Table(name = "CONFIG")
@Cache(usage = CacheConcurrencyStrategy.READ_WRITE)
public class ConfigTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String name;
	private String description;
	/**
	 * Every value is stored as text; nothing in this class reads converter or turns the value into
	 * another type.
	 */
	private String value;
	private String converter;
	private Date lastUpdated;

	/**
	 * No generator is declared, so the caller assigns the code, and saving two rows with the same
	 * code collides on the key.
	 */
	@Id
	@Column(name = "CODE")
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Column(name = "NAME")
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Column(name = "DESCRIPTION")
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Column(name = "VALUE")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Column(name = "CONVERTER")
	public String getConverter() {
		return converter;
	}

	public void setConverter(String converter) {
		this.converter = converter;
	}

	/**
	 * TIMESTAMP keeps both date and time; nothing here sets it, so it changes only when a caller
	 * sets it.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "LASTUPDATED")
	public Date getLastUpdated() {
		return lastUpdated;
	}

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}
}
