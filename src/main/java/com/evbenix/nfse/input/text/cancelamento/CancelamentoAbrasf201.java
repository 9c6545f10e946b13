/*
 * Builds a CancelarNfseEnvio element from one cancellation text record, in the layout where the
 * issuer CNPJ sits inside a CpfCnpj wrapper. genNodes parses the CNPJ from the first field and
 * queries the issuer through the NFSe DAO factory for its registration and municipality codes. It
 * then assembles Pedido, InfPedidoCancelamento and IdentificacaoNfse under the configured
 * namespace. The namespace is fixed at construction, so one instance can be shared across records.
 * The tree is returned together with a deep copy for a second document.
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

public final class CancelamentoAbrasf201 implements AbstractType, DocumentRecord {
	
	private static final Logger LOGGER = Logger.getLogger(CancelamentoAbrasf201.class);
	
	private final String xmlNS;
	
	public CancelamentoAbrasf201(String xmlNS) {
		super();
		this.xmlNS = xmlNS;
	}
	
	public CancelamentoAbrasf201() {
		super();
		xmlNS = "http://www.abrasf.org.br/nfse.xsd";
	}

	@Override
	public Node[] genNodes(Document document, Document extendedDocument, String... values) {
		// Field 0 is the CNPJ, 1 the request Id and 2 the NFSe number; a record with fewer than
		// four fields throws before the lookup.
		if (values.length < 4)
			throw new IllegalArgumentException("Registro de cancelamento por quantidade de campos invalida");
		
		String im = null;
		Integer codmun = null;
		// Lookup failures are logged and swallowed: a non-numeric CNPJ, an unknown issuer or an
		// SQLException leaves im and codmun null, and the matching elements are omitted.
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
		// The namespace goes on both the envelope and Pedido as a plain xmlns attribute.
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
					// A number longer than 15 characters keeps only its trailing 15, e.g. a
					// 17-character value drops its first two characters.
					if (values[2].length() > 15) {
						numero.setTextContent(String.valueOf(values[2]).substring(values[2].length()-15, values[2].length()));
					} else {
						numero.setTextContent(values[2]);
					}
					identificacao.appendChild(numero);
				}
				Element cpfCnpj = document.createElement("CpfCnpj");
				Element cnpj = document.createElement("Cnpj");
				cnpj.setTextContent(values[0]);
				cpfCnpj.appendChild(cnpj);
				identificacao.appendChild(cpfCnpj);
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
			codigoCancelamento.setTextContent("2");
			infPedidoCancelamento.appendChild(codigoCancelamento);
		}
		// importNode with deep set to true copies the whole tree into extendedDocument; the
		// original remains in document.
		return new Node[] {
			cancelarNfseEnvio,
			extendedDocument.importNode(cancelarNfseEnvio, true)
		};
	}
	
	@Override
	public boolean isChildOf(Node node) {
		return true;
	}
}
