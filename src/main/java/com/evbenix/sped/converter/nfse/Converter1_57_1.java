/*
 * Reports version 1.57.1 through getVersao, logging it at debug level; all conversion behavior is
 * inherited unchanged from Converter1_57_0.
 */
package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

public class Converter1_57_1 extends Converter1_57_0 {

	private static final Logger LOGGER = Logger.getLogger(Converter1_57_1.class);

	private static final String VERSAO = "1.57.1";
	
    @Override
    protected String getVersao() {
    	LOGGER.debug("Versão do NFS-e: " + VERSAO);
        return VERSAO;
    }
}
