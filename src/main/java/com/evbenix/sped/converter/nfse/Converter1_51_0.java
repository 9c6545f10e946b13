/*
 * Reports version 1.51.0 through getVersao, logging it at debug level; all conversion behavior is
 * inherited from Converter1_50_3.
 */
package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

public class Converter1_51_0 extends Converter1_50_3 {

	private static Logger LOGGER = Logger.getLogger(Converter1_51_0.class);

	private static final String VERSAO = "1.51.0"; 
	
    @Override
    protected String getVersao() {
    	LOGGER.debug("Versão do NFS-e: " + VERSAO);
        return VERSAO;
    }
}
