/*
 * Creates an empty instrucao element in the normal document and its imported copy for the extended
 * one. This gives the linha records a parent under boleto; no field of the record is read.
 */
package com.evbenix.sped.input.text.integracao.types.documentoauxiliar.boleto;

import com.evbenix.sped.input.text.types.intf.AbstractType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Record BL27: the group of the boleto's instruction lines (BL28), under boleto.
 */
public class Instrucao implements AbstractType {

	@Override
	public Node[] genNodes(Document document, Document extendedDocument, String... values) {
		Element instrucao = document.createElement("instrucao");
		return new Node[] {instrucao, extendedDocument.importNode(instrucao, true)};
	}

	@Override
	public boolean isChildOf(Node node) {
		return "boleto".equals(node.getNodeName());
	}
}
