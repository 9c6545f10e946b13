package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

/**
 * Like its parent, reuses the inherited convert and changes only the version.
 */
public class Converter1_49_3 extends Converter1_49_2 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_49_3.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.49.3";
	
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
