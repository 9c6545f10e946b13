/*
 * Hands out a processor for an incoming integration document: one method takes raw text in a
 * StringBuffer, the other an already parsed XML DOM Document.
 */
package com.evbenix.sped.integration;

import org.w3c.dom.Document;

/**
 * Gives the processors of a product's incoming text and XML documents.
 */
public abstract class ProcessIncomingFileFactory {

	public abstract ProcessIncomingFile getProcessIncomingTextFile(StringBuffer integrationDocument);

	public abstract ProcessIncomingFile getProcessIncomingXmlFile(Document integrationDocument);
}
