package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

/**
 * Parent of 1.46.0, which adds the TrackingTO persistence update on top.
 */
public class Converter1_45_0 extends Converter1_44_0 {

	/** LOG */
	private static Logger LOGGER = Logger.getLogger(Converter1_45_0.class);
	/** Versão do NFS-e */
	private static final String VERSAO = "1.45.0";
	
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
