/*
 * NFSe variant of the base-cleanup task. It passes the parameters and the finish listener through
 * to the parent task.
 */
package com.evbenix.nfse.util;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.util.limpezabase.FinishListener;
import com.evbenix.sped.util.limpezabase.LimpezaBase;

import java.util.Date;

public class LimpezaBaseTaskNFSe extends LimpezaBase.LimparBaseTask<NFSe> {
	
	public LimpezaBaseTaskNFSe(
			LimpezaBase.ParametroLimpezaBase parametro, FinishListener listener) {
		super(parametro, listener);
	}
	
	/**
	 * Both overrides have empty bodies, so entry documents and inutilizações are never deleted for
	 * NFSe.
	 */
	@Override
	public void excluirDocumentosEntrada(Date dataInicial, Date dataFinal, Emitente emitente) {
	}

	@Override
	public void excluirInutilizacoes(Date dataInicial, Date dataFinal, Emitente emitente) {
	}
}
