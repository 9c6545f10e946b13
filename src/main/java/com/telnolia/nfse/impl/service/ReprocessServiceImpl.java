/*
 * Puts a failed document back into processing inside one transaction. Only documents that were
 * rejected, failed generation or failed cancellation are accepted. For those, it disables the
 * document's unfinished workflows, discards every lot found for the document and disables each
 * lot's unfinished workflows. It then either schedules a new cancel workflow or resets the
 * document to RECEIVED. Any other status raises IllegalStateException.
 */
package com.telnolia.nfse.impl.service;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.nfse.model.to.LoteNFSeTO;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.model.status.LoteStatus;
import com.telnolia.fw.impl.exception.PersistenceException;
import com.telnolia.nfse.api.persistence.NfseManager;
import com.telnolia.nfse.api.persistence.WorkflowManager;
import com.telnolia.nfse.api.service.ReprocessService;
import com.telnolia.nfse.impl.persistence.LoteNfseJPAManager;
import com.telnolia.sped.model.WorkflowProcess;
import com.telnolia.sped.model.WorkflowStatus;
import com.telnolia.sped.model.WorkflowTarget;
import com.telnolia.sped.model.to.WorkflowTO;

import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

/**
 * Service para reprocessar documentos
 * @see ReprocessService
 */

@Service
public class ReprocessServiceImpl implements ReprocessService {
	
	@Inject
	private LoteNfseJPAManager loteNfseJPAManager;

	@Inject
	private WorkflowManager workflowManager;

	@Inject
	private NfseManager nfseManager;

	/**
	 * {@inheritDoc}
	 */
	@Override
	@Transactional(propagation = Propagation.REQUIRED, rollbackFor = PersistenceException.class)
	public void reprocess(IDocumento documento) throws PersistenceException {
		
		// Any other status skips every step and reaches the IllegalStateException at the end
		// before anything is written.
		if (documento.getStatus() == DocumentoStatus.REJEITADA 
				|| documento.getStatus() == DocumentoStatus.ERRO_GERACAO 
				|| documento.getStatus() == DocumentoStatus.ERRO_CANCELAMENT0) {
			
			// (1) Encerra todos os workflows relacionados com esse documento
			Emitente emitente = documento.getEmitente();
			// Workflows that target the document are matched by emitente and by the document key
			// stored in their properties, the same key that AutomaticSynchronizationServiceImpl
			// stores.
			workflowManager.disableNotFinalizedByEmitenteAndTargetAndProperties(emitente, WorkflowTarget.DOCUMENT, documento.getChave());
	
			// (2) Encerra tambem o lote onde o item esta (isso é, se conseguirmos 
			// descobrir em qual lote o documento foi shipado
			List<LoteNFSeTO> lotes = loteNfseJPAManager.findLotsByDocument(documento);
			// A null or empty list means no lot was found for the document, and the loop is
			// skipped.
			if (lotes != null && !lotes.isEmpty()) {
				for (int i = 0; i < lotes.size(); i++) {
					LoteNFSeTO lote = lotes.get(i);
					lote.setStatus(LoteStatus.DISCARTED);
					loteNfseJPAManager.save(lote);
					// Lot workflows are matched by lot number as the target id rather than by
					// properties.
					workflowManager.disableNotFinalizedByEmitenteAndTargetAndTargetId(emitente, WorkflowTarget.LOT, lote.getNumber());
				}
			}
	
	        // (3) cria um novo workflow ou altera o status no documento
			if (documento.getStatus() == DocumentoStatus.ERRO_CANCELAMENT0) {
				Date now = new Date();
				WorkflowTO workflow = new WorkflowTO();
				workflow.setCreationDate(now);
				workflow.setDescription(WorkflowProcess.DOCUMENT_CANCEL.toString());
				// The due date is now, so the cancel workflow is ready at once; its properties
				// hold the cancellation's key, not the document's.
				workflow.setDueDate(now);
				workflow.setEmitente(emitente);
				workflow.setExecutionCount(0);
				workflow.setLastUpdate(now);
				workflow.setProcess(WorkflowProcess.DOCUMENT_CANCEL);
				workflow.setStatus(WorkflowStatus.CREATED);
				workflow.setTarget(WorkflowTarget.DOCUMENT);
				workflow.setProperties(documento.getCancelamento().getChave());
				workflowManager.save(workflow);
				
			} else {
				// The other accepted statuses are reset to RECEIVED. The cast requires the
				// document to be an NFSe, and any other IDocumento fails with ClassCastException.
				documento.setStatus(DocumentoStatus.RECEIVED);
	            nfseManager.save((NFSe)documento);
			}
		} else {
			throw new IllegalStateException("Documento com status "+ documento.getStatus() +" não pode ser reprocessado");
		}
	}	
	
}
