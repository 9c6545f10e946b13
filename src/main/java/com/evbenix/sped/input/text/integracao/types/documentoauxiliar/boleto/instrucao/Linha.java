/*
 * Builds a linha element from the record's first field, plus its copy for the extended document.
 * One class serves both line groups; the parent name given at construction decides where it
 * attaches.
 */
package com.evbenix.sped.input.text.integracao.types.documentoauxiliar.boleto.instrucao;

import com.evbenix.sped.input.text.types.intf.AbstractType;
import com.evbenix.sped.input.text.types.intf.TypeUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A line of text of a boleto group (instrucao, marketing): a linha element under the group named
 * at construction.
 */
public class Linha implements AbstractType {

	private final String parentName;

	public Linha(String parentName) {
		this.parentName = parentName;
	}

	@Override
	public Node[] genNodes(Document document, Document extendedDocument, String... values) {
		// createEmpty true keeps a blank line as an empty linha element rather than dropping it.
		// Size -1 leaves the text uncut.
		Element linha = TypeUtils.createElement("linha", document, TypeUtils.getValue(values, 0), -1, true);
		return new Node[] {linha, extendedDocument.importNode(linha, true)};
	}

	@Override
	public boolean isChildOf(Node node) {
		return parentName.equals(node.getNodeName());
	}
}
