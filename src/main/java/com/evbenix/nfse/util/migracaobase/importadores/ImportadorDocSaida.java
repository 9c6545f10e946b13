/*
 * Imports or updates one outgoing NFSe from an XML export: importar reads the stream as UTF-8,
 * parses it and passes the DOM to buscarInformacoes, which reads the infoDoc element. The target
 * fila is resolved by code, falling back to the first active fila, the issuer by CNPJ, and the
 * NFSe by chave and issuer. When no NFSe is found, a new one bound to both is built. When fila and
 * issuer are valid and the overwrite rule allows it, the fields and stored payloads are copied
 * from the XML, the fila is reassigned and the NFSe is persisted or updated with a history entry.
 * The sobrescrever flag, set once at construction, is the only state.
 */
package com.evbenix.nfse.util.migracaobase.importadores;

import com.evbenix.nfse.dao.AbstractNFSeDAOFactory;
import com.evbenix.nfse.dao.intf.NFSeDAO;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.dao.intf.EmitenteDAO;
import com.evbenix.sped.dao.intf.FilaDAO;
import com.evbenix.sped.dao.intf.HistoricoDAO;
import com.evbenix.sped.input.text.types.intf.TypeUtils;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Fila;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.model.status.HistoricoStatus;
import com.evbenix.sped.model.status.TipoIntegracao;
import com.evbenix.sped.util.StringUtil;
import com.evbenix.sped.util.migracaobase.importadores.IImportador;
import com.evbenix.sped.util.migracaobase.importadores.Importador;
import com.google.common.annotations.VisibleForTesting;

import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ImportadorDocSaida extends Importador implements IImportador {

	/**
	 * When false, an NFSe that already has a chave from the lookup is skipped rather than
	 * overwritten.
	 */
	private final boolean sobrescrever;

	private static final Logger LOGGER = Logger.getLogger(ImportadorDocSaida.class);

	public ImportadorDocSaida(final boolean sobrescrever) {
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

		// The fila element holds the numeric code of the target queue; a missing or unknown code
		// still yields a fila through the fallback in buscarFila.
		final Integer codigoFila = this.getStringAsInteger(TypeUtils.getElementValue(elInfoDoc, "fila"));

		final Long cnpjEmitente = this.getStringAsLong(TypeUtils.getElementValue(elInfoDoc, "emitente"));

		final String chave = TypeUtils.getElementValue(elInfoDoc, "chave");

		final Fila fila = this.buscarFila(codigoFila);

		final Emitente emitente = this.buscarEmitente(cnpjEmitente);

		// A newly built NFSe is bound to this issuer and fila, so both must be resolved before
		// this lookup.
		final NFSe documento = this.buscarDocumento(chave, emitente, fila);

		// A fila passes only with a non-null codigo and an issuer only with a codigo above zero.
		// An NFSe with a filled chave passes only when sobrescrever is set.
		if (this.hasFila(fila) && this.hasEmitente(emitente) && this.podeInserirOuAtualizar(documento)) {

			// Taken before buscarInformacoesDocumento replaces chave with the XML value: blank
			// here means a new record to persist, filled means an update.
			final boolean criar = StringUtils.isBlank(documento.getChave());

			this.buscarInformacoesDocumento(documento, elInfoDoc);

			this.buscarXmlDocumentos(documento, elInfoDoc);

			// Runs after the fields are copied and before saving, so the saved NFSe carries the
			// resolved fila.
			this.atualizarFila(documento, fila);

			this.gravarDocumento(documento, criar);

		} else {

			// Each message tracks one check on its own, so the sobrescrever message appears
			// whenever that option is off, even when the fila or the issuer caused the skip.
			LOGGER.error(new StringBuilder("Documento [").append(chave).append("] ignorado!").toString());

			if (!this.sobrescrever) {
				LOGGER.error("Documento já existe e a opção sobrescrever não foi acionada.");
			}

			if (!this.hasFila(fila)) {
				LOGGER.error("A fila alvo da importação não existe.");
			}

			if (!this.hasEmitente(emitente)) {
				LOGGER.error("O emitente alvo da importação não existe.");
			}
		}
	}

	@VisibleForTesting
	protected void buscarInformacoesDocumento(final NFSe documento, final Element elInfoDoc) {
		// The five groups set separate properties of the NFSe, so their order has no effect on the
		// result.
		this.buscarInformacoesDocumentoGeral(documento, elInfoDoc);

		this.buscarInformacoesDocumentoExtra(documento, elInfoDoc);

		this.buscarInformacoesDocumentoStatus(documento, elInfoDoc);

		this.buscarInformacoesDocumentoTipo(documento, elInfoDoc);

		this.buscarInformacoesDocumentoContadores(documento, elInfoDoc);
	}

	private void buscarInformacoesDocumentoGeral(final NFSe documento, final Element elInfoDoc) {
		documento.setChave(this.getString(TypeUtils.getElementValue(elInfoDoc, "chave")));
		documento.setSerie(this.getString(TypeUtils.getElementValue(elInfoDoc, "serie")));
		documento.setAmbiente(this.getStringAsInteger(TypeUtils.getElementValue(elInfoDoc, "ambiente")));
		documento.setNumeroDocumento(this.getStringAsLong(TypeUtils.getElementValue(elInfoDoc, "numeroDocumento"), false));
		documento.setNumeroNFSe(this.getStringAsLong(TypeUtils.getElementValue(elInfoDoc, "numeroNfse")));
		documento.setChaveNFSe(this.getString(TypeUtils.getElementValue(elInfoDoc, "chaveNfse")));
		documento.setProtocoloCancelamento(this.getString(TypeUtils.getElementValue(elInfoDoc, "protocoloCancelamento")));
		documento.setProtocoloEnvio(this.getString(TypeUtils.getElementValue(elInfoDoc, "protocoloEnvio")));
		documento.setProtocoloRecebimento(this.getString(TypeUtils.getElementValue(elInfoDoc, "protocoloRecebimento")));
	}

	private void buscarInformacoesDocumentoExtra(final NFSe documento, final Element elInfoDoc) {
		documento.setDataEmissao(this.getStringAsDate(TypeUtils.getElementValue(elInfoDoc, "dataEmissao")));
		documento.setDataRecebimento(this.getStringAsDate(TypeUtils.getElementValue(elInfoDoc, "dataRecebimento")));
		documento.setMunicipioTomador(this.getString(TypeUtils.getElementValue(elInfoDoc, "municipioTomador")));
		documento.setMunicipioPrestacao(this.getString(TypeUtils.getElementValue(elInfoDoc, "municipioPrestacao")));
		documento.setEmails(this.getString(TypeUtils.getElementValue(elInfoDoc, "emails")));
		documento.setEmailsSucesso(this.getString(TypeUtils.getElementValue(elInfoDoc, "emailsSucesso")));
		documento.setUrlImp(this.getString(TypeUtils.getElementValue(elInfoDoc, "urlimp")));
	}

	private void buscarInformacoesDocumentoStatus(final NFSe documento, final Element elInfoDoc) {
		documento.setCodigoMensagemSefaz(this.getString(TypeUtils.getElementValue(elInfoDoc, "codigoMensagemSefaz")));
		documento.setMensagemSefaz(this.getString(TypeUtils.getElementValue(elInfoDoc, "mensagemSefaz")));
		documento.setMotivo(this.getString(TypeUtils.getElementValue(elInfoDoc, "motivo")));
		documento.setStatus(this.getStatus(TypeUtils.getElementValue(elInfoDoc, "status")));
		documento.setStatusSefaz(this.getString(TypeUtils.getElementValue(elInfoDoc, "statusSefaz")));
	}

	private void buscarInformacoesDocumentoTipo(final NFSe documento, final Element elInfoDoc) {
		documento.setTipoEnvio(this.getStringAsCharacter(TypeUtils.getElementValue(elInfoDoc, "tipoEnvio")));
		documento.setTipoImpressao(this.getStringAsCharacter(TypeUtils.getElementValue(elInfoDoc, "tipoImpressao")));
		documento.setTipoIntegracao(this.getTipoIntegracao(TypeUtils.getElementValue(elInfoDoc, "tipoIntegracao")));
	}

	private void buscarInformacoesDocumentoContadores(final NFSe documento, final Element elInfoDoc) {
		documento.setTentativasRetorno(this.getStringAsInteger(TypeUtils.getElementValue(elInfoDoc, "tentativasRetorno")));
		documento.setQuantidadeImpressoes(this.getStringAsInt(TypeUtils.getElementValue(elInfoDoc, "quantidadeImpressoes")));
		documento.setTentativasEmail(this.getStringAsInteger(TypeUtils.getElementValue(elInfoDoc, "tentativasEmail")));
	}

	@VisibleForTesting
	protected void buscarXmlDocumentos(final NFSe documento, final Element elInfoDoc) {
		documento.setDadosEnvio(this.getStringAsByteArray(TypeUtils.getElementValue(elInfoDoc, "dadosEnvio")));
		documento.setDadosExtendidos(this.getStringAsByteArray(TypeUtils.getElementValue(elInfoDoc, "dadosExtendidos")));
		documento.setXmlDadosNFSe(this.getStringAsByteArray(TypeUtils.getElementValue(elInfoDoc, "dadosNFSe")));
		documento.setDadosRetorno(this.getStringAsByteArray(TypeUtils.getElementValue(elInfoDoc, "dadosRetorno")));
		// Element and property names differ here: dadosUnificado fills dadosOriginais, and the
		// next two elements fill their matching Originais properties.
		documento.setDadosOriginais(this.getStringAsByteArray(TypeUtils.getElementValue(elInfoDoc, "dadosUnificado")));
		documento.setDadosTelnoliaOriginais(this.getStringAsByteArray(TypeUtils.getElementValue(elInfoDoc, "dadosTelnolia")));
		documento.setDadosTotvsOriginais(this.getStringAsByteArray(TypeUtils.getElementValue(elInfoDoc, "dadosTotvs")));
	}

	@VisibleForTesting
	protected void atualizarFila(final NFSe documento, final Fila fila) {
		// For a found NFSe this replaces the fila when it has none or when the codigo check finds
		// them different; a new NFSe already got this fila in buscarDocumento.
		if (documento.getFila() == null || (documento.getFila().getCodigo() != fila.getCodigo())) {
			documento.setFila(fila);
		}
	}

	private Fila buscarFila(final Integer codigoFila) {
		final FilaDAO filaDAO = AbstractDAOFactory.getFactory().getFilaDAO();
		Fila fila = null;
		try {
			fila = filaDAO.getFila(codigoFila);
		} catch (final SQLException e) {
			LOGGER.debug(e.getMessage(), e);
		}
		// A missing code, an unknown code or an SQL error all lead to the fallback fila rather
		// than a skip.
		if (fila == null) {
			fila = this.buscarFilaBase(filaDAO);
		}
		return fila;
	}

	private Fila buscarFilaBase(final FilaDAO filaDAO) {
		Fila fila = null;
		try {
			final List<Fila> filas = filaDAO.retornarFilasAtivas();
			// The first active fila in the order the DAO returns them is used. With no active fila
			// the result stays null, and buscarInformacoes skips the import.
			if (filas.size() > 0) {
				fila = filas.get(0);
			}
		} catch (final SQLException e) {
			LOGGER.debug(e.getMessage(), e);
		}

		return fila;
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
	 * Persists a new NFSe with the history text "Documento importado", or updates an existing one
	 * with "Documento atualizado via importação". The history entry is written only after the save
	 * succeeds. An SQL error is logged at debug level and swallowed, so the import ends without an
	 * error-level log.
	 */
	private void gravarDocumento(final NFSe documento, final boolean criar) {
		final NFSeDAO documentoDAO = AbstractNFSeDAOFactory.getFactory().getDocumentoDAO();
		final HistoricoDAO historicoDAO = AbstractDAOFactory.getFactory().getHistoricoDAO();
		try {
			if (criar) {
				documentoDAO.persist(documento);
				historicoDAO.log(documento.getChave(), documento.getEmitente(), "Documento importado", HistoricoStatus.SUCESSO);
			} else {
				documentoDAO.update(documento);
				historicoDAO.log(documento.getChave(), documento.getEmitente(), "Documento atualizado via importação", HistoricoStatus.SUCESSO);
			}
		} catch (final SQLException e) {
			LOGGER.debug(e.getMessage(), e);
		}
	}

	private NFSe buscarDocumento(final String chave, final Emitente emitente, final Fila fila) {
		final NFSeDAO documentoDAO = AbstractNFSeDAOFactory.getFactory().getDocumentoDAO();
		NFSe documento = null;
		try {
			documento = documentoDAO.getDocumento(chave, emitente);
		} catch (final SQLException e) {
			LOGGER.debug(e.getMessage(), e);
		}
		// An SQL error during the lookup is treated as not found, which gives a new NFSe bound to
		// the issuer and fila.
		if (documento == null) {
			documento = (NFSe) documentoDAO.newInstance();
			documento.setEmitente(emitente);
			documento.setFila(fila);
		}
		return documento;
	}

	private boolean podeInserirOuAtualizar(final NFSe documento) {
		// Example: an NFSe found with a filled chave and sobrescrever false yields false and is
		// skipped; one with a blank chave yields true.
		return StringUtils.isBlank(documento.getChave()) || (StringUtils.isNotBlank(documento.getChave()) && this.sobrescrever);
	}

	private boolean hasFila(final Fila fila) {
		return fila != null && fila.getCodigo() != null;
	}

	private boolean hasEmitente(final Emitente emitente) {
		// An issuer with codigo 0 or below counts as missing, just like null.
		return emitente != null && emitente.getCodigo() > 0;
	}

	/**
	 * Blank text gives null. Otherwise DocumentoStatus.getStatus is tried first, and only when it
	 * returns null is the text used as a constant name with valueOf; an unknown name throws and
	 * ends the import in importar.
	 */
	private DocumentoStatus getStatus(final String status) {
		DocumentoStatus docStatus = null;
		if (StringUtils.isNotBlank(status)) {
			docStatus = DocumentoStatus.getStatus(status);
			if (docStatus == null) {
				docStatus = DocumentoStatus.valueOf(status);
			}
		}
		return docStatus;
	}

	/**
	 * Blank text gives null without conversion; otherwise the text is turned into an int by
	 * getStringAsInt and mapped by TipoIntegracao.get.
	 */
	private TipoIntegracao getTipoIntegracao(final String tipo) {
		TipoIntegracao tipoIntegracao = null;
		if (StringUtils.isNotBlank(tipo)) {
			tipoIntegracao = TipoIntegracao.get(this.getStringAsInt(tipo));
		}
		return tipoIntegracao;
	}
}
