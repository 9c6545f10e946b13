/*
 * Adapts RPS return processing to the ABRASF 2 layout by finding the invoice whose nested RPS
 * number matches.
 */
package com.evbenix.nfse.monitor;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RetornoRPSTaskAbrasf2 extends RetornoRPSTask {

	public RetornoRPSTaskAbrasf2(Integer tipoAmbiente, boolean scan) {
		super(tipoAmbiente, scan);
	}
	
	@Override
	protected Element getNFSeElement(Document doc, String numeroDocumento) throws TransformerException {
		// The number is inserted between single quotes and compared as text. The first match is
		// returned, or null.
		return (Element) XPathAPI.selectSingleNode(doc,"*//CompNfse[Nfse/InfNfse/DeclaracaoPrestacaoServico/InfDeclaracaoPrestacaoServico/Rps/IdentificacaoRps/Numero='" + numeroDocumento + "']"); //$NON-NLS-1$
	}
	
}
