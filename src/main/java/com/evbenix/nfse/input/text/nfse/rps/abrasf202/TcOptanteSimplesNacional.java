/*
 * Adds an OptanteSimplesNacional flag, copied verbatim from args[0], under the configured parent
 * (InfDeclaracaoPrestacaoServico by default) in the normal tree and, as an imported deep copy, in
 * the extended tree.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf202;

import com.evbenix.sped.input.text.types.intf.DependentType;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TcOptanteSimplesNacional implements DependentType {

	private String parentName = "InfDeclaracaoPrestacaoServico";
	
	public TcOptanteSimplesNacional() {}
	
	public TcOptanteSimplesNacional(String parentName) {
		this();
		this.parentName = parentName;
	}
	
	@Override
	public boolean isChildOf(Node parent) {
		return parentName.equals(parent.getNodeName());
	}
	
	@Override
	public Node[] genNodes(Node parent, Node parentEx, Document document, Document documentEx, String... args) {
		
		// Unlike the other types here, the value is not trimmed before the check, so a
		// whitespace-only value is still written.
		if (args != null && args.length > 0 && args[0] != null && StringUtils.isNotEmpty(args[0])) {
			
			Element elOpSimplesNacional = document.createElement("OptanteSimplesNacional");
			elOpSimplesNacional.setTextContent(args[0]);
			parent.appendChild(elOpSimplesNacional);
			parentEx.appendChild(documentEx.importNode(elOpSimplesNacional, true));
		}
		
		return new Node[] {parent, parentEx};
	}
}
