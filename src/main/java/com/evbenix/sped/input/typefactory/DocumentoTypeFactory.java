/*
 * Base of the document factories. Subclasses supply the record types through the shared static
 * MAP, create the document model, and read its number, series and date from the built documents.
 * innerPersist then assembles the model, stores it through verificaDocumento and writes a history
 * entry. removerBoletos clears the stored boletos by the document's key and emitter code.
 */
package com.evbenix.sped.input.typefactory;

import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.exception.DocumentoAutorizadoException;
import com.evbenix.sped.exception.DocumentoEmProcessamentoException;
import com.evbenix.sped.input.text.types.intf.Type;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Fila;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.model.status.HistoricoStatus;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Type factory of a fiscal document (an RPS): its record types, in MAP, and the building and
 * persistence of the document from the pair of documents the records gave.
 */
public abstract class DocumentoTypeFactory extends TypeFactory {

	private static final Logger LOGGER = Logger.getLogger(DocumentoTypeFactory.class);

	/**
	 * Record code to its type; each product's factory fills it.
	 */
	protected static final Map<String, Type> MAP = new HashMap<String, Type>();

	public abstract IDocumento newInstance();

	public abstract Document geraDocumentoRetorno(IDocumento documento) throws ParserConfigurationException;

	public abstract DadosDistribuicao geraDocumentoDistribuicao(IDocumento documento);

	public abstract Long getNNFIni(Document doc, Document docExtendido);

	public abstract String getSerie(Document doc, Document docExtendido);

	/**
	 * The issue date as the document holds it (yyyy-MM-ddTHH:mm:ss), or null.
	 */
	protected abstract String getDataEmissao(Document doc, Document docExtendido);

	protected abstract IDocumento criarDocumento(String chave, Emitente emitente, Document document, Document extendedDocument, DocumentoStatus status);

	/**
	 * Checks the document against the stored ones and stores it.
	 */
	public abstract void verificaDocumento(IDocumento documento) throws SQLException, DocumentoAutorizadoException, DocumentoEmProcessamentoException;

	/**
	 * Builds the document RECEIVED (REJEITADA, with the reason, when it failed its schema), with
	 * its number, series, issue date and queue, stores it through verificaDocumento and logs it in
	 * the document's history.
	 */
	protected void innerPersist(Document doc, Document documentoExtendido, Emitente emitente, Fila fila, Long numeroNota, boolean erroXSD, String motivo)
			throws SQLException, DocumentoAutorizadoException, DocumentoEmProcessamentoException {
		// The key is read first so it can go into the failure message if criarDocumento gives
		// null.
		String chave = getChave(doc, documentoExtendido);
		// A schema failure does not stop persistence: the document is still built and stored, only
		// with REJEITADA status and the reason as its motivo.
		IDocumento documento = criarDocumento(chave, emitente, doc, documentoExtendido, erroXSD ? DocumentoStatus.REJEITADA : DocumentoStatus.RECEIVED);
		if (documento == null) {
			throw new IllegalStateException("Nao foi possivel montar o documento " + chave);
		}
		documento.setNumeroDocumento(numeroNota);
		documento.setSerie(getSerie(doc, documentoExtendido));
		documento.setFila(fila);
		documento.setMotivo(motivo);
		String dataEmissao = getDataEmissao(doc, documentoExtendido);
		if (dataEmissao != null) {
			// DateUtils tries the full date-time pattern, then the date-only one. A value matching
			// neither is logged and the date stays unset, and persistence goes on.
			try {
				documento.setDataEmissao(DateUtils.parseDate(dataEmissao, "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd"));
			} catch (ParseException e) {
				LOGGER.warn("Data de emissao invalida: " + dataEmissao);
			}
		}
		// verificaDocumento may throw for an already authorized document or one still in
		// processing. In that case no history entry is written.
		verificaDocumento(documento);
		// On a schema failure the history gets the rejection reason with ERRO; otherwise it gets a
		// fixed received message with SUCESSO.
		AbstractDAOFactory.getFactory().getHistoricoDAO().log(documento.getChave(), emitente, erroXSD ? motivo : "Documento recebido",
				erroXSD ? HistoricoStatus.ERRO : HistoricoStatus.SUCESSO);
	}

	/**
	 * Removes the stored boletos of the document, which its file brings again.
	 */
	protected void removerBoletos(IDocumento documento) {
		// Removal goes by a one-key list and the emitter code, so the document must have an
		// emitter or this line throws NullPointerException.
		AbstractDAOFactory.getFactory().getBoletoDAO().removerBoletos(Collections.singletonList(documento.getChave()), documento.getEmitente().getCodigo());
	}
}
