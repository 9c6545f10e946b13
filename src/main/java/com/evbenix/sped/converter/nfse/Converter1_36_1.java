package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

/**
 * VERSAO is private, so a subclass that skips the getVersao override reports 1.36.1.
 */
public class Converter1_36_1 extends Converter1_36_0 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_36_1.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.36.1";
	
	/**
	 * Retorna a versão atual do NFS-e.
	 * @return Versão.
	 */
	@Override
	protected String getVersao() {
		LOGGER.debug("Versão do NFS-e: " + VERSAO);
		return VERSAO;
	}
}
