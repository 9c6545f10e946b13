package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

/**
 * A subclass without its own getVersao override would report 1.49.4.
 */
public class Converter1_49_4 extends Converter1_49_3 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_49_4.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.49.4";
	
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
