package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

/**
 * Adds no steps; a subclass without its own getVersao would report 1.41.0.
 */
public class Converter1_41_0 extends Converter1_40_0 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_41_0.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.41.0";
	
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
