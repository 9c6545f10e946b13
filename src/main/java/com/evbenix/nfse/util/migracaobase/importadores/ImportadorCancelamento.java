/*
 * Imports one cancellation record from an XML export: importar reads the stream as UTF-8, parses
 * it and hands the DOM to buscarInformacoes, which reads the infoDoc element. The issuer is found
 * by CNPJ, the cancelled NFSe by chaveDoc and issuer, and the cancellation by chave and issuer,
 * with a new instance built when none is found. Fields are copied from the XML only when the
 * issuer and the NFSe both exist and the overwrite rule allows it. The cancellation is then
 * inserted or updated, and the NFSe is saved with a history entry. The sobrescrever flag, fixed at
 * construction, is the only state and decides whether an existing cancellation may be replaced.
 */
package com.evbenix.nfse.util.migracaobase.importadores;

import com.evbenix.nfse.dao.AbstractNFSeDAOFactory;
import com.evbenix.nfse.dao.intf.NFSeDAO;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.dao.intf.CancelamentoDAO;
import com.evbenix.sped.dao.intf.EmitenteDAO;
import com.evbenix.sped.dao.intf.HistoricoDAO;
import com.evbenix.sped.input.text.types.intf.TypeUtils;
import com.evbenix.sped.model.Cancelamento;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.status.CancelamentoStatus;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.model.status.HistoricoStatus;
import com.evbenix.sped.util.StringUtil;
import com.evbenix.sped.util.migracaobase.importadores.IImportador;
import com.evbenix.sped.util.migracaobase.importadores.Importador;
import com.google.common.annotations.VisibleForTesting;

import java.io.InputStream;
import java.sql.SQLException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ImportadorCancelamento extends Importador implements IImportador {

	private static final Logger LOGGER = Logger.getLogger(ImportadorCancelamento.class);

	/**
	 * When false, a cancellation whose looked-up chave is already filled is left as it is; when
	 * true, it is overwritten with the XML values.
	 */
	private final boolean sobrescrever;

	public ImportadorCancelamento(final boolean sobrescrever) {
		this.sobrescrever = sobrescrever;
	}

	@Override
	public void importar(final InputStream inputStream) {
		try {
			final String xmlString = IOUtils.toString(inputStream, "UTF-8");

			final Document xml = StringUtil.StringToXmlDocument(xmlString);

			this.buscarInformacoes(xml);

		} catch (final Exception e) {
			LOGGER.error(e.getMessage(), e);
		}
	}

	@VisibleForTesting
	protected void buscarInformacoes(final Document doc) {
		final Element elRoot = doc.getDocumentElement();

		final Element elInfoDoc = TypeUtils.getElement(elRoot, "infoDoc");

		// The emitente element carries the issuer's CNPJ, converted to Long for the lookup; chave
		// identifies the cancellation and chaveDoc the NFSe it cancels.
		final Long cnpjEmitente = this.getStringAsLong(TypeUtils.getElementValue(elInfoDoc, "emitente"));

		final String chave = TypeUtils.getElementValue(elInfoDoc, "chave");

		final String chaveDoc = TypeUtils.getElementValue(elInfoDoc, "chaveDoc");

		final Emitente emitente = this.buscarEmitente(cnpjEmitente);

		// The NFSe is looked up before the cancellation so that a newly built cancellation can be
		// linked to it and take its fila.
		final NFSe documento = this.buscarDocumento(chaveDoc, emitente);

		final Cancelamento<IDocumento> cancelamento = this.buscarCancelamento(chave, emitente, documento);

		if (this.hasEmitente(emitente) && this.hasDocumento(documento) && this.podeInserirOuAtualizar(cancelamento)) {

			// Must be computed before buscarInformacoesCancelamento, which overwrites chave from
			// the XML: a cancellation whose chave is blank at this point is inserted, otherwise it
			// is updated.
			final boolean criar = StringUtils.isBlank(cancelamento.getChave());

			this.buscarInformacoesCancelamento(cancelamento, elInfoDoc);

			this.buscarXmlDocumentos(cancelamento, elInfoDoc);

			this.gravarCancelamento(cancelamento, criar);

			// Not reached when gravarCancelamento hit an SQL error, since that method throws it on.
			this.atualizarDocumento(cancelamento, documento);

		} else {

			// Each message below reflects one check on its own, so the sobrescrever message is
			// written whenever that option is off, whichever check caused the skip.
			LOGGER.error(new StringBuilder("Documento [").append(chave).append("] ignorado!").toString());

			if (!this.sobrescrever) {
				LOGGER.error("Documento já existe e a opção sobrescrever não foi acionada.");
			}

			if (!this.hasEmitente(emitente)) {
				LOGGER.error("O emitente alvo da importação não existe.");
			}

			if (!this.hasDocumento(documento)) {
				LOGGER.error("O documento do cancelamento não existe.");
			}
		}
	}

	@VisibleForTesting
	protected void buscarInformacoesCancelamento(final Cancelamento<IDocumento> cancelamento, final Element elInfoDoc) {
		// The three groups set separate properties of the cancellation, so their order has no
		// effect on the result.
		this.buscarInformacoesCancelamentoGeral(cancelamento, elInfoDoc);

		this.buscarInformacoesCancelamentoExtra(cancelamento, elInfoDoc);

		this.buscarInformacoesCancelamentoStatus(cancelamento, elInfoDoc);
	}

	private void buscarInformacoesCancelamentoGeral(final Cancelamento<IDocumento> cancelamento, final Element elInfoDoc) {
		cancelamento.setChave(this.getString(TypeUtils.getElementValue(elInfoDoc, "chave")));
		cancelamento.setTipoAmbiente(this.getStringAsInt(TypeUtils.getElementValue(elInfoDoc, "ambiente")));
		cancelamento.setProtocolo(this.getString(TypeUtils.getElementValue(elInfoDoc, "protocolo")));
		cancelamento.setSerie(this.getString(TypeUtils.getElementValue(elInfoDoc, "serie")));
		cancelamento.setSignature(this.getString(TypeUtils.getElementValue(elInfoDoc, "signature")));
	}

	private void buscarInformacoesCancelamentoExtra(final Cancelamento<IDocumento> cancelamento, final Element elInfoDoc) {
		cancelamento.setDataRecebimento(this.getStringAsDate(TypeUtils.getElementValue(elInfoDoc, "dataRecebimento")));
		cancelamento.setTentativasEmail(this.getStringAsInteger(TypeUtils.getElementValue(elInfoDoc, "tentativasEmail")));
		cancelamento.setUf(this.getStringAsInteger(TypeUtils.getElementValue(elInfoDoc, "uf")));
		cancelamento.setVersao(this.getString(TypeUtils.getElementValue(elInfoDoc, "versao")));
		cancelamento.setVersaoAplicativo(this.getString(TypeUtils.getElementValue(elInfoDoc, "versaoAplicativo")));
	}

	private void buscarInformacoesCancelamentoStatus(final Cancelamento<IDocumento> cancelamento, final Element elInfoDoc) {
		cancelamento.setMotivo(this.getString(TypeUtils.getElementValue(elInfoDoc, "motivo")));
		cancelamento.setStatus(this.getStatus(TypeUtils.getElementValue(elInfoDoc, "status")));
		cancelamento.setStatusSefaz(this.getString(TypeUtils.getElementValue(elInfoDoc, "statusSefaz")));
	}

	@VisibleForTesting
	protected void buscarXmlDocumentos(final Cancelamento<IDocumento> cancelamento, final Element elInfoDoc) {
		// The stored request, extended request and response XML are read as text and turned into
		// byte arrays by the inherited getStringAsByteArray.
		cancelamento.setXmlEnvio(this.getStringAsByteArray(TypeUtils.getElementValue(elInfoDoc, "xmlEnvio")));
		cancelamento.setXmlEnvioExtendido(this.getStringAsByteArray(TypeUtils.getElementValue(elInfoDoc, "xmlEnvioExtendido")));
		cancelamento.setXmlRetorno(this.getStringAsByteArray(TypeUtils.getElementValue(elInfoDoc, "xmlRetorno")));
	}

	/**
	 * An SQL error from insert or update is thrown on, so importar logs it and the document is not
	 * updated.
	 */
	private void gravarCancelamento(final Cancelamento<IDocumento> cancelamento, final boolean criar) {
		final CancelamentoDAO cancelamentoDAO = AbstractDAOFactory.getFactory().getCancelamentoDAO();
		try {
			if (criar) {
				cancelamentoDAO.insert(cancelamento);
			} else {
				cancelamentoDAO.update(cancelamento);
			}
		} catch (final SQLException e) {
			LOGGER.debug(e.getMessage(), e);
			throw new RuntimeException(e);
		}
	}

	private Cancelamento<IDocumento> buscarCancelamento(final String chave, final Emitente emitente, final NFSe documento) {
		final CancelamentoDAO cancelamentoDAO = AbstractDAOFactory.getFactory().getCancelamentoDAO();
		// An SQL error during the lookup is logged at debug level only and treated like a missing
		// record, so a new cancellation is built instead.
		Cancelamento<IDocumento> cancelamento = null;
		try {
			cancelamento = cancelamentoDAO.getCancelamento(chave, emitente);
		} catch (final SQLException e) {
			LOGGER.debug(e.getMessage(), e);
		}

		if (cancelamento == null) {
			cancelamento = cancelamentoDAO.newInstance();
			cancelamento.setEmitente(emitente);

			// documento is null only when the NFSe lookup failed, and buscarInformacoes then skips
			// the import anyway.
			if (documento != null) {
				cancelamento.setDocumento(documento);
				cancelamento.setFila(documento.getFila());
			}
		}

		return cancelamento;
	}

	private Emitente buscarEmitente(final Long cnpjEmitente) {
		final EmitenteDAO emitenteDAO = AbstractDAOFactory.getFactory().getEmitenteDAO();
		Emitente emitente = null;
		try {
			emitente = emitenteDAO.getEmitenteByCNPJ(cnpjEmitente);
		} catch (final SQLException e) {
			LOGGER.debug(e.getMessage(), e);
		}

		return emitente;
	}

	/**
	 * The NFSe status becomes CANCELADO only when the cancellation status is
	 * CANCELAMENTO_AUTORIZADO. The NFSe is still updated and given a history entry for any other
	 * status, and an SQL error is logged at debug level and not passed on.
	 */
	private void atualizarDocumento(final Cancelamento<IDocumento> cancelamento, final NFSe documento) {
		final NFSeDAO documentoDAO = AbstractNFSeDAOFactory.getFactory().getDocumentoDAO();
		final HistoricoDAO historicoDAO = AbstractDAOFactory.getFactory().getHistoricoDAO();
		try {
			if (CancelamentoStatus.CANCELAMENTO_AUTORIZADO.equals(cancelamento.getStatus())) {
				documento.setStatus(DocumentoStatus.CANCELADO);
			}

			documentoDAO.update(documento);
			// Not reached when documentoDAO.update throws, so a failed update leaves no history
			// entry.
			historicoDAO.log(documento.getChave(), documento.getEmitente(), "Documento atualizado via importação", HistoricoStatus.SUCESSO);
		} catch (final SQLException e) {
			LOGGER.debug(e.getMessage(), e);
		}
	}

	/**
	 * An SQL error is logged at debug level and yields null, which makes buscarInformacoes skip
	 * the import.
	 */
	private NFSe buscarDocumento(final String chave, final Emitente emitente) {
		final NFSeDAO documentoDAO = AbstractNFSeDAOFactory.getFactory().getDocumentoDAO();
		NFSe documento = null;
		try {
			documento = documentoDAO.getDocumento(chave, emitente);
		} catch (final SQLException e) {
			LOGGER.debug(e.getMessage(), e);
		}
		return documento;
	}

	/**
	 * Example: a looked-up cancellation with chave filled and sobrescrever false gives false; with
	 * a blank chave the result is true whatever sobrescrever is.
	 */
	private boolean podeInserirOuAtualizar(final Cancelamento<IDocumento> cancelamento) {
		return StringUtils.isBlank(cancelamento.getChave()) || (StringUtils.isNotBlank(cancelamento.getChave()) && this.sobrescrever);
	}

	private boolean hasEmitente(final Emitente emitente) {
		return emitente != null;
	}

	private boolean hasDocumento(final NFSe documento) {
		return documento != null;
	}

	/**
	 * Blank or missing status text gives null. Any other text goes unchanged to
	 * CancelamentoStatus.valueOf, so it must match a constant name exactly; a name that matches
	 * none throws, and importar logs the failure.
	 */
	private CancelamentoStatus getStatus(final String status) {
		if (StringUtils.isNotBlank(status)) {
			return CancelamentoStatus.valueOf(status);
		}
		return null;
	}
}
