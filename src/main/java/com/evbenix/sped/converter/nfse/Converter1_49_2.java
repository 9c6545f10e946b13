package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

public class Converter1_49_2 extends Converter1_49_1 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_49_2.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.49.2";
	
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
