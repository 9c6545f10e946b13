/*
 * Maps one integration rule to REGRAINTEGRACAO and ties it to an emitter through CODEMI. A rule
 * names a source group and tag, a target group and tag, a value to match and its replacement, a
 * default value, a mask, a size limit and a removal flag; how these are applied is up to the code
 * that reads the rules. The key is assigned, not generated.
 */
package com.evbenix.sped.model.to;

import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.IntegrationRules;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

/**
 * A rule an emitter applies to the fields of its incoming RPS, in the order of its code.
 */
@Entity
@Table(name = "REGRAINTEGRACAO")
public class IntegrationRulesTO implements IntegrationRules, Serializable {

	private static final long serialVersionUID = 1L;

	private Integer codigo;
	private Emitente emitente;
	private String tagGroup;
	private String tag;
	private String tagGroupTo;
	private String tagTo;
	private String valueFrom;
	private String valueTo;
	private String defaultValue;
	private String maskFormat;
	private Integer trunkSize;
	private boolean removeTag;

	/**
	 * No generator is declared, so the caller must set codigo before the rule is persisted.
	 */
	@Id
	@Column(name = "CODREGRA")
	public Integer getCodigo() {
		return codigo;
	}

	public void setCodigo(Integer codigo) {
		this.codigo = codigo;
	}

	/**
	 * Refers to an existing EmitenteTO, and without a cascade the emitter is never saved through
	 * the rule.
	 */
	@ManyToOne(targetEntity = EmitenteTO.class)
	@JoinColumn(name = "CODEMI")
	public Emitente getEmitente() {
		return emitente;
	}

	public void setEmitente(Emitente emitente) {
		this.emitente = emitente;
	}

	@Column(name = "GRUPO")
	public String getTagGroup() {
		return tagGroup;
	}

	public void setTagGroup(String tagGroup) {
		this.tagGroup = tagGroup;
	}

	@Column(name = "TAG")
	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	@Column(name = "GRUPOPARA")
	public String getTagGroupTo() {
		return tagGroupTo;
	}

	public void setTagGroupTo(String tagGroupTo) {
		this.tagGroupTo = tagGroupTo;
	}

	@Column(name = "TAGPARA")
	public String getTagTo() {
		return tagTo;
	}

	public void setTagTo(String tagTo) {
		this.tagTo = tagTo;
	}

	@Column(name = "VALORDE")
	public String getValueFrom() {
		return valueFrom;
	}

	public void setValueFrom(String valueFrom) {
		this.valueFrom = valueFrom;
	}

	@Column(name = "VALORPARA")
	public String getValueTo() {
		return valueTo;
	}

	public void setValueTo(String valueTo) {
		this.valueTo = valueTo;
	}

	@Column(name = "VALORPADRAO")
	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Column(name = "MASCARA")
	public String getMaskFormat() {
		return maskFormat;
	}

	public void setMaskFormat(String maskFormat) {
		this.maskFormat = maskFormat;
	}

	/**
	 * Integer rather than int, so an unset size stays NULL in TAMANHO and is kept apart from 0.
	 */
	@Column(name = "TAMANHO")
	public Integer getTrunkSize() {
		return trunkSize;
	}

	public void setTrunkSize(Integer trunkSize) {
		this.trunkSize = trunkSize;
	}

	/**
	 * A primitive boolean, so a new rule stores false in REMOVER unless set, and a NULL in that
	 * column can't be loaded into it.
	 */
	@Column(name = "REMOVER")
	public boolean isRemoveTag() {
		return removeTag;
	}

	public void setRemoveTag(boolean removeTag) {
		this.removeTag = removeTag;
	}
}
