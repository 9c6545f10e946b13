/*
 * Returns a cancellation result to the ERP as an XML file passed to IntegrationFactory's
 * sendCancelamentoReturnNFSe. When UTILIZA_RETORNO_UNIFICADO is true, retornar builds a fixed
 * RetornoCancelamento document itself from the cancellation, its NFSe and its emitente. Otherwise,
 * the document comes from the cancellation factory that AbstractTypeFactory selects for the
 * emitente. Both paths serialize with FilaScanner.extractDocument and hand over the key, RPS
 * number, series without leading zeros, the XML extension and the cancellation's queue. A parser
 * setup failure is logged and nothing is sent.
 */
package com.evbenix.nfse.retorno;

import com.evbenix.cache.ConfigCache;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.input.typefactory.AbstractTypeFactory;
import com.evbenix.sped.integration.IntegrationFactory;
import com.evbenix.sped.model.Cancelamento;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.monitor.fila.FilaScanner;
import com.evbenix.sped.retorno.RetornoCancelamento;
import com.evbenix.sped.util.ERPUtil;

import java.util.Collections;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class RetornoCancelamentoXMLNFSe extends RetornoCancelamento<IDocumento>{

	private static final Logger LOGGER = Logger
			.getLogger(RetornoCancelamentoXMLNFSe.class);
	
	public RetornoCancelamentoXMLNFSe(Cancelamento<IDocumento> cancelamento) {
		super(cancelamento);
	}

	/**
	 * The unified path requires the document to be an NFSe with getNumeroNFSe set, since
	 * Long.toString turns it into text. It also reads the emitente without a guard from
	 * InscricaoMunicipal on.
	 */
	public void retornar() {
		Cancelamento<?> cancelamento = this.getCancelamento();
		String utilizaRetornoUnificado = ConfigCache.INSTANCE
				.getString("UTILIZA_RETORNO_UNIFICADO");

		if (utilizaRetornoUnificado != null
				&& Boolean.valueOf(utilizaRetornoUnificado)) {
			try {
				// A new DOM document is created per call, and children are appended in a fixed
				// order, which is the order they take in the output.
				Document docRetorno = DocumentBuilderFactory.newInstance()
						.newDocumentBuilder().newDocument();

				Element elRetorno = docRetorno
						.createElement("RetornoCancelamento");
				docRetorno.appendChild(elRetorno);

				Element elNumeroRps = docRetorno.createElement("NumeroRps");
				elNumeroRps.setTextContent(Long
						.toString(cancelamento.getDocumento()
								.getNumeroDocumento()));
				elRetorno.appendChild(elNumeroRps);

				Element elSerieRps = docRetorno.createElement("SerieRps");
				elSerieRps.setTextContent(this.getSerie(cancelamento
						.getDocumento()));
				elRetorno.appendChild(elSerieRps);

				Element elChaveRps = docRetorno.createElement("ChaveRps");
				elChaveRps.setTextContent(cancelamento.getDocumento()
						.getChave());
				elRetorno.appendChild(elChaveRps);

				Element elNumeroNFSe = docRetorno.createElement("NumeroNFSe");
				elNumeroNFSe.setTextContent(Long
						.toString(((NFSe) cancelamento.getDocumento()).getNumeroNFSe()));
				elRetorno.appendChild(elNumeroNFSe);

				Element elChaveNFSe = docRetorno.createElement("ChaveNFSe");
				elChaveNFSe.setTextContent(((NFSe) cancelamento.getDocumento()).getChaveNFSe());
				elRetorno.appendChild(elChaveNFSe);

				// Every element is appended even when its value is missing, so the output always
				// carries each tag; for example, no emitente leaves Cnpj empty.
				Element elCnpj = docRetorno.createElement("Cnpj");
				if (cancelamento.getEmitente() != null) {
					String cnpj = cancelamento.getEmitente().getCnpj()
							.toString();
					// Pads the CNPJ text to 14 digits with leading zeros; for example, a 13-digit
					// value gets one zero. Only values of 3 to 14 digits fit the slice.
					cnpj = "00000000000".substring(0, 14 - cnpj.length()) + cnpj;
					elCnpj.setTextContent(cnpj);

				}
				elRetorno.appendChild(elCnpj);

				Element elInscricaoMunicipal = docRetorno
						.createElement("InscricaoMunicipal");
				// The InscricaoMunicipal tag is filled from getInscricaoEstadual.
				elInscricaoMunicipal.setTextContent(cancelamento.getEmitente()
						.getInscricaoEstadual());
				elRetorno.appendChild(elInscricaoMunicipal);

				Element elCodigoMunicipioIBGE = docRetorno
						.createElement("CodigoMunicipioIBGE");
				if (cancelamento.getEmitente().getCodigoMunicipio() != null) {
					elCodigoMunicipioIBGE.setTextContent(cancelamento
							.getEmitente().getCodigoMunicipio().toString());
				}
				elRetorno.appendChild(elCodigoMunicipioIBGE);

				Element elCodigoStatusPrefeitura = docRetorno
						.createElement("CodigoStatusPrefeitura");
				if (cancelamento.getStatusSefaz() != null) {
					elCodigoStatusPrefeitura.setTextContent(cancelamento
							.getStatusSefaz());
				}
				elRetorno.appendChild(elCodigoStatusPrefeitura);

				Element elCodigoStatus = docRetorno
						.createElement("CodigoStatus");
				// CodigoStatus and DescricaoStatus come from the cancellation's own status: the
				// enum's code and its constant name.
				if (cancelamento.getStatus() != null) {
					elCodigoStatus.setTextContent(Integer
							.toString(cancelamento.getStatus().getCode()));
				}
				elRetorno.appendChild(elCodigoStatus);

				Element elDescricaoStatus = docRetorno
						.createElement("DescricaoStatus");
				if ((cancelamento.getStatus() != null)
						&& (cancelamento.getStatus().name() != null)) {
					elDescricaoStatus.setTextContent(cancelamento.getStatus()
							.name());
				}
				elRetorno.appendChild(elDescricaoStatus);

				Element elMotivoRetorno = docRetorno.createElement("Motivo");
				if (cancelamento.getMotivo() != null) {
					elMotivoRetorno.setTextContent(cancelamento.getMotivo());
				}
				elRetorno.appendChild(elMotivoRetorno);

				Element elTipoAmbiente = docRetorno
						.createElement("TipoAmbiente");
				elTipoAmbiente.setTextContent(Integer.toString(cancelamento
						.getTipoAmbiente()));
				elRetorno.appendChild(elTipoAmbiente);

				Element elAmbiente = docRetorno.createElement("Ambiente");
				// Only tipoAmbiente 1 is written as PRODUCAO; every other value becomes
				// HOMOLOGACAO.
				elAmbiente
						.setTextContent(cancelamento.getTipoAmbiente() == 1 ? "PRODUCAO"
								: "HOMOLOGACAO");
				elRetorno.appendChild(elAmbiente);

				Element elDataHoraRecebimento = docRetorno
						.createElement("DataHoraCancelamento");
				if (cancelamento.getDataRecebimento() != null) {
					elDataHoraRecebimento.setTextContent(ERPUtil
							.formatDate(cancelamento.getDataRecebimento()));
				}
				elRetorno.appendChild(elDataHoraRecebimento);

				Element elProtocoloRecebimento = docRetorno
						.createElement("ProtocoloCancelamento");
				if (cancelamento.getProtocolo() != null) {
					elProtocoloRecebimento.setTextContent(cancelamento
							.getProtocolo());
				}
				elRetorno.appendChild(elProtocoloRecebimento);

				// The number and series are passed as separate arguments. The series loses its
				// leading zeros, so "001" becomes "1" and "000" becomes empty, while SerieRps
				// above keeps the form getSerie returns.
				String numero = String.valueOf(cancelamento.getDocumento()
						.getNumeroDocumento());
				String serie = cancelamento.getDocumento()
						.getSerie();
				if (serie != null) {
					while (serie.startsWith("0"))
						serie = serie.substring(1);
				}
				IntegrationFactory.getFactory().sendCancelamentoReturnNFSe(
						FilaScanner.extractDocument(docRetorno),
						cancelamento.getEmitente().getParametro(),
						cancelamento.getChave(), numero, serie,
						IntegrationFactory.EXTENSAO_XML, cancelamento.getFila());
			} catch (ParserConfigurationException e) {
				// Only ParserConfigurationException is caught; in that case the return is logged
				// and not sent.
				LOGGER.error(e, e.getCause());
			}
		} else {
			try {
				// The emitente, wrapped in a one-entry map under the key "emitente", selects the
				// factory whose cancellation builder produces the return document.
				Document docRetorno = AbstractTypeFactory
						.getFactory(
								Collections.singletonMap("emitente",
										cancelamento.getEmitente()))
						.getCancelamentoFactory()
						.geraDocumentoRetorno(cancelamento);
				String fileContents = FilaScanner.extractDocument(docRetorno);
				String numero = String.valueOf(cancelamento.getDocumento()
						.getNumeroDocumento());
				String serie = cancelamento.getDocumento()
						.getSerie();
				// Uses the same leading-zero strip as the unified path, with the null check folded
				// into the loop condition.
				while (serie != null && serie.startsWith("0"))
					serie = serie.substring(1);
				IntegrationFactory.getFactory().sendCancelamentoReturnNFSe(
						fileContents, cancelamento.getEmitente()
								.getParametro(), cancelamento.getChave(),
						numero, serie, IntegrationFactory.EXTENSAO_XML, cancelamento.getFila());
			} catch (ParserConfigurationException e) {
				LOGGER.error(e.getMessage());
			}
		}
	}

}
