/*
 * Schedules a document synchronization workflow for a document, but only when the XSD provider
 * configuration of the emitter's municipality names a final sync workflow. The municipality is
 * found by the emitter's IBGE code, and its XSD provider leads to the configuration. The saved
 * workflow starts in CREATED status, falls due five seconds after creation and carries the
 * document key as its properties.
 */
package com.telnolia.nfse.impl.service;

import com.evbenix.sped.model.FornecedorXsd;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.Prefeitura;
import com.telnolia.fw.impl.exception.PersistenceException;
import com.telnolia.nfse.api.persistence.PrefeituraManager;
import com.telnolia.nfse.api.persistence.WorkflowManager;
import com.telnolia.nfse.api.service.SynchronizationService;
import com.telnolia.nfse.impl.xml.FornecedorXsdConfig;
import com.telnolia.nfse.impl.xml.FornecedorXsdConfigFactory;
import com.telnolia.sped.model.WorkflowProcess;
import com.telnolia.sped.model.WorkflowStatus;
import com.telnolia.sped.model.WorkflowTarget;
import com.telnolia.sped.model.to.WorkflowTO;

import java.util.Date;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

@Component
public class SynchronizationServiceImpl implements SynchronizationService {
	
	@Inject
	private PrefeituraManager prefeituraManager;
	
	@Inject
	protected WorkflowManager workflowManager;
	
	@Override
	@Transactional(propagation=Propagation.REQUIRED, rollbackFor=PersistenceException.class)
	public void synchronize(final IDocumento documento) throws PersistenceException {
		Prefeitura prefeitura = prefeituraManager.findByIBGECode(documento.getEmitente().getCodigoMunicipio());
		FornecedorXsd fornecedorXsd = prefeitura.getFornecedorXsd();
		FornecedorXsdConfig fornecedorXsdConfig = FornecedorXsdConfigFactory.getConfig(fornecedorXsd);
		
		// If workflowFinal is null or blank, nothing is saved and the method has no effect.
		if(StringUtils.isNotBlank(fornecedorXsdConfig.getSincronismo().getWorkflowFinal())) {
			Date now = new Date();
			WorkflowTO syncWorkflow = new WorkflowTO();
			syncWorkflow.setCreationDate(now);
			syncWorkflow.setDescription(WorkflowProcess.DOCUMENT_SYNC.toString());
			// The due date is five seconds after creation, with execution count 0.
			syncWorkflow.setDueDate(DateUtils.addSeconds(now, 5));
			syncWorkflow.setEmitente(documento.getEmitente());
			syncWorkflow.setExecutionCount(0);
			syncWorkflow.setLastUpdate(now);
			syncWorkflow.setProcess(WorkflowProcess.DOCUMENT_SYNC);
			syncWorkflow.setStatus(WorkflowStatus.CREATED);
			syncWorkflow.setTarget(WorkflowTarget.DOCUMENT);
			// The document key is the only data from the document that the workflow carries.
			syncWorkflow.setProperties(documento.getChave());
			workflowManager.save(syncWorkflow);
		}
	}

	
}
