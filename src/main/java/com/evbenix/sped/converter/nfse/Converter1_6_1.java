/*
 * Extends the 1.6.0 upgrade with three certificate settings read from config.properties. After the
 * inherited conversion, each of VALIDAR_CNPJ_CERTIFICADO, VALIDAR_CA_CERTIFICADO and
 * UTILIZA_CERTIFICADO_MATRIZ that appears in the file is inserted or overwritten in the
 * configuration table through ConfigDAO. The 1.6.0 step already imports every file key, so these
 * rows may exist by now. In that case only their value is rewritten here, and the description and
 * converter from that import stay.
 */
package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.dao.intf.ConfigDAO;
import com.evbenix.sped.model.to.ConfigTO;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.Date;
import java.util.Properties;

import org.apache.log4j.Logger;

public class Converter1_6_1 extends Converter1_6_0 {
    private static Logger LOGGER = Logger.getLogger(Converter1_6_1.class);
    
    @Override
    protected String getVersao() {
        return "1.6.1";
    }
    
    @Override
    public void convert(String baseVersion) throws Exception {
        // The inherited steps, including the generic property import, finish first so this method
        // refines the rows they created.
        super.convert(baseVersion);
        loadSpecificConfigurations();
    }

    private void loadSpecificConfigurations() {
        ConfigDAO configDAO = AbstractDAOFactory.getFactory().getConfigDAO();

        // Same lookup as 1.6.0: the classpath resource, then the working-directory path; with no
        // file nothing is changed.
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
                
                // A key absent from the file leaves its row untouched; a present key is always
                // written, either as an insert or an update.
                String validarCnpjCertificado = prop.getProperty("VALIDAR_CNPJ_CERTIFICADO");
                if (validarCnpjCertificado != null) {
                    ConfigTO configTO = (ConfigTO) configDAO.getConfig("VALIDAR_CNPJ_CERTIFICADO");
                    if(configTO == null) {
                        configTO = new ConfigTO();
                        configTO.setCode("VALIDAR_CNPJ_CERTIFICADO");
                        configTO.setDescription("Validar CNPJ do Certificado");
                        configTO.setLastUpdated(new Date());
                        configTO.setName("NFSE");
                        configTO.setConverter("boolean");
                        // Only a case-insensitive "false" yields false; any other text, such as
                        // "no", "0" or an empty value, is stored as "true".
                        configTO.setValue("true");
                        if("FALSE".equalsIgnoreCase(validarCnpjCertificado))
                            configTO.setValue("false");
                        configDAO.inserir(configTO);
                    } else {
                        // Unlike the 1.6.0 import, an existing row is overwritten unconditionally
                        // with the normalized value.
                        configTO.setValue("true");
                        if("FALSE".equalsIgnoreCase(validarCnpjCertificado))
                            configTO.setValue("false");
                        configDAO.atualizarConfig(configTO);
                    }
                }
                
                String validarCaCertificado = prop.getProperty("VALIDAR_CA_CERTIFICADO");
                if (validarCaCertificado != null) {
                    ConfigTO configTO = (ConfigTO) configDAO.getConfig("VALIDAR_CA_CERTIFICADO");
                    if(configTO == null) {
                        configTO = new ConfigTO();
                        configTO.setCode("VALIDAR_CA_CERTIFICADO");
                        configTO.setDescription("Validar Cadeia Certificadora do Certificado");
                        configTO.setLastUpdated(new Date());
                        configTO.setName("NFSE");
                        configTO.setConverter("boolean");
                        configTO.setValue("true");
                        if("FALSE".equalsIgnoreCase(validarCaCertificado))
                            configTO.setValue("false");
                        configDAO.inserir(configTO);
                    } else {
                        configTO.setValue("true");
                        if("FALSE".equalsIgnoreCase(validarCaCertificado))
                            configTO.setValue("false");
                        configDAO.atualizarConfig(configTO);
                    }
                }
                
                String utilizaCertificadoMatriz = prop.getProperty("UTILIZA_CERTIFICADO_MATRIZ");
                if (utilizaCertificadoMatriz != null) {
                    ConfigTO configTO = (ConfigTO) configDAO.getConfig("UTILIZA_CERTIFICADO_MATRIZ");
                    if(configTO == null) {
                        configTO = new ConfigTO();
                        configTO.setCode("UTILIZA_CERTIFICADO_MATRIZ");
                        configTO.setDescription("Especifica os CNPJs que utilizam o certificado de sua Matriz");
                        configTO.setLastUpdated(new Date());
                        configTO.setName("NFSE");
                        configTO.setConverter("string");
                        // This value is copied verbatim, including an empty string, with no
                        // normalization.
                        configTO.setValue(utilizaCertificadoMatriz);
                        configDAO.inserir(configTO);
                    } else {
                        configTO.setValue(utilizaCertificadoMatriz);
                        configDAO.atualizarConfig(configTO);
                    }
                }
                
            } catch (Exception e) {
                // Any failure, whether reading the file or in a DAO call, stops processing of the
                // remaining keys and is only logged.
                LOGGER.error(e);
            }
        }
    }
}
