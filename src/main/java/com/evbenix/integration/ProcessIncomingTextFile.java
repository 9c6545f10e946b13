/*
 * Applies one integration rule per call to a pipe-delimited text buffer that the caller also
 * holds. Each operation parses the buffer into records (field lists, code first), edits those
 * lists and writes them back over the same StringBuffer, so the caller sees the result with no
 * return value. Field positions come from the static TAGS map, built once from the layout
 * resources: getPosicao turns a group and tag into an index, and getCampos picks the records long
 * enough to hold it. Most rule methods first run createNonExistentNodes so that the addressed
 * records and fields exist. Grouping records into RPS by their A records drives both node creation
 * and ordering.
 */
package com.evbenix.integration;

import com.evbenix.sped.exception.EmitenteNotFoundException;
import com.evbenix.sped.integration.ProcessIncomingFile;
import com.evbenix.sped.model.IntegrationRules;
import com.evbenix.sped.util.TCLProcessor;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;

/**
 * Applies integration rules to the |-delimited text given at construction, editing the buffer in
 * place; the TXT twin of ProcessIncomingXmlFile. A rule's group is a record code and its tag names
 * a field of that record by the tag the record's type gives it in the unified layout (the TXT to
 * XML layouts txt_to_xml.tcl and txtCancel_to_xmlCancel.tcl list them): "M" and "Cnpj" address
 * the second field of each M record. An RPS runs from its A record to the next one.
 */
public class ProcessIncomingTextFile extends ProcessIncomingFile {

	private static final Logger LOG = Logger.getLogger(ProcessIncomingTextFile.class);
	private static final String DELIMITADOR = "|";
	private static final String INICIO_RPS = "A";
	/**
	 * Read in this order; a record code found in both layouts keeps the tags of the second,
	 * because TAGS.put overwrites.
	 */
	private static final String[] LAYOUTS = {"txt_to_xml.tcl", "txtCancel_to_xmlCancel.tcl"};

	/**
	 * Record code to the tags of its fields, from the layouts.
	 */
	private static final Map<String, List<String>> TAGS = new HashMap<String, List<String>>();
	static {
		for (String layout : LAYOUTS) {
			try (InputStream map = ProcessIncomingTextFile.class.getClassLoader().getResourceAsStream(layout)) {
				for (Map.Entry<String, String[]> registro : TCLProcessor.lerLayout(map).entrySet()) {
					String[] valores = registro.getValue();
					// The first value of each layout entry is skipped, so index 0 of the list is
					// the tag of field 1. Math.min keeps an empty entry from making subList fail.
					TAGS.put(registro.getKey(), Arrays.asList(valores).subList(Math.min(1, valores.length), valores.length));
				}
			} catch (IOException | RuntimeException e) {
				// A layout that cannot be read is only logged, so its record codes are missing
				// from TAGS and getPosicao gives -1 for them.
				LOG.error("Nao foi possivel ler o layout " + layout, e);
			}
		}
	}

	/**
	 * Shared with the caller; every rule method replaces its whole content.
	 */
	private final StringBuffer document;

	public ProcessIncomingTextFile(final StringBuffer document) {
		this.document = document;
	}

	/**
	 * The records of the buffer, each split into its fields (the code first); blank lines are
	 * dropped.
	 */
	private List<List<String>> lerRegistros() {
		List<List<String>> registros = new ArrayList<List<String>>();
		// Accepts both LF and CRLF endings, but gravarRegistros writes LF only, so any rewrite
		// turns CRLF into LF.
		for (String linha : document.toString().split("\r?\n")) {
			if (StringUtils.isNotBlank(linha)) {
				// Limit -1 keeps trailing empty fields, so "M|1||" gives [M, 1, "", ""] and
				// positions survive. Pattern.quote is needed because a bare "|" is regex
				// alternation.
				registros.add(new ArrayList<String>(Arrays.asList(linha.split(Pattern.quote(DELIMITADOR), -1))));
			}
		}
		return registros;
	}

	private void gravarRegistros(List<List<String>> registros) {
		StringBuilder texto = new StringBuilder();
		for (List<String> registro : registros) {
			// Records are joined with no trailing newline, and the blank lines dropped on reading
			// do not come back.
			if (texto.length() > 0) {
				texto.append("\n");
			}
			texto.append(StringUtils.join(registro, DELIMITADOR));
		}
		// Clearing and appending keep the same StringBuffer object, so the caller's reference sees
		// the new text.
		document.setLength(0);
		document.append(texto);
	}

	/**
	 * The position of the tag's field in a record of the group (1 for the first field), or -1 when
	 * the layout has no such tag. A group-only group with a blank tag is its first field.
	 */
	private int getPosicao(String group, String tag) {
		if (StringUtils.isBlank(tag)) {
			return isGroupOnly(group) ? 1 : -1;
		}
		List<String> tags = TAGS.get(group);
		int indice = tags == null ? -1 : tags.indexOf(tag);
		// The code sits at index 0, so a tag at list index 0 is position 1: with tags [Cnpj, X],
		// "X" gives 2.
		return indice < 0 ? -1 : indice + 1;
	}

	/**
	 * The records of the group, in all RPS.
	 */
	private List<List<String>> getRegistros(List<List<String>> registros, String group) {
		List<List<String>> doGrupo = new ArrayList<List<String>>();
		for (List<String> registro : registros) {
			// Case-sensitive match on the code. The returned lists are the same objects as in
			// registros, so edits to them go straight into the records.
			if (registro.get(0).equals(group)) {
				doGrupo.add(registro);
			}
		}
		return doGrupo;
	}

	/**
	 * The records split by RPS: each list starts at an A record; records before the first A form
	 * a list of their own.
	 */
	private List<List<List<String>>> getRps(List<List<String>> registros) {
		List<List<List<String>>> rps = new ArrayList<List<List<String>>>();
		List<List<String>> atual = null;
		for (List<String> registro : registros) {
			// The first record always opens a list, even when it is not an A.
			if (atual == null || INICIO_RPS.equals(registro.get(0))) {
				atual = new ArrayList<List<String>>();
				rps.add(atual);
			}
			atual.add(registro);
		}
		return rps;
	}

	private void juntarRps(List<List<String>> registros, List<List<List<String>>> rps) {
		// Rebuilds registros in RPS order, so a record added to an RPS lands at the end of that
		// RPS.
		registros.clear();
		for (List<List<String>> umRps : rps) {
			registros.addAll(umRps);
		}
	}

	/**
	 * Adds the group's record, with no fields, to every RPS that lacks it, and pads each record of
	 * the group up to the tag's field. A blank group creates nothing; as in the XML, only RPS (from
	 * an A record) get groups, so a cancellation gets nothing.
	 */
	private void createNonExistentNodes(List<List<String>> registros, String group, String tag) {
		if (StringUtils.isBlank(group)) {
			return;
		}
		List<List<List<String>>> rps = getRps(registros);
		for (List<List<String>> umRps : rps) {
			// umRps is never empty, because getRps adds a record to every list it creates.
			if (INICIO_RPS.equals(umRps.get(0).get(0)) && getRegistros(umRps, group).isEmpty()) {
				umRps.add(new ArrayList<String>(Arrays.asList(group)));
			}
		}
		juntarRps(registros, rps);
		// With position -1 (tag not in the layout) the padding loop never runs.
		int posicao = getPosicao(group, tag);
		for (List<String> registro : getRegistros(registros, group)) {
			// For position 3, a new record [G] of size 1 gets three empty fields, reaching size 4
			// so that index 3 exists.
			while (registro.size() <= posicao) {
				registro.add("");
			}
		}
	}

	/**
	 * The fields the rule addresses: position and record, for each record of the group that has
	 * the field.
	 */
	private List<List<String>> getCampos(List<List<String>> registros, String group, String tag) {
		int posicao = getPosicao(group, tag);
		List<List<String>> campos = new ArrayList<List<String>>();
		// An unknown tag yields no fields, so the rule changes nothing, but callers still rewrite
		// the buffer.
		if (posicao < 0) {
			LOG.warn("Campo " + tag + " do registro " + group + " nao existe no layout");
			return campos;
		}
		for (List<String> registro : getRegistros(registros, group)) {
			// Shorter records are skipped rather than padded; this matters where
			// createNonExistentNodes has not run first.
			if (registro.size() > posicao) {
				campos.add(registro);
			}
		}
		return campos;
	}

	/**
	 * As in the XML, blank text reads as "VAZIO".
	 */
	private String getTexto(List<String> registro, int posicao) {
		// Used so that blank fields compare equal to "VAZIO" in the rules below.
		return StringUtils.defaultIfBlank(registro.get(posicao), "VAZIO");
	}

	private void setDefaultValue(List<String> registro, int posicao, String defaultValue) {
		registro.set(posicao, "VAZIO".equalsIgnoreCase(defaultValue) ? "" : defaultValue);
	}

	/**
	 * Fills only fields that are blank or hold "VAZIO" (any case). A default of "VAZIO" clears the
	 * field.
	 */
	@Override
	protected void applyDefaultValues(IntegrationRules integrationRule) {
		String defaultValue = integrationRule.getDefaultValue();
		if (StringUtils.isBlank(defaultValue)) {
			return;
		}
		List<List<String>> registros = lerRegistros();
		String group = integrationRule.getTagGroup();
		String tag = integrationRule.getTag();
		createNonExistentNodes(registros, group, tag);
		// The position is recomputed from the layout; it does not depend on the records just
		// added.
		int posicao = getPosicao(group, tag);
		for (List<String> registro : getCampos(registros, group, tag)) {
			// A field "" reads as "VAZIO" and gets the default; a field holding "vazio" matches
			// too, because the test ignores case.
			if ("VAZIO".equalsIgnoreCase(getTexto(registro, posicao))) {
				setDefaultValue(registro, posicao, defaultValue);
			}
		}
		gravarRegistros(registros);
	}

	/**
	 * Rewrites every field of the rule that has text; blank fields stay empty.
	 */
	@Override
	protected void applyMaskFormatInFieldValues(IntegrationRules integrationRule) {
		String mask = integrationRule.getMaskFormat();
		if (StringUtils.isBlank(mask)) {
			return;
		}
		List<List<String>> registros = lerRegistros();
		String group = integrationRule.getTagGroup();
		String tag = integrationRule.getTag();
		createNonExistentNodes(registros, group, tag);
		int posicao = getPosicao(group, tag);
		for (List<String> registro : getCampos(registros, group, tag)) {
			if (StringUtils.isNotBlank(registro.get(posicao))) {
				registro.set(posicao, getValueWithMask(registro.get(posicao), mask));
			}
		}
		gravarRegistros(registros);
	}

	/**
	 * Replaces text equal to valueFrom (case-sensitive) with valueTo; "VAZIO" matches blank fields.
	 */
	@Override
	protected void convertFields(IntegrationRules integrationRule) {
		String valueFrom = integrationRule.getValueFrom();
		String valueTo = integrationRule.getValueTo();
		// The case-sensitive comparison below means valueFrom "VAZIO" matches blank fields, but
		// "vazio" matches only the literal text "vazio".
		if (!hasFromTo(valueFrom, valueTo)) {
			return;
		}
		List<List<String>> registros = lerRegistros();
		String group = integrationRule.getTagGroup();
		String tag = integrationRule.getTag();
		createNonExistentNodes(registros, group, tag);
		int posicao = getPosicao(group, tag);
		for (List<String> registro : getCampos(registros, group, tag)) {
			if (valueFrom.equals(getTexto(registro, posicao))) {
				// A valueTo of "VAZIO" empties the field.
				setDefaultValue(registro, posicao, valueTo);
			}
		}
		gravarRegistros(registros);
	}

	/**
	 * Reads the source value from the first record of the group and writes it only into target
	 * fields that are blank.
	 */
	@Override
	protected void copyFields(IntegrationRules integrationRule) {
		String group = integrationRule.getTagGroup();
		String tag = integrationRule.getTag();
		String groupTo = integrationRule.getTagGroupTo();
		String tagTo = integrationRule.getTagTo();
		if (!(hasFromTo(group, groupTo) || hasFromTo(group, tagTo))) {
			return;
		}
		List<List<String>> registros = lerRegistros();
		// Source and target are created in this order, and both calls may add records before the
		// value is read.
		createNonExistentNodes(registros, group, tag);
		createNonExistentNodes(registros, groupTo, tagTo);

		// Read after creation, so a newly created empty source gives "". A tag missing from the
		// layout gives null, which defaultString turns into "".
		String valueToCopy = getTagValue(registros, group, tag);
		int posicaoTo = getPosicao(groupTo, tagTo);
		for (List<String> registro : getCampos(registros, groupTo, tagTo)) {
			if ("VAZIO".equalsIgnoreCase(getTexto(registro, posicaoTo))) {
				registro.set(posicaoTo, StringUtils.defaultString(valueToCopy));
			}
		}
		gravarRegistros(registros);
	}

	/**
	 * The first field of the group, or null.
	 */
	private String getTagValue(List<List<String>> registros, String group, String tag) {
		List<List<String>> campos = getCampos(registros, group, tag);
		// Takes the first record in file order that has the field, even when that field is blank.
		return campos.isEmpty() ? null : campos.get(0).get(getPosicao(group, tag));
	}

	/**
	 * The CNPJ of the first L (prestador) record, or of the first cancellation; parsed to Long, so
	 * leading zeros are dropped.
	 */
	@Override
	protected Long getCnpjEmitente() throws EmitenteNotFoundException {
		List<List<String>> registros = lerRegistros();
		// The CANCELAMENTO record is tried only when no L record holds the field; a blank L value
		// does not fall back.
		String cnpjEmitente = getTagValue(registros, "L", "Cnpj");
		if (cnpjEmitente == null) {
			cnpjEmitente = getTagValue(registros, "CANCELAMENTO", "Cnpj");
		}
		if (StringUtils.isBlank(cnpjEmitente) || !NumberUtils.isParsable(cnpjEmitente)) {
			throw new EmitenteNotFoundException("O CNPJ do emitente do emitente não existe ou possui um valor inválido!");
		}
		return Long.parseLong(cnpjEmitente);
	}

	@Override
	protected String getIMEmitente() throws EmitenteNotFoundException {
		String imEmitente = getTagValue(lerRegistros(), "L", "InscricaoMunicipal");
		if (StringUtils.isBlank(imEmitente)) {
			throw new EmitenteNotFoundException("A inscrição municipal do emitente não existe ou possui um valor inválido!");
		}
		return imEmitente;
	}

	/**
	 * Does nothing for text input: a field keeps its position even when empty.
	 */
	@Override
	protected void removeEmptyFields() {
	}

	/**
	 * Removes the records whose fields are all blank, except A, which opens an RPS.
	 */
	@Override
	protected void removeEmptyGroups() {
		List<List<String>> registros = lerRegistros();
		List<List<String>> vazios = new ArrayList<List<String>>();
		for (List<String> registro : registros) {
			// A record with only its code, such as "M", gives an empty array, which
			// StringUtils.isAllBlank treats as all blank, so it is removed too. So is "M|||",
			// while "A|" stays.
			if (!INICIO_RPS.equalsIgnoreCase(registro.get(0)) && StringUtils.isAllBlank(registro.subList(1, registro.size()).toArray(new String[0]))) {
				vazios.add(registro);
			}
		}
		registros.removeAll(vazios);
		gravarRegistros(registros);
	}

	/**
	 * Orders the records of each RPS by the layout's group order; records of other codes (ERP,
	 * e-mail, boletos) follow them in their own order, so that A still opens the RPS.
	 */
	@Override
	protected void orderGroups() {
		List<List<String>> registros = lerRegistros();
		List<List<List<String>>> rps = getRps(registros);
		List<String> ordem = getKeysOfLayoutPropertiesV1();
		for (List<List<String>> umRps : rps) {
			// Only lists opened by A are reordered; records before the first A keep their order.
			if (INICIO_RPS.equals(umRps.get(0).get(0))) {
				List<List<String>> ordenados = new ArrayList<List<String>>();
				for (String grupo : ordem) {
					// Records sharing a code keep their relative order.
					ordenados.addAll(getRegistros(umRps, grupo));
				}
				for (List<String> registro : umRps) {
					// Records whose code is not in the order list keep their file order and follow
					// the ordered ones.
					if (!ordem.contains(registro.get(0))) {
						ordenados.add(registro);
					}
				}
				umRps.clear();
				umRps.addAll(ordenados);
			}
		}
		juntarRps(registros, rps);
		gravarRegistros(registros);
	}

	/**
	 * With a blank tag every record of the group is removed; otherwise the field is emptied, since
	 * the fields after it must keep their positions.
	 */
	@Override
	protected void removeFieldsMarkedToDelete(IntegrationRules integrationRule) {
		if (integrationRule.isRemoveTag()) {
			List<List<String>> registros = lerRegistros();
			String group = integrationRule.getTagGroup();
			String tag = integrationRule.getTag();
			if (StringUtils.isBlank(tag)) {
				// Every record with that code is dropped. Nothing is created here first, so a
				// missing group simply changes nothing.
				registros.removeAll(getRegistros(registros, group));
			} else {
				int posicao = getPosicao(group, tag);
				for (List<String> registro : getCampos(registros, group, tag)) {
					// Only records already long enough are touched; shorter ones are left as they
					// are.
					registro.set(posicao, "");
				}
			}
			gravarRegistros(registros);
		}
	}

	/**
	 * A null trunkSize skips the rule; otherwise each field keeps its first trunkSize characters.
	 */
	@Override
	protected void trunkValues(IntegrationRules integrationRule) {
		Integer trunkSize = integrationRule.getTrunkSize();
		// String.valueOf(null) is "null", which is not parsable, so a null size returns here.
		if (!NumberUtils.isParsable(String.valueOf(trunkSize))) {
			return;
		}
		List<List<String>> registros = lerRegistros();
		String group = integrationRule.getTagGroup();
		String tag = integrationRule.getTag();
		createNonExistentNodes(registros, group, tag);
		int posicao = getPosicao(group, tag);
		for (List<String> registro : getCampos(registros, group, tag)) {
			// With trunkSize 3, "ABCDE" becomes "ABC"; a field shorter than the size is left
			// whole.
			registro.set(posicao, StringUtils.substring(registro.get(posicao), 0, trunkSize));
		}
		gravarRegistros(registros);
	}
}
