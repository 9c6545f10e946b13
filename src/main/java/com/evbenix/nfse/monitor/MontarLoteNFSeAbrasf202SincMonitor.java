/*
 * Builds the synchronous ABRASF 2.02 batch, working on one shared DOM Document. createLoteDocument
 * writes the EnviarLoteRpsSincronoEnvio root, the LoteRps header and an empty ListaRps.
 * concluirMontagemLote then fills in the RPS count, signs the batch and checks it against the XSD,
 * each step only when its hook allows. With no constructor declared, instances get the parent's
 * default module name RPS_ABRASF_2.
 */
package com.evbenix.nfse.monitor;

import com.evbenix.commons.formatter.CNPJFormatter;
import com.evbenix.nfse.input.text.EnNFSeDocumentType;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.exception.ParseException;
import com.evbenix.sped.input.text.types.intf.TypeUtils;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.IEmitenteProvider;
import com.evbenix.sped.monitor.fila.FilaScanner;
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
public class MontarLoteNFSeAbrasf202SincMonitor extends MontarLoteNFSeAbrasf2Monitor {

	/**
	 * Default Logger
	 */
	private static final Logger LOGGER = Logger.getLogger(MontarLoteNFSeAbrasf202SincMonitor.class);
	
	
	/**
	 * Controlador de elementos concatenados (NFSe)
	 */
	@Override
	protected Element createLoteDocument(int loteNumber, List<NFSe> documentosRecebidos, Document document, Emitente emitente) throws SAXException, IOException, ParserConfigurationException {

		// The root name comes from getElementNodeName, which is also passed to the signer, so
		// renaming it in a subclass keeps both in step.
		Element loteEnvio = document.createElement(getElementNodeName());
		loteEnvio.setAttribute("xmlns", "http://www.abrasf.org.br/nfse.xsd");
		document.appendChild(loteEnvio);

		Element loteRps = document.createElement("LoteRps");
		loteRps.setAttribute("Id", String.valueOf(loteNumber));
		// Attribute is written lowercase "versao" with value 2.02, while the parent class writes
		// 2.01.
		loteRps.setAttribute("versao", "2.02");
		loteEnvio.appendChild(loteRps);

		Element numeroLote = document.createElement("NumeroLote");
		numeroLote.setTextContent(String.valueOf(loteNumber));
		loteRps.appendChild(numeroLote);

		Element cpfCnpj = document.createElement("CpfCnpj");
		Element cnpj = document.createElement("Cnpj");
		String cnpjFormatado = CNPJFormatter.formatCNPJ(emitente.getCnpj());
		cnpj.setTextContent(cnpjFormatado);
		cpfCnpj.appendChild(cnpj);
		loteRps.appendChild(cpfCnpj);

		// InscricaoMunicipal is filled from getInscricaoEstadual; when that is null the element is
		// left out and only an error is logged, so building goes on.
		String inscricao = emitente.getInscricaoEstadual();
		if (inscricao != null) {
			Element inscricaoMunicipal = document.createElement("InscricaoMunicipal");
			inscricaoMunicipal.setTextContent(inscricao);
			loteRps.appendChild(inscricaoMunicipal);
		} else {
			LOGGER.error("Emitente sem inscrição municipal/estadual cadastrada");
		}

		// Added empty here and filled by concluirMontagemLote once the RPS nodes are known.
		Element quantidade = document.createElement("QuantidadeRps");
		loteRps.appendChild(quantidade);

		Element lista = document.createElement("ListaRps");
		loteRps.appendChild(lista);

		// Returns the empty ListaRps element rather than the root.
		return lista;
	}

	@Override
	protected Document concluirMontagemLote(Document loteDocument, Emitente emitente) {
		// Only Rps elements whose direct parent is ListaRps are counted; for example three Rps
		// children of ListaRps give QuantidadeRps 3.
		NodeList rpss = loteDocument.getElementsByTagName("Rps");
		int qtdRPs = 0;
		for (int i = 0; i < rpss.getLength(); i++) {
			Node rps = rpss.item(i);
			if ("ListaRps".equals(rps.getParentNode().getNodeName())) {
				qtdRPs++;
			}
		}
		TypeUtils.getElement(loteDocument.getDocumentElement(), "QuantidadeRps").setTextContent(String.valueOf(qtdRPs));

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		// The signer gets LoteRps and the root name and writes its output into baos; a
		// SignatureException is rethrown as the unchecked ParseException.
		if (assinarLote()) {
			IEmitenteProvider provider = new IEmitenteProvider() {
				@Override
				public Emitente getEmitente() {
					return emitente;
				}
			};
			DocumentSignature documentSignature = DocumentSignatureFactory.getDocumentSignature(provider.getEmitente());
			try {
				loteDocument = documentSignature.assinarDocumento(provider, loteDocument, baos, "LoteRps", getElementNodeName());
			} catch (SignatureException e) {
				throw new ParseException(e);
			}

		}

		if (validarLoteXsd()) {
			String xml;
			// A non-empty baos holds the signer's output; otherwise, as when assinarLote returns
			// false, the DOM is serialized through FilaScanner.
			if (baos.size() > 0) {
				xml = new String(baos.toByteArray());
			} else {
				xml = FilaScanner.extractDocument(loteDocument);
			}
			StringBuffer sb = new StringBuffer();
			// Errors collected in sb go into the exception message, so a non-conforming batch is
			// never returned.
			if (!XMLParser.parse(emitente.getParametro(), EnNFSeDocumentType.ENVIO_RPS, new ByteArrayInputStream(xml.getBytes()), sb)) {
				throw new IllegalStateException("Lote em nao conformidade com o padrao XSD: " + sb.toString());
			}
		}
		return loteDocument;
	}

	@Override
	protected String getElementNodeName() {
		return "EnviarLoteRpsSincronoEnvio";
	}

	/**
	 * Informa se este lote deverá ser validado internamente.
	 * 
	 * @return True se a validação interna for necessária
	 */
	protected boolean validarLoteXsd() {
		return true;
	}

	/**
	 * Informa se este lote deverá ser assinado
	 * 
	 * @return True se o lote deve ser assinado
	 */
	protected boolean assinarLote() {
		// Overriding this to false skips signing and makes validation read the unsigned DOM.
		return true;
	}

}
