/*
 * Exports an issuer's output service invoices into a zip archive under Saida/, one entry per
 * document. exportar loads every document in an authorized or cancellation-related status and asks
 * the type factory for its distribution data. criarDocumento then turns that data into bytes: XML
 * data is parsed and wrapped with an infoDoc element of the stored fields, and text data is
 * written unchanged. The file extension follows the distribution type, and a progress percentage
 * goes into the shared status map after each document. Queues referenced by the documents are
 * collected into a set exposed by getFila.
 */
package com.evbenix.nfse.util.migracaobase.exportadores;

import com.evbenix.commons.xml.XMLUtils;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.input.text.types.intf.TypeUtils;
import com.evbenix.sped.input.typefactory.AbstractTypeFactory;
import com.evbenix.sped.input.typefactory.DadosDistribuicao;
import com.evbenix.sped.input.typefactory.DocumentoTypeFactory;
import com.evbenix.sped.input.typefactory.TipoDadoDistribuicao;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Fila;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.model.status.TipoIntegracao;
import com.evbenix.sped.monitor.fila.FilaScanner;
import com.evbenix.sped.util.migracaobase.exportadores.Exportador;
import com.evbenix.sped.util.migracaobase.exportadores.IExportador;
import com.google.common.annotations.VisibleForTesting;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ExportadorDocSaida extends Exportador implements IExportador {

	private static final Logger LOGGER = Logger.getLogger(ExportadorDocSaida.class);
	
	private final Map<String, String> status;
	private final Emitente emitente;
	/**
	 * Accumulates over the exportar run and is returned as is by getFila; repeats collapse
	 * according to Fila's equals and hashCode.
	 */
	private final Set<Fila> filas = new HashSet<Fila>();
	
	public ExportadorDocSaida(Map<String, String> status, Emitente emitente) {
		this.status = status;
		this.emitente = emitente;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void exportar(ZipOutputStream zos) {
		// Every element is later cast to NFSe, so the list must hold only NFSe instances; a
		// ClassCastException is not caught and would end the export.
		List<IDocumento> documentos = AbstractDAOFactory.getFactory().getDocumentoDAO()
				.getDocumentosPorStatus(emitente,
						DocumentoStatus.AUTORIZADA, DocumentoStatus.RECEBIDA_OFF_LINE,
						DocumentoStatus.AUTORIZADA_OFF_LINE, DocumentoStatus.AGUARDANDO_CANCELAMENTO, 
						DocumentoStatus.AGUARDANDO_ACEITE_CANCELAMENTO, DocumentoStatus.CANCELADO,
						DocumentoStatus.CANCELADO_OFFLINE, DocumentoStatus.ERRO_CANCELAMENT0);
		DocumentoTypeFactory documentoFactory = AbstractTypeFactory.getFactory(Collections.singletonMap("emitente", emitente)).getDocumentoFactory();
		int size = documentos.size();
		// The index d also feeds the progress figure below.
		for (int d = 0; d < size; d++) {
			// The try is inside the loop, so an IOException from one document is logged and the
			// next document is still exported, unlike the cancellation exporter, which stops at
			// its first failure.
			try {
				NFSe documento = (NFSe) documentos.get(d);
				// A null entry writes nothing but still updates the progress.
				if (documento != null) {
					DadosDistribuicao dadosDistribuicao = documentoFactory.geraDocumentoDistribuicao(documento);
					byte[] docBytes = criarDocumento(dadosDistribuicao, documento);
					if (docBytes != null) {
						zos.putNextEntry(new ZipEntry(getNomeArquivo(documento, dadosDistribuicao)));
						zos.write(docBytes);
						zos.flush();
					}
				}
				// Progress uses the zero-based index d, counted whether or not a file was written;
				// for 10 documents the last update passes d = 9. The update is skipped for a
				// document whose write threw an IOException.
				status.put("progressoEmitente", (getNumberAsString(Double.valueOf(getDoneStatus(size, d))) + '%'));
			} catch (IOException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		
	}

	/**
	 * Returns null, and so no zip entry, when the distribution type is neither XML nor TXT, when
	 * parsing or serializing fails, or for TXT with no data. The queue is recorded first, so it is
	 * kept even then.
	 */
	private byte[] criarDocumento(DadosDistribuicao dadosDistribuicao, NFSe documento) {
		if (documento.getFila() != null) {
			filas.add(documento.getFila());
		}
		byte[] documentoBytes = null;
		try {
			if (TipoDadoDistribuicao.XML.equals(getTipoDistribuicao(dadosDistribuicao))) {
				Document docDistribuicao = null;
				// An XML type with no data still produces a file, whose root holds only infoDoc.
				if (dadosDistribuicao.getData() != null) {
					docDistribuicao = XMLUtils.parse(new ByteArrayInputStream(dadosDistribuicao.getData()));
				}
				Document document = criaInformacoesDocumento(docDistribuicao, documento);
				documentoBytes = FilaScanner.extractDocument(document, "UTF-8").getBytes("UTF-8");
			} else if (TipoDadoDistribuicao.TXT.equals(getTipoDistribuicao(dadosDistribuicao))) {
				// Text data is exported as raw bytes, without the infoDoc wrapper, so the stored
				// fields of such a document are not written.
				documentoBytes = dadosDistribuicao.getData();
			}
		} catch (SAXException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (ParserConfigurationException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return documentoBytes;
	}
	
	/**
	 * Only reached when criarDocumento returned bytes, so the type is XML or TXT and the extension
	 * is not null; for key 123 and a type with a blank extension the name is Saida/123.xml.
	 */
	private String getNomeArquivo(NFSe documento, DadosDistribuicao dadosDistribuicao) {
		return "Saida/" + documento.getChave() + '.' + getExtensao(getTipoDistribuicao(dadosDistribuicao));
	}
	
	@Override
	public Set<Fila> getFila() {
		return filas;
	}

	/**
	 * Builds a root element whose first child is infoDoc and, when the parsed distribution
	 * document is non-null, a deep copy of its root element after it; importNode is needed because
	 * DOM does not allow appending a node owned by another Document.
	 */
	@VisibleForTesting
	protected Document criaInformacoesDocumento(Document document, NFSe documento) throws ParserConfigurationException, SAXException, IOException {
		Document doc = XMLUtils.newDocument();
		Element root = doc.createElement("root");
		doc.appendChild(root);

		Element infoDoc = criaTagInfoDoc(doc, documento);
		root.appendChild(infoDoc);

		if (document != null) {
			root.appendChild(doc.importNode(document.getDocumentElement(), true));
		}

		return doc;
	}
	
	/**
	 * The call order sets the child order inside infoDoc: primary, additional, status, type,
	 * counter and then payload fields.
	 */
	private Element criaTagInfoDoc(Document doc, NFSe documento) {
		Element infoDoc = doc.createElement("infoDoc");
		criaTagsPrimarias(doc, infoDoc, documento);

		criaTagsAdicionais(doc, infoDoc, documento);
		criaTagsStatus(doc, infoDoc, documento);
		criaTagsTipo(doc, infoDoc, documento);
		criaTagsContadores(doc, infoDoc, documento);
		criaTagsXml(doc, infoDoc, documento);

		return infoDoc;
	}

	private void criaTagsPrimarias(Document doc, Element infoDoc, NFSe documento) {
		TypeUtils.createElementAndAdd("chave", documento.getChave(), doc, infoDoc);
		TypeUtils.createElementAndAdd("serie", documento.getSerie(), doc, infoDoc);
		TypeUtils.createElementAndAdd("ambiente", getNumberAsString(documento.getAmbiente()), doc, infoDoc);
		TypeUtils.createElementAndAdd("numeroDocumento", getNumberAsString(documento.getNumeroDocumento()), doc, infoDoc);
		TypeUtils.createElementAndAdd("numeroNfse", getNumberAsString(documento.getNumeroNFSe()), doc, infoDoc);
		TypeUtils.createElementAndAdd("chaveNfse", documento.getChaveNFSe(), doc, infoDoc);
		TypeUtils.createElementAndAdd("protocoloCancelamento", documento.getProtocoloCancelamento(), doc, infoDoc);
		TypeUtils.createElementAndAdd("protocoloEnvio", documento.getProtocoloEnvio(), doc, infoDoc);
		TypeUtils.createElementAndAdd("protocoloRecebimento", documento.getProtocoloRecebimento(), doc, infoDoc);
	}
	
	private void criaTagsAdicionais(Document doc, Element infoDoc, NFSe documento) {
		TypeUtils.createElementAndAdd("dataEmissao", getDateAsString(documento.getDataEmissao()), doc, infoDoc);
		TypeUtils.createElementAndAdd("dataRecebimento", getDateAsString(documento.getDataRecebimento()), doc, infoDoc);
		TypeUtils.createElementAndAdd("emitente", getEmitenteCnpj(documento.getEmitente()), doc, infoDoc);
		TypeUtils.createElementAndAdd("municipioTomador", documento.getMunicipioTomador(), doc, infoDoc);
		TypeUtils.createElementAndAdd("municipioPrestacao", documento.getMunicipioPrestacao(), doc, infoDoc);
		TypeUtils.createElementAndAdd("emails", documento.getEmails(), doc, infoDoc);
		TypeUtils.createElementAndAdd("emailsSucesso", documento.getEmailsSucesso(), doc, infoDoc);
		// Stores the queue's code, through the getFila(Fila) overload, not the set accessor.
		TypeUtils.createElementAndAdd("fila", getFila(documento.getFila()), doc, infoDoc);
		// Unescaped first because the DOM serializer escapes the text again; a stored &amp; would
		// otherwise come out as &amp;amp;.
		TypeUtils.createElementAndAdd("urlimp", StringEscapeUtils.unescapeXml(documento.getUrlImp()), doc, infoDoc);
	}
	
	private void criaTagsStatus(Document doc, Element infoDoc, NFSe documento) {
		TypeUtils.createElementAndAdd("codigoMensagemSefaz", documento.getCodigoMensagemSefaz(), doc, infoDoc);
		TypeUtils.createElementAndAdd("mensagemSefaz", documento.getMensagemSefaz(), doc, infoDoc);
		TypeUtils.createElementAndAdd("motivo", documento.getMotivo(), doc, infoDoc);
		TypeUtils.createElementAndAdd("status", getStatus(documento.getStatus()), doc, infoDoc);
		TypeUtils.createElementAndAdd("statusSefaz", documento.getStatusSefaz(), doc, infoDoc);
	}
	
	private void criaTagsTipo(Document doc, Element infoDoc, NFSe documento) {
		TypeUtils.createElementAndAdd("tipoEnvio", getCharAsString(documento.getTipoEnvio()), doc, infoDoc);
		TypeUtils.createElementAndAdd("tipoImpressao", getCharAsString(documento.getTipoImpressao()), doc, infoDoc);
		TypeUtils.createElementAndAdd("tipoIntegracao", getTipoIntegracao(documento.getTipoIntegracao()), doc, infoDoc);
	}
	
	private void criaTagsContadores(Document doc, Element infoDoc, NFSe documento) {
		TypeUtils.createElementAndAdd("tentativasRetorno", getNumberAsString(documento.getTentativasRetorno()), doc, infoDoc);
		TypeUtils.createElementAndAdd("quantidadeImpressoes", getNumberAsString(documento.getQuantidadeImpressoes()), doc, infoDoc);
		TypeUtils.createElementAndAdd("tentativasEmail", getNumberAsString(documento.getTentativasEmail()), doc, infoDoc);
	}
	
	/**
	 * Each stored payload is turned into text by the inherited getByteArrayAsString and placed as
	 * element text.
	 */
	private void criaTagsXml(Document doc, Element infoDoc, NFSe documento) {
		TypeUtils.createElementAndAdd("dadosEnvio", getByteArrayAsString(documento.getDadosEnvio()), doc, infoDoc);
		TypeUtils.createElementAndAdd("dadosExtendidos", getByteArrayAsString(documento.getDadosExtendidos()), doc, infoDoc);
		TypeUtils.createElementAndAdd("dadosNFSe", getByteArrayAsString(documento.getXmlDadosNFSe()), doc, infoDoc);
		TypeUtils.createElementAndAdd("dadosRetorno", getByteArrayAsString(documento.getDadosRetorno()), doc, infoDoc);
		TypeUtils.createElementAndAdd("dadosUnificado", getByteArrayAsString(documento.getDadosOriginais()), doc, infoDoc);
		TypeUtils.createElementAndAdd("dadosTelnolia", getByteArrayAsString(documento.getDadosTelnoliaOriginais()), doc, infoDoc);
		TypeUtils.createElementAndAdd("dadosTotvs", getByteArrayAsString(documento.getDadosTotvsOriginais()), doc, infoDoc);
	}
	
	/**
	 * Overload of getFila that converts one queue to its code text; a null queue gives null.
	 */
	private String getFila(Fila fila) {
		if (fila != null) {
			return getNumberAsString(fila.getCodigo());
		}
		return null;
	}
	
	/**
	 * Writes the constant name through name(), unaffected by any toString override.
	 */
	private String getStatus(DocumentoStatus status) {
		if (status != null) {
			return status.name();
		}
		return null;
	}
	
	/**
	 * Exports the numeric code of the integration type, not its name.
	 */
	private String getTipoIntegracao(TipoIntegracao tipo) {
		if (tipo != null) {
			return getNumberAsString(tipo.getCode());
		}
		return null;
	}
	
	private TipoDadoDistribuicao getTipoDistribuicao(DadosDistribuicao dadosDistribuicao) {
		if (dadosDistribuicao != null) {
			return dadosDistribuicao.getTipo();
		}
		return null;
	}
	
	/**
	 * Falls back to xml when the type's extension is null, empty or whitespace; a null type gives
	 * null.
	 */
	private String getExtensao(TipoDadoDistribuicao tipo) {
		if (tipo != null) {
			return StringUtils.defaultIfBlank(tipo.getExtensao(), "xml");
		}
		return null;
	}
}
