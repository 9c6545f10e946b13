package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

/**
 * Inherited convert still runs the persistence update and properties reload from 1.46.0.
 */
public class Converter1_48_0 extends Converter1_47_0 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_48_0.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.48.0";
	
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
