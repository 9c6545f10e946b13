/*
 * Base of every type factory. Subclasses say how a record line is split, which type handles each
 * record code, how the built normal and extended documents give the emitter and key, and how they
 * are persisted. The three byte-array fields carry converted XML alongside the factory. They start
 * null and are set and read through plain accessors, so a factory instance holds state for the
 * entry it handles.
 */
package com.evbenix.sped.input.typefactory;

import com.evbenix.sped.exception.DocumentoAutorizadoException;
import com.evbenix.sped.exception.DocumentoEmProcessamentoException;
import com.evbenix.sped.exception.ScanNaoHabilitadoException;
import com.evbenix.sped.input.text.EnDocumentType;
import com.evbenix.sped.input.text.types.intf.Type;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Fila;

import java.sql.SQLException;

import org.w3c.dom.Document;

/**
 * The record types of a text layout and what is done with the documents they build: the emitter
 * and key of a document and its persistence. It also carries the XML the entry was converted to
 * (map route, TelnoLia layout) for the document it persists.
 */
public abstract class TypeFactory {

	/**
	 * The setters keep the arrays given, not copies, so changes the caller makes later show
	 * through the getters.
	 */
	private byte[] xmlRps;
	private byte[] xmlTelnolia;
	private byte[] xmlTotvs;

	/**
	 * The type of the record code, or null for a code the layout does not have.
	 */
	public abstract Type getTypeFor(String type);

	/**
	 * The regular expression the fields of a record are split on.
	 */
	public abstract String getDelimiter();

	/**
	 * The kind of document built; null when every document opens with a record that gives its root.
	 */
	protected abstract EnDocumentType getDocumentType();

	public abstract Emitente getEmitente(Document documento, Document documentoExtendido);

	public abstract String getChave(Document documento, Document documentoExtendido);

	/**
	 * Prepares the documents before they are persisted.
	 */
	public abstract Document[] init(Document documento, Document documentoExtendido);

	/**
	 * The normal and the extended document, in that order.
	 */
	public abstract Document[] orderDocuments(Document documento, Document documentoExtendido);

	public abstract void persist(Emitente emitente, Document doc, Document documentoExtendido, Fila fila, boolean erroXSD, String motivo) throws SQLException,
			ScanNaoHabilitadoException, DocumentoAutorizadoException, DocumentoEmProcessamentoException;

	/**
	 * The record type that gives the root element of a document of this factory.
	 */
	public Type getRootType() {
		// The document type's enum name is used as the record code to look up. With no document
		// type there is no common root, and this returns null without calling getTypeFor.
		return getDocumentType() == null ? null : getTypeFor(getDocumentType().name());
	}

	public byte[] getXmlRps() {
		return xmlRps;
	}

	public void setXmlRps(byte[] xmlRps) {
		this.xmlRps = xmlRps;
	}

	public byte[] getXmlTelnolia() {
		return xmlTelnolia;
	}

	public void setXmlTelnolia(byte[] xmlTelnolia) {
		this.xmlTelnolia = xmlTelnolia;
	}

	public byte[] getXmlTotvs() {
		return xmlTotvs;
	}

	public void setXmlTotvs(byte[] xmlTotvs) {
		this.xmlTotvs = xmlTotvs;
	}
}
