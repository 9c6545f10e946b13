/*
 * Turns one cancellation text record into a CancelarNfseEnvio XML element. genNodes reads the
 * issuer CNPJ from the first field and looks the issuer up through the NFSe DAO factory to fill
 * optional registration and municipality codes. It then builds the
 * Pedido/InfPedidoCancelamento/IdentificacaoNfse tree in the given document. The namespace in
 * xmlNS is read on every call, so a setXmlNS change applies to records built after it. A copy of
 * the finished tree is also returned for a second document.
 */
package com.evbenix.nfse.input.text.cancelamento;

import com.evbenix.nfse.dao.AbstractNFSeDAOFactory;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.dao.DAOFactory;
import com.evbenix.sped.input.text.types.intf.AbstractType;
import com.evbenix.sped.input.text.types.intf.DocumentRecord;
import com.evbenix.sped.model.Emitente;

import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class Cancelamento implements AbstractType, DocumentRecord {
	
	private static final Logger LOGGER = Logger.getLogger(Cancelamento.class);
	
	private String xmlNS;
	
	public Cancelamento(String xmlNS) {
		super();
		this.xmlNS = xmlNS;
	}
	
	public Cancelamento() {
		super();
		xmlNS = "http://www.abrasf.org.br/nfse.xsd";
	}

	@Override
	public Node[] genNodes(Document document, Document extendedDocument, String... values) {
		// Field 0 is the CNPJ, 1 the request Id and 2 the NFSe number; a record with fewer than
		// four fields is rejected before any lookup.
		if (values.length < 4)
			throw new IllegalArgumentException("Registro de cancelamento por quantidade de campos invalida");
		
		String im = null;
		Integer codmun = null;
		// A lookup failure never aborts the record: on a non-numeric CNPJ, a missing issuer or an
		// SQLException the error is logged, im and codmun stay null, and their elements are left
		// out below.
		try {
			Long cnpj = Long.parseLong(values[0]);
			DAOFactory<NFSe> factory = AbstractNFSeDAOFactory.getFactory();
			Emitente emitente = factory.getEmitenteDAO().getEmitenteByCNPJ(cnpj);
			if (emitente != null) {
				im = emitente.getInscricaoEstadual();
				codmun = emitente.getCodigoMunicipio();
			} else {
				LOGGER.error("Emitente nao encontrado para: " + values[0]);
			}
		} catch (NumberFormatException e) {
			LOGGER.error("CNPJ invalido para cancelamento: "+values[0]);
		} catch (SQLException e) {
			LOGGER.error(e.getMessage(), e);
		}
		
		Element cancelarNfseEnvio = document.createElement("CancelarNfseEnvio");
		cancelarNfseEnvio.setAttribute("xmlns", xmlNS);
		Element pedido = document.createElement("Pedido");
		pedido.setAttribute("xmlns", xmlNS);
		cancelarNfseEnvio.appendChild(pedido);
		Element infPedidoCancelamento = document.createElement("InfPedidoCancelamento");
		pedido.appendChild(infPedidoCancelamento);
		{
			infPedidoCancelamento.setAttribute("Id", values[1]);
			Element identificacao = document.createElement("IdentificacaoNfse");
			infPedidoCancelamento.appendChild(identificacao);
			{		
				if (values[2] != null) {
					Element numero = document.createElement("Numero");
					// Keeps only the last 15 characters, e.g. "123456789012345678" (18 chars)
					// becomes "456789012345678".
					if (values[2].length() > 15) {
						numero.setTextContent(String.valueOf(values[2]).substring(values[2].length()-15, values[2].length()));
					} else {
						numero.setTextContent(values[2]);
					}
					identificacao.appendChild(numero);
				}
				Element cnpj = document.createElement("Cnpj");
				cnpj.setTextContent(values[0]);
				identificacao.appendChild(cnpj);
				if (im != null) {
					Element inscricaoMunicipal = document.createElement("InscricaoMunicipal");
					inscricaoMunicipal.setTextContent(String.valueOf(im));
					identificacao.appendChild(inscricaoMunicipal);
				}
				if (codmun != null) {
					Element codigoMunicipio = document.createElement("CodigoMunicipio");
					codigoMunicipio.setTextContent(String.valueOf(codmun));
					identificacao.appendChild(codigoMunicipio);
				}
			}
			Element codigoCancelamento = document.createElement("CodigoCancelamento");
			// The cancellation code is fixed at 2 whatever the record holds.
			codigoCancelamento.setTextContent("2");
			infPedidoCancelamento.appendChild(codigoCancelamento);
		}
		// The second node is a deep copy imported into extendedDocument; the first stays owned by
		// document.
		return new Node[] {
			cancelarNfseEnvio,
			extendedDocument.importNode(cancelarNfseEnvio, true)
		};
	}
	
	@Override
	public boolean isChildOf(Node node) {
		// Accepts any parent node.
		return true;
	}

	public String getXmlNS() {
		return xmlNS;
	}
	
	public void setXmlNS(String xmlNS) {
		this.xmlNS = xmlNS;
	}
}
