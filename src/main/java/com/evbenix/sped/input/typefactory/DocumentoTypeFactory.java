package com.evbenix.sped.input.typefactory;

import com.evbenix.sped.model.IDocumento;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Type factory of a document layout (RPS).
 */
public abstract class DocumentoTypeFactory {

	/**
	 * The return of the document to the ERP in the layout's return format.
	 */
	public abstract Document geraDocumentoRetorno(IDocumento documento) throws ParserConfigurationException;
}
