/*
 * Polls the output queue every three seconds on its own timer thread, marks each pending record as
 * scheduled and submits an OutputQueueProcessor for it to the output pool. start creates a new
 * Timer on every call, and stop cancels only the last one. Exceptions are caught per poll, so one
 * failing pass does not stop later ticks.
 */
package com.evbenix.nfse.monitor.fila;

import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.dao.intf.OutputQueueDAO;
import com.evbenix.sped.model.OutputQueue;
import com.evbenix.sped.model.status.QueueStatus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class OutputQueueScanner {
	
	/**
	 * Milliseconds, used as both initial delay and fixed delay between runs.
	 */
	private static final int REPEAT_INTERVAL = 3000;
	private static final Logger LOGGER = Logger.getLogger(OutputQueueScanner.class);
	private Timer timer = null;
	
	public void stop(){
		if(timer != null) timer.cancel();
		LOGGER.info("Finalizando monitoramento da fila de saida.");
	}
	
	public void start(){
		LOGGER.info("Iniciando monitoramento da fila de saida.");
		timer = new Timer(getClass().getName());
		timer.schedule(new ScannerTimer(), REPEAT_INTERVAL, REPEAT_INTERVAL); //Executa e agenda a cada n segundos
	}
	
	private class ScannerTimer extends TimerTask{
		
		OutputQueueDAO outputQueueDAO = AbstractDAOFactory.getFactory().getOutputQueueDAO();
		
		@Override
		public void run() {
			
			try{
				LOGGER.debug("Buscando registros na fila de saida.");
				List<OutputQueue> outputQueues = this.outputQueueDAO.findOutputQueuesForProcessing();
			
				for (OutputQueue outputQueue : outputQueues) {
					LOGGER.info("Processando registro da fila de saida com id: " + outputQueue.getId());
					// Status is set on this timer thread before the processor is submitted.
					this.outputQueueDAO.updateStatus(outputQueue, QueueStatus.MSG_STATUS_SCHEDULED, null);
					OutputQueueProcessor outputQueueProcessor = new OutputQueueProcessor(outputQueue);
					OutputQueueProcessorThreadPool.INSTANCE.execute(outputQueueProcessor);
					
				}
			
			}catch(Exception e){
				LOGGER.error("Erro ao monitorar fila de saida: " + e.getMessage(), e);
				LOGGER.error("Monitoramento serah reagendado.");				
			}
			
			
		}
		
	}
}
