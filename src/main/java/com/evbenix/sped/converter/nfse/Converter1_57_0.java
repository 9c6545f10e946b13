/*
 * Reports version 1.57.0 through getVersao, logging it at debug level; all conversion behavior is
 * inherited unchanged from Converter1_56_1.
 */
package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

public class Converter1_57_0 extends Converter1_56_1 {

	private static final Logger LOGGER = Logger.getLogger(Converter1_57_0.class);

	private static final String VERSAO = "1.57.0";
	
    @Override
    protected String getVersao() {
    	LOGGER.debug("Versão do NFS-e: " + VERSAO);
        return VERSAO;
    }
}
