package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

public class Converter1_37_0 extends Converter1_36_1 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_37_0.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.37.0";
	
	/**
	 * Retorna a versão atual do NFS-e.
	 * @return Versão.
	 */
	@Override
	protected String getVersao() {
		// Each call logs once at debug level under this class's logger, then returns VERSAO.
		LOGGER.debug("Versão do NFS-e: " + VERSAO);
		return VERSAO;
	}
	
}
