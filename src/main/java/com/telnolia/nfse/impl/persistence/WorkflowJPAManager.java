/*
 * Spring repository that reads and bulk-updates workflow records through JPA named queries, using
 * the entity manager inherited from AbstractEntityJPAManager. findForExecution returns a batch of
 * workflows due by the current time, capped at a configured pool size. The two disable methods
 * bind an emitente and target plus either a target id or a properties string, then run an update
 * query.
 */
package com.telnolia.nfse.impl.persistence;

import com.evbenix.cache.ConfigCache;
import com.evbenix.sped.model.Emitente;
import com.telnolia.fw.impl.persistence.AbstractEntityJPAManager;
import com.telnolia.nfse.api.persistence.WorkflowManager;
import com.telnolia.sped.model.WorkflowTarget;
import com.telnolia.sped.model.to.WorkflowTO;

import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import org.springframework.stereotype.Repository;

@Repository
public class WorkflowJPAManager extends AbstractEntityJPAManager<WorkflowTO> implements WorkflowManager {

	@Override
	protected Class<WorkflowTO> getDomainType() {
		return WorkflowTO.class;
	}

	@Override
	public List<WorkflowTO> findForExecution() {
		// Reads the batch limit from the config cache and falls back to 24 when the key is absent.
		int maxPoolSize = ConfigCache.INSTANCE.getInteger("WORKFLOW_THREAD_POOL_SIZE", 24);
		Query query = entityManager.createNamedQuery("Workflow.findForExecution");
		// The current time is the due-date cutoff, so each call reflects the moment it runs.
		query.setParameter("_dueDate", new Date());
		// Caps the result at the pool size, so one poll never returns more than that many
		// workflows.
		query.setMaxResults(maxPoolSize);
		return query.getResultList();
	}

	@Override
	public void disableNotFinalizedByEmitenteAndTargetAndTargetId(Emitente emitente, WorkflowTarget target, Integer targetId) {
		Query query = entityManager.createNamedQuery("Workflow.disableNotFinalizedByEmitenteAndTargetAndTargetId");
		query.setParameter("_emitente", emitente);
		query.setParameter("_target", target);
		query.setParameter("_targetId", targetId);
		// The affected-row count is ignored, and a bulk update runs in the database without
		// refreshing workflow entities already loaded in this persistence context.
		query.executeUpdate();
	}

	@Override
	public void disableNotFinalizedByEmitenteAndTargetAndProperties(Emitente emitente, WorkflowTarget target, String properties) {
		Query query = entityManager.createNamedQuery("Workflow.disableNotFinalizedByEmitenteAndTargetAndProperties");
		query.setParameter("_emitente", emitente);
		query.setParameter("_target", target);
		query.setParameter("_properties", properties);
		query.executeUpdate();
	}


}
