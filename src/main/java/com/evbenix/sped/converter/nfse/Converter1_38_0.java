package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

/**
 * Adds no conversion step of its own; only getVersao is overridden here.
 */
public class Converter1_38_0 extends Converter1_37_0 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_38_0.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.38.0";
	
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
