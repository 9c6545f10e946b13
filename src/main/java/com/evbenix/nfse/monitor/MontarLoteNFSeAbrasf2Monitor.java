/*
 * Builds ABRASF 2.01 batches in two steps on one DOM Document. createLoteDocument writes the root,
 * the LoteRps header and an empty ListaRps. concluirMontagemLote later counts the RPS under
 * ListaRps, signs LoteRps and validates the signed XML against the XSD, throwing on failure.
 * removerAssinatura does nothing, so each RPS keeps its own signature.
 */
package com.evbenix.nfse.monitor;

import com.evbenix.commons.formatter.CNPJFormatter;
import com.evbenix.nfse.input.text.EnNFSeDocumentType;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.exception.ParseException;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.IEmitenteProvider;
import com.evbenix.sped.parser.xml.XMLParser;
import com.evbenix.sped.signature.DocumentSignature;
import com.evbenix.sped.signature.DocumentSignatureFactory;
import com.evbenix.sped.signature.exception.SignatureException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Classe responsável por montar um lote de RPs antes de encaminhá-lo ao WebService para transmissão. Esta classe monta os lotes de acordo
 * com o layout ABRASF2.
 */
public class MontarLoteNFSeAbrasf2Monitor extends MontarLoteNFSeMonitor {

	/**
	 * Default Logger
	 */
	private static final Logger LOGGER = Logger.getLogger(MontarLoteNFSeAbrasf2Monitor.class);

	/**
	 * Uses the module name RPS_ABRASF_2; the other constructor lets subclasses pass their own.
	 */
	public MontarLoteNFSeAbrasf2Monitor() {
		super("RPS_ABRASF_2");
	}
	
	public MontarLoteNFSeAbrasf2Monitor(String moduloName) {
		super(moduloName);
	}

	/**
	 * Controlador de elementos concatenados (NFSe)
	 */
	@Override
	protected Element createLoteDocument(int loteNumber, List<NFSe> documentosRecebidos, Document document, Emitente emitente) throws SAXException, IOException, ParserConfigurationException {
		Element loteEnvio = document.createElement(getElementNodeName());
		loteEnvio.setAttribute("xmlns", "http://www.abrasf.org.br/nfse.xsd");
		document.appendChild(loteEnvio);

		Element loteRps = document.createElement("LoteRps");
		loteRps.setAttribute("Id", String.valueOf(loteNumber));
		// Attribute is written lowercase "versao", as the ABRASF 2 schema names it, with value 2.01.
		loteRps.setAttribute("versao", "2.01");
		loteEnvio.appendChild(loteRps);

		Element numeroLote = document.createElement("NumeroLote");
		numeroLote.setTextContent(String.valueOf(loteNumber));
		loteRps.appendChild(numeroLote);

		Element cpfCnpj = document.createElement("CpfCnpj");
		Element cnpj = document.createElement("Cnpj");
		cnpj.setTextContent(CNPJFormatter.formatCNPJ(emitente.getCnpj()));
		cpfCnpj.appendChild(cnpj);
		loteRps.appendChild(cpfCnpj);

		// InscricaoMunicipal takes the getInscricaoEstadual value; a null value drops the element
		// and logs an error without stopping the build.
		String inscricao = emitente.getInscricaoEstadual();
		if (inscricao != null) {
			Element inscricaoMunicipal = document.createElement("InscricaoMunicipal");
			inscricaoMunicipal.setTextContent(inscricao);
			loteRps.appendChild(inscricaoMunicipal);
		} else {
			LOGGER.error("Emitente sem inscrição municipal/estadual cadastrada");
		}

		// Left empty until concluirMontagemLote writes the count.
		Element quantidade = document.createElement("QuantidadeRps");
		loteRps.appendChild(quantidade);

		Element lista = document.createElement("ListaRps");
		loteRps.appendChild(lista);

		return lista;
	}

	@Override
	protected Document concluirMontagemLote(Document loteDocument, Emitente emitente) {
		NodeList rpss = loteDocument.getElementsByTagName("Rps");
		int qtdRPs = 0;
		for (int i = 0; i < rpss.getLength(); i++) {
			Node rps = rpss.item(i);
			// Counting only direct children of ListaRps ignores Rps tags nested anywhere else.
			if ("ListaRps".equals(rps.getParentNode().getNodeName())) {
				qtdRPs++;
			}
		}
		// item(0) takes the first QuantidadeRps in document order, the one created by
		// createLoteDocument; three Rps under ListaRps write 3.
		loteDocument.getElementsByTagName("QuantidadeRps").item(0).setTextContent(String.valueOf(qtdRPs));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		// The anonymous provider returns the captured emitente, which is also what picks the
		// signer.
		IEmitenteProvider provider = new IEmitenteProvider() {
			@Override
			public Emitente getEmitente() {
				return emitente;
			}
		};
		
		DocumentSignature documentSignature = DocumentSignatureFactory.getDocumentSignature(provider.getEmitente());
		
		try {
			// Signing here always runs and writes the signed XML into baos, which the validation
			// below reads; a SignatureException becomes the unchecked ParseException.
			loteDocument = documentSignature.assinarDocumento(provider, loteDocument, baos, "LoteRps");
		} catch (SignatureException e) {
			throw new ParseException(e);
		}
		

		String xml = new String(baos.toByteArray());
		
		StringBuffer sb = new StringBuffer();
		// XSD errors gathered in sb go into the IllegalStateException message.
		if (!XMLParser.parse(emitente.getParametro(), EnNFSeDocumentType.ENVIO_RPS, new ByteArrayInputStream(xml.getBytes()), sb)) {
			throw new IllegalStateException("Lote em nao conformidade com o padrao XSD: " + sb.toString());
		}
		return loteDocument;
	}

	@Override
	protected void removerAssinatura(Element rpsDoc) {
		// Mantém a assinatura dos RPS
	}
}
