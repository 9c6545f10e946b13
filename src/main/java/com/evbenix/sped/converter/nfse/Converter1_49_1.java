package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

/**
 * Adds no conversion step; only the reported version moves to 1.49.1.
 */
public class Converter1_49_1 extends Converter1_49_0 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_49_1.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.49.1";
	
	/**
	 * Retorna a versão atual do NFS-e.
	 * @return Versão.
	 */
	@Override
	protected String getVersao() {
		// Dynamic dispatch: inherited code calling getVersao gets 1.49.1 here.
		LOGGER.debug("Versão do NFS-e: " + VERSAO);
		return VERSAO;
	}
}
