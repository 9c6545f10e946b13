/*
 * Record type that attaches its own nodes. In each document it finds or creates extendedInfo under
 * the given parent, appends a new empty documentoAuxiliar there, and returns the two new elements.
 */
package com.evbenix.sped.input.text.integracao.types.documentoauxiliar;

import com.evbenix.sped.input.text.types.intf.DependentType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Record DA: a documentoAuxiliar (the group of the boletos) in extendedInfo, under the root of
 * each document; extendedInfo is made when the document lacks it.
 */
public class DocumentoAuxiliar implements DependentType {

	@Override
	public Node[] genNodes(Node parent, Node extendedParent, Document document, Document extendedDocument, String... values) {
		return new Node[] {adicionar(parent, document), adicionar(extendedParent, extendedDocument)};
	}

	private Node adicionar(Node parent, Document document) {
		Node extendedInfo = null;
		// The loop keeps the last child named extendedInfo, so when there are several,
		// documentoAuxiliar goes under the last one. Each DA record adds one more
		// documentoAuxiliar.
		for (Node filho = parent.getFirstChild(); filho != null; filho = filho.getNextSibling()) {
			if ("extendedInfo".equals(filho.getNodeName())) {
				extendedInfo = filho;
			}
		}
		if (extendedInfo == null) {
			extendedInfo = parent.appendChild(document.createElement("extendedInfo"));
		}
		Element documentoAuxiliar = document.createElement("documentoAuxiliar");
		return extendedInfo.appendChild(documentoAuxiliar);
	}

	@Override
	public boolean isChildOf(Node node) {
		// True only for the document element, whose parent is the Document itself. The transformer
		// therefore always picks each document's root as the parent.
		return node.getParentNode() instanceof Document;
	}
}
