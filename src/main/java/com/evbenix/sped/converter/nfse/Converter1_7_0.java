/*
 * Upgrades to 1.7.0 by running the whole 1.6.1 chain, then registering the same eight entity
 * classes in the persistence document again and reloading the application properties. The document
 * is rewritten only if at least one setEntityClass call reports a change.
 */
package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;
import com.evbenix.sped.util.VersionManager;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Converter1_7_0 extends Converter1_6_1 {
    private static Logger LOGGER = Logger.getLogger(Converter1_7_0.class);
    private static final String VERSAO = "1.7.0";
    @Override
    protected String getVersao() {
        // Logs at debug level on every call before returning the constant.
        LOGGER.debug("Versão do NFS-e: " + VERSAO);
        return VERSAO;
    }
    
    @Override
    public void convert(String baseVersion) throws Exception {
        super.convert(baseVersion);
        // This calls this class's own private updatePersistence. Private methods are not
        // overridden, so the 1.6.0 version has already run separately inside super.convert.
        updatePersistence();
        Main.reloadProperties();
    }

    /**
     * Failures reading the document propagate to convert; a failed store is logged and the upgrade
     * continues.
     */
    private void updatePersistence() throws SAXException, IOException, ParserConfigurationException, TransformerException {
        Document persistence = VersionManager.getPersistenceDocument();
        boolean insertEntryTOClass = VersionManager.setEntityClass(persistence, "com.evbenix.sped.model.to.EntryTO");
        boolean insertEntryDocTOClass = VersionManager.setEntityClass(persistence, "com.evbenix.sped.model.to.EntryDocTO");
        boolean insertSefazMessageTOClass = VersionManager.setEntityClass(persistence, "com.evbenix.sped.model.to.SefazMessageTO");
        boolean insertFornecedorXsdTOClass = VersionManager.setEntityClass(persistence, "com.evbenix.sped.model.to.FornecedorXsdTO");
        boolean insertPrefeituraTOClass = VersionManager.setEntityClass(persistence, "com.evbenix.sped.model.to.PrefeituraTO");
        boolean insertConfigTOClass = VersionManager.setEntityClass(persistence, "com.evbenix.sped.model.to.ConfigTO");
        boolean insertOutputQueueTOClass = VersionManager.setEntityClass(persistence, "com.evbenix.sped.model.to.OutputQueueTO");
        boolean insertOutputQueueDocTOClass = VersionManager.setEntityClass(persistence, "com.evbenix.sped.model.to.OutputQueueDocTO");
        
        if (insertEntryTOClass || insertEntryDocTOClass || insertSefazMessageTOClass || insertFornecedorXsdTOClass || insertPrefeituraTOClass || insertConfigTOClass || insertOutputQueueTOClass
                || insertOutputQueueDocTOClass) {
            try {
                VersionManager.storePersistenceDocument(persistence);
            } catch (Exception e) {
                LOGGER.error("Erro ao atualizar o documento persistence", e);
            }
        }
    }
}
