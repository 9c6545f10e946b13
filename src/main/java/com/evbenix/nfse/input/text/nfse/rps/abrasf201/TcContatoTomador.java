/*
 * Exposes the abrasf2 TcContatoTomador type in this package; both constructors only forward to the
 * matching superclass constructors.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf201;

public class TcContatoTomador extends com.evbenix.nfse.input.text.nfse.rps.abrasf2.TcContatoTomador {

	public TcContatoTomador() {
		super();
	}
	
	public TcContatoTomador(String parentNode) {
		super(parentNode);
	}
	
}
