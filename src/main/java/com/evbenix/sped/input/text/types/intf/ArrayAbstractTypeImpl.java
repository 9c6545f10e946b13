/*
 * Builds one element whose children come from the record's fields, matched by index to the tag
 * list, and copies it into the extended document. Subclasses supply the names and the parent test.
 */
package com.evbenix.sped.input.text.types.intf;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A record whose fields become, in order, the children named by the tags, inside one element named
 * tagName; blank fields are left out, and a record with no field filled gives no element.
 * Subclasses say where the element goes.
 */
public abstract class ArrayAbstractTypeImpl implements AbstractType {

	private final String tagName;
	private final String[] tags;

	/**
	 * @param recordName the record's code in the layout, which the factory's map already keys
	 */
	public ArrayAbstractTypeImpl(String recordName, String tagName, String[] tags) {
		this.tagName = tagName;
		this.tags = tags;
	}

	@Override
	public Node[] genNodes(Document document, Document extendedDocument, String... values) {
		Element node = document.createElement(tagName);
		// Field i goes to tags[i]. Extra fields are ignored and missing ones read as blank, so
		// tags {a, b} with values {"1"} give <x><a>1</a></x>.
		for (int i = 0; i < tags.length; i++) {
			TypeUtils.addElementsToParent(node, new Element[] {TypeUtils.createElement(tags[i], document, TypeUtils.getValue(values, i))});
		}
		// When every field is blank no child exists, so {null, null} is returned and nothing is
		// attached in either document.
		if (!node.hasChildNodes()) {
			return new Node[] {null, null};
		}
		return new Node[] {node, extendedDocument.importNode(node, true)};
	}
}
