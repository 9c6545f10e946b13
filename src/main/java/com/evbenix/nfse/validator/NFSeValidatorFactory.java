/*
 * Chooses a validator factory per municipality: it takes the municipality code from the context,
 * or looks it up through the issuer record when only the issuer code is given, reads the
 * configured VALIDATOR_FACTORY_CLASS for it and instantiates that class by reflection. It falls
 * back to itself when neither code is present, no class is configured, or any step throws.
 */
package com.evbenix.nfse.validator;

import com.evbenix.nfse.ConfiguracoesFornecedorXSD;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.validation.DefaultValidatorFactory;
import com.evbenix.sped.validation.intf.ValidatorFactory;

import java.util.Map;

import org.apache.log4j.Logger;

public class NFSeValidatorFactory extends DefaultValidatorFactory {

	private static final Logger LOGGER = Logger.getLogger(NFSeValidatorFactory.class);

	@Override
	@SuppressWarnings("unchecked")
	public ValidatorFactory getFactoryByContext(Map<? extends Object, ? extends Object> context) {
		try {
			Integer codigoEmitente = (Integer) context.get("codigoEmitente");
			Integer codigoMunicipio = (Integer) context.get("codigoMunicipio");
			if (codigoMunicipio == null && codigoEmitente == null) {
				return this;
			} else if(codigoMunicipio == null) {
				Emitente emitente = AbstractDAOFactory.getFactory().getEmitenteDAO().getEmitenteByCodigo(codigoEmitente);
				// A missing issuer leaves the municipality null, which is still passed to the
				// property lookup.
				codigoMunicipio = (emitente == null ? null : emitente.getCodigoMunicipio());
			}
			String className = ConfiguracoesFornecedorXSD.retornarPropriedadePorMunicipio(codigoMunicipio, "VALIDATOR_FACTORY_CLASS");
			if(className == null) {
				return this;
			}
			// A new instance is created on every call; nothing is cached here, unlike the
			// web-service factories.
			Class<? extends ValidatorFactory> customFactory = (Class<? extends ValidatorFactory>) Class
					.forName(className);
			return customFactory.newInstance();
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return this;
		}
	}
}
