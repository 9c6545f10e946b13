package com.evbenix.sped.input.typefactory;

import com.evbenix.sped.input.text.EnDocumentType;
import com.evbenix.sped.model.IDocumento;

import org.w3c.dom.Document;

/**
 * Type factory of the cancellation of a document of type T: each cancellation record opens its own
 * document and gives its root.
 */
public abstract class CancelamentoTypeFactory<T extends IDocumento> extends TypeFactory {

	@Override
	public String getDelimiter() {
		return "\\|";
	}

	@Override
	protected EnDocumentType getDocumentType() {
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
}
