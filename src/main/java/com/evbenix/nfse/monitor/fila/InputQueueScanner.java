/*
 * Polls the entry queue on a background timer every three seconds, marks each pending entry as
 * scheduled, wraps it in an XML or text processor chosen by its extension, and hands it to the
 * shared input thread pool. Calling start creates a new Timer each time, and stop cancels the last
 * one created. Any exception during one poll is caught inside the task, so the timer thread
 * survives and the next tick runs as usual.
 */
package com.evbenix.nfse.monitor.fila;

import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.dao.intf.EntryDAO;
import com.evbenix.sped.model.Entry;
import com.evbenix.sped.model.status.QueueStatus;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public class InputQueueScanner {

	/**
	 * Milliseconds, used as both the initial delay and the gap between runs.
	 */
	private static final int REPEAT_INTERVAL = 3000;
	private static final Logger LOGGER = Logger.getLogger(InputQueueScanner.class);
	private Timer timer = null;
	
	public void stop(){
		if(timer != null) timer.cancel();
		LOGGER.info("Finalizando monitoramento da fila de entrada.");
	}
	
	public void start(){
		LOGGER.info("Iniciando monitoramento da fila de entrada");
		timer = new Timer(getClass().getName());
		// Timer.schedule is fixed-delay, so each run starts 3000 ms after the previous one
		// started, drifting if a run is slow.
		timer.schedule(new ScannerTimer(), REPEAT_INTERVAL, REPEAT_INTERVAL); //Executa e agenda a cada n segundos
	}
	
	private class ScannerTimer extends TimerTask{
		
		/**
		 * Obtained once when start builds the task, then reused by every poll of that timer.
		 */
		EntryDAO entryDAO = AbstractDAOFactory.getFactory().getEntryDAO();
		
		@Override
		public void run() {
			
			try{
				LOGGER.debug("Buscando registros na fila de entrada");
				List<Entry> entries = this.entryDAO.findEntriesForProcessing();
			
				for (Entry entry : entries) {
					LOGGER.info("Processando registro da fila de entrada com id: " + entry.getId());
					// The status change happens here on the timer thread, before the processor is
					// submitted to the pool.
					this.entryDAO.updateStatus(entry, QueueStatus.MSG_STATUS_SCHEDULED, null);
					EntryProcessor entryProcessor = null;
					// Only an extension equal to "xml" in any case picks the XML processor;
					// anything else, including null, goes to the text processor.
					if("xml".equalsIgnoreCase(entry.getExtension())){
						entryProcessor = new XMLEntryProcessor(entry);
					}else {
						entryProcessor = new TXTEntryProcessor(entry);
					}
					EntryProcessorThreadPool.INSTANCE.execute(entryProcessor);
					
				}
			
			}catch(Exception e){
				LOGGER.error("Erro ao monitorar fila de entrada: " + e.getMessage(), e);
				LOGGER.error("Monitoramento serah reagendado.");				
			}
			
			
		}
		
	}
	
	
}
