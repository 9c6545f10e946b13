/*
 * Schedules automatic synchronization of a document by saving a new AUTOMATIC_DOCUMENT_SYNC
 * workflow record rather than syncing right away. The delay is read in milliseconds from the
 * SINCRONISMO_AUTOMATICO_DELAY setting in ConfigCache and sets the workflow's due date. The
 * document's key, stored in the workflow properties, links the workflow back to the document.
 */
package com.telnolia.nfse.impl.service;

import com.evbenix.cache.ConfigCache;
import com.evbenix.sped.model.IDocumento;
import com.telnolia.fw.impl.exception.PersistenceException;
import com.telnolia.nfse.api.persistence.WorkflowManager;
import com.telnolia.nfse.api.service.AutomaticSynchronizationService;
import com.telnolia.sped.model.WorkflowProcess;
import com.telnolia.sped.model.WorkflowStatus;
import com.telnolia.sped.model.WorkflowTarget;
import com.telnolia.sped.model.to.WorkflowTO;

import java.util.Date;

import javax.inject.Inject;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * 
 *         <p>
 *         Service para criar um workflow para o sincronismo automatico.
 */
@Component
public class AutomaticSynchronizationServiceImpl implements AutomaticSynchronizationService {

    private static final Logger LOG = Logger
            .getLogger(AutomaticSynchronizationServiceImpl.class);

    @Inject
    protected WorkflowManager workflowManager;

    /**
     * Joins the caller's transaction or opens a new one, and rolls back if saving throws
     * PersistenceException.
     */
    @Override
    @Transactional(propagation = Propagation.REQUIRED, rollbackFor = PersistenceException.class)
    public void synchronize(IDocumento documento) throws PersistenceException {
	String delayParaSincronismoString = ConfigCache.INSTANCE
		.getString("SINCRONISMO_AUTOMATICO_DELAY");
	// The default of 60000 ms (one minute) stays when the setting is missing or is not a valid
	// integer, because the parse failure is only logged.
	int delayParaSincronismo = 60000;
	try {
	    if (delayParaSincronismoString != null) {
		delayParaSincronismo = Integer
			.parseInt(delayParaSincronismoString);
	    }
	} catch (Exception e) {
	    LOG.error(
		    "Erro ao recuperar a propriedade SINCRONISMO_AUTOMATICO_DELAY, o valor vai ser o padrão 1 minuto",
		    e);
	}

	Date now = new Date();
	WorkflowTO syncWorkflow = new WorkflowTO();
	syncWorkflow.setCreationDate(now);
	syncWorkflow.setDescription(WorkflowProcess.AUTOMATIC_DOCUMENT_SYNC
		.toString());
	// Integer division drops sub-second parts: a setting of 1500 gives a due date one second after
	// now, and any value under 1000 gives a due date equal to now.
	syncWorkflow.setDueDate(DateUtils.addSeconds(now,
		delayParaSincronismo / 1000));
	syncWorkflow.setEmitente(documento.getEmitente());
	syncWorkflow.setExecutionCount(0);
	syncWorkflow.setLastUpdate(now);
	syncWorkflow.setProcess(WorkflowProcess.AUTOMATIC_DOCUMENT_SYNC);
	syncWorkflow.setStatus(WorkflowStatus.CREATED);
	syncWorkflow.setTarget(WorkflowTarget.DOCUMENT);
	syncWorkflow.setProperties(documento.getChave());
	workflowManager.save(syncWorkflow);
    }
}
