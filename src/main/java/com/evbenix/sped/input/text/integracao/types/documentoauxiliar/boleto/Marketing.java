/*
 * Creates an empty marketing element in the normal document and its imported copy for the extended
 * one. This gives the linha records a parent under boleto; no field of the record is read.
 */
package com.evbenix.sped.input.text.integracao.types.documentoauxiliar.boleto;

import com.evbenix.sped.input.text.types.intf.AbstractType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Record BL44: the group of the boleto's marketing lines (BL46), under boleto.
 */
public class Marketing implements AbstractType {

	@Override
	public Node[] genNodes(Document document, Document extendedDocument, String... values) {
		Element marketing = document.createElement("marketing");
		return new Node[] {marketing, extendedDocument.importNode(marketing, true)};
	}

	@Override
	public boolean isChildOf(Node node) {
		return "boleto".equals(node.getNodeName());
	}
}
