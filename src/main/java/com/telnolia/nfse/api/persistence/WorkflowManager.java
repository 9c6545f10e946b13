package com.telnolia.nfse.api.persistence;

import com.evbenix.sped.model.Emitente;
import com.telnolia.fw.api.persistence.GenericEntityManager;
import com.telnolia.sped.model.WorkflowTarget;
import com.telnolia.sped.model.to.WorkflowTO;

import java.util.List;

/**
 * The two disable operations differ only in how workflows are matched: by an Integer target id, or
 * by a properties string. Both are scoped to emitente and target.
 */
public interface WorkflowManager extends GenericEntityManager<WorkflowTO> {

    /**
     * Recupera os workflows para execucao
     *
     * @return Lista de WorkflowTO
     */
    List<WorkflowTO> findForExecution();

    /**
     * Desabilita todos os workflows abertos baseado em um target e entidade do emitente
     *
     * @param emitente
     * @param target
     * @param targetId
     */
    void disableNotFinalizedByEmitenteAndTargetAndTargetId(Emitente emitente, WorkflowTarget target, Integer targetId);

    /**
     * Desabilita todos os workflows abertos baseado em um target e entidade do emitente
     *
     * @param emitente
     * @param target
     * @param properties
     */
    void disableNotFinalizedByEmitenteAndTargetAndProperties(Emitente emitente, WorkflowTarget target, String properties);
}
