/*
 * Commons VFS listener that reloads the Log4j settings at runtime. On a change event it reads
 * config/log4j.properties under the working directory and applies it with PropertyConfigurator.
 * Create and delete events are only logged.
 */
package com.evbenix.nfse.util;

import java.io.File;
import java.io.FileInputStream;
import java.util.Properties;

import org.apache.commons.vfs.FileChangeEvent;
import org.apache.commons.vfs.FileListener;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class Log4jFileListener implements FileListener {

    private static Logger LOGGER = Logger.getLogger(Log4jFileListener.class);

    /**
     * The path is built once when the class loads, so a later change to user.dir does not affect
     * it.
     */
    public static final String LOG4J_FILE = System.getProperty("user.dir") +
                File.separator + "config" + File.separator + "log4j.properties";

    @Override
    public void fileChanged(FileChangeEvent fileChangeEvent) throws Exception {
        LOGGER.info("Arquivo de log foi alterado: " + fileChangeEvent.getFile().getName().getBaseName());
        LOGGER.info("Carregando a nova configuracao de LOG4J");
        try {
            // Whichever file raised the event, the file read is always LOG4J_FILE.
            File file = new File(LOG4J_FILE);
            if (file.exists()) {
                Properties props = new Properties();
                FileInputStream fis = new FileInputStream(file);
                try {
                    props.load(fis);
                } finally {
                    // Closing in finally releases the stream even when load throws.
                    fis.close();
                }
                PropertyConfigurator.configure(props);
            } else {
                LOGGER.info("Arquivo de log nao encontrado: " + file.getAbsolutePath());
            }
        } catch (Exception e) {
            // If reading fails, configure is never called, so the current logging setup is kept.
            // The error is logged rather than passed on to the VFS monitor.
            LOGGER.error(e.getMessage(), e);
        }
    }

    @Override
    public void fileCreated(FileChangeEvent fileChangeEvent) throws Exception {
        LOGGER.info("Arquivo de log foi criado: " + fileChangeEvent.getFile().getName().getBaseName());
    }

    @Override
    public void fileDeleted(FileChangeEvent fileChangeEvent) throws Exception {
        LOGGER.info("Arquivo de log foi excluido: " + fileChangeEvent.getFile().getName().getBaseName());
    }
}
