package com.evbenix.sped.input.typefactory;

import com.evbenix.sped.model.Cancelamento;

import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;

/**
 * Type factory of a cancellation layout.
 */
public abstract class CancelamentoTypeFactory {

	/**
	 * The return of the cancellation to the ERP in the layout's return format.
	 */
	public abstract Document geraDocumentoRetorno(Cancelamento<?> cancelamento) throws ParserConfigurationException;
}
