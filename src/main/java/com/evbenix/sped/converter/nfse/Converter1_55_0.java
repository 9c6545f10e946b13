/*
 * Reports version 1.55.0 through getVersao, logging it at debug level; convert, with its
 * mapping-file update, is inherited from Converter1_54_0.
 */
package com.evbenix.sped.converter.nfse;

import org.apache.log4j.Logger;

public class Converter1_55_0 extends Converter1_54_0 {

	private static Logger LOGGER = Logger.getLogger(Converter1_55_0.class);

	private static final String VERSAO = "1.55.0";
	
    @Override
    protected String getVersao() {
    	LOGGER.debug("Versão do NFS-e: " + VERSAO);
        return VERSAO;
    }
}
