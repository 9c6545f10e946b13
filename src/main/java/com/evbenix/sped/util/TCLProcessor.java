/*
 * Converts text to XML in two passes. lerLayout first loads the layout into a map keyed by record
 * code, with the directives included. Txt2XML then walks the text line by line, building a DOM
 * under the root named by @raiz, and serializes that DOM at the end. The only state carried
 * between lines is atual, the element that receives records. atual starts at the root and changes
 * only when a record with the @documento code opens a new element, so each record belongs to the
 * most recently opened document.
 */
package com.evbenix.sped.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Turns the ERP's |-delimited text into XML by a layout (the .tcl files). A layout is a plain
 * table, not a Tcl script: one line a record, "code|group|tag of field 1|tag of field 2|...", where
 * the group may be a path of groups ("extendedInfo/documentoAuxiliar/boleto": the last existing
 * ones are reused, the last step is always new), an empty group drops the record, an empty tag
 * skips its field and the tag "." puts the field in the group's own text; "@raiz|name"
 * names the root element and "@documento|code|name" the element each record of that code opens
 * under the root. Blank lines and lines starting with # are ignored.
 */
public class TCLProcessor {

	private static final Logger LOG = Logger.getLogger(TCLProcessor.class);
	private static final String DELIMITADOR = "|";
	private static final String RAIZ = "@raiz";
	private static final String DOCUMENTO = "@documento";

	/**
	 * Reads the text (platform charset, as the callers encode it) and writes the XML in UTF-8.
	 * A record whose code the layout does not know is left out, with a warning.
	 */
	public void Txt2XML(InputStream source, InputStream map, OutputStream output) throws IOException, ParserConfigurationException, TransformerException {
		Map<String, String[]> layout = lerLayout(map);
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		// The layout must have an "@raiz|name" line. Without it, layout.get returns null and this
		// line throws NullPointerException.
		Element raiz = document.createElement(layout.get(RAIZ)[0]);
		document.appendChild(raiz);
		// This is null when the layout has no @documento line; every record then goes straight
		// under the root.
		String[] abertura = layout.get(DOCUMENTO);
		Element atual = raiz;
		for (String linha : IOUtils.readLines(source, Charset.defaultCharset())) {
			if (StringUtils.isBlank(linha)) {
				continue;
			}
			// The split keeps trailing empty fields, so positions stay aligned with the layout's
			// tags: "10|x||" gives ["10","x","",""].
			String[] campos = dividir(StringUtils.removeEnd(linha, "\r"));
			// Only the code is trimmed; field values keep their spaces.
			String codigo = campos[0].trim();
			String[] registro = layout.get(codigo);
			// Codes starting with "@" are refused, so a data line such as "@raiz|x" cannot be
			// taken for a directive.
			if (registro == null || codigo.startsWith("@")) {
				LOG.warn("Registro desconhecido no layout: " + codigo);
				continue;
			}
			// With "@documento|10|nota", each line coded 10 appends a new <nota> under the root,
			// and every later record is placed inside it.
			if (abertura != null && abertura[0].equals(codigo)) {
				atual = document.createElement(abertura[1]);
				raiz.appendChild(atual);
			}
			// The document is opened before this check, so an opening record whose group is empty
			// still starts a new document.
			if (registro[0].isEmpty()) {
				continue;
			}
			Element grupo = criarGrupo(atual, registro[0]);
			// The loop stops at the shorter of the two arrays. For example, with the layout tags
			// ["grp","a","b"] and the fields ["01","x"], only <a>x</a> is created; fields beyond
			// the layout's tags are ignored.
			for (int i = 1; i < registro.length && i < campos.length; i++) {
				if (".".equals(registro[i])) {
					// setTextContent replaces all of the group's children, so tags added earlier
					// in the same record are lost. Listing "." first keeps them.
					grupo.setTextContent(campos[i]);
				} else if (!registro[i].isEmpty()) {
					Element tag = document.createElement(registro[i]);
					tag.setTextContent(campos[i]);
					grupo.appendChild(tag);
				}
			}
		}
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// The output is always UTF-8 with no indentation, whatever charset the text was read in.
		transformer.setOutputProperty(OutputKeys.ENCODING, StandardCharsets.UTF_8.name());
		transformer.transform(new DOMSource(document), new StreamResult(output));
	}

	/**
	 * The layout's records: code to its group and field tags, and the directives to their values.
	 */
	public static Map<String, String[]> lerLayout(InputStream map) throws IOException {
		// If the layout repeats a code, the later line replaces the earlier one. Layout lines are
		// trimmed as a whole, unlike data lines.
		Map<String, String[]> layout = new HashMap<String, String[]>();
		for (String linha : IOUtils.readLines(map, StandardCharsets.UTF_8)) {
			linha = linha.trim();
			if (linha.isEmpty() || linha.startsWith("#")) {
				continue;
			}
			String[] campos = dividir(linha);
			// The code is dropped from the value: "10|info|a|b" gives ["info","a","b"]. Index 0 is
			// the group, and tag i lines up with data field i.
			layout.put(campos[0], Arrays.copyOfRange(campos, 1, campos.length));
		}
		return layout;
	}

	private static String[] dividir(String linha) {
		// Pattern.quote is needed because "|" means alternation in a regex. The limit -1 keeps
		// trailing empty fields.
		return linha.split(Pattern.quote(DELIMITADOR), -1);
	}

	private static Element criarGrupo(Element pai, String caminho) {
		// Only the direct children of the current step are searched, latest first. With the group
		// "item/preco", a second record reuses the most recent <item> and adds a second <preco> to
		// it.
		List<String> passos = Arrays.asList(caminho.split("/"));
		Element atual = pai;
		for (int i = 0; i < passos.size(); i++) {
			Element existente = null;
			if (i < passos.size() - 1) {
				for (Node filho = atual.getLastChild(); filho != null && existente == null; filho = filho.getPreviousSibling()) {
					if (passos.get(i).equals(filho.getNodeName())) {
						existente = (Element) filho;
					}
				}
			}
			if (existente == null) {
				existente = atual.getOwnerDocument().createElement(passos.get(i));
				atual.appendChild(existente);
			}
			atual = existente;
		}
		return atual;
	}
}
