/*
 * Marks version 1.7.1, adding only a final properties reload after the full 1.7.0 conversion
 * chain.
 */
package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;

import org.apache.log4j.Logger;

public class Converter1_7_1 extends Converter1_7_0 {
    private static Logger LOGGER = Logger.getLogger(Converter1_7_1.class);
    private static final String VERSAO = "1.7.1";
    
    @Override
    protected String getVersao() {
        LOGGER.debug("Versão do NFS-e: " + VERSAO);
        return VERSAO;
    }
    
    @Override
    public void convert(String baseVersion) throws Exception {
        // Every earlier step runs first, so the reload sees their changes.
        super.convert(baseVersion);
        Main.reloadProperties();
    }
}
