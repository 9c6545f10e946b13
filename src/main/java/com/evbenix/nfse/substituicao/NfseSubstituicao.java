/*
 * Marks a previously issued NFSe as replaced by another one. It loads the replaced note by number
 * and emitter, sets its status to SUBSTITUIDA, writes a history entry naming the replacing note's
 * key, and saves the note. It then optionally passes the note to a synchronizer from the injected
 * WsFactory. A ConfigCache flag, looked up per emitter code and then per municipality code,
 * decides whether synchronization runs.
 */
package com.evbenix.nfse.substituicao;

import com.evbenix.cache.ConfigCache;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.dao.DAOFactory;
import com.evbenix.sped.dao.intf.DocumentoDAO;
import com.evbenix.sped.exception.SincronizacaoException;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.model.status.HistoricoStatus;
import com.evbenix.sped.sincronizar.SincronizarDocumento;
import com.evbenix.sped.webservice.WsFactory;

import java.sql.SQLException;
import java.text.MessageFormat;

import org.apache.log4j.Logger;

public class NfseSubstituicao {

	private static final String SINCRONISMO_NFSE_SUBSTITUIDA = "SINC_NFSE_SUB_";
	
	private static final Logger LOGGER = Logger.getLogger(NfseSubstituicao.class);
	
	private WsFactory<IDocumento> wsFactory;
	
	public NfseSubstituicao(WsFactory<IDocumento> wsFactory) {
		this.wsFactory = wsFactory;
	}
	
	public void realizaSubstituicao(Emitente emitente, Long numeroNfseSubstituida, String chaveNfseSubstituidora){
		DAOFactory<NFSe> factory = AbstractDAOFactory.getFactory();
		DocumentoDAO<NFSe> documentoDAO = factory.getDocumentoDAO();
		try {
			// If no note matches this number for this emitter, nothing is changed, logged or
			// synchronized.
			NFSe nfseSubs = (NFSe) documentoDAO.getDocumento(numeroNfseSubstituida, emitente);
			if (nfseSubs != null) {
				nfseSubs.setStatus(DocumentoStatus.SUBSTITUIDA);
				factory.getHistoricoDAO().log(nfseSubs.getChave(), emitente, "NFSe foi substituida pela NFS-e de chave " + chaveNfseSubstituidora, HistoricoStatus.SUCESSO);
				factory.getDocumentoDAO().update(nfseSubs);
				// Synchronization is reached only when the update returns normally, because a
				// SQLException jumps straight to the catch below.
				if (isSincronismo(emitente)) {
					SincronizarDocumento sincronizador = wsFactory.getSincronizador();
					sincronizador.sincronizar(nfseSubs);
				}
			}
		} catch (SQLException e) {
			// Database and synchronization failures are only logged here, so the caller gets no
			// exception and no return value signalling them.
			LOGGER.error(MessageFormat.format("Erro ao substituir a NFSe de numero {0} pela NFSe chave {1}, emitente {2}", numeroNfseSubstituida, chaveNfseSubstituidora, emitente.getRazaoSocial()), e);
		} catch (SincronizacaoException e) {
			LOGGER.error("Erro ao sincronizar NFse de numero " + numeroNfseSubstituida, e);
		}
	}
	
	protected boolean isSincronismo(Emitente emitente){
		// The key is the prefix plus the code, so an emitter code of 15 reads SINC_NFSE_SUB_15. A
		// missing key counts as false.
		boolean sincronismo = ConfigCache.INSTANCE.getBoolean(SINCRONISMO_NFSE_SUBSTITUIDA + emitente.getCodigo(), false);
        // A false emitter setting does not block synchronization, because the municipality key can
        // still enable it.
        if (!sincronismo) {
            sincronismo = ConfigCache.INSTANCE.getBoolean(SINCRONISMO_NFSE_SUBSTITUIDA + emitente.getCodigoMunicipio(), false);
        }
        return sincronismo;
	}
	
}
