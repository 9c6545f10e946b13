/*
 * Resolves the web service URL for an NFS-e issuer by looking up the issuer's municipality record
 * through the DAO factory and choosing one of its stored URLs by environment and service type. The
 * map-based getURL unpacks the caller's context and delegates to the typed overload, which
 * performs the lookup on every call. The result is null when there is no issuer, no matching
 * municipality, or no branch for the combination.
 */
package com.evbenix.nfse.webservice.util;

import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Prefeitura;
import com.evbenix.sped.model.status.TipoAmbiente;
import com.evbenix.sped.model.status.TipoServicoWebServices;
import com.evbenix.sped.webservice.util.ServiceLocator;

import java.util.Map;

import org.apache.log4j.Logger;

public class ServiceLocatorNFSe extends ServiceLocator {
	
	private static Logger LOGGER = Logger.getLogger(ServiceLocatorNFSe.class);
	
	@Override
	public String getURL(Map<? extends Object, ? extends Object> contexto) {
		// The context must hold the service name under serviceName and the issuer under emitente;
		// a value of another type throws ClassCastException at these casts.
		String serviceName =  (String) contexto.get("serviceName");
		Emitente emitente = (Emitente) contexto.get("emitente");
		
		if(LOGGER.isDebugEnabled()) {			
			LOGGER.debug("serviceName: "+serviceName);
			LOGGER.debug("Emitente: "+emitente);
		}
		return getURL(emitente, TipoServicoWebServices.get(serviceName));
	}
	
	public String getURL(Emitente emitente, TipoServicoWebServices tipoServicoWebServices) {
		String url = null;
		
		if(emitente==null) {
			return url;
		}
		
		// The issuer's municipality code is the lookup key, so issuers in the same municipality
		// share one set of URLs.
		Prefeitura prefeitura = AbstractDAOFactory.getFactory().getPrefeituraDAO().retornaPrefeituraByCodigoIBGE(emitente.getCodigoMunicipio());
		
		if(prefeitura!=null) {
			// Each environment maps the same six service types to its own set of fields; for
			// example, HOMOLOGACAO with CONSULTA_LOTE returns getUrlHomologacaoConsultaLote. A
			// service type absent from the switch, or an environment other than these three,
			// leaves url null. A null service type throws NullPointerException at the switch, but
			// only once a municipality has been found.
			if(emitente.getParametro().getTipoAmbiente()==TipoAmbiente.PRODUCAO) {
				switch(tipoServicoWebServices) {
					case STATUS_SERVICO:
					url = prefeitura.getUrlProducaoStatus();
					break;
					case RECEPCAO_DOCUMENTO:
					url = prefeitura.getUrlProducaoRecepcao();
					break;
					case CONSULTA_SITUACAO_LOTE:
					url = prefeitura.getUrlProducaoConsultaSituacaoLote();
					break;
					case CONSULTA_LOTE:
					url = prefeitura.getUrlProducaoConsultaLote();
					break;
					case SINCRONISMO_DOCUMENTO:
					url = prefeitura.getUrlProducaoSincronismoDocumentos();
					break;
					case CANCELAMETO_DOCUMENTO:
					url = prefeitura.getUrlProducaoCancelamentoDocumentos();
					break;
				}				
			} else if(emitente.getParametro().getTipoAmbiente()==TipoAmbiente.HOMOLOGACAO) {
				switch(tipoServicoWebServices) {
				case STATUS_SERVICO:
					url = prefeitura.getUrlHomologacaoStatus();
					break;
				case RECEPCAO_DOCUMENTO:
					url = prefeitura.getUrlHomologacaoRecepcao();
					break;
				case CONSULTA_SITUACAO_LOTE:
					url = prefeitura.getUrlHomologacaoConsultaSituacaoLote();
					break;
				case CONSULTA_LOTE:
					url = prefeitura.getUrlHomologacaoConsultaLote();
					break;
				case SINCRONISMO_DOCUMENTO:
					url = prefeitura.getUrlHomologacaoSincronismoDocumentos();
					break;
				case CANCELAMETO_DOCUMENTO:
					url = prefeitura.getUrlHomologacaoCancelamentoDocumentos();
					break;
				}				
			} else if(emitente.getParametro().getTipoAmbiente()==TipoAmbiente.SIMULACAO) {
				switch(tipoServicoWebServices) {
				case STATUS_SERVICO:
					url = prefeitura.getUrlTesteInternoStatus();
					break;
				case RECEPCAO_DOCUMENTO:
					url = prefeitura.getUrlTesteInternoRecepcao();
					break;
				case CONSULTA_SITUACAO_LOTE:
					url = prefeitura.getUrlTesteInternoConsultaSituacaoLote();
					break;
				case CONSULTA_LOTE:
					url = prefeitura.getUrlTesteInternoConsultaLote();
					break;
				case SINCRONISMO_DOCUMENTO:
					url = prefeitura.getUrlTesteInternoSincronismoDocumentos();
					break;
				case CANCELAMETO_DOCUMENTO:
					url = prefeitura.getUrlTesteInternoCancelamentoDocumentos();
					break;
				}				
			}
		}
		
		if(LOGGER.isDebugEnabled()) {			
			LOGGER.debug("TipoServicoWebServices: "+tipoServicoWebServices);
			LOGGER.debug("url: "+url);
		}
		
		return url;
	}

	public Map<String, String> getURLs(Map<String, Object> contexto) {
		return null;
	}

	public void loadURLs() {
	}
}
