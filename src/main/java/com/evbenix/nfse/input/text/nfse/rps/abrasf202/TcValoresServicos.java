/*
 * Fills a Servico node with the money values of a service in both the normal and the extended
 * tree. Each optional field comes from a fixed args index and is skipped when missing or blank;
 * the Valores group is always built, placed first and copied into the extended tree by deep
 * import. Only the rate is transformed; every other value is written as given.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf202;

import com.evbenix.sped.input.text.types.intf.DependentType;

import java.math.BigDecimal;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TcValoresServicos implements DependentType {

	@Override
	public boolean isChildOf(Node parent) {
		return "Servico".equals(parent.getNodeName());
	}
	
	@Override
	public Node[] genNodes(Node parent, Node parentEx, Document document, Document documentEx, String... args) {
		
		// IssRetido is inserted at the front before Valores is; because Valores is inserted at the
		// front afterwards, the final order is Valores, IssRetido, then any children already
		// present.
		if (args != null && args.length > 7 && args[7] != null && !args[7].trim().isEmpty()) {
			Element elIssRetido = document.createElement("IssRetido");
			elIssRetido.setTextContent(args[7]);
			// On a Servico with no children, getFirstChild returns null and insertBefore then
			// appends.
			parent.insertBefore(elIssRetido, parent.getFirstChild());
			parentEx.insertBefore(documentEx.importNode(elIssRetido, true), parentEx.getFirstChild());
		}
		
		Element elValores = document.createElement("Valores");
		
		if (args != null && args.length > 0 && args[0] != null && !args[0].trim().isEmpty()) {
			Element elValorServicos = document.createElement("ValorServicos");
			elValorServicos.setTextContent(args[0]);
			elValores.appendChild(elValorServicos);
		} 
		
		if (args != null && args.length > 1 && args[1] != null && !args[1].trim().isEmpty()) {
			Element elValorDeducoes = document.createElement("ValorDeducoes");
			elValorDeducoes.setTextContent(args[1]);
			elValores.appendChild(elValorDeducoes);
		} 
		
		if (args != null && args.length > 2 && args[2] != null && !args[2].trim().isEmpty()) {
			Element elValorPis = document.createElement("ValorPis");
			elValorPis.setTextContent(args[2]);
			elValores.appendChild(elValorPis);
		} 
		
		if (args != null && args.length > 3 && args[3] != null && !args[3].trim().isEmpty()) {
			Element elValorCofins = document.createElement("ValorCofins");
			elValorCofins.setTextContent(args[3]);
			elValores.appendChild(elValorCofins);
		} 
		
		if (args != null && args.length > 4 && args[4] != null && !args[4].trim().isEmpty()) {
			Element elValorInss = document.createElement("ValorInss");
			elValorInss.setTextContent(args[4]);
			elValores.appendChild(elValorInss);
		} 
		
		if (args != null && args.length > 5 && args[5] != null && !args[5].trim().isEmpty()) {
			Element elValorIr = document.createElement("ValorIr");
			elValorIr.setTextContent(args[5]);
			elValores.appendChild(elValorIr);
		} 
		
		if (args != null && args.length > 6 && args[6] != null && !args[6].trim().isEmpty()) {
			Element elValorCsll = document.createElement("ValorCsll");
			elValorCsll.setTextContent(args[6]);
			elValores.appendChild(elValorCsll);
		} 
		
		// Children are appended in this order, not by index: args 0 to 6, then 10
		// (OutrasRetencoes), 8 (ValorIss), 12, 14 and 15; indices 9, 11 and 13 are not read.
		if (args != null && args.length > 10 && args[10] != null && !args[10].trim().isEmpty()) {
			Element elOutrasRetencoes = document.createElement("OutrasRetencoes");
			elOutrasRetencoes.setTextContent(args[10]);
			elValores.appendChild(elOutrasRetencoes);
		}
		
		if (args != null && args.length > 8 && args[8] != null && !args[8].trim().isEmpty()) {
			Element elValorIss = document.createElement("ValorIss");
			elValorIss.setTextContent(args[8]);
			elValores.appendChild(elValorIss);
		}
		
		// The rate is scaled by 100 and written as a double, so "0.05" becomes 5.00 and then the
		// text "5.0". A non-numeric value makes new BigDecimal throw NumberFormatException after
		// IssRetido is already inserted but before Valores is.
		if (args != null && args.length > 12 && args[12] != null && !args[12].trim().isEmpty()) {
			String value = args[12];
			BigDecimal valor = new BigDecimal(value);
			valor = valor.multiply(new BigDecimal(100));
			value = Double.toString(valor.doubleValue());
			Element elAliquota = document.createElement("Aliquota");
			elAliquota.setTextContent(value);
			elValores.appendChild(elAliquota);
		}
		
		if (args != null && args.length > 14 && args[14] != null && !args[14].trim().isEmpty()) {
			Element elDescontoIncondicionado = document.createElement("DescontoIncondicionado");
			elDescontoIncondicionado.setTextContent(args[14]);
			elValores.appendChild(elDescontoIncondicionado);
		}
		
		if (args != null && args.length > 15 && args[15] != null && !args[15].trim().isEmpty()) {
			Element elDescontoCondicionado = document.createElement("DescontoCondicionado");
			elDescontoCondicionado.setTextContent(args[15]);
			elValores.appendChild(elDescontoCondicionado);
		}
		
		// Valores is inserted even when no field was set, giving an empty element.
		parent.insertBefore(elValores, parent.getFirstChild());
		parentEx.insertBefore(documentEx.importNode(elValores, true), parentEx.getFirstChild());
		
		return new Node[] {parent, parentEx};
	}

}
