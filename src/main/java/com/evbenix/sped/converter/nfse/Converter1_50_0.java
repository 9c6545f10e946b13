package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

/**
 * Extends 1.49.4 and adds no conversion step, only a new version string.
 */
public class Converter1_50_0 extends Converter1_49_4 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_50_0.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.50.0";
	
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
