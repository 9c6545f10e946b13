/*
 * Base for the workers that each handle one record of the input queue. run calls the subclass's
 * read, which either persists the record's documents through process or splits converted XML back
 * into the queue through reenviaParaFilaDeEntrada. Each outcome writes the record's status through
 * the entry DAO: processed, or error with a reason cut to 255 characters. getFornecedorXsd and
 * transformUsingXslMap let a subclass find the city's supplier and apply its XSL map first; in
 * that case usingMap tells process to skip the factory's init.
 */
package com.evbenix.nfse.monitor.fila;

import com.evbenix.nfse.util.Util;
import com.evbenix.nfse.validator.IdentificationValidatorException;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.dao.jpa.JPAUtil;
import com.evbenix.sped.input.typefactory.TypeFactory;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Entry;
import com.evbenix.sped.model.Fila;
import com.evbenix.sped.model.FornecedorXsd;
import com.evbenix.sped.model.status.QueueMessageType;
import com.evbenix.sped.model.status.QueueStatus;
import com.evbenix.sped.model.to.EntryDocTO;
import com.evbenix.sped.model.to.EntryTO;
import com.evbenix.sped.model.to.FilaTO;
import com.evbenix.sped.model.to.PrefeituraTO;
import com.evbenix.sped.monitor.fila.FilaScanner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Processes one record of the input queue, in a thread of EntryProcessorThreadPool.
 */
public abstract class EntryProcessor implements Runnable {

	private static final Logger LOG = Logger.getLogger(EntryProcessor.class);

	/**
	 * The record handled; its id goes into logs, and its message id, app name and login are copied
	 * into the records it spawns.
	 */
	private final Entry entry;

	/**
	 * Whether the documents came through the supplier's XSL map; set by read, passed to process.
	 */
	protected boolean usingMap;

	protected EntryProcessor(final Entry entry) {
		this.entry = entry;
	}

	public Entry getEntry() {
		return entry;
	}

	/**
	 * Reads the record and does its work.
	 */
	public abstract void read();

	@Override
	public void run() {
		// run only delegates, so read has to catch its own failures; anything it throws leaves run
		// uncaught.
		read();
	}

	/**
	 * The type factory of the record; null for a record that needs none.
	 */
	protected TypeFactory getTypeFactory() {
		// Subclasses that persist through a factory override this.
		return null;
	}

	protected static String extractDocument(Document document) {
		return FilaScanner.extractDocument(document);
	}

	/**
	 * Records the CNPJ of the emitter that owns the record.
	 */
	protected void setOwner(String owner) {
		entry.setOwnerIdentifier(owner);
	}

	/**
	 * Ends the record in error, with the reason (cut to the column's 255 characters).
	 */
	protected void rejectToSource(String motivo) {
		LOG.error("Registro da fila de entrada " + entry.getId() + " rejeitado: " + motivo);
		// String.valueOf turns a null reason into the text "null" before left cuts it, so a
		// 300-character message is stored as its first 255 characters.
		AbstractDAOFactory.getFactory().getEntryDAO().updateStatus(entry, QueueStatus.MSG_STATUS_ERROR, StringUtils.left(String.valueOf(motivo), 255));
	}

	/**
	 * Persists one document of the record through the type factory: a failed identification, an
	 * unknown emitter or a failure to persist ends the record in error with the reason (and the
	 * failure goes on to the caller); otherwise the record is processed, with the document's key.
	 * The documents are prepared by the factory's init, unless they came through the XSL map and
	 * are already in the city's layout.
	 */
	protected void process(TypeFactory typeFactory, Document documento, Document documentoExtendido, String descricao, IdentificationValidatorException validatorException,
			boolean usingMap) throws Exception {
		// A failed identification ends the record before the factory is used, and no exception is
		// raised.
		if (validatorException != null) {
			rejectToSource(validatorException.getMessage());
			return;
		}
		try {
			// With the map the given pair is used as is; otherwise init returns the prepared pair.
			// Index 0 is always the main document and index 1 the extended one.
			Document[] documentos = usingMap ? new Document[] {documento, documentoExtendido} : typeFactory.init(documento, documentoExtendido);
			Emitente emitente = typeFactory.getEmitente(documentos[0], documentos[1]);
			// An unknown emitter ends the record without throwing and without persisting.
			if (emitente == null) {
				rejectToSource("Emitente nao cadastrado: " + descricao);
				return;
			}
			typeFactory.persist(emitente, documentos[0], documentos[1], getFila(), false, null);
			// The status is checked again because the record may already be in error by this
			// point. Only otherwise is it marked processed, carrying the emitter's CNPJ and the
			// document key.
			if (!QueueStatus.MSG_STATUS_ERROR.getCode().equals(entry.getStatus())) {
				entry.setOwnerIdentifier(String.valueOf(emitente.getCnpj()));
				entry.setDocIdentifier(typeFactory.getChave(documentos[0], documentos[1]));
				AbstractDAOFactory.getFactory().getEntryDAO().updateStatus(entry, QueueStatus.MSG_STATUS_PROCESSED, null);
			}
		} catch (Exception e) {
			// Any failure, from init, getEmitente, persist or getChave, marks the record in error
			// and is rethrown so the caller also sees it.
			rejectToSource(e.getMessage());
			throw e;
		}
	}

	/**
	 * The queue of the record: the code before the first '-' of its message id; null when there is
	 * none.
	 */
	private Fila getFila() {
		// substringBefore returns the whole id when there is no '-'. For example, "12-abc" and
		// "12" both give queue 12, while "x-1" or a null id give null, since isDigits is false for
		// them.
		String codigo = StringUtils.substringBefore(entry.getAppMsgId(), "-");
		return NumberUtils.isDigits(codigo) ? JPAUtil.buscar(FilaTO.class, Integer.valueOf(codigo)) : null;
	}

	/**
	 * The supplier of the city the document names (its first Identificador: IBGE code, or SIAFI
	 * with 4 digits); null when it names none or the city is not registered.
	 */
	protected FornecedorXsd getFornecedorXsd(Document documento) {
		// Only the first Identificador in document order counts. Its text is trimmed before the
		// digit test, and a digit string beyond int range makes Integer.valueOf throw
		// NumberFormatException.
		Node identificador = documento.getElementsByTagName("Identificador").item(0);
		if (identificador == null || !NumberUtils.isDigits(identificador.getTextContent().trim())) {
			return null;
		}
		Integer codigo = Integer.valueOf(identificador.getTextContent().trim());
		// The length is taken from the trimmed text, so "0123" is treated as SIAFI even though its
		// value is 123; any other length is looked up directly as IBGE.
		if (identificador.getTextContent().trim().length() == 4) {
			codigo = Util.deParaCodigoCidades(codigo, "SIAFI", "IBGE");
		}
		PrefeituraTO prefeitura = (PrefeituraTO) JPAUtil.retornarObjeto("select p from PrefeituraTO p where p.codigoIbge = :codigo",
				new JPAUtil.Parametro("codigo", codigo));
		return prefeitura == null ? null : prefeitura.getFornecedorXsd();
	}

	/**
	 * The document transformed by the supplier's XSL map.
	 */
	protected byte[] transformUsingXslMap(byte[] documento, FornecedorXsd fornecedorXsd) throws TransformerException {
		ByteArrayOutputStream saida = new ByteArrayOutputStream();
		// Each call builds a new TransformerFactory and compiles the supplier's xslmap bytes as
		// the stylesheet, then writes the output to memory.
		TransformerFactory.newInstance().newTransformer(new StreamSource(new ByteArrayInputStream(fornecedorXsd.getXslmap())))
				.transform(new StreamSource(new ByteArrayInputStream(documento)), new StreamResult(saida));
		return saida.toByteArray();
	}

	/**
	 * Puts the converted XML into the input queue as new XML records of the type, one for each
	 * element under its root (the XML intake takes one RPS or cancellation a record), and ends this
	 * record processed; with no XML to send the record ends in error.
	 */
	protected void reenviaParaFilaDeEntrada(byte[] xml, QueueMessageType type) throws Exception {
		// Null or empty input ends the record in error without throwing.
		if (xml == null || xml.length == 0) {
			rejectToSource("Nao foi possivel converter o arquivo para XML");
			return;
		}
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness keeps element namespaces intact when parts are imported into new
		// documents.
		factory.setNamespaceAware(true);
		Document documento = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
		Element raiz = documento.getDocumentElement();
		// Only element children become records; whitespace, text and comments between them are
		// skipped.
		for (Node filho = raiz.getFirstChild(); filho != null; filho = filho.getNextSibling()) {
			if (filho instanceof Element) {
				Document parte = factory.newDocumentBuilder().newDocument();
				// A shallow import copies the root's name and attributes without children, and the
				// single child is then imported deep. A root holding three RPS elements thus
				// yields three records, each with the root wrapping one RPS.
				Node raizParte = parte.appendChild(parte.importNode(raiz, false));
				raizParte.appendChild(parte.importNode(filho, true));
				ByteArrayOutputStream saida = new ByteArrayOutputStream();
				// An identity Transformer serializes the part to bytes.
				TransformerFactory.newInstance().newTransformer().transform(new DOMSource(parte), new StreamResult(saida));
				inserirEntrada(saida.toByteArray(), type);
			}
		}
		// Marked processed only after every part was inserted; a failure midway leaves the earlier
		// parts in the queue and throws to the caller.
		AbstractDAOFactory.getFactory().getEntryDAO().updateStatus(entry, QueueStatus.MSG_STATUS_PROCESSED, null);
	}

	/**
	 * The new record copies this record's message id, app name and login, so getFila resolves the
	 * same queue for it. It starts as a new XML record of the given type.
	 */
	private void inserirEntrada(byte[] xml, QueueMessageType type) {
		EntryDocTO entryDoc = new EntryDocTO();
		entryDoc.setMessage(xml);
		EntryTO novo = new EntryTO();
		novo.setAppMsgId(entry.getAppMsgId());
		novo.setAppName(entry.getAppName());
		novo.setLogin(entry.getLogin());
		novo.setExtension("xml");
		novo.setType(type.getCode());
		novo.setStatus(QueueStatus.MSG_STATUS_NEW.getCode());
		novo.setCreationDate(new Date());
		novo.setEntryDoc(entryDoc);
		JPAUtil.inserir(novo);
	}
}
