/*
 * Builds the NFSe web-service clients, result processors and background tasks, and picks the
 * factory to use per issuer. getFactoryByContext reads the issuer's municipality and
 * synchronous-sending flag, looks up the configured WS_FACTORY or WS_FACTORY_SINC class name, and
 * returns one reflectively created instance per class name from a static cache. The remaining
 * getters return a new NFSe-specific object on each call, reuse a generic class where no NFSe
 * variant is given, or return null for services this factory does not build.
 */
package com.evbenix.nfse.webservice;

import com.evbenix.nfse.ConfiguracoesFornecedorXSD;
import com.evbenix.nfse.email.EmailProcessNFSeImpl;
import com.evbenix.nfse.input.text.EnNFSeDocumentType;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.nfse.monitor.CancelamentoNFSeTask;
import com.evbenix.nfse.monitor.MontarLoteNFSeMonitor;
import com.evbenix.nfse.monitor.RetornoCancelamentoNFSeProcessor;
import com.evbenix.nfse.monitor.RetornoRPSTask;
import com.evbenix.nfse.sincronizar.SincronizadorNFSe;
import com.evbenix.nfse.util.LimpezaBaseTaskNFSe;
import com.evbenix.nfse.webservice.consultadocumento.WsConsultaDocumentoNFSe;
import com.evbenix.nfse.webservice.recepcao.WSRetRecepcaoNFSe;
import com.evbenix.nfse.webservice.recepcao.WsConsultaLoteRPs;
import com.evbenix.nfse.webservice.status.WsStatusServicoNFSe;
import com.evbenix.sped.contingencia.AlterarDocumentoParaContingenciaTask;
import com.evbenix.sped.contingencia.ContingenciaLote;
import com.evbenix.sped.contingencia.ContingenciaMonitor;
import com.evbenix.sped.contingencia.ContingenciaTask;
import com.evbenix.sped.dao.DAOFactory;
import com.evbenix.sped.dao.intf.ParametroDocumentoEntradaEmailDAO;
import com.evbenix.sped.email.EmailProcess;
import com.evbenix.sped.impressao.PrintMode;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Fila;
import com.evbenix.sped.model.Lote;
import com.evbenix.sped.model.ParametroEmitente;
import com.evbenix.sped.model.Produto;
import com.evbenix.sped.model.TipoEvento;
import com.evbenix.sped.monitor.CancelamentoMonitor;
import com.evbenix.sped.monitor.CancelamentoTask;
import com.evbenix.sped.monitor.EnviarDocumentosMonitor;
import com.evbenix.sped.monitor.EnviarLote;
import com.evbenix.sped.monitor.EventoConsultaTask;
import com.evbenix.sped.monitor.MontarLoteTask;
import com.evbenix.sped.monitor.RetornoTask;
import com.evbenix.sped.sincronizar.SincronizarDocumento;
import com.evbenix.sped.util.limpezabase.AbstractLimparBaseTask;
import com.evbenix.sped.util.limpezabase.FinishListener;
import com.evbenix.sped.util.limpezabase.LimpezaBase;
import com.evbenix.sped.webservice.AbstractWsFactory;
import com.evbenix.sped.webservice.WsFactory;
import com.evbenix.sped.webservice.cancelamento.RetornoCancelamentoProcessor;
import com.evbenix.sped.webservice.cancelamento.WSCancelamento;
import com.evbenix.sped.webservice.conscad.WsConsultaCadastro;
import com.evbenix.sped.webservice.consultadocumento.WSConsultaDocumento;
import com.evbenix.sped.webservice.consultalote.WSRetRecepcao;
import com.evbenix.sped.webservice.consultalote.WsConsultaLote;
import com.evbenix.sped.webservice.consultaurlvisualizacao.WsConsultaUrlVisualizacaoNfse;
import com.evbenix.sped.webservice.evento.RetornoEventoProcessor;
import com.evbenix.sped.webservice.evento.SincronizarEventosDocumento;
import com.evbenix.sped.webservice.evento.WsEnviarEvento;
import com.evbenix.sped.webservice.inutilizacao.RetornoInutilizacaoProcessor;
import com.evbenix.sped.webservice.inutilizacao.WSInutilizacao;
import com.evbenix.sped.webservice.recepcao.RetornoEnvioLoteProcessor;
import com.evbenix.sped.webservice.recepcao.WSRecepcaoLote;
import com.evbenix.sped.webservice.status.WSStatusServico;

import java.util.HashMap;
import java.util.Map;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class NFSeWsFactory extends AbstractWsFactory<NFSe> {

	/**
	 * Static and keyed by class name, so every lookup for the same configured class gets the same
	 * factory instance.
	 */
	private static Map<String, WsFactory<NFSe>> cache = new HashMap<String, WsFactory<NFSe>>();
	private static final Logger LOGGER = Logger.getLogger(NFSeWsFactory.class);

	@Override
	public WsFactory<NFSe> getFactoryByContext(Map<? extends Object, ? extends Object> context) {
		try {
			Emitente emitente = (Emitente) context.get("emitente");
			// Without an issuer there is no municipality to look up, so this factory itself is
			// used.
			if(emitente == null) {
				return this;
			}
			LOGGER.debug("Emitente do contexto: " + emitente);
			LOGGER.debug("Codigo do municipio " + emitente.getCodigoMunicipio());
			
			ParametroEmitente parametro = emitente.getParametro();
			// A missing parameter counts as asynchronous; a synchronous issuer reads
			// "WS_FACTORY_SINC" instead of "WS_FACTORY".
			boolean envSinc = parametro == null ? false : parametro.isEnvioSincrono();
			
			LOGGER.debug("Emitente com envio " + (envSinc ? "síncrono" : "assíncrono"));
			
			String propertyName = "WS_FACTORY" + (envSinc ? "_SINC" : "");			
			
			String className = ConfiguracoesFornecedorXSD.retornarPropriedadePorMunicipio(emitente.getCodigoMunicipio(), propertyName);
			
			LOGGER.debug("Class WSFactory " + className);
			
			// A null name is only logged here; it then misses the cache, Class.forName throws on
			// it, and the error leaves as a RuntimeException.
			if(className == null) {
				LOGGER.info("Propriedade '" + propertyName + "' não foi inicializada para o municipio '"
						+ emitente.getCodigoMunicipio() + "'");
			}
			
			WsFactory<NFSe> factory = cache.get(className);
			// Creation and caching happen only on a miss, and a class that fails to load or
			// instantiate is not stored.
			if (factory == null) {						
				@SuppressWarnings("unchecked")
				Class<? extends WsFactory<NFSe>> clazz = (Class<? extends WsFactory<NFSe>>) Class.forName(className);
				factory = clazz.newInstance();
				cache.put(className, factory);
				LOGGER.debug("Factory carregada ");
			}
			
			LOGGER.debug("Factory " + factory);
			
			return factory;
		} catch (ClassNotFoundException e) {
			// Every failure is rethrown unchecked with its message, unlike the call factory proxy,
			// which falls back to itself.
			throw new RuntimeException(e.getMessage(), e);
		} catch (InstantiationException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e.getMessage(), e);
		} catch(Exception e) {
			throw new RuntimeException(e.getMessage(), e); 
		}
	}
	
	@Override
	public RetornoEnvioLoteProcessor<NFSe> getRetornoEnvioLoteProcessor(){
		return new RetornoEnvioLoteRPsProcessor();
	}

	@Override
	public RetornoCancelamentoProcessor<NFSe> getRetornoCancelamentoProcessor() {
		return new RetornoCancelamentoNFSeProcessor();
	}

	@Override
	public RetornoInutilizacaoProcessor<NFSe> getRetornoInutilizacaoProcessor() {
		// The generic inutilização return processor is used, with no NFSe subclass.
		return new RetornoInutilizacaoProcessor();
	}

	@Override
	public WSInutilizacao getWsInutilizacao(String url, Emitente emitente) {
		
		// Uses fixed service, operation and module names for the inutilização client.
		return new WSInutilizacao(url, emitente, "NfeInutilizacao", "nfeInutilizacaoNF", "nfe");
	}

	@Override
	public WSStatusServico<NFSe> getWsStatusServico(String url,
			Emitente emitente) {
		return new WsStatusServicoNFSe(url, emitente);
	}

	@Override
	public RetornoTask<NFSe> getRetornoTask(Integer tipoAmbiente, boolean scan) {
		// Return processing uses the RPS task, passing the environment and scan flag through.
		return new RetornoRPSTask(tipoAmbiente, scan);
	}

	@Override
	public AbstractLimparBaseTask<NFSe> getLimparBaseTask(LimpezaBase.ParametroLimpezaBase parametro, FinishListener listener) {
		return new LimpezaBaseTaskNFSe(parametro, listener);
	}

	@Override
	public WSConsultaDocumento getWsConsultaDocumento(String url, Emitente emitente) {
		return new WsConsultaDocumentoNFSe(url, emitente);
	}

	@Override
	public MontarLoteTask<NFSe> getMontarLoteTask() {
		// Batch assembly uses the NFSe monitor class as its MontarLoteTask.
		return new MontarLoteNFSeMonitor();
	}

	@Override
	public WSCancelamento getWsCancelamento(String url, Emitente emitente) {
		// Cancellation targets the CancelarNfse operation of NfseWSService under the NFSe module
		// name; the empty braces make an anonymous subclass of WSCancelamento.
		return new WSCancelamento(url, emitente, EnNFSeDocumentType.CANCELAMENTO_NFE, "NfseWSService", "CancelarNfse",
				Produto.NFSe.getModuleName()) {
		};
	}

	@Override
	public WsConsultaCadastro getWsConsultaCadastro(String url, Emitente emitente) {
		// No cadastro query client is built for NFSe; callers receive null.
		return null;
	}

	@Override
	public WSRecepcaoLote getWsRecepcaoLote(String url,	Emitente emitente) {
		// No batch reception client is returned here; the result is null.
		return null;
	}

	@Override
	public WSRetRecepcao getWsRetRecepcao(String url, Emitente emitente) {
		return new WSRetRecepcaoNFSe(url, emitente);
	}
	
	@Override
	public WsConsultaLote getWsConsultaLote(String url, Emitente emitente) {
		// The batch query client is bound to the ConsultarLoteRps operation.
		return new WsConsultaLoteRPs(url, emitente, "ConsultarLoteRps");
	}

	@Override
	public SincronizarDocumento getSincronizador() {
		return new SincronizadorNFSe();
	}

	@Override
	public TimerTask getReadMailTask(ParametroDocumentoEntradaEmailDAO dao) {
		// No mail-reading task is provided for NFSe; null is returned.
		return null;
	}
	
	@Override
	public WsEnviarEvento getWsEnviarEvento(String url, Emitente emitente) {
		// Event sending has no client for NFSe; null is returned.
		return null;
	}

	@Override
	public AlterarDocumentoParaContingenciaTask<NFSe> getAlterarDocumentoParaContingenciaTask(Lote<NFSe> lote,
			Emitente emitente, NFSe documento, ContingenciaMonitor.TipoContigencia tipoContingencia, boolean imprimir, String login,
			int copias, Fila fila, PrintMode printMode) {
		// No contingency switch task is built for NFSe, so null is returned whatever the
		// arguments.
		return null;
	}

	@Override
	public WSConsultaDocumento getWsConsultaDocumentoEntrada(String url, Emitente emitente){
		// Incoming-document queries reuse the same NFSe query client as issued documents.
		return getWsConsultaDocumento(url, emitente);
	}

	@Override
	public EmailProcess getEmailProcessor() {
		return new EmailProcessNFSeImpl();
	}

	@Override
	public ContingenciaLote<NFSe> getContingenciaLote(Lote<NFSe> lote) {
		// No contingency lot is built, although getContingenciaTask below still returns the
		// generic task.
		return null;
	}

	@Override
	public ContingenciaTask<NFSe> getContingenciaTask(ContingenciaMonitor<NFSe> monitor) {
		return new ContingenciaTask<NFSe>(monitor);
	}

	@Override
	public CancelamentoTask<NFSe> getCancelamentoTask(Produto modulo, DAOFactory<NFSe> factory, Integer tipoAmbiente,
			CancelamentoMonitor<NFSe> monitor) {
		// Cancellation runs through the NFSe-specific task, while batch sending below uses the
		// generic EnviarLote.
		return new CancelamentoNFSeTask<>(modulo, factory, tipoAmbiente, monitor);
	}

	@Override
	public EnviarLote<NFSe> getEnviarLote(EnviarDocumentosMonitor<NFSe> monitor, Lote<NFSe> lote) {
		return new EnviarLote<>(monitor, lote);
	}
	
	@Override
	public RetornoEventoProcessor getRetornoEventoProcessor(TipoEvento tipoEvento) {
		// Event processing is not provided for NFSe: this getter and the event query, event sync
		// and visualization-URL getters below all return null.
		return null;
	}

	@Override
	public EventoConsultaTask<NFSe> getEventoConsultaTask(DAOFactory<NFSe> factory, Integer diasIntervalo) {
		return null;
	}

	@Override
	public SincronizarEventosDocumento<NFSe> getSincronizadorEventos(DAOFactory<NFSe> factory) {
		return null;
	}

	@Override
	public WsConsultaUrlVisualizacaoNfse getWsConsultaUrlVisualizacaoNfseSerie(String url, Emitente emitente) {
		return null;
	}
}
