/*
 * Adds the emission date and the competence date of a service declaration to two parallel DOM
 * trees, a normal one and an extended one. Each element is built in the normal document, and a
 * deep copy imported into the extended document goes to the matching place.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf202;

import com.evbenix.sped.input.text.types.intf.DependentType;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TcDataCompetencia implements DependentType {

	private static final Logger LOGGER = Logger.getLogger(TcDataCompetencia.class);
	
	@Override
	public boolean isChildOf(Node parent) {
		return "Rps".equals(parent.getNodeName()) 
				&& "InfDeclaracaoPrestacaoServico".equals(parent.getParentNode().getNodeName());
	}
	
	@Override
	public Node[] genNodes(Node parent, Node parentEx, Document document, Document documentEx, String... args) {
		
		if (args != null && args.length > 0 && args[0] != null && !args[0].trim().isEmpty()) {
			Element dataEmissao = document.createElement("DataEmissao");
			// Keeps only the first ten characters; a non-blank value shorter than ten characters
			// makes substring throw StringIndexOutOfBoundsException.
			dataEmissao.setTextContent(args[0].substring(0, 10));
			parent.appendChild(dataEmissao);
			parentEx.appendChild(documentEx.importNode(dataEmissao, true));
		}
		
		if (args != null && args.length > 1 && args[1] != null && !args[1].trim().isEmpty()) {
			Element dataCompetencia = document.createElement("Competencia");
			dataCompetencia.setTextContent(args[1].substring(0, 10));
			// Competencia goes under the node above parent, as a sibling of the Rps node, not
			// inside it.
			parent.getParentNode().appendChild(dataCompetencia);
			parentEx.getParentNode().appendChild(documentEx.importNode(dataCompetencia, true));
			LOGGER.debug("Data de competência no XML normal/ estendido:" + dataCompetencia.getTextContent());
		}
		
		return new Node[] {parent, parentEx};
	}
	
}
