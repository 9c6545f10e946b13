/*
 * Periodically sends pending NFSe batches to the municipal web service and hands each reply to a
 * return processor. A Timer runs SendLoteTask at a fixed interval. Each tick fetches batches in
 * A_ENVIAR, marks them WS_CALL, records the attempt count and the next time, and submits one
 * EnviarLote per batch to a lazily created pool. EnviarLote resolves the endpoint, sends the batch
 * bytes, parses the reply with one shared, locked DocumentBuilder and passes the document on.
 * Failures notify the documents, and most of them put the batch back to A_ENVIAR.
 */
package com.evbenix.nfse.monitor;

import com.evbenix.cache.ConfigCache;
import com.evbenix.nfse.exception.AutenticacaoPrefeituraException;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.contingencia.ContingenciaMonitor;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.dao.DAOFactory;
import com.evbenix.sped.dao.intf.DocumentoDAO;
import com.evbenix.sped.dao.intf.LoteDAO;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Lote;
import com.evbenix.sped.model.Produto;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.model.status.HistoricoStatus;
import com.evbenix.sped.model.status.LoteStatus;
import com.evbenix.sped.monitor.DefaultThreadFactory;
import com.evbenix.sped.monitor.Monitor;
import com.evbenix.sped.monitor.SecurityTask;
import com.evbenix.sped.retorno.RetornoFactory;
import com.evbenix.sped.webservice.AbstractWsFactory;
import com.evbenix.sped.webservice.WsFactory;
import com.evbenix.sped.webservice.recepcao.RetornoEnvioLoteProcessor;
import com.evbenix.sped.webservice.recepcao.WSRecepcaoLote;
import com.evbenix.sped.webservice.util.CabecMsg;
import com.evbenix.sped.webservice.util.ServiceLocator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.rmi.RemoteException;
import java.sql.SQLException;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.rpc.ServiceException;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public final class EnviarRPsMonitor implements Monitor {

    /*****************************************************************************
     * Intervalo de execução(em milisegundos). Padrão: 5 segundos
     ******************************************************************************/
    private int intervaloExecucao = 5000;

    private static Logger logger = Logger.getLogger(EnviarRPsMonitor.class);
    /**
     * Every sending thread shares this builder, and a DocumentBuilder is not thread-safe, so each
     * parse below locks on it.
     */
    private static final DocumentBuilder DOCUMENT_BUILDER;

    private Timer timer;
    private SecurityTask loteTask;

    private final DAOFactory<NFSe> factory = AbstractDAOFactory.getFactory();

    static {
	try {
	    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
	    // o retorno vem de servidor externo: entidades externas não são resolvidas
	    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    documentBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    documentBuilderFactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    documentBuilderFactory.setExpandEntityReferences(false);
	    DOCUMENT_BUILDER = documentBuilderFactory.newDocumentBuilder();
	} catch (ParserConfigurationException e) {
	    // A configuration failure here aborts class initialization, so the monitor class cannot be
	    // used at all.
	    throw new RuntimeException(e);
	}
    }

    public EnviarRPsMonitor() {
	// obtem o tempo de execução(em segundos) na configuração
	try {
	    String qtdEnv = ConfigCache.INSTANCE.getString("TMP_MON_ENV_LOTE");
	    // The value is in seconds, so "10" gives 10000 ms. A missing, empty, zero or negative
	    // value keeps the 5000 ms default, and a non-numeric one throws inside the try and is only
	    // logged.
	    if (qtdEnv != null && !qtdEnv.equals("") && (Integer.parseInt(qtdEnv) > 0)) {
		intervaloExecucao = Integer.parseInt(qtdEnv) * 1000;
	    }
	} catch (Exception e) {
	    logger.error("Propriedade TMP_MON_ENV_LOTE com valor inválido. Assumindo valor padrão 4.", e);
	}
    }

    @Override
    public void start() {
	// Cancelling the previous task and timer first lets start be called again without leaving two
	// timers sending the same batches.
	if (timer != null) {
	    loteTask.cancel();
	    timer.cancel();
	}
	timer = new Timer("Monitor de evio de RPs");
	loteTask = new SendLoteTask();
	// Timer.schedule is fixed-delay and one timer thread runs every tick, so a slow tick postpones
	// the next one instead of overlapping it.
	timer.schedule(loteTask, 0, intervaloExecucao);
    }

    public void stop() {
	if (timer != null) {
	    // Cancelling the timer lets a tick already running finish but schedules no further ticks.
	    timer.cancel();
	}
    }

    private final class SendLoteTask extends SecurityTask {

	/**
	 * The pool is created on first use and discarded only after a tick whose query returned null,
	 * so its size is QTD_ENV_LOTE as read when it was created.
	 */
	private ExecutorService service = null;

	private ExecutorService getThreadPool() {
	    if (service == null) {
		final int qtd = getThreadPoolSize();
		service = Executors.newFixedThreadPool(qtd, new DefaultThreadFactory("envioMonitor", "env"));
	    }
	    return service;
	}

	/**
	 * Returns QTD_ENV_LOTE, or 4 when it is absent, empty or not numeric. It is read anew on every
	 * call, so the fetch limit in execute follows configuration changes while an existing pool
	 * keeps its size.
	 */
	private int getThreadPoolSize() {
	    int qtd = 4;
	    try {
		final String qtdEnv = ConfigCache.INSTANCE.getString("QTD_ENV_LOTE");
		if (qtdEnv != null && !qtdEnv.equals("")) {
		    qtd = Integer.parseInt(qtdEnv);
		}
	    } catch (Exception e) {
		logger.error("Propriedade QTD_ENV_LOTE com valor inválido. Assumindo valor padrão 4.", e);
	    }
	    return qtd;
	}

	public void execute() throws Exception {
	    final LoteDAO<NFSe> loteDAO = factory.getLoteDAO();

	    // At most twice the pool size is fetched, for example 8 batches with the default of 4
	    // threads.
	    final Collection<Lote<NFSe>> lotes = loteDAO.getLotesPorStatus(null, null, Boolean.FALSE, null, getThreadPoolSize() * 2,
		    LoteStatus.A_ENVIAR);
	    if (lotes != null) {
		for (Lote<NFSe> lote : lotes) {
		    // The batch is marked WS_CALL before it is submitted, so the next tick's A_ENVIAR
		    // query skips it while its task waits or runs.
		    loteDAO.updateStatus(lote, LoteStatus.WS_CALL);

		    Calendar calendar = Calendar.getInstance();
		    // A batch with 10 recorded attempts gets envios 11 and a time 15 minutes ahead
		    // (DELAY_ENV_2 default). With no attempts recorded it gets 1 and 5 minutes
		    // (DELAY_ENV_1 default).
		    Integer envios = (lote.getQtdTentativasEnvio() == null ? 1 : lote.getQtdTentativasEnvio() + 1);
		    if (envios >= 1 && envios <= 10) {
			Integer delayEnvio1a10 = ConfigCache.INSTANCE.getInteger("DELAY_ENV_1", 5);
			calendar.add(Calendar.MINUTE, delayEnvio1a10);
		    } else if (envios > 10) {
			Integer delayEnvioMaior10 = ConfigCache.INSTANCE.getInteger("DELAY_ENV_2", 15);
			calendar.add(Calendar.MINUTE, delayEnvioMaior10);
		    }
		    // An SQLException here propagates out of execute before the batch is submitted.
		    loteDAO.update(lote, envios, calendar.getTime());

		    logger.info("Agendando task para envio do lote: " + lote);
		    getThreadPool().submit(new EnviarLote(lote));
		}
	    } else if (service != null && !service.isShutdown()) {
		service.shutdown();
		service = null;
	    }
	}

	/**
	 * Sends one batch on a pool thread and handles its reply. Every Exception is caught inside
	 * run, so failures never reach the executor.
	 */
	private class EnviarLote implements Runnable {
	    private final Lote<NFSe> lote;

	    public EnviarLote(final Lote<NFSe> lote) {
		this.lote = lote;
	    }

	    /**
	     * Notifies with the generic communication message, then puts the batch back to A_ENVIAR so
	     * a later tick resends it. An SQLException on that reset is only logged, and the batch
	     * keeps its current status.
	     */
	    private void notificarProblemasEnvioDocumentos(Lote<NFSe> lote) {
		notificarProblemasEnvioDocumentos(lote,
			"Houve um problema de comunicação com a prefeitura, que impossibilitou o envio do documento!");
		try {
		    AbstractDAOFactory.getFactory().getLoteDAO().updateStatus(lote, LoteStatus.A_ENVIAR);
		} catch (SQLException e) {
		    logger.error(e.getMessage(), e);
		}
	    }

	    /**
	     * Does nothing unless the emitter's parameters enable problem notifications. Otherwise
	     * each document gets code 999 and the given message, and its RetornoFactory task runs
	     * synchronously on this thread.
	     */
	    private void notificarProblemasEnvioDocumentos(Lote<NFSe> lote, String mensagem) {
		final Emitente emitente = lote.getEmitente();
		final boolean notificarProblemaEnvioDocumentos = emitente.getParametro()
			.isNotificarProblemaEnvioDocumentos();
		if (notificarProblemaEnvioDocumentos) {
		    for (NFSe documento : lote.getDocumentos()) {
			documento.setCodigoMensagemSefaz("999");
			documento.setMotivo(mensagem);
			RetornoFactory.getRetornoDocumento(documento, false).run();
		    }
		}
	    }

	    /**
	     * Writes an ERRO history entry for every document in the batch. For municipality code
	     * 2927408 it also rejects each document and sets the batch to RECEBIDO_COM_ERRO, which
	     * overwrites the A_ENVIAR reset done just before, so the A_ENVIAR query no longer picks
	     * the batch up.
	     */
	    private void montaLogErroDesconhecido() {
		try {
		    DocumentoDAO<NFSe> nfseDAO = factory.getDocumentoDAO();
		    LoteDAO<NFSe> loteDAO = factory.getLoteDAO();

		    Emitente emitente = lote.getEmitente();

		    for (NFSe notaServico : lote.retornarDocumentos()) {

			AbstractDAOFactory.getFactory().getHistoricoDAO().log(notaServico.getChave(),
				notaServico.getEmitente(), "Erro de comunicação com a prefeitura !",
				HistoricoStatus.ERRO);

			if (emitente.getCodigoMunicipio().equals(2927408)) {
			    notaServico.setStatus(DocumentoStatus.REJEITADA);
			    nfseDAO.update(notaServico);
			    AbstractDAOFactory.getFactory().getHistoricoDAO().log(notaServico.getChave(),
				    notaServico.getEmitente(),
				    "Para Savaldor em caso de erro de comunição, o reenvio do lote será bloqueado",
				    HistoricoStatus.ERRO);

			}

		    }

		    if (emitente.getCodigoMunicipio().equals(2927408)) {
			lote.setStatus(LoteStatus.RECEBIDO_COM_ERRO);
			loteDAO.update(lote);
		    }
		} catch (SQLException e1) {
		    logger.error(e1.getMessage(), e1);
		}
	    }

	    @Override
	    public void run() {
		final Emitente emitente = lote.getEmitente();
		final Integer idLote = lote.getNumber();
		try {
		    // This context map selects both the endpoint and the web service factory, using the
		    // service name and the emitter.
		    Map<String, Object> contexto = new HashMap<String, Object>();
		    contexto.put("serviceName", "recepcao");
		    contexto.put("emitente", emitente);
		    final String url = ServiceLocator.getInstance().getURL(contexto);
		    byte[] data = lote.getData();
		    final WSRecepcaoLote wsRecepcaoLote = AbstractWsFactory.getFactory(contexto)
			    .getWsRecepcaoLote(url, emitente);
		    // The stored bytes are decoded with the platform default charset.
		    String body = new String(data);
		    String head = CabecMsg.getCabecalho("1.0", Produto.NFSe.getModuleName(),
			    emitente.getUf());

		    String retEnvNfe = wsRecepcaoLote.sendDocumento(emitente.getParametro(), head, body,
			    lote.getNumber());

		    // A null reply is replaced so getBytes below cannot throw a NullPointerException. A
		    // reply without an XML declaration gets one naming ISO-8859-1.
		    if (retEnvNfe == null) {
			retEnvNfe = "";
		    } else if (!retEnvNfe.startsWith("<?xml version")) {
			retEnvNfe = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + retEnvNfe;
		    }
		    // gera o Document
		    ByteArrayInputStream bais = new ByteArrayInputStream(retEnvNfe.getBytes());
		    Document retDoc;
		    // If the first parse fails, it is retried once with the declaration prepended. A
		    // second failure is a SAXParseException, a SAXException subclass, and is handled by
		    // the SAXException branch below.
		    try {
			synchronized (DOCUMENT_BUILDER) {
			    retDoc = DOCUMENT_BUILDER.parse(bais);
			}
		    } catch (SAXParseException e) {
			logger.debug(e.getMessage(), e);

			bais = new ByteArrayInputStream(
				("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>" + retEnvNfe).getBytes());
			synchronized (DOCUMENT_BUILDER) {
			    retDoc = DOCUMENT_BUILDER.parse(bais);
			}
		    }
		    // The factory is fetched again from the same context. Its processor receives this
		    // monitor's DAO factory together with the emitter, batch number and parsed reply.
		    WsFactory<NFSe> wsFactory = AbstractWsFactory.getFactory(contexto);
		    RetornoEnvioLoteProcessor<NFSe> retornoEnvioLoteProcessor = wsFactory.getRetornoEnvioLoteProcessor();
		    retornoEnvioLoteProcessor.process(emitente, idLote, retDoc, factory);
		} catch (SAXException e) {
		    notificarProblemasEnvioDocumentos(lote);
		    logger.error("Erro no parse do XML", e);
		} catch (RemoteException e) {
		    notificarProblemasEnvioDocumentos(lote,"O web Service está indisponível para " + lote);
		    // Puts the batch back to A_ENVIAR, as the other communication failures do, so a later
		    // tick retries it.
		    try {
			AbstractDAOFactory.getFactory().getLoteDAO().updateStatus(lote, LoteStatus.A_ENVIAR);
		    } catch (SQLException e1) {
			logger.error(e1.getMessage(), e1);
		    }
		    logger.error("O web Service está indisponível para " + lote, e);
		    ContingenciaMonitor.getInstance(emitente).setStatus(false);
		} catch (IOException e) {
		    notificarProblemasEnvioDocumentos(lote);
		    logger.error("Erro de IO para " + lote, e);
		    ContingenciaMonitor.getInstance(emitente).setStatus(false);
		} catch (ServiceException e) {
		    notificarProblemasEnvioDocumentos(lote);
		    logger.error("Ocorreu um erro no acesso ao web Service para " + lote, e);
		    ContingenciaMonitor.getInstance(emitente).setStatus(false);
		} catch (AutenticacaoPrefeituraException e) {
		    notificarProblemasEnvioDocumentos(lote, "Houve um problema de autenticação com a prefeitura.");
		    logger.error(e.getMessage(), e);
		} catch (Exception e) {
		    notificarProblemasEnvioDocumentos(lote);
		    montaLogErroDesconhecido();
		    logger.error(e.getMessage(), e);
		}
	    }
	}
    }
}
