/*
 * Brings a stored NFSe up to date with what the municipal consultation web service reports, then
 * persists it. sincronizar finds the emitter's consultation URL and queries by document key. It
 * copies the reception date, protocol, status, return XML, NFSe number and a derived key onto the
 * document. Only authorized or cancelled results are applied and saved, together with a
 * cancellation record or a replaced-document update when the response carries them. The protected
 * methods updateLote, executarAposUpdate and createUrlImpressaoByConsulta are empty here and can
 * be overridden; any exception in the main flow is logged and rethrown as SincronizacaoException.
 */
package com.evbenix.nfse.sincronizar;

import com.evbenix.nfse.dao.intf.NFSeDAO;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.nfse.util.Util;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.dao.DAOFactory;
import com.evbenix.sped.exception.SincronizacaoException;
import com.evbenix.sped.model.Cancelamento;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.Prefeitura;
import com.evbenix.sped.model.status.CancelamentoStatus;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.model.status.HistoricoStatus;
import com.evbenix.sped.monitor.fila.FilaScanner;
import com.evbenix.sped.retorno.RetornoFactory;
import com.evbenix.sped.sincronizar.SincronizarDocumento;
import com.evbenix.sped.webservice.AbstractWsFactory;
import com.evbenix.sped.webservice.consultadocumento.WSConsultaDocumento;
import com.evbenix.sped.webservice.util.ServiceLocator;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.script.ScriptEngine;
import javax.script.ScriptEngineManager;

import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.apache.log4j.Logger;

public class SincronizadorNFSe implements SincronizarDocumento {

	private static final Logger LOGGER = Logger.getLogger(SincronizadorNFSe.class);

	@Override
	public void sincronizar(IDocumento doc) throws SincronizacaoException {

		try {
			Cancelamento<IDocumento> canc = null;

			Emitente emi = doc.getEmitente();
			// Localiza a URL do servico de consulta do emitente
			Map<String, Object> contexto = new HashMap<String, Object>();
			// The same context map is passed to both the service locator and the web service
			// factory.
			contexto.put("serviceName", "consultaProtocolo");
			contexto.put("emitente", emi);
			String url = ServiceLocator.getInstance().getURL(contexto);
			WSConsultaDocumento wsConsultaDocumento = AbstractWsFactory.getFactory(contexto).getWsConsultaDocumento(url,
					doc.getEmitente());

			// Without a consultation client the method returns silently: no history entry and no
			// start or end log line are written.
			if (wsConsultaDocumento == null) {
				return;
			}

			// The response is a map keyed by names such as "statusDocumento" and "xmlRetorno", and
			// each value is cast below. A value of another type throws ClassCastException and ends
			// in the catch block.
			Map<String, Object> retorno = wsConsultaDocumento.sendData(emi.getParametro(), doc.getChave());

			LOGGER.info("******* Iniciando sincronismo do documento: " + doc.getNumeroDocumento() + " *******");

			Date dataRecebimento = (Date) retorno.get("dataHoraRecebimento");
			// A received date from the service always overwrites the stored one; only the log line
			// depends on there being a previous value.
			if (dataRecebimento != null) {
				if (doc.getDataRecebimento() != null) {
					LOGGER.info("Atualizando data de recebimento: De: " + doc.getDataRecebimento() + " Para: "
							+ dataRecebimento);
				}
				doc.setDataRecebimento(dataRecebimento);
			}

			String protocoloRecebimento = (String) retorno.get("protocoloRecebimento");

			// Unlike the date, the protocol is filled only when the document has none, so an
			// existing protocol is never replaced.
			if (protocoloRecebimento != null && doc.getProtocoloRecebimento() == null) {
				LOGGER.info("Atualizando protocolo de recebimento: De: " + doc.getProtocoloRecebimento() + " Para: "
						+ protocoloRecebimento);
				doc.setProtocoloRecebimento(protocoloRecebimento);
			}

			DocumentoStatus statusDocumento = (DocumentoStatus) retorno.get("statusDocumento");

			// Any other status, including a missing one, skips every update and only records the
			// success history entry.
			if (statusDocumento == DocumentoStatus.AUTORIZADA || statusDocumento == DocumentoStatus.CANCELADO) {

				doc.setStatus(statusDocumento);
				doc.setQuantidadeImpressoes(0);
				doc.setTentativasEmail(0);

				if (statusDocumento == DocumentoStatus.AUTORIZADA) {
					// Authorized maps to code 100 and cancelled to 101, written to both the status
					// and message code fields.
					doc.setStatusSefaz("100");
					doc.setCodigoMensagemSefaz("100");
					doc.setMotivo("NFSe emitida pela prefeitura!");
					LOGGER.info("Atualizando status do documento > Status: Autorizada");
				} else {
					doc.setStatus(statusDocumento);
					doc.setStatusSefaz("101");
					doc.setCodigoMensagemSefaz("101");
					doc.setMotivo("NFSe cancelada na prefeitura!");
					LOGGER.info("Atualizando status do documento > Status: Cancelada");
				}

				// This cast requires the document to be an NFSe; any other IDocumento fails here
				// and is reported through the catch block.
				NFSe nfse = (NFSe) doc;

				String xmlRetorno = (String) retorno.get("xmlRetorno");

				// The return XML is stored only when FilaScanner.createDocument returns a document
				// for it and no NFSe data XML is stored yet.
				if (xmlRetorno != null && FilaScanner.createDocument(xmlRetorno) != null
						&& nfse.getXmlDadosNFSe() == null) {
					LOGGER.info("Atualizando xml de retorno da prefeitura: De: " + " \r\n"
							+ (nfse.getXmlDadosNFSe() != null ? new String(nfse.getXmlDadosNFSe())
									: nfse.getXmlDadosNFSe())
							+ "\r\n"
							+ " Para: " + " \r\n"
							+ xmlRetorno);
					nfse.setXmlDadosNFSe(xmlRetorno.getBytes());
				}

				Long numeroNFSe = (Long) retorno.get("numeroNFSe");
				if (numeroNFSe != null && nfse.getNumeroNFSe() == null) {
					LOGGER.info(
							"Atualizando numero da NFSe: De: " + nfse.getNumeroNFSe() + " Para: "
									+ retorno.get("numeroNFSe"));
					nfse.setNumeroNFSe((Long) retorno.get("numeroNFSe"));
				}

				// The key is derived after the reception date and NFSe number above, so it uses
				// values just received; once set it is not recomputed.
				if (nfse.getChaveNFSe() == null) {
					String chave = Util.getChave(nfse.getEmitente(), nfse.getDataRecebimento(), nfse.getSerie(),
							nfse.getNumeroNFSe());
					LOGGER.info("Atualizando chave da NFSe: De: " + nfse.getChaveNFSe() + " Para: " + chave);
					nfse.setChaveNFSe(chave);
				}

				// Runs before the print URL and the save, so an override sees status, XML, number
				// and key already applied.
				updateLote(doc);

				if (statusDocumento == DocumentoStatus.AUTORIZADA) {
					Prefeitura prefeitura = AbstractDAOFactory.getFactory().getPrefeituraDAO().retornaPrefeituraByCodigoIBGE(doc.getEmitente().getCodigoMunicipio());
					String urlTemplate = prefeitura.getUrlTemplate();
					// The consultation hook runs first. createUrlImpressao fills the URL only
					// while it is still null, so a URL set by the hook wins over the city
					// template.
					createUrlImpressaoByConsulta(nfse, retorno);
					createUrlImpressao(nfse, urlTemplate);
				}
				// Runs before updateDocumento, so changes an override makes to the NFSe are part
				// of the saved document.
				executarAposUpdate(nfse);

				// Save errors are logged and swallowed inside updateDocumento, so the return
				// notification below runs even when the save failed.
				updateDocumento(doc);

				RetornoFactory.getRetornoDocumento(doc, false).run();

				if (statusDocumento == DocumentoStatus.CANCELADO) {
					// The cancellation record is touched only when the response includes the
					// cancellation XML.
					String xmlRetornoCancelamento = (String) retorno.get("xmlRetornoCancelamento");

					if (xmlRetornoCancelamento != null) {
						boolean isNew = false;
						// verifica se existe um registro de cancelamento para atualizar
						canc = AbstractDAOFactory.getFactory().getCancelamentoDAO()
								.getCancelamento(doc.getChave(), doc.getEmitente());

						// With no cancellation stored for this key and emitter, a new one is
						// linked to the document in both directions and later inserted rather than
						// updated.
						if (canc == null) {
							canc = AbstractDAOFactory.getFactory().getCancelamentoDAO().newInstance();
							canc.setChave(doc.getChave());
							canc.setEmitente(emi);
							canc.setDocumento(doc);
							canc.setFila(doc.getFila());
							doc.setCancelamento(canc);
							isNew = true;
						}

						canc.setStatus(CancelamentoStatus.CANCELAMENTO_AUTORIZADO);
						canc.setDataRecebimento((Date) retorno.get("dataHoraCancelamento"));
						canc.setXmlRetorno(xmlRetornoCancelamento.getBytes());

						updateCancelamento(canc, isNew);

						RetornoFactory.getRetornoCancelamento(canc).run();
					}
				}

				// For both statuses, a replaced-document number marks that earlier NFSe of the
				// same emitter as SUBSTITUIDA and logs a history entry. A non-numeric value makes
				// parseLong throw, and the whole sync fails.
				String numeroNFSeSubstituida = (String) retorno.get("numeroNFSeSubstituida");
				if (numeroNFSeSubstituida != null) {
					long nroNFSeSubs = Long.parseLong(numeroNFSeSubstituida);
					DAOFactory<NFSe> factory = AbstractDAOFactory.getFactory();
					NFSe nfseSubs = ((NFSeDAO) factory.getDocumentoDAO()).getDocumento(nroNFSeSubs, nfse.getEmitente());
					if (nfseSubs != null) {
						nfseSubs.setStatus(DocumentoStatus.SUBSTITUIDA);
						factory.getHistoricoDAO().log(nfseSubs.getChave(), nfseSubs.getEmitente(), "NFSe foi substituida pelo documento " + nfse.getChave(), HistoricoStatus.SUCESSO);
						factory.getDocumentoDAO().update(nfseSubs);
					}
				}
			}

			// Written for every response that reaches this point, including statuses that changed
			// nothing.
			AbstractDAOFactory.getFactory().getHistoricoDAO().log(doc.getChave(),
					emi, "Sincronismo dos dados efetuado com sucesso!", HistoricoStatus.SUCESSO);

		} catch (Exception e) {
			// The original exception is only logged; the thrown SincronizacaoException carries the
			// message but not the cause.
			String message = "Erro ao consultar documento para sincronizar Status da NFSe";
			LOGGER.error(message, e);
			throw new SincronizacaoException("Erro ao consultar documento para sincronizar Status da NFSe");
		}

		// Reached only after a successful sync, because failures rethrow and a missing client
		// returns early.
		LOGGER.info("******* Finalizado sincronismo do documento: " + doc.getNumeroDocumento() + " *******");
	}

	protected void updateLote(IDocumento doc) throws SQLException {
	}

	protected void executarAposUpdate(NFSe documento) {

	}

	/**
	 * Fills the print URL only for a non-null document with no URL yet, ambiente equal to 1 and a
	 * non-empty template. The template's ${name} placeholders are replaced with document and
	 * emitter values, and the text is evaluated as JavaScript; its string result becomes the URL.
	 */
	protected void createUrlImpressao(NFSe documento, String template) {

		if (documento != null && documento.getUrlImp() == null && documento.getAmbiente().intValue() == 1 && StringUtils.isNotEmpty(template)) {
			Map<String, String> replacements = new HashMap<String, String>();

			// The CNPJ is left-padded with zeros to 14 characters, so 1234567000199 becomes
			// 01234567000199.
			replacements.put("cnpj", StringUtils.leftPad(documento.getEmitente().getCnpj().toString(), 14, "0"));
			replacements.put("nnf", String.valueOf(documento.getNumeroNFSe()));
			replacements.put("serie", documento.getSerie());
			replacements.put("nprotrec", documento.getProtocoloRecebimento());
			replacements.put("nprotenv", documento.getProtocoloEnvio());
			replacements.put("im", documento.getEmitente().getInscricaoEstadual());
			replacements.put("razao", documento.getEmitente().getRazaoSocial());
			replacements.put("fantasia", documento.getEmitente().getFantasia());

			// escapa os valores para que nao alterem o script avaliado
			for (Map.Entry<String, String> entry : replacements.entrySet()) {
				// Escaping runs after all values are collected, so every placeholder value
				// inserted into the script is escaped.
				entry.setValue(StringEscapeUtils.escapeEcmaScript(entry.getValue()));
			}

			String urlTemplate = StrSubstitutor.replace(template, replacements);

			ScriptEngineManager manager = new ScriptEngineManager();
			ScriptEngine engine = manager.getEngineByName("js");

			String url = "";

			// Any evaluation error, including a non-String result, is logged only at debug level.
			// The URL is then set to the empty string, so the null check above stops later calls
			// from retrying.
			try {
				url = (String) engine.eval(urlTemplate);
			} catch (Exception e) {
				LOGGER.debug(String.format("Template: %1s", urlTemplate));
				LOGGER.debug(String.format("Resultado: %1s", url), e);
			}

			documento.setUrlImp(url);
		}
	}

	/**
	 * Receives the raw consultation response and runs before createUrlImpressao; empty here.
	 */
	protected void createUrlImpressaoByConsulta(NFSe documento, Map<String, Object> retorno) {

	}

	/**
	 * Persistence errors are logged and not rethrown, so callers cannot tell whether the save
	 * succeeded.
	 */
	protected void updateDocumento(IDocumento doc) {
		try {
			AbstractDAOFactory.getFactory().getDocumentoDAO().update(doc);
		} catch (SQLException e) {
			LOGGER.error("Erro ao atualizar documento via sincronização de documentos", e);
		}
	}

	/**
	 * isNew selects insert for a record created during this sync and update for one loaded from
	 * the DAO; SQL errors are only logged.
	 */
	protected void updateCancelamento(Cancelamento<IDocumento> canc, boolean isNew) {
		try {
			if (isNew) {
				AbstractDAOFactory.getFactory().getCancelamentoDAO().insert(canc);
			} else {
				AbstractDAOFactory.getFactory().getCancelamentoDAO().update(canc);
			}
		} catch (SQLException e) {
			LOGGER.error("Erro ao inserir/atualizar cancelamento via sincronização de documentos", e);
		}
	}
}
