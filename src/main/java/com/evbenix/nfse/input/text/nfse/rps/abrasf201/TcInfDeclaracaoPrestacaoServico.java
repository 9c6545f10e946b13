/*
 * Exposes the abrasf2 TcInfDeclaracaoPrestacaoServico type; each constructor forwards its
 * arguments in the same order to the matching superclass constructor: namespace first, then id tag
 * name and the two id flags.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf201;

public class TcInfDeclaracaoPrestacaoServico extends com.evbenix.nfse.input.text.nfse.rps.abrasf2.TcInfDeclaracaoPrestacaoServico {
	
    String xmlns = null;
    String idTagName = "Id";
    boolean useIdRps = true;
    boolean useIdInfDeclaracaoPrestacaoServico = false;
	
	public TcInfDeclaracaoPrestacaoServico() {
		super();
	}
	
	public TcInfDeclaracaoPrestacaoServico(String xmlNs) {
		super(xmlNs);
	}
	
	public TcInfDeclaracaoPrestacaoServico(String xmlNs, String idTagName, boolean useIdInfDeclaracaoPrestacaoServico, boolean useIdRps) {
		super(xmlNs, idTagName, useIdInfDeclaracaoPrestacaoServico, useIdRps);
	}
}
