/*
 * Keeps the parent's status-check flow but sends a ConsultarLoteRpsEnvio body in which the Cnpj is
 * nested inside a CpfCnpj element.
 */
package com.evbenix.nfse.webservice.status;

import com.evbenix.sped.model.Emitente;

public class WsStatusServicoNFSeAbrasf201 extends WsStatusServicoNFSe {

	public WsStatusServicoNFSeAbrasf201(String url, Emitente emitente, String operation) {
		super(url, emitente, operation);
	}

	@Override
	protected String getBody(String versao, int tipoAmbiente, byte uf) {

		StringBuffer body = new StringBuffer();
		
		body.append("<ConsultarLoteRpsEnvio xmlns=\"http://www.abrasf.org.br/nfse.xsd\" >");
		body.append("<Prestador>");
		body.append("<CpfCnpj>");
		body.append("<Cnpj>").append("11111111111111").append("</Cnpj>");
		body.append("</CpfCnpj>");
		body.append("<InscricaoMunicipal>").append("111111111111").append("</InscricaoMunicipal>");
		body.append("</Prestador>");
		body.append("<Protocolo>634108988553022871</Protocolo>");
		body.append("</ConsultarLoteRpsEnvio>");
		
		return body.toString();
	}

}
