/*
 * Reports version 1.55.2 through getVersao, logging it at debug level; all conversion behavior is
 * inherited from Converter1_55_1.
 */
package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

public class Converter1_55_2 extends Converter1_55_1 {

	private static Logger LOGGER = Logger.getLogger(Converter1_55_2.class);

	private static final String VERSAO = "1.55.2";
	
    @Override
    protected String getVersao() {
    	LOGGER.debug("Versão do NFS-e: " + VERSAO);
        return VERSAO;
    }
}
