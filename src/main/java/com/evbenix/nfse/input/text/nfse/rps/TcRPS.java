/*
 * Creates an empty Rps root in the main document and a copy of it in the extended document, and
 * never places it under another node.
 */
package com.evbenix.nfse.input.text.nfse.rps;

import com.evbenix.sped.input.text.types.intf.AbstractType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The root element Rps of both documents of an RPS (the type of EnNFSeDocumentType.RPS); it goes
 * under no node.
 */
public class TcRPS implements AbstractType {

	@Override
	public Node[] genNodes(Document document, Document extendedDocument, String... values) {
		Element rps = document.createElement("Rps");
		// The copy goes through importNode because a node made by one Document cannot be appended
		// to another.
		return new Node[] {rps, extendedDocument.importNode(rps, true)};
	}

	@Override
	public boolean isChildOf(Node node) {
		return false;
	}
}
