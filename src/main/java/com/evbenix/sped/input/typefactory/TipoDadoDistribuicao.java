/*
 * XML is the only form a DadosDistribuicao can declare.
 */
package com.evbenix.sped.input.typefactory;

/**
 * Form of the data handed out for a document.
 */
public enum TipoDadoDistribuicao {
	XML
}
