/*
 * Builds InfRps for record A in both the main and the extended documents, appending each copy
 * under its given parent. The record's values are ignored, and only an Rps parent is accepted.
 */
package com.evbenix.nfse.input.text.nfse.rps;

import com.evbenix.sped.input.text.types.intf.DependentType;
import com.evbenix.sped.input.text.types.intf.DocumentRecord;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Record A, which opens an RPS: InfRps under the root Rps, in both documents. Its field, the city
 * code, picks the supplier on the map route; the RPS tree does not carry it.
 */
public class TcInfRps implements DependentType, DocumentRecord {

	@Override
	public Node[] genNodes(Node parent, Node extendedParent, Document document, Document extendedDocument, String... values) {
		Element infRps = document.createElement("InfRps");
		parent.appendChild(infRps);
		// importNode copies the element into the extended document. Appending the same node there
		// would fail, because it belongs to the other document.
		Node infRpsEx = extendedDocument.importNode(infRps, true);
		extendedParent.appendChild(infRpsEx);
		return new Node[] {infRps, infRpsEx};
	}

	@Override
	public boolean isChildOf(Node node) {
		return "Rps".equals(node.getNodeName());
	}
}
