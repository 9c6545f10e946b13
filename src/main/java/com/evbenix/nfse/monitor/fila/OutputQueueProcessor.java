/*
 * Writes one output queue record's message bytes to the file whose path is the record's app name,
 * then marks the record processed and its document returned. On any failure it marks the record
 * errored, storing the exception message, and its document not returned. Runs as a task in the
 * output thread pool.
 */
package com.evbenix.nfse.monitor.fila;

import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.dao.intf.DocumentoDAO;
import com.evbenix.sped.dao.intf.OutputQueueDAO;
import com.evbenix.sped.model.OutputQueue;
import com.evbenix.sped.model.status.QueueStatus;

import java.io.File;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public class OutputQueueProcessor implements Runnable{
	
	private static Logger logger = Logger.getLogger(OutputQueueProcessor.class);
	
	private final OutputQueue outputQueue;
	private final OutputQueueDAO outputQueueDAO = AbstractDAOFactory.getFactory().getOutputQueueDAO();
	private final DocumentoDAO documentoDAO = AbstractDAOFactory.getFactory().getDocumentoDAO();
	
	public OutputQueueProcessor(OutputQueue outputQueue) {
		this.outputQueue = outputQueue;
	}

	@Override
	public void run() {
		// Read before the try so the catch block can still flag the same document.
		String chave = this.outputQueue.getDocIdentifier();
		try{
			File file = new File(this.outputQueue.getAppName());
			// FileUtils creates missing parent directories and overwrites an existing file.
			FileUtils.writeByteArrayToFile(file, this.outputQueue.getOutputQueueDoc().getMessage());
			this.outputQueueDAO.updateStatus(this.outputQueue, QueueStatus.MSG_STATUS_PROCESSED, null);
			this.documentoDAO.setDocumentoRetornado(chave, true);
		}catch(Exception e){
			logger.error(e.getMessage(), e);
			this.outputQueueDAO.updateStatus(this.outputQueue, QueueStatus.MSG_STATUS_ERROR, e.getMessage());
			this.documentoDAO.setDocumentoRetornado(chave, false);
		}	
		
	}

}
