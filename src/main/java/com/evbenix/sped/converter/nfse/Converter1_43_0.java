package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

/**
 * Version-only level: it inherits convert unchanged from the chain above.
 */
public class Converter1_43_0 extends Converter1_42_0 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_43_0.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.43.0";
	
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
