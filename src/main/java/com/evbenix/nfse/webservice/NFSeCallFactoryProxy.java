/*
 * Resolves and configures the per-municipality SOAP call factory for NFSe. getInstanceByContext
 * reads the CALL_FACTORY property for the issuer's municipality, creates that class once by
 * reflection and keeps it in a static cache keyed by class name, falling back to this proxy on any
 * error. The other methods supply settings used around a call: SSL flags from configuration, the
 * environment type from the issuer's parameters, the SOAP version and timeout from the Prefeitura
 * record, and the persisting of each exchanged message as a SefazMessage.
 */
package com.evbenix.nfse.webservice;

import com.evbenix.nfse.ConfiguracoesFornecedorXSD;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.dao.intf.ParametroEmitenteEntradaDAO;
import com.evbenix.sped.dao.intf.SefazMessageDAO;
import com.evbenix.sped.exception.CertificadoNotFoundException;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.ParametroEmitenteEntrada;
import com.evbenix.sped.model.Prefeitura;
import com.evbenix.sped.model.SefazMessage;
import com.evbenix.sped.model.status.FlowType;
import com.evbenix.sped.model.status.MessageType;
import com.evbenix.sped.model.status.TipoSoapFactory;
import com.evbenix.sped.webservice.util.CallFactory;
import com.evbenix.sped.webservice.util.WSUtils;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.soap.SOAPFactory;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.log4j.Logger;

public class NFSeCallFactoryProxy extends CallFactory {

	/**
	 * Static, so a factory is built once per class name and shared by every proxy instance; a
	 * failed load is never stored and is retried on the next lookup.
	 */
	private static Map<String, CallFactory> cache = new HashMap<String, CallFactory>();
	private static final Logger LOGGER = Logger.getLogger(NFSeCallFactoryProxy.class);
	
	@Override
	protected CallFactory getInstanceByContext(Map<? extends Object, ? extends Object> context) {
		try {
			Emitente emitente = (Emitente) context.get("emitente");
			// A context without an "emitente" entry throws here, and the catch turns that into
			// returning this proxy.
			String className = ConfiguracoesFornecedorXSD.retornarPropriedadePorMunicipio(emitente.getCodigoMunicipio(), "CALL_FACTORY");
			CallFactory factory = cache.get(className);
			if (factory == null) {
						
				LOGGER.info("Instanciando CALL_FACTORY: "+className);
				@SuppressWarnings("unchecked")
				Class<? extends NFSeCallFactoryProxy> clazz = (Class<? extends NFSeCallFactoryProxy>) 
		        Class.forName(className);
				factory = clazz.newInstance();
				cache.put(className, factory);
			}
			return factory;
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			return this;
		}
	}
	
	@Override
	protected Protocol registerProtocol(Emitente emitente, Boolean useCommonsSSL) throws CertificadoNotFoundException {
		// Boolean.valueOf yields true only for the text "true" in any letter case; a missing
		// property gives null and therefore false, so both disable flags default to false.
		Boolean disableCipherValidation = Boolean.valueOf(ConfiguracoesFornecedorXSD.retornarPropriedadePorMunicipio(emitente.getCodigoMunicipio(), "DISABLE_SSL_CIPHER_VALIDATION"));
		Boolean disableHostNameValidation = Boolean.valueOf(ConfiguracoesFornecedorXSD.retornarPropriedadePorMunicipio(emitente.getCodigoMunicipio(), "DISABLE_SSL_HOSTNAME_VALIDATION"));
		return WSUtils.registerProtocol(emitente, useCommonsSSL, disableCipherValidation, disableHostNameValidation);
	}

	@Override
	protected Protocol registerProtocol(Emitente emitente) throws CertificadoNotFoundException {
		// Parsed the same way, then delegated to the two-argument overload so the cipher and
		// hostname flags are read as well.
		Boolean useCommons = Boolean.valueOf(ConfiguracoesFornecedorXSD.retornarPropriedadePorMunicipio(emitente.getCodigoMunicipio(), "USE_COMMONS_SSL"));
		return registerProtocol(emitente, useCommons);
	}

	@Override
	protected String call(Emitente emitente, String soapHead, String body, String operationName, String moduleName, String xmlNs, String url, String action,
			boolean useSoapHeader, MessageType messageType, String messageId) throws IOException {
		return null;
	}

	@Override
	public int getTipoAmbienteEmitente(Emitente emitente) {
		// The environment code comes from the issuer's own parameter first; only when that
		// parameter or its environment is missing is the NFSe entry parameter queried by CNPJ.
		if (emitente != null && emitente.getParametro() != null
				&& emitente.getParametro().getTipoAmbiente() != null) {
			return emitente.getParametro().getTipoAmbiente().getCode();
		} else if (emitente != null) {
			ParametroEmitenteEntradaDAO parametroEmitenteEntradaDao = AbstractDAOFactory
					.getFactory().getParametroEmitenteEntradaDAO();
			if (parametroEmitenteEntradaDao != null) {
				try {
					ParametroEmitenteEntrada parametro = parametroEmitenteEntradaDao
							.getParametroByCNPJ(
									emitente.getCnpj(),
									"NFSe");
					return parametro.getTipoAmbiente();
				} catch (SQLException e) {
					// A SQL failure is logged and falls through to the generic error log and the 0
					// result below.
					LOGGER.error(
							"Erro ao localizar Tipo de ambiente do Parâmetro de Entrada do emitente: "
									+ emitente.getCodigo()
									+ "\r\n"
									+ e.getMessage(), e);
				}
			}
		}
		LOGGER.error("Erro ao localizar Tipo de ambiente do Parâmetro do emitente: "
				+ (emitente == null ? "<emitente nulo>" : emitente.getCodigo()));
		// 0 means no environment could be determined; no exception reaches the caller on this
		// path.
		return 0;
	}

	@Override
	protected void createSefazMessage(Emitente emitente, FlowType flowType,
			byte[] content, MessageType messageType, String url, String messageId) {
		SefazMessageDAO sefazMessageDAO = AbstractDAOFactory.getFactory().getSefazMessageDAO();
		// The record is stamped with the current time, the issuer's municipality and its schema
		// package, so the issuer must have a parameter set.
		SefazMessage sefazMessage = sefazMessageDAO.newInstance();
		sefazMessage.setCommunicationDate(new Date());
		sefazMessage.setMunicipio(AbstractDAOFactory.getFactory().getMunicipioDAO()
				.retornarMunicipioByCodigo(emitente.getCodigoMunicipio()));
		sefazMessage.setFlowType(flowType);
		sefazMessage.setContent(content);
		sefazMessage.setMessageType(messageType);
		sefazMessage.setUrl(url);
		sefazMessage.setXsd(emitente.getParametro().getSchemaPackage());
		sefazMessage.setMessageId(messageId);
		sefazMessage.setEmitente(emitente);
		try {
			// Insert failures are logged and swallowed, so the caller is not interrupted by a
			// persistence error.
			sefazMessageDAO.inserir(sefazMessage);
		} catch (Exception e) {
			LOGGER.error("Erro ao criar SefazMessage", e);
		}
	}
	
	protected SOAPFactory getSOAPFactory(Emitente emitente) {
		// SOAP 1.1 is the default, kept for a null issuer or a municipality without a Prefeitura
		// record; otherwise the Prefeitura's configured type decides.
		SOAPFactory soapFactory = OMAbstractFactory.getSOAP11Factory();
		if (emitente == null) {
			return soapFactory;
		}
		Prefeitura prefeitura = AbstractDAOFactory.getFactory().getPrefeituraDAO().retornaPrefeituraByCodigoIBGE(emitente.getCodigoMunicipio());
		if (prefeitura != null) {
			TipoSoapFactory soapFactoryPrefeitura = prefeitura.getSoapFactory();
			soapFactory = soapFactoryPrefeitura.getSoapFactory();
		}
		if (LOGGER.isDebugEnabled()) {
			LOGGER.debug("Emitente: " + emitente);
			LOGGER.debug("soapFactory: " + soapFactory);
		}
		return soapFactory;
	}

  	protected int getSoapTimeOut(Emitente emitente) {
  		int timeOut = 20000;
 		if (emitente == null) {
			return timeOut;
		}
 		Prefeitura prefeitura = AbstractDAOFactory.getFactory().getPrefeituraDAO().retornaPrefeituraByCodigoIBGE(emitente.getCodigoMunicipio());
 		if (prefeitura != null) {
 			Integer tempoTimeOut = prefeitura.getTempoTimeOut();
 			if (tempoTimeOut != null) {
 				// tempoTimeOut is in seconds: a value of 30 becomes 30000 ms, and without it the
 				// 20000 ms default stays.
 				timeOut = tempoTimeOut.intValue() * 1000;
 			}
 		}
 		if (LOGGER.isDebugEnabled()) {
 			LOGGER.debug("Emitente: " + emitente);
 			LOGGER.debug("time out: " + timeOut);
 		}
 		return timeOut;
  	}
}
