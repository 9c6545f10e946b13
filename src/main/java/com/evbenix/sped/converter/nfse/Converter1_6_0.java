/*
 * Brings an NFS-e installation to 1.6.0 on top of the 1.5.0 steps. After the inherited conversion
 * it registers entity classes in the persistence document. It then applies a Liquibase changelog,
 * creates a sequence, and copies every entry of config.properties into configuration rows through
 * ConfigDAO. The database steps share VersionManager's JDBC connection. Properties are reloaded
 * last so they reflect the rewritten file, and most failures are logged and skipped so the upgrade
 * keeps going.
 */
package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.dao.intf.ConfigDAO;
import com.evbenix.sped.model.to.ConfigTO;
import com.evbenix.sped.util.VersionManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Date;
import java.util.Map;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import liquibase.Contexts;
import liquibase.Liquibase;
import liquibase.database.Database;
import liquibase.database.DatabaseFactory;
import liquibase.database.jvm.JdbcConnection;
import liquibase.resource.ClassLoaderResourceAccessor;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Converter1_6_0 extends Converter1_5_0 {
    private static Logger LOGGER = Logger.getLogger(Converter1_6_0.class);
    
    @Override
    protected String getVersao() {
        return "1.6.0";
    }
    
    @Override
    public void convert(String baseVersion) throws Exception {
        super.convert(baseVersion);
        updatePersistence();
        updateConfig();
        Main.reloadProperties();
    }

    /**
     * Each of the three stages (changelog, sequence, file import) catches its own exceptions, so a
     * failure in one does not stop the next.
     */
    private void updateConfig() {
        Database database = null;
        try {
            try {
                database =
                        DatabaseFactory.getInstance().findCorrectDatabaseImplementation(
                                new JdbcConnection(VersionManager.getJDBCConnection()));
                // Liquibase resolves the changelog path on the classpath and applies only change
                // sets it has not already recorded as run.
                Liquibase liquibase = new Liquibase("liquibase/db.ng-configuration.xml", new ClassLoaderResourceAccessor(), database);
                liquibase.update((Contexts) null);
                database = null;
            } catch (Exception e) {
                LOGGER.error(e);
                database = null;
            }
        } catch (Throwable e) {
            database = null;
            throw e;
        }
        
        // The sequence is created through a fresh statement on VersionManager's connection; any
        // failure, such as the sequence already existing on a later run, is logged and ignored.
        try {
            database =
                    DatabaseFactory.getInstance().findCorrectDatabaseImplementation(
                            new JdbcConnection(
                                    VersionManager.getJDBCConnection()));
            String queryPostgres = "CREATE SEQUENCE NG_CONFIGURATION_SEQ INCREMENT 1 MINVALUE 1 MAXVALUE 9223372036854775807 START 1 CACHE 1";
            String queryOracle = "CREATE SEQUENCE NG_CONFIGURATION_SEQ MINVALUE 1 MAXVALUE 999999999999999999999999999 START WITH 1 INCREMENT BY 1 CACHE 20";
            // Dispatch uses Liquibase's short dialect name; any database other than postgresql or
            // oracle gets no sequence.
            if (database.getShortName().equals("postgresql")) {
                VersionManager.getJDBCConnection().createStatement().execute(queryPostgres);
            } else if (database.getShortName().equals("oracle")) {
                VersionManager.getJDBCConnection().createStatement().execute(queryOracle);
            }
        } catch (Exception e) {
            LOGGER.error(e);
        }
        
        ConfigDAO configDAO = AbstractDAOFactory.getFactory().getConfigDAO();

        // The file is looked up on the classpath first and otherwise relative to the working
        // directory; if neither exists the whole import is skipped.
        URL resource = Main.class.getClassLoader().getResource("/config/config.properties");
        File file;
        if (resource != null)
            file = new File(resource.getFile());
        else
            file = new File("config/config.properties");
        if (file != null && file.exists()) {
            Properties prop = new Properties();
            try {
                prop.load(new FileInputStream(file));
                
                String municipiosSemCancelamento = prop.getProperty("MUNICIPIOS_SEM_CANCELAMENTO");
                // The code is appended to whatever the key already holds. The file is then
                // rewritten, with the resulting list also used as the stored file's header
                // comment.
                municipiosSemCancelamento += ",1100205"; //Porto Velho
                prop.put("MUNICIPIOS_SEM_CANCELAMENTO", municipiosSemCancelamento);
                prop.store(new FileOutputStream(file), municipiosSemCancelamento);
                
                // Every property, including the just-updated municipality list, is mirrored into a
                // config row: missing keys are inserted and existing ones may be updated.
                for (Map.Entry<Object, Object> entry : prop.entrySet()) {
                    ConfigTO config = (ConfigTO) configDAO.getConfig(entry.getKey().toString());
                    if(config == null) {
                        ConfigTO configTO = new ConfigTO();
                        configTO.setCode(entry.getKey().toString());
                        configTO.setDescription("Propriedade importada na migracao.");
                        configTO.setLastUpdated(new Date());
                        configTO.setName("NFSE");
                        if(StringUtils.isEmpty(entry.getValue().toString()))
                            configTO.setValue(" ");
                        else
                            configTO.setValue(entry.getValue().toString());
                        // The converter is inferred from the text: "TRUE" or "false" gives
                        // boolean, and a digits-only value like "8080" gives integer. Anything
                        // else, such as "-1", "1.5" or an empty value, gives string, because
                        // StringUtils.isNumeric rejects signs, points and empty input.
                        if(entry.getValue().toString().equalsIgnoreCase("true") || entry.getValue().toString().equalsIgnoreCase("false"))
                            configTO.setConverter("boolean");
                        else if(StringUtils.isNumeric(entry.getValue().toString()))
                            configTO.setConverter("integer");
                        else
                            configTO.setConverter("string");
                        configDAO.inserir(configTO);
                    } else {
                        // An existing row is updated only when the file value is non-empty and
                        // differs ignoring case. So "True" over a stored "true" changes nothing,
                        // and an empty file entry never clears a stored value.
                        if(!entry.getValue().toString().equalsIgnoreCase(config.getValue()) && StringUtils.isNotEmpty(entry.getValue().toString())) {
                            config.setValue(entry.getValue().toString());
                            configDAO.atualizarConfig(config);
                        }
                    }
                }
            } catch (Exception e) {
                LOGGER.error(e);
            }
        }
    }

    /**
     * Registers eight entity classes and writes the document back only if at least one
     * setEntityClass call returned true. Every call is made before the check, so none is skipped
     * by short-circuit evaluation. Read and parse errors propagate to convert, while a failed
     * store is only logged.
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
