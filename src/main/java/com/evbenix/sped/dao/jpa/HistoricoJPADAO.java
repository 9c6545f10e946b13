/*
 * Writes one history row per call and reads a document's history, both through JPAUtil over
 * HistoricoTO.
 */
package com.evbenix.sped.dao.jpa;

import com.evbenix.sped.dao.intf.HistoricoDAO;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Historico;
import com.evbenix.sped.model.status.HistoricoStatus;
import com.evbenix.sped.model.to.HistoricoTO;

import java.util.Date;
import java.util.List;

public class HistoricoJPADAO implements HistoricoDAO {

	@Override
	public void log(String chave, Emitente emitente, String mensagem, HistoricoStatus status) {
		// Each row is stamped with the current time and a quantity of 1, and it stores the status
		// by its toString. The row is persisted in a transaction of its own.
		HistoricoTO historico = new HistoricoTO();
		historico.setChave(chave);
		historico.setEmitente(emitente);
		historico.setMessage(mensagem);
		historico.setStatus(status.toString());
		historico.setDate(new Date());
		historico.setQuantidade(1);
		JPAUtil.inserir(historico);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Historico> retornarHistoricosDoDocumento(String chave, Integer codigoEmitente) {
		return JPAUtil.retornarObjetos("select h from HistoricoTO h where h.chave = :chave and h.emitente.codigo = :emitente order by h.date desc",
				new JPAUtil.Parametro("chave", chave), new JPAUtil.Parametro("emitente", codigoEmitente));
	}
}
