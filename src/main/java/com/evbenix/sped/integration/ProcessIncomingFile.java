/*
 * Template for preparing an incoming document. process finds the emitter through getIMEmitente and
 * getCnpjEmitente, loads its rules in code order and runs the six rule steps for each rule, then
 * does the whole-document cleanup once. Subclasses hold the document and implement every step; the
 * layout group lists and the helpers are shared with them.
 */
package com.evbenix.sped.integration;

import com.evbenix.nfse.validator.IdentificationValidator;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.dao.jpa.JPAUtil;
import com.evbenix.sped.exception.EmitenteNotFoundException;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.IntegrationRules;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Applies the emitter's integration rules (table REGRAINTEGRACAO) to an incoming document, then
 * cleans and orders it. Subclasses do the work on their kind of document.
 */
public abstract class ProcessIncomingFile {

	/**
	 * The groups of the unified layout, version 1, in their order in an RPS.
	 */
	private static final List<String> KEYS_LAYOUT_V1 = Arrays.asList("A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
			"N", "O", "P", "Q", "X1", "Z");

	/**
	 * The groups of the layout that hold their value themselves, without tags.
	 */
	private static final List<String> GROUP_ONLY_LAYOUT_V1 = Arrays.asList("C", "D", "F", "G", "H");

	/**
	 * Finds the emitter of the document and applies each of its rules, in their order.
	 */
	@SuppressWarnings("unchecked")
	public void process() throws EmitenteNotFoundException {
		// Either getter can end process early with EmitenteNotFoundException before any rule runs.
		Emitente emitente = AbstractDAOFactory.getFactory().getEmitenteDAO().getEmitente(getIMEmitente(), getCnpjEmitente());
		if (emitente == null) {
			throw new EmitenteNotFoundException("Emitente nao cadastrado: " + getCnpjEmitente());
		}
		// Rules come in ascending code order, so each rule sees the values the earlier ones left.
		List<IntegrationRules> rules = JPAUtil.retornarObjetos("select r from IntegrationRulesTO r where r.emitente.codigo = :emitente order by r.codigo",
				new JPAUtil.Parametro("emitente", emitente.getCodigo()));
		// Within one rule the order is fixed: defaults, conversion, copy, mask, truncation, then
		// deletion. A copied value is therefore masked and truncated before deletions run.
		for (IntegrationRules rule : rules) {
			applyDefaultValues(rule);
			convertFields(rule);
			copyFields(rule);
			applyMaskFormatInFieldValues(rule);
			trunkValues(rule);
			removeFieldsMarkedToDelete(rule);
		}
		// Cleanup runs after all rules. Fields emptied by any rule are removed before the groups
		// left empty, and the remaining groups are then ordered.
		removeEmptyFields();
		removeEmptyGroups();
		orderGroups();
	}

	/**
	 * The emitter's CNPJ, which owns the document, or null when the document has none.
	 */
	public String getOwner() {
		try {
			// String.valueOf of a null Long gives "null", not null; null is returned only when the
			// getter throws.
			return String.valueOf(getCnpjEmitente());
		} catch (EmitenteNotFoundException e) {
			return null;
		}
	}

	protected List<String> getKeysOfLayoutPropertiesV1() {
		return KEYS_LAYOUT_V1;
	}

	protected boolean isGroupOnly(String group) {
		return GROUP_ONLY_LAYOUT_V1.contains(group);
	}

	/**
	 * Both ends of a conversion or copy are given.
	 */
	protected boolean hasFromTo(String from, String to) {
		// Blank means null, empty or whitespace, so from "A1" with to " " gives false.
		return StringUtils.isNotBlank(from) && StringUtils.isNotBlank(to);
	}

	protected String getValueWithMask(String value, String mask) {
		return IdentificationValidator.getValueWithMask(value, mask);
	}

	protected abstract Long getCnpjEmitente() throws EmitenteNotFoundException;

	protected abstract String getIMEmitente() throws EmitenteNotFoundException;

	protected abstract void applyDefaultValues(IntegrationRules integrationRule);

	protected abstract void applyMaskFormatInFieldValues(IntegrationRules integrationRule);

	protected abstract void convertFields(IntegrationRules integrationRule);

	protected abstract void copyFields(IntegrationRules integrationRule);

	protected abstract void removeFieldsMarkedToDelete(IntegrationRules integrationRule);

	protected abstract void trunkValues(IntegrationRules integrationRule);

	protected abstract void removeEmptyFields();

	protected abstract void removeEmptyGroups();

	protected abstract void orderGroups();
}
