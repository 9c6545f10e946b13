/*
 * Handles NFS-e cancellation records through JPA. It deletes them in bulk, counts them for an
 * emitter and date range, and lists those waiting for acceptance. Deletion builds a JPQL statement
 * whose filters depend on which arguments are present and runs it in its own transaction. Counting
 * builds Hibernate criteria in the same way. Each query targets CancelamentoNFSeTO.
 */
package com.evbenix.nfse.dao.jpa;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.nfse.model.to.CancelamentoNFSeTO;
import com.evbenix.sped.dao.jpa.CancelamentoJPADAO;
import com.evbenix.sped.dao.jpa.JPAUtil;
import com.evbenix.sped.model.Cancelamento;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.status.CancelamentoStatus;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;

public class CancelamentoNFSeJPADAO extends CancelamentoJPADAO<NFSe> {

    private static final Logger LOGGER = Logger.getLogger(CancelamentoNFSeJPADAO.class);

    /**
     * Builds a delete statement in which only the emitter filter is always present. The emitter
     * must be non-null because its code is read. An empty or null status list removes every
     * status, and the date filter applies only when both dates are given.
     */
    public void removerCancelamentos(Emitente emitente, Date dataInicio, Date dataFinal, Enum... status) {

        StringBuffer query = new StringBuffer();
        query.append("delete from ").append(CancelamentoNFSeTO.class.getName());
        query.append(" where emitente.codigo = :emitente ");

        List<JPAUtil.Parametro> listaParametro = new ArrayList<JPAUtil.Parametro>(0);

        listaParametro.add(new JPAUtil.Parametro("emitente", emitente.getCodigo()));

        if (status != null && status.length > 0) {
            query.append(" and status in (:status) ");
            // The varargs statuses are bound as a list for the in clause.
            listaParametro.add(new JPAUtil.Parametro("status", Arrays.asList(status)));
        }

        if (dataInicio != null && dataFinal != null) {
            query.append(" and dataUltimaAlteracao between :dataInicial and :dataFinal ");
            listaParametro.add(new JPAUtil.Parametro("dataInicial", dataInicio));
            listaParametro.add(new JPAUtil.Parametro("dataFinal", dataFinal));
        }

        try {
            JPAUtil.getEntityManager().getTransaction().begin();
            Query sql = JPAUtil.getEntityManager().createQuery(query.toString());
            for (JPAUtil.Parametro parametro : listaParametro) {
                sql.setParameter(parametro.getNome(), parametro.getValor());
            }
            sql.executeUpdate();

            JPAUtil.getEntityManager().getTransaction().commit();
        }
        catch (Exception e) {
            // A failure is logged and rolled back but not rethrown, so the caller cannot tell
            // whether anything was deleted.
            LOGGER.error(e.getMessage(), e);
            JPAUtil.getEntityManager().getTransaction().rollback();
        }
    }

    /**
     * Counts cancellations. Unlike removal, each filter here is optional: a null emitter counts
     * across all emitters, and the date range is used only when both ends are set.
     */
    public Integer retornarQuantidadeCancelamentos(Emitente emitente, Date dataInicial, Date dataFinal, Enum... status) {

        List<Criterion> criterios = new ArrayList<Criterion>();

        if (emitente != null) {
            criterios.add(Expression.eq("emitente.codigo", emitente.getCodigo()));
        }

        if (dataInicial != null && dataFinal != null) {
            criterios.add(Expression.between("dataUltimaAlteracao", dataInicial, dataFinal));
        }

        if (status != null && status.length > 0) {
            criterios.add(Expression.in("status", status));
        }

        ProjectionList projection = Projections.projectionList();
        projection.add(Projections.rowCount());
        // The criteria projection has a single row count, and its result is cast to Integer.
        return (Integer) JPAUtil.retornarObjeto(CancelamentoNFSeTO.class, projection, criterios.toArray(new Criterion[0]));
    }

    /**
     * Passes the NFS-e cancellation entity class to the base DAO, which uses it as the persistent
     * type.
     */
    public CancelamentoNFSeJPADAO() {
        super(CancelamentoNFSeTO.class);
    }

    @Override
    public Cancelamento<NFSe> newInstance() {
        return new CancelamentoNFSeTO();
    }

    /**
     * Returns cancellations in status AGUARDANDO_ACEITE_CANCELAMENTO across all emitters, in no
     * stated order.
     */
    public List<Cancelamento<NFSe>> retornaCancelamentosAguardandoAceite() {
        String query = "select c from " + CancelamentoNFSeTO.class.getName() + 
                       " c where c.status = :status";

        return JPAUtil.retornarObjetos(query,
                                       new JPAUtil.Parametro("status", CancelamentoStatus.AGUARDANDO_ACEITE_CANCELAMENTO));
    }
}
