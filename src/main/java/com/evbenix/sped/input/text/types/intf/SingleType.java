/*
 * One-field record type. genNodes turns field 0 into a named element and its extended copy, and
 * isChildOf compares the node name with the parent given at construction.
 */
package com.evbenix.sped.input.text.types.intf;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A record of one field: one element with the field's text under the parent named at
 * construction; nothing when the field is blank.
 */
public class SingleType implements AbstractType {

	private final String parentName;
	private final String tagName;

	public SingleType(String parentName, String tagName) {
		this.parentName = parentName;
		this.tagName = tagName;
	}

	@Override
	public Node[] genNodes(Document document, Document extendedDocument, String... values) {
		String valor = TypeUtils.getValue(values, 0);
		// getValue turns a missing field into "", so valor is never null here. A field of only
		// spaces returns {null, null} and adds nothing.
		if (valor.trim().isEmpty()) {
			return new Node[] {null, null};
		}
		Element node = TypeUtils.createElement(tagName, document, valor);
		return new Node[] {node, extendedDocument.importNode(node, true)};
	}

	@Override
	public boolean isChildOf(Node node) {
		return parentName.equals(node.getNodeName());
	}
}
