/*
 * Delivers an NFSe document's outcome to the ERP as an XML file through IntegrationFactory. When
 * UTILIZA_RETORNO_UNIFICADO is true, retornar builds a RetornoEnvio DOM from the document and its
 * emitter, serializes it with FilaScanner.extractDocument and sends it. Otherwise it regenerates
 * the stored return data with the emitter's document factory and sends those bytes, and it sends
 * nothing when the document holds no return data. Only ParserConfigurationException is caught and
 * logged; other exceptions reach the caller.
 */
package com.evbenix.nfse.retorno;

import com.evbenix.cache.ConfigCache;
import com.evbenix.nfse.input.text.EnNFSeDocumentType;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.input.typefactory.AbstractTypeFactory;
import com.evbenix.sped.integration.IntegrationFactory;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.monitor.fila.FilaScanner;
import com.evbenix.sped.retorno.RetornoDocumento;
import com.evbenix.sped.util.ERPUtil;

import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RetornoDocumentoXMLNFSe extends RetornoDocumento {

	/**
	 * Logs XML builder failures in both branches.
	 */
	private static final Logger LOGGER = Logger.getLogger(RetornoDocumentoXMLNFSe.class);

	public RetornoDocumentoXMLNFSe(final IDocumento documento, final boolean sendEmail) {
		super(documento, EnNFSeDocumentType.ALL, sendEmail);
	}

	@Override
	public void retornar() {
		final IDocumento documento = this.getDocumento();
		
		// Read on each call; Boolean.valueOf accepts only "true", ignoring case, so any other
		// value picks the legacy path.
		final String utilizaRetornoUnificado = ConfigCache.INSTANCE.getString("UTILIZA_RETORNO_UNIFICADO");
		
		if(utilizaRetornoUnificado!=null && Boolean.valueOf(utilizaRetornoUnificado)){
			try {
				// A fresh DOM is built on each call; a ParserConfigurationException from this
				// builder skips the send and goes straight to the catch below.
				final Document docRetorno = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
				// Children are appended in a fixed order, and each one is appended even when its
				// value is absent, so a missing value yields an empty tag rather than a missing
				// tag.
				final Element elRetorno = docRetorno.createElement("RetornoEnvio");
				docRetorno.appendChild(elRetorno);
				
				final Element elNumeroRps = docRetorno.createElement("NumeroRps");
				elNumeroRps.setTextContent(Long.toString(documento.getNumeroDocumento()));
				elRetorno.appendChild(elNumeroRps);
				
				final Element elSerieRps = docRetorno.createElement("SerieRps");
				elSerieRps.setTextContent(this.getSerie(documento));
				elRetorno.appendChild(elSerieRps);
				
				final Element elChaveRps = docRetorno.createElement("ChaveRps");
				// No null guard here; under the DOM standard, setting null text content leaves the
				// element empty, as the guarded fields do.
				elChaveRps.setTextContent(documento.getChave());
				elRetorno.appendChild(elChaveRps);
				
				final Element elNumeroNFSe = docRetorno.createElement("NumeroNFSe");
				// The casts to NFSe require the document to be one; a failed cast is not caught
				// here.
				if(((NFSe) documento).getNumeroNFSe()!=null){
					elNumeroNFSe.setTextContent(Long.toString(((NFSe) documento).getNumeroNFSe()));
				}
				elRetorno.appendChild(elNumeroNFSe);
				
				final Element elChaveNFSe = docRetorno.createElement("ChaveNFSe");
				if(((NFSe) documento).getChaveNFSe()!=null){
					elChaveNFSe.setTextContent(((NFSe) documento).getChaveNFSe());
				}
				elRetorno.appendChild(elChaveNFSe);
				
				final Element elCnpj = docRetorno.createElement("Cnpj");
				if(documento.getEmitente()!=null){
					String cnpj = documento.getEmitente().getCnpj().toString();
					// Left-pads to 14 characters as the URL notifier does: a 12-digit value gets
					// "00" prepended.
					cnpj = "00000000000".substring(0, 14 - cnpj.length()) + cnpj;
					elCnpj.setTextContent(cnpj);
				}
				elRetorno.appendChild(elCnpj);
				
				final Element elInscricaoMunicipal = docRetorno.createElement("InscricaoMunicipal");
				// Filled from the emitter's getInscricaoEstadual value.
				elInscricaoMunicipal.setTextContent(documento.getEmitente().getInscricaoEstadual());
				elRetorno.appendChild(elInscricaoMunicipal);
				
				final Element elCodigoMunicipioIBGE = docRetorno.createElement("CodigoMunicipioIBGE");
				if(documento.getEmitente().getCodigoMunicipio()!=null){
					elCodigoMunicipioIBGE.setTextContent(documento.getEmitente().getCodigoMunicipio().toString());
				}
				elRetorno.appendChild(elCodigoMunicipioIBGE);
				
				final Element elCodigoStatusPrefeitura = docRetorno.createElement("CodigoStatusPrefeitura");
				if (documento.getStatusSefaz() != null) {
					elCodigoStatusPrefeitura.setTextContent(documento.getStatusSefaz());
				}
				elRetorno.appendChild(elCodigoStatusPrefeitura);
				
				final Element elCodigoStatus = docRetorno.createElement("CodigoStatus");
				if (documento.getStatus() != null) {
					elCodigoStatus.setTextContent(Integer.toString(documento.getStatus().getCode()));
				}
				elRetorno.appendChild(elCodigoStatus);
				
				final Element elDescricaoStatus = docRetorno.createElement("DescricaoStatus");
				if (documento.getStatus() != null) {
					elDescricaoStatus.setTextContent(documento.getStatus().name());
				}
				elRetorno.appendChild(elDescricaoStatus);
				
				final Element elMotivoRetorno = docRetorno.createElement("Motivo");
				// The reason is stored as raw text, not URL-encoded as in the URL notifier.
				if (documento.getMotivo() != null) {
					elMotivoRetorno.setTextContent(documento.getMotivo());
				}
				elRetorno.appendChild(elMotivoRetorno);
				
				final Element elTipoAmbiente = docRetorno.createElement("TipoAmbiente");
				if (documento.getAmbiente() != null) {
					elTipoAmbiente.setTextContent(documento.getAmbiente().toString());
				}
				elRetorno.appendChild(elTipoAmbiente);
				
				final Element elAmbiente = docRetorno.createElement("Ambiente");
				if (documento.getAmbiente() != null) {
					// Unlike the URL notifier, a null ambiente leaves this tag empty; 1 gives
					// PRODUCAO and any other value gives HOMOLOGACAO.
					elAmbiente.setTextContent((documento.getAmbiente() == 1 ? "PRODUCAO":"HOMOLOGACAO"));
				}
				elRetorno.appendChild(elAmbiente);
				
				Element elDataHoraEnvio = docRetorno.createElement("DataHoraEnvio");
				if (documento.getDataEmissao() != null) {
					elDataHoraEnvio.setTextContent(ERPUtil.formatDate(documento.getDataEmissao()));
				}
				elRetorno.appendChild(elDataHoraEnvio);
				
				final Element elProtocoloEnvio = docRetorno.createElement("ProtocoloEnvio");
				if (documento.getProtocoloEnvio() != null) {
					elProtocoloEnvio.setTextContent(documento.getProtocoloEnvio());
				}
				elRetorno.appendChild(elProtocoloEnvio);
				
				final Element elDataHoraRecebimento = docRetorno.createElement("DataHoraRecebimento");
				if (documento.getDataRecebimento() != null) {
					elDataHoraRecebimento.setTextContent(ERPUtil.formatDate(documento.getDataRecebimento()));
				}
				elRetorno.appendChild(elDataHoraRecebimento);
				
				final Element elProtocoloRecebimento = docRetorno.createElement("ProtocoloRecebimento");
				if (documento.getProtocoloRecebimento() != null) {
					elProtocoloRecebimento.setTextContent(documento.getProtocoloRecebimento());
				}
				elRetorno.appendChild(elProtocoloRecebimento);
				
				final String urlImp = ((NFSe) documento).getUrlImp();
				final Element elUrlImpressao = docRetorno.createElement("UrlImpressao");
				if (urlImp != null) {
					elUrlImpressao.setTextContent(urlImp);
				}
				elRetorno.appendChild(elUrlImpressao);
				
				// Hands over the serialized string together with the document and the XML
				// extension constant.
				IntegrationFactory.getFactory().sendDocumentoReturnNFSe(FilaScanner.extractDocument(docRetorno), documento, IntegrationFactory.EXTENSAO_XML);
			} catch (final ParserConfigurationException e) {
				// Logs the exception as the message together with its cause; nothing is sent in
				// this case.
				LOGGER.error(e, e.getCause());
			}

		}else{
			if (documento.getDadosRetorno() != null) {
				try {
					// The factory is chosen by the document's emitter, and the regenerated return
					// replaces dadosRetorno before it is read back below.
					final Document retornoXML = AbstractTypeFactory.getFactory(Collections.singletonMap("emitente", documento.getEmitente()))
							.getDocumentoFactory().geraDocumentoRetorno(documento);
					documento.setDadosRetorno(FilaScanner.extractDocument(retornoXML).getBytes());
				} catch (final ParserConfigurationException e) {
					// On failure only the message is logged, and the earlier dadosRetorno is kept
					// and still sent.
					LOGGER.error(e.getMessage());
				}
				// The bytes are turned back into text with the platform default charset, the same
				// one getBytes used above, so the round trip matches within one JVM.
				final String fileContents = new String(documento.getDadosRetorno());
				IntegrationFactory.getFactory().sendDocumentoReturnNFSe(fileContents, documento, IntegrationFactory.EXTENSAO_XML);
			}
		}
		
	}
}
