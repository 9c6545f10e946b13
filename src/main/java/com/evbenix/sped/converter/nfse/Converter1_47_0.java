package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

/**
 * Inherits the 1.46.0 convert, so the TrackingTO update runs again here.
 */
public class Converter1_47_0 extends Converter1_46_0 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_47_0.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.47.0";
	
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
