package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

public class Converter1_49_0 extends Converter1_48_0 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_49_0.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.49.0";
	
	/**
	 * Retorna a versão atual do NFS-e.
	 * @return Versão.
	 */
	@Override
	protected String getVersao() {
		// VERSAO is private, so subclasses need their own override to change this.
		LOGGER.debug("Versão do NFS-e: " + VERSAO);
		return VERSAO;
	}
}
