/*
 * Builds an email element for the extended document only. The first field becomes its text, and
 * the next three fields become apelido, cco and anexo children. The normal document gets nothing.
 */
package com.evbenix.sped.input.text.integracao.types.documentoauxiliar;

import com.evbenix.sped.input.text.types.intf.AbstractType;
import com.evbenix.sped.input.text.types.intf.ExtendedType;
import com.evbenix.sped.input.text.types.intf.TypeUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Record EMAIL (address, nickname, blind copy S/N, attachments): an email element under B2B, in the
 * extended document only, holding the address as its text followed by the apelido, cco and anexo
 * given.
 */
public class Email implements AbstractType, ExtendedType {

	private static final String[] TAGS = {"apelido", "cco", "anexo"};

	@Override
	public Node[] genNodes(Document document, Document extendedDocument, String... values) {
		Element email = extendedDocument.createElement("email");
		email.setTextContent(TypeUtils.getValue(values, 0));
		for (int i = 0; i < TAGS.length; i++) {
			// Field i+1 feeds TAGS[i]. A blank field makes createElement return null, which is
			// skipped, so {"a@x", "", "S"} gives the text a@x followed only by cco S.
			TypeUtils.addElementsToParent(email, new Element[] {TypeUtils.createElement(TAGS[i], extendedDocument, TypeUtils.getValue(values, i + 1))});
		}
		// Entry 0 is null, so nothing goes into the normal document. The element is returned even
		// when every field is blank.
		return new Node[] {null, email};
	}

	@Override
	public boolean isChildOf(Node node) {
		return "B2B".equals(node.getNodeName());
	}
}
