package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

public class Converter1_42_0 extends Converter1_41_0 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_42_0.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.42.0";
	
	/**
	 * Retorna a versão atual do NFS-e.
	 * @return Versão.
	 */
	@Override
	protected String getVersao() {
		// Inherited code calling getVersao on this object gets 1.42.0 here.
		LOGGER.debug("Versão do NFS-e: " + VERSAO);
		return VERSAO;
	}
	
}
