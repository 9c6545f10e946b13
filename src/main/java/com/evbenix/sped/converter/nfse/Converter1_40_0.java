package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

/**
 * Inherits convert unchanged; the reported version becomes 1.40.0 through this override.
 */
public class Converter1_40_0 extends Converter1_39_0 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_40_0.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.40.0";
	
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
