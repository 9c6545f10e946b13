package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

/**
 * Has no convert override, so conversion is the inherited one; only the reported version changes.
 */
public class Converter1_36_0 extends Converter1_7_1 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_36_0.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.36.0";
	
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
