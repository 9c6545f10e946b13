/*
 * Exposes the abrasf2 TcEnderecoTomador type in this package; both constructors only forward to
 * the matching superclass constructors.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf201;

public class TcEnderecoTomador extends com.evbenix.nfse.input.text.nfse.rps.abrasf2.TcEnderecoTomador {

	public TcEnderecoTomador() {
		super();
	}
	
	public TcEnderecoTomador(String parentNode) {
		super(parentNode);
	}
	
}
