/*
 * Eager singleton with two helpers that read values from a parsed document: the text of the first
 * ChaveRPS element, and the first NumeroNFSE as a Long. Both return null when the element is
 * absent or a DOMException is raised.
 */
package com.evbenix.nfse.input.text.cancelamento;

import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CancelamentoNFSeG2KATypeFactory {
	
	/* singleton */
	private static CancelamentoNFSeG2KATypeFactory INSTANCE = new CancelamentoNFSeG2KATypeFactory();
	
	private static final Logger LOGGER = Logger.getLogger(CancelamentoNFSeG2KATypeFactory.class);
	
	public static CancelamentoNFSeG2KATypeFactory getInstance() {
		return INSTANCE;
	}

	public String getChave(Document document) {
		try {
			Element element = (Element) document.getElementsByTagName("ChaveRPS").item(0);
			if (element == null) return null;
			return element.getTextContent();
		} catch (DOMException e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}
	
	public Long getNNFIni(Document doc) {
		try {
			Element element = (Element) doc.getElementsByTagName("NumeroNFSE").item(0);
			if (element == null) return null;
			// Empty text yields null; non-numeric text makes Long.valueOf throw
			// NumberFormatException, which is not caught here.
			if (element.getTextContent().isEmpty()) return null;
			return Long.valueOf(element.getTextContent());
		} catch (DOMException e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}
}
