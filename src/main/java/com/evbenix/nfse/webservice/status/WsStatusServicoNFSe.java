/*
 * Checks whether an issuer's NFS-e web service responds, by sending a batch situation query and
 * turning any non-null reply into a status map. consultar builds a version 1.0 header for the
 * issuer's state, sends the body from getBody under the configured operation, and returns fixed
 * values. Subclasses change the request by overriding getBody.
 */
package com.evbenix.nfse.webservice.status;

import com.evbenix.nfse.input.text.EnNFSeDocumentType;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Produto;
import com.evbenix.sped.model.status.MessageType;
import com.evbenix.sped.webservice.status.WSStatusServico;
import com.evbenix.sped.webservice.util.CabecMsg;

import java.util.HashMap;
import java.util.Map;

public class WsStatusServicoNFSe extends WSStatusServico<NFSe> {

	public WsStatusServicoNFSe(String url, Emitente emitente) {
		super(url, emitente, EnNFSeDocumentType.STATUS_SERVICO, Produto.NFSe.getModuleName(), 
				"NfseWSService", "ConsultarSituacaoLoteRps");
	}
	public WsStatusServicoNFSe(String url, Emitente emitente, String operation) {
		super(url, emitente, EnNFSeDocumentType.STATUS_SERVICO, Produto.NFSe.getModuleName(), 
				"NfseWSService", operation);
	}
	
	/**
	 * The parameters are not read; the body is assembled entirely from literals.
	 */
	protected String getBody(String versao, int tipoAmbiente, byte uf) {

		StringBuffer body = new StringBuffer();
		
		body.append("<ConsultarSituacaoLoteRpsEnvio xmlns=\"http://www.abrasf.org.br/nfse.xsd\" >");
		body.append("<Prestador>");
		body.append("<Cnpj>").append("76535111000326").append("</Cnpj>");
		body.append("<InscricaoMunicipal>").append("140100748855").append("</InscricaoMunicipal>");
		body.append("</Prestador>");
		body.append("<Protocolo>634108988553022871</Protocolo>");
		body.append("</ConsultarSituacaoLoteRpsEnvio>");
		
		return body.toString();
	}
	
	public Map<String, Object> consultar(Emitente emitente) throws Exception {
		String head = CabecMsg.getCabecalho("1.0", Produto.NFSe.getModuleName(), emitente.getUf());

		String call = null;
		// An inactive issuer makes no request, so call stays null and the method returns null.
		if(emitente.isAtivo()) {
			call = this.call(emitente, head, getBody(null, 2, (byte)1), getOperationName(), Produto.NFSe.getModuleName(), false, MessageType.STATUS_SERVICO, "");
		}
		
		if(call!=null) {
			// The reply's content is not inspected: any non-null response yields cStat 107,
			// xMotivo Serviço em operação and tMed 1.
			Map<String, Object> result = new HashMap<>();
			result.put("cStat", "107");
			result.put("xMotivo", "Serviço em operação");
			result.put("tMed", "1");

			return result;
		}

		return null;
	}
}
