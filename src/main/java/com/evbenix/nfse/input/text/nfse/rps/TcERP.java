/*
 * Builds the node of an ERP record in the extended document only. It makes an ERP element with one
 * Campo child per value, in order, and returns no node for the main document. isChildOf attaches
 * it under the element named at construction.
 */
package com.evbenix.nfse.input.text.nfse.rps;

import com.evbenix.sped.input.text.types.intf.AbstractType;
import com.evbenix.sped.input.text.types.intf.ExtendedType;
import com.evbenix.sped.input.text.types.intf.TypeUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Record ERP: the ERP's own data of the document, kept in the extended document only, as ERP with
 * one Campo a field, in order.
 */
public class TcERP implements AbstractType, ExtendedType {

	private final String parentName;

	public TcERP(String parentName) {
		this.parentName = parentName;
	}

	@Override
	public Node[] genNodes(Document document, Document extendedDocument, String... values) {
		Element erp = extendedDocument.createElement("ERP");
		for (String value : values) {
			TypeUtils.addElementToParent(TypeUtils.createElement("Campo", extendedDocument, value, -1, true), erp, null, null);
		}
		// Index 0 is null, so the main document gets no node; index 1 holds the extended node.
		return new Node[] {null, erp};
	}

	@Override
	public boolean isChildOf(Node node) {
		return parentName.equals(node.getNodeName());
	}
}
