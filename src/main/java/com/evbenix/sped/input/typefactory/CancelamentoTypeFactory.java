/*
 * Base of the cancellation factories. Fields split on the pipe character, and there is no document
 * type, so each record supplies its own root. init and orderDocuments pass the two documents
 * through unchanged, and geraDocumentoRetorno builds a fresh DOM document with the cancellation
 * outcome for the ERP.
 */
package com.evbenix.sped.input.typefactory;

import com.evbenix.sped.input.text.EnDocumentType;
import com.evbenix.sped.model.Cancelamento;
import com.evbenix.sped.model.IDocumento;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Type factory of the cancellation of a document of type T: each cancellation record opens its own
 * document and gives its root.
 */
public abstract class CancelamentoTypeFactory<T extends IDocumento> extends TypeFactory {

	@Override
	public String getDelimiter() {
		// This is a regular expression, so the pipe is escaped; "a|b" splits into "a" and "b".
		return "\\|";
	}

	@Override
	protected EnDocumentType getDocumentType() {
		// Null makes getRootType return null, so no shared root is supplied.
		return null;
	}

	@Override
	public Document[] init(Document documento, Document documentoExtendido) {
		return new Document[] {documento, documentoExtendido};
	}

	@Override
	public Document[] orderDocuments(Document documento, Document documentoExtendido) {
		return new Document[] {documento, documentoExtendido};
	}

	/**
	 * The return of a cancellation to the ERP: Envio holding RetornoCancelamento, every field an
	 * element, empty when the value is missing.
	 */
	public Document geraDocumentoRetorno(Cancelamento<?> cancelamento) throws ParserConfigurationException {
		Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element envio = document.createElement("Envio");
		Element retorno = document.createElement("RetornoCancelamento");
		document.appendChild(envio).appendChild(retorno);
		// A null emitter or status gives a null value, which the loop writes as an empty element.
		// The order of the rows here is the order of the elements.
		String[][] campos = { { "ChaveRps", cancelamento.getChave() },
				{ "Cnpj", cancelamento.getEmitente() != null ? String.valueOf(cancelamento.getEmitente().getCnpj()) : null },
				{ "CodigoStatus", cancelamento.getStatus() != null ? String.valueOf(cancelamento.getStatus().getCode()) : null },
				{ "CodigoStatusPrefeitura", cancelamento.getStatusSefaz() }, { "MotivoRetorno", cancelamento.getMotivo() },
				{ "Protocolo", cancelamento.getProtocolo() } };
		for (String[] campo : campos) {
			// appendChild returns the child it appended, so the text is set on the new element.
			retorno.appendChild(document.createElement(campo[0])).setTextContent(campo[1] != null ? campo[1] : "");
		}
		return document;
	}
}
