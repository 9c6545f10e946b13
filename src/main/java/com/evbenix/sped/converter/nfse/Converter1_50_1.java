package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

public class Converter1_50_1 extends Converter1_50_0 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_50_1.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.50.1";
	
	/**
	 * Retorna a versão atual do NFS-e.
	 * @return Versão.
	 */
	@Override
	protected String getVersao() {
		// Because LOGGER is per class, this debug line is tagged Converter1_50_1.
		LOGGER.debug("Versão do NFS-e: " + VERSAO);
		return VERSAO;
	}
}
