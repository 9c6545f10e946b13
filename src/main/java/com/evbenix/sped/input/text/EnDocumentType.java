/*
 * Only name is required, which enum constants already provide.
 */
package com.evbenix.sped.input.text;

/**
 * A kind of document a type factory builds; its name is the key of the record type that gives the
 * document's root element.
 */
public interface EnDocumentType {

	String name();
}
