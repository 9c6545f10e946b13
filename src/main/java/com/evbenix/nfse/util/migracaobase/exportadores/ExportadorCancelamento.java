/*
 * Exports an issuer's authorized cancellations into a zip archive, one XML file per cancellation.
 * exportar loads the records and has criarDocumento wrap each one's distribution document with an
 * infoDoc element of its stored fields. The result is written as UTF-8 under Cancelamento/. Along
 * the way it records a percentage in the shared status map and collects the queues referenced by
 * the processed cancellations into a set that getFila exposes. Errors are logged and not rethrown,
 * so a failure only shows as a shorter archive.
 */
package com.evbenix.nfse.util.migracaobase.exportadores;

import com.evbenix.commons.xml.XMLUtils;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.input.text.types.intf.TypeUtils;
import com.evbenix.sped.input.typefactory.AbstractTypeFactory;
import com.evbenix.sped.input.typefactory.intf.CancelamentoTypeFactory;
import com.evbenix.sped.model.Cancelamento;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Fila;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.status.CancelamentoStatus;
import com.evbenix.sped.monitor.fila.FilaScanner;
import com.evbenix.sped.util.migracaobase.exportadores.Exportador;
import com.evbenix.sped.util.migracaobase.exportadores.IExportador;
import com.google.common.annotations.VisibleForTesting;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class ExportadorCancelamento extends Exportador implements IExportador {

	private static final Logger LOGGER = Logger.getLogger(ExportadorCancelamento.class);
	
	private final Emitente emitente;
	private final Map<String, String> status;
	/**
	 * Accumulates over the exportar run and is returned as is by getFila; repeats collapse
	 * according to Fila's equals and hashCode.
	 */
	private final Set<Fila> filas = new HashSet<Fila>();
	
	public ExportadorCancelamento(Emitente emitente, Map<String, String> status) {
		this.emitente = emitente;
		this.status = status;
	}

	@Override
	public void exportar(ZipOutputStream zos) {
		try {
			// An SQLException here, or an IOException from any zip write below, ends the whole
			// export at that point; entries already written stay in the stream.
			Collection<Cancelamento<IDocumento>> cancelamentos = AbstractDAOFactory.getFactory().getCancelamentoDAO()
					.getCancelamentoPorStatus(emitente, null, CancelamentoStatus.CANCELAMENTO_AUTORIZADO, null);
			// One type factory, keyed by the issuer, is built once and reused for every
			// cancellation.
			CancelamentoTypeFactory cancelamentoFactory = AbstractTypeFactory.getFactory(Collections.singletonMap("emitente", emitente)).getCancelamentoFactory();
			int size = cancelamentos.size();
			// c counts only cancellations that produced bytes, so a skipped record does not
			// advance the percentage; for 4 records with one failure the last update passes c = 3
			// against size 4.
			int c = 0;
			for (Cancelamento<IDocumento> cancelamento : cancelamentos) {
				byte[] cancelamentoBytes = criarDocumento(cancelamentoFactory, cancelamento);
				if (cancelamentoBytes != null) {
					c++;
					// ZipOutputStream rejects a repeated entry name with a ZipException, which is
					// an IOException, so two cancellations with the same key stop the export at
					// the second one.
					zos.putNextEntry(new ZipEntry(getNomeArquivo(cancelamento)));
					zos.write(cancelamentoBytes);
					zos.flush();
					status.put("progressoEmitente", (getNumberAsString(getDoneStatus(size, c)) + '%'));
				}
			}
		} catch (SQLException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns null when the XML cannot be built or serialized, which makes exportar skip the
	 * record. The queue is recorded before that attempt, so it is kept even when this cancellation
	 * yields no file.
	 */
	private byte[] criarDocumento(CancelamentoTypeFactory cancelamentoFactory, Cancelamento<IDocumento> cancelamento) {
		if (cancelamento.getFila() != null) {
			getFila().add(cancelamento.getFila());
		}
		byte[] cancelamentoBytes = null;
		try {
			Document document = criaInformacoesDocumento(cancelamentoFactory.geraDocumentoDistribuicao(cancelamento), cancelamento);
			cancelamentoBytes = FilaScanner.extractDocument(document, "UTF-8").getBytes("UTF-8");
		} catch (ParserConfigurationException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (SAXException e) {
			LOGGER.error(e.getMessage(), e);
		} catch (IOException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return cancelamentoBytes;
	}

	private String getNomeArquivo(Cancelamento<IDocumento> cancelamento) {
		return "Cancelamento/" + cancelamento.getChave() + ".xml";
	}
	
	@Override
	public Set<Fila> getFila() {
		return filas;
	}
	
	/**
	 * Builds a root element whose first child is infoDoc and, when the distribution document is
	 * non-null, a deep copy of that document's root element after it. importNode is needed because
	 * DOM does not allow appending a node owned by another Document.
	 */
	@VisibleForTesting
	protected Document criaInformacoesDocumento(Document document, Cancelamento<IDocumento> cancelamento) throws ParserConfigurationException, SAXException, IOException {
		Document docXML = XMLUtils.newDocument();
		Element root = docXML.createElement("root");
		docXML.appendChild(root);

		Element infoDoc = criaTagInfoDoc(docXML, cancelamento);
		root.appendChild(infoDoc);

		if (document != null) {
			root.appendChild(docXML.importNode(document.getDocumentElement(), true));
		}

		return docXML;
	}
	
	/**
	 * The call order sets the child order inside infoDoc: primary, additional, status and then raw
	 * XML fields.
	 */
	private Element criaTagInfoDoc(Document doc, Cancelamento<IDocumento> cancelamento) {
		Element infoDoc = doc.createElement("infoDoc");
		criaTagsPrimarias(doc, infoDoc, cancelamento);

		criaTagsAdicionais(doc, infoDoc, cancelamento);
		criaTagsStatus(doc, infoDoc, cancelamento);
		criaTagsXml(doc, infoDoc, cancelamento);

		return infoDoc;
	}

	private void criaTagsPrimarias(Document doc, Element infoDoc, Cancelamento<IDocumento> cancelamento) {
		// Values are passed as produced, nulls included; how a null value becomes an element is up
		// to TypeUtils.
		TypeUtils.createElementAndAdd("chave", cancelamento.getChave(), doc, infoDoc);
		TypeUtils.createElementAndAdd("chaveDoc", getChaveDoc(cancelamento.getDocumento()), doc, infoDoc);
		TypeUtils.createElementAndAdd("ambiente", getNumberAsString(cancelamento.getTipoAmbiente()), doc, infoDoc);
		TypeUtils.createElementAndAdd("protocolo", cancelamento.getProtocolo(), doc, infoDoc);
		TypeUtils.createElementAndAdd("serie", cancelamento.getSerie(), doc, infoDoc);
		TypeUtils.createElementAndAdd("signature", cancelamento.getSignature(), doc, infoDoc);
	}

	private void criaTagsAdicionais(Document doc, Element infoDoc, Cancelamento<IDocumento> cancelamento) {
		TypeUtils.createElementAndAdd("dataRecebimento", getDateAsString(cancelamento.getDataRecebimento()), doc, infoDoc);
		TypeUtils.createElementAndAdd("emitente", getEmitenteCnpj(cancelamento.getEmitente()), doc, infoDoc);
		TypeUtils.createElementAndAdd("tentativasEmail", getNumberAsString(cancelamento.getTentativasEmail()), doc, infoDoc);
		TypeUtils.createElementAndAdd("uf", getNumberAsString(cancelamento.getUf()), doc, infoDoc);
		TypeUtils.createElementAndAdd("versao", cancelamento.getVersao(), doc, infoDoc);
		TypeUtils.createElementAndAdd("versaoAplicativo", cancelamento.getVersaoAplicativo(), doc, infoDoc);
	}

	private void criaTagsStatus(Document doc, Element infoDoc, Cancelamento<IDocumento> cancelamento) {
		TypeUtils.createElementAndAdd("motivo", cancelamento.getMotivo(), doc, infoDoc);
		TypeUtils.createElementAndAdd("status", getStatus(cancelamento.getStatus()), doc, infoDoc);
		TypeUtils.createElementAndAdd("statusSefaz", cancelamento.getStatusSefaz(), doc, infoDoc);
	}

	private void criaTagsXml(Document doc, Element infoDoc, Cancelamento<IDocumento> cancelamento) {
		TypeUtils.createElementAndAdd("xmlEnvio", getByteArrayAsString(cancelamento.getXmlEnvio()), doc, infoDoc);
		TypeUtils.createElementAndAdd("xmlEnvioExtendido", getByteArrayAsString(cancelamento.getXmlEnvioExtendido()), doc, infoDoc);
		TypeUtils.createElementAndAdd("xmlRetorno", getByteArrayAsString(cancelamento.getXmlRetorno()), doc, infoDoc);
	}

	/**
	 * A cancellation without a linked document yields a null chaveDoc value rather than an
	 * exception.
	 */
	private String getChaveDoc(IDocumento doc) {
		if (doc != null) {
			return doc.getChave();
		}
		return null;
	}
	
	/**
	 * Uses String.valueOf, which gives the enum's toString, whereas ExportadorDocSaida writes
	 * name() for its status.
	 */
	private String getStatus(CancelamentoStatus status) {
		if (status != null) {
			return String.valueOf(status);
		}
		return null;
	}
}
