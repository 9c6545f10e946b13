/*
 * Reports version 1.50.3 through getVersao, logging it at debug level; all conversion behavior is
 * inherited from Converter1_50_2.
 */
package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

public class Converter1_50_3 extends Converter1_50_2 {

	private static Logger LOGGER = Logger.getLogger(Converter1_50_3.class);

    private static final String VERSAO = "1.50.3";

    @Override
    protected String getVersao() {
    	LOGGER.debug("Versão do NFS-e: " + VERSAO);
        return VERSAO;
    }
}
