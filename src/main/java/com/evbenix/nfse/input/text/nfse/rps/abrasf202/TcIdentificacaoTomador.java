/*
 * Builds the service-taker block: a taker element, named by the constructor and Tomador by
 * default, holding IdentificacaoTomador with a CPF or CNPJ, an optional municipal registration and
 * an optional company name. The block is attached to parent in the normal tree and then
 * deep-imported into the extended tree, where args[8] and args[9] add fields only to the copy.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf202;

import com.evbenix.commons.formatter.CNPJFormatter;
import com.evbenix.commons.formatter.CPFFormatter;
import com.evbenix.sped.input.text.types.intf.DependentType;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TcIdentificacaoTomador implements DependentType {

	private static Logger LOGGER = Logger.getLogger(TcIdentificacaoTomador.class);
	
	private String parentName = "InfDeclaracaoPrestacaoServico";
	
	private final String tomadorNodeName;
	
	/**
	 * Chooses whether Cpf or Cnpj sits inside a CpfCnpj element; both constructors set it to true.
	 */
	private final boolean useTagGroupCpfCnpj;
	
	public TcIdentificacaoTomador() {
		this.tomadorNodeName = "Tomador";
		this.useTagGroupCpfCnpj = true;
	}
	
	public TcIdentificacaoTomador(String parentName, String tomadorNodeName) {
		this.parentName = parentName;
		this.tomadorNodeName = tomadorNodeName;
		this.useTagGroupCpfCnpj = true;
	}
	
	@Override
	public Node[] genNodes(Node parent, Node parentEx, Document document, Document documentEx, String... args) {
		
		Element elTomadorServico = document.createElement(tomadorNodeName);
		
		Element elIdentificacaoTomador = document.createElement("IdentificacaoTomador");
		elTomadorServico.appendChild(elIdentificacaoTomador);
		
		Node documentoCpfCnpj = null;
		
		// The CPF in args[0] takes precedence: args[1] is read as a CNPJ only when args[0] is null
		// or blank.
		if (args != null && args.length > 0 && args[0] != null && !args[0].trim().isEmpty()) {
			documentoCpfCnpj = document.createElement("Cpf");
			// If parsing or formatting fails, the error is logged and the Cpf element is kept
			// without text and is still attached below.
			try {
				documentoCpfCnpj.setTextContent(CPFFormatter.formatCPF(CPFFormatter.parse(args[0])));
			} catch (Exception e) {
				LOGGER.error("Erro ao recuperar o cpf do tomador!", e);
			}
		} else if (args != null && args.length > 1 && args[1] != null && !args[1].trim().isEmpty()) {
			documentoCpfCnpj = document.createElement("Cnpj");
			try {
				documentoCpfCnpj.setTextContent(CNPJFormatter.formatCNPJ(CNPJFormatter.parse(args[1])));
			} catch (Exception e) {
				LOGGER.error("Erro ao recuperar o cnpj do tomador!", e);
			}
		}
		
		if (useTagGroupCpfCnpj) {
			// The CpfCnpj group is added even when neither document was given, leaving it empty.
			Element elCpfCnpj = document.createElement("CpfCnpj");
			if (documentoCpfCnpj != null) {
				elCpfCnpj.appendChild(documentoCpfCnpj);
			}
			elIdentificacaoTomador.appendChild(elCpfCnpj);
		} else {
			if (documentoCpfCnpj != null) {
				elIdentificacaoTomador.appendChild(documentoCpfCnpj);
			}
		}
		
		if (args != null && args.length > 2 && args[2] != null && !args[2].trim().isEmpty()) {
			Element elInscricaoMunicipal = document.createElement("InscricaoMunicipal");
			elInscricaoMunicipal.setTextContent(args[2]);
			elIdentificacaoTomador.appendChild(elInscricaoMunicipal);
		}
		
		if (args != null && args.length > 3 && args[3] != null && !args[3].trim().isEmpty()) {
			Element elRazaoSocial = document.createElement("RazaoSocial");
			elRazaoSocial.setTextContent(args[3]);
			elTomadorServico.appendChild(elRazaoSocial);
		}
		
		parent.appendChild(elTomadorServico);
		
		// The import comes after all normal-tree children are attached, so the extended copy
		// carries the same identification and name.
		Node elTomadorServicoEx = documentEx.importNode(elTomadorServico, true);
		
		parentEx.appendChild(elTomadorServicoEx);
		
		// These two fields exist only in the extended tree and are created with documentEx so they
		// can join the imported copy; indices 4 to 7 are not read here.
		if (args != null && args.length > 8 && args[8] != null && !args[8].trim().isEmpty()) {
			Element elTomadorEstrangeiro = documentEx.createElement("TomadorEstrangeiro");
			elTomadorEstrangeiro.setTextContent(args[8]);
			elTomadorServicoEx.appendChild(elTomadorEstrangeiro);
		}
		
		if (args != null && args.length > 9 && args[9] != null && !args[9].trim().isEmpty()) {
			Element elTomadorNaoIdentificado = documentEx.createElement("TomadorNaoIdentificado");
			elTomadorNaoIdentificado.setTextContent(args[9]);
			elTomadorServicoEx.appendChild(elTomadorNaoIdentificado);
		}
		
		// Unlike the other types here, this returns the new taker elements rather than the parents
		// passed in.
		return new Node[] {elTomadorServico, elTomadorServicoEx};
	}

	@Override
	public boolean isChildOf(Node parent) {
		return parentName.equals(parent.getNodeName());
	}
	
}
