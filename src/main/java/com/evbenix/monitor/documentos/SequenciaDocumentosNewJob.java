/*
 * Schedules and runs a one-shot check on RPS numbering per issuer. agendarNotificacaoRpsSequencial
 * creates a Quartz trigger whose name encodes the issuer code and RPS number, starting after a
 * configured delay, and registers a job of this same class under the trigger's key. When the
 * trigger fires, execute decodes both values from the trigger name, loads the issuer's last
 * authorized document and received documents, and sends a notification when the last authorized
 * number plus one equals the RPS number. Any failure during execution is logged and swallowed, so
 * Quartz sees the run as completed.
 */
package com.evbenix.monitor.documentos;

import com.evbenix.cache.ConfigCache;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.quartz.SchedulerSingleton;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.util.notificacoes.Notificacao;
import com.evbenix.sped.util.notificacoes.SistemaNotificacoesG2KA;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.log4j.Logger;
import org.quartz.Job;
import org.quartz.JobDetail;
import org.quartz.JobExecutionContext;
import org.quartz.JobExecutionException;
import org.quartz.Scheduler;
import org.quartz.SchedulerException;
import org.quartz.TriggerKey;
import org.quartz.impl.JobDetailImpl;
import org.quartz.impl.triggers.SimpleTriggerImpl;

public class SequenciaDocumentosNewJob implements Job {

	private static Logger LOGGER = Logger.getLogger(SequenciaDocumentosNewJob.class);
	
	@Override
	public void execute(JobExecutionContext context) throws JobExecutionException {
		
		String nomeAgendamento = context.getTrigger().getKey().getName();
		
		LOGGER.info("******************************* EXECUTANDO AGENDAMENTO PROGRAMADO **********************************************");
		LOGGER.info("Classe: " + this.getClass().getSimpleName());
		LOGGER.info("Agendamento: " + nomeAgendamento);
		LOGGER.info("Data/Hora de execução: " + new Date());
		
		try{
			// Parsing depends on the name format built in agendarNotificacaoRpsSequencial. For
			// NOTIFICACAO_RPS_SEQUENCIAL_EMITENTE_12_RPS_345, the text after the last RPS_ gives
			// 345, and the span between EMITENTE_ and the last _RPS_ gives 12. A name without
			// these markers throws inside the try and is only logged.
			String numeroRPS = nomeAgendamento.substring(nomeAgendamento.lastIndexOf("RPS_")).replace("RPS_", "");
			
			String codigoEmitente = nomeAgendamento.substring(nomeAgendamento.indexOf("EMITENTE_"), nomeAgendamento.lastIndexOf("_RPS_")).replace("EMITENTE_", "");
			Emitente emitente = AbstractDAOFactory.getFactory().getEmitenteDAO().getEmitenteByCodigo(Integer.valueOf(codigoEmitente));
			
			IDocumento ultimaNfseAutorizada = AbstractDAOFactory.getFactory().getDocumentoDAO().getUltimoDocumentoAutorizado(emitente);
			List<NFSe> notasRecebidas = AbstractDAOFactory.getFactory().getDocumentoDAO().getDocumentosRecebidos(emitente, new Integer(50));
			
			// When there is no authorized document, no notification is sent.
			if(ultimaNfseAutorizada != null && ultimaNfseAutorizada.getNumeroDocumento()+1 == Long.valueOf(numeroRPS)) {
				String assunto = "RPS " + numeroRPS + " não foi emitida";
				
				long numeroEsperado = ultimaNfseAutorizada.getNumeroDocumento()+1;
				
				StringBuilder mensagem = new StringBuilder();
				// The received number shown comes from notaSequencial, which runs the
				// last-authorized query again.
				mensagem.append("Número do RPS fora de ordem. O sistema espera o número " + numeroEsperado + "e recebeu " + notaSequencial(emitente, notasRecebidas) + ".");
				mensagem.append("Assim que o sistema receber a numeração correta esse documento será processado automaticamente").append("\n\n");
				
				LOGGER.info("************************************ " + assunto + " ***********************************");
				LOGGER.info(mensagem.toString());
				LOGGER.info("*****************************************************************************************************");
				
				SistemaNotificacoesG2KA.notificar(
						Notificacao.VERIFICACAO_DOCUMENTOS_ORDEM_SEQUENCIAL,
						assunto,
						mensagem.toString());
			}
		} catch(Exception e) {
			LOGGER.error("Erro ao executar o agendamento de documentos sequenciais.", e);
		}
	}
	
	/**
	 * The trigger name is the contract that execute reads back. If a trigger with the same key is
	 * already scheduled, only the scheduler start runs, so each issuer and RPS number has at most
	 * one pending check.
	 */
	public void agendarNotificacaoRpsSequencial(Emitente emitente, long numeroRPS) {
		
		// SimpleTriggerImpl defaults to a repeat count of zero, so the trigger fires once at its
		// start time.
		SimpleTriggerImpl trigger = new SimpleTriggerImpl();
		trigger.setName("NOTIFICACAO_RPS_SEQUENCIAL_EMITENTE_" + emitente.getCodigo() + "_RPS_" + numeroRPS);
		trigger.setGroup("NOTIFICACAO_RPS_SEQUENCIAL");
		
		// The wait in minutes comes from the config cache and defaults to 10 when absent, so a
		// trigger created at 09:00 fires at 09:10.
		String minutosEspera = ConfigCache.INSTANCE.getString("TEMPO_ESPERA_NOTIFICACAO_RPS_SEQUENCIAL");
		if(minutosEspera == null)
			minutosEspera = "10";
		
		Calendar novaDataAgendamento = Calendar.getInstance();
		novaDataAgendamento.add(Calendar.MINUTE, Integer.valueOf(minutosEspera));
		trigger.setStartTime(novaDataAgendamento.getTime());
		
		try {
		    Scheduler scheduler = SchedulerSingleton.getInstance().getScheduler();
		   
		    if((scheduler.getTrigger(trigger.getKey())) == null) {
				scheduler.scheduleJob(getJobDetail(trigger.getKey()), trigger);
				LOGGER.info("Agendado a notificação de não recebimento do RPS sequencial nº " + numeroRPS + " do emitente " + emitente.toString() + ". Hora de execução: " + novaDataAgendamento.getTime());
			}

		    // The scheduler is started on demand at scheduling time; scheduler errors are logged,
		    // not propagated.
		    if(!scheduler.isStarted())
		    	scheduler.start();
		} catch(SchedulerException e) {
			LOGGER.error("Erro ao criar Scheduler!", e);
		}
	}

	/**
	 * The job takes the trigger's name and group and runs this class, so each scheduled check is
	 * registered as a job of its own.
	 */
	public JobDetail getJobDetail(TriggerKey key) {
		JobDetailImpl jobDetail = new JobDetailImpl();
		jobDetail.setName(key.getName());
		jobDetail.setGroup(key.getGroup());
		jobDetail.setJobClass(SequenciaDocumentosNewJob.class);
		
		return jobDetail;
	}
	
	/**
	 * Returns the first received document whose number differs from the last authorized number
	 * plus one, or 0 when none differ or nothing is authorized. With last authorized 100 and
	 * received 101 and 103, it returns 103. The cast requires the DAO to return an NFSe.
	 */
	private long notaSequencial(Emitente emitente, List<NFSe> notasRecebidas) {
		
		NFSe ultimaNfseAutorizada = (NFSe) AbstractDAOFactory.getFactory().getDocumentoDAO().getUltimoDocumentoAutorizado(emitente);
		
		if(ultimaNfseAutorizada == null)
			return 0;
		
		for(NFSe nfse : notasRecebidas) {
			if(nfse.getNumeroDocumento() != ultimaNfseAutorizada.getNumeroDocumento()+1) {
				return nfse.getNumeroDocumento();
			}
		}
		
		return 0;
	}
}
