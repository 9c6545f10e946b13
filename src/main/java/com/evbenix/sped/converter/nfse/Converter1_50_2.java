package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

/**
 * Its getVersao overrides every ancestor's version.
 */
public class Converter1_50_2 extends Converter1_50_1 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_50_2.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.50.2";
	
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
