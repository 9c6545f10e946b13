package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

public class Converter1_39_0 extends Converter1_38_0 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_39_0.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.39.0";
	
	/**
	 * Retorna a versão atual do NFS-e.
	 * @return Versão.
	 */
	@Override
	protected String getVersao() {
		// Uses this class's LOGGER, so the debug line is tagged Converter1_39_0.
		LOGGER.debug("Versão do NFS-e: " + VERSAO);
		return VERSAO;
	}
	
}
