/*
 * Exposes the abrasf2 TcIdentificacaoRPS type; each constructor forwards its name arguments, if
 * any, to the superclass.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf201;

public class TcIdentificacaoRPS extends com.evbenix.nfse.input.text.nfse.rps.abrasf2.TcIdentificacaoRPS {

	public TcIdentificacaoRPS() {
		
	}

	public TcIdentificacaoRPS(String tagName) {
		super(tagName);
	}

	public TcIdentificacaoRPS(String parentName, String tagName) {
		super(parentName, tagName);
	}

}
