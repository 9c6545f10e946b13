/*
 * Record type that makes an empty B2B element for the extended document only and returns null for
 * the normal one. It accepts as parent any node whose name equals the name given at construction.
 */
package com.evbenix.sped.input.text.integracao.types;

import com.evbenix.sped.input.text.types.intf.AbstractType;
import com.evbenix.sped.input.text.types.intf.ExtendedType;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Record B2B: the group of the e-mail records (EMAIL) of the document, in the extended document
 * only.
 */
public class B2B implements AbstractType, ExtendedType {

	private final String parentName;

	public B2B(String parentName) {
		this.parentName = parentName;
	}

	@Override
	public Node[] genNodes(Document document, Document extendedDocument, String... values) {
		return new Node[] {null, extendedDocument.createElement("B2B")};
	}

	@Override
	public boolean isChildOf(Node node) {
		return parentName.equals(node.getNodeName());
	}
}
