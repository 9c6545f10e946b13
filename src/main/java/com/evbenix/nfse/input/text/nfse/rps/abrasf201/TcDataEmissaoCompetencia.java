/*
 * Writes the issue date and the competence value as date-only elements into the Rps node and into
 * its parent, and mirrors each into the extended document.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf201;

import com.evbenix.sped.input.text.types.intf.DependentType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TcDataEmissaoCompetencia implements DependentType {

	@Override
	public Node[] genNodes(Node parent, Node extendedParent, Document document, Document extendedDocument, String... values) {
		
		if (values != null && values.length > 0 && values[0] != null && !values[0].trim().isEmpty()) {
		
			Element dataEmissao = document.createElement("DataEmissao");
			// Keeps the first 10 characters, so a longer timestamp is cut to its date part; text
			// shorter than 10 characters throws StringIndexOutOfBoundsException.
			dataEmissao.setTextContent(values[0].substring(0, 10));
			parent.appendChild(dataEmissao);
			
			Node dataEmissaoEx = extendedDocument.importNode(dataEmissao, true);
			extendedParent.appendChild(dataEmissaoEx);
		}
		
		if (values != null && values.length > 1 && values[1] != null && !values[1].trim().isEmpty()) {
		
			Element dataCompetencia = document.createElement("Competencia");
			dataCompetencia.setTextContent(values[1].substring(0, 10));
			// Competencia goes one level up, into the InfDeclaracaoPrestacaoServico node that
			// isChildOf requires as the parent of Rps.
			parent.getParentNode().appendChild(dataCompetencia);
			
			Node dataCompetenciaEx = extendedDocument.importNode(dataCompetencia, true);
			extendedParent.getParentNode().appendChild(dataCompetenciaEx);
		}
		
		// Returns the given parents themselves rather than any created element.
		return new Node[] {parent, extendedParent};
		
	}

	@Override
	public boolean isChildOf(Node node) {
		return "Rps".equals(node.getNodeName()) && "InfDeclaracaoPrestacaoServico".equals(node.getParentNode().getNodeName());
	}

}
