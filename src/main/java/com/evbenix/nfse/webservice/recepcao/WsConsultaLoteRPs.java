/*
 * Queries an NFS-e web service for the result of an RPS batch, identified by the protocol number
 * the service returned when the batch was submitted. consultaLote(Lote) builds the
 * ConsultarLoteRpsEnvio XML from the batch's issuer and receipt number and hands it to the
 * two-argument overload, which adds a header and sends it through the inherited call. The
 * namespace and SOAP action are both extended with the fixed service name, and the action also
 * with the operation name given at construction.
 */
package com.evbenix.nfse.webservice.recepcao;

import com.evbenix.commons.formatter.CNPJFormatter;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Lote;
import com.evbenix.sped.model.Produto;
import com.evbenix.sped.model.status.MessageType;
import com.evbenix.sped.webservice.consultalote.WsConsultaLote;
import com.evbenix.sped.webservice.util.CabecMsg;
import com.evbenix.sped.webservice.util.WSUtils;

import java.io.IOException;

import javax.xml.rpc.ServiceException;

import org.apache.log4j.Logger;

public class WsConsultaLoteRPs extends WSUtils implements WsConsultaLote {

	private static final Logger LOGGER = Logger.getLogger(WsConsultaLoteRPs.class);

	private final String operationName;
	/**
	 * Namespace written into the root element of the request body; the three-argument constructor
	 * defaults it to the ABRASF schema.
	 */
	protected String xmlNs;

	public WsConsultaLoteRPs(String url, Emitente emitente, String operationName, String xmlNs) {
		super(url, emitente, Produto.NFSe.getModuleName());
		this.operationName = operationName;
		this.xmlNs = xmlNs;
	}

	public WsConsultaLoteRPs(String url, Emitente emitente, String operationName) {
		super(url, emitente, Produto.NFSe.getModuleName());
		this.operationName = operationName;
		this.xmlNs = "http://www.abrasf.org.br/nfse.xsd";
	}

	@Override
	protected String getXmlNs() {
		return super.getXmlNs() + getServiceName();
	}

	@Override
	protected String getSoapAction() {
		// For example, operation ConsultarLoteRps yields the base action followed by
		// NfseWSService/ConsultarLoteRps.
		return super.getSoapAction() + getServiceName() + "/" + operationName;
	}

	@Override
	public String consultaLote(Lote<?> lote) throws ServiceException, IOException {

		Emitente emitente = lote.getEmitente();
		StringBuilder sb = new StringBuilder();

		sb.append("<ConsultarLoteRpsEnvio xmlns=\"" + xmlNs + "\">");
		sb.append("<Prestador>");
		sb.append("<Cnpj>");
		// The issuer's CNPJ must be non-null, since it is unboxed with longValue before it is
		// formatted.
		sb.append(CNPJFormatter.formatCNPJ(emitente.getCnpj().longValue()));
		sb.append("</Cnpj>");
		sb.append("<InscricaoMunicipal>");
		// The issuer's state registration value is what fills the InscricaoMunicipal element.
		sb.append(emitente.getInscricaoEstadual());
		sb.append("</InscricaoMunicipal>");
		sb.append("</Prestador>");
		sb.append("<Protocolo>");
		sb.append(lote.getNumeroRecibo());
		sb.append("</Protocolo>");
		sb.append("</ConsultarLoteRpsEnvio>");

		return consultaLote(lote, sb.toString());
	}

	public String consultaLote(Lote<?> lote, String body) throws ServiceException, IOException {
		Emitente emitente = lote.getEmitente();

		// The header's module name comes from the currently active product, while the call below
		// always passes the NFS-e module name.
		String head = CabecMsg.getCabecalho(null, Produto.getActiveProduct().getModuleName(), null);

		LOGGER.info("Iniciando solicitação de webservice de consulta do Lote " + lote.getNumber());
		String ret = call(emitente, head, body, operationName, Produto.NFSe.getModuleName(), false, MessageType.CONSULTA_LOTE, String.valueOf(lote.getNumber()));
		LOGGER.info("Retorno do webService de consulta do lote " + lote.getNumber() + " : " + ret);
		return ret;
	}

	public String getServiceName() {
		return "NfseWSService";
	}

	protected String getXmlNsBody() {
		return "http://www.abrasf.org.br/nfse.xsd";
	}
}
