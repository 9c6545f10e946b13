/*
 * Appends history entries for an emitter's document, each with a message and a status, and lists
 * them back.
 */
package com.evbenix.sped.dao.intf;

import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Historico;
import com.evbenix.sped.model.status.HistoricoStatus;

import java.util.List;

public interface HistoricoDAO {

	void log(String chave, Emitente emitente, String mensagem, HistoricoStatus status);

	/**
	 * The document's history, newest first.
	 */
	List<Historico> retornarHistoricosDoDocumento(String chave, Integer codigoEmitente);
}
