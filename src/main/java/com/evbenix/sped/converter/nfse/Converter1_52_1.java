/*
 * Reports version 1.52.1 through getVersao, logging it at debug level; it extends Converter
 * directly rather than Converter1_52_0, so that class's overrides do not apply here.
 */
package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.converter.Converter;

import org.apache.log4j.Logger;

public class Converter1_52_1 extends Converter {

	private static Logger LOGGER = Logger.getLogger(Converter1_52_1.class);

    private static final String VERSAO = "1.52.1";

    @Override
    protected String getVersao() {
    	LOGGER.debug("Versão do NFS-e: " + VERSAO);
        return VERSAO;
    }
}
