package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

public class Converter1_44_0 extends Converter1_43_0 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_44_0.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.44.0";
	
	/**
	 * Retorna a versão atual do NFS-e.
	 * @return Versão.
	 */
	@Override
	protected String getVersao() {
		// Because LOGGER is per class, this debug line is tagged Converter1_44_0.
		LOGGER.debug("Versão do NFS-e: " + VERSAO);
		return VERSAO;
	}
}
