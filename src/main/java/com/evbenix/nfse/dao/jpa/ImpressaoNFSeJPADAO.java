/*
 * Reads, deletes and counts NFS-e print records through JPA. Each query targets ImpressaoNFSeTO,
 * whose key holds the emitter code, the document key and the print date. creating a print record
 * goes through criarImpressao.
 */
package com.evbenix.nfse.dao.jpa;

import com.evbenix.nfse.model.to.ImpressaoNFSeTO;
import com.evbenix.sped.dao.jpa.ImpressaoJPADAO;
import com.evbenix.sped.dao.jpa.JPAUtil;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Impressao;
import com.evbenix.sped.model.to.ImpressaoTO;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Expression;
import org.hibernate.criterion.ProjectionList;
import org.hibernate.criterion.Projections;

public final class ImpressaoNFSeJPADAO extends ImpressaoJPADAO {

    
    /**
     * Factory hook, so the base DAO builds NFS-e specific print records.
     */
    protected ImpressaoTO criarImpressao() {
        return new ImpressaoNFSeTO();
    }
    
    /**
     * Lists the print records of one document for one emitter, newest print date first.
     */
    public List<Impressao> retornarImpressoesDoDocumento(String chave, Integer codigoEmitente) {
        
        String query = "select i from " + ImpressaoNFSeTO.class.getName() +
                       " i where i.pk.codEmi = :emitente and i.pk.chave = :chave order by i.pk.datImp desc";
        
        return JPAUtil.retornarObjetos(query, new JPAUtil.Parametro("emitente", codigoEmitente), new JPAUtil.Parametro("chave", chave));
    }
    
    /**
     * Deletes an emitter's print records. The emitter must be non-null because its code is read.
     */
    public void removerImpressoes(Emitente emitente, Date dataInicial, Date dataFinal) {
        String query = "delete from " + ImpressaoNFSeTO.class.getName() + 
            " where pk.codEmi = :emitente and pk.datImp between :dataInicial and :dataFinal";	

        // Only when both dates are null is the date filter dropped and every print of the emitter
        // removed. Otherwise both dates are bound into the between clause.
        if (dataInicial == null && dataFinal == null) {
            query = "delete from " + ImpressaoNFSeTO.class.getName() + " where pk.codEmi = :emitente";	
            JPAUtil.executar(query, new JPAUtil.Parametro("emitente", emitente.getCodigo()));
        }
        else {
            JPAUtil.executar(query, new JPAUtil.Parametro("emitente", emitente.getCodigo()), 
                                    new JPAUtil.Parametro("dataInicial", dataInicial),
                                    new JPAUtil.Parametro("dataFinal", dataFinal));
        }

    }
    
    /**
     * Counts print records. A null emitter counts across all emitters, and the date range applies
     * only when both ends are set.
     */
    public Integer retornarQuantidadeImpressoes(Emitente emitente, Date dataInicial, Date dataFinal) {
        List<Criterion> criterios = new ArrayList<Criterion>();

        if (emitente != null) {
            criterios.add(Expression.eq("pk.codEmi", emitente.getCodigo()));
        }

        if (dataInicial != null && dataFinal != null) {
            criterios.add(Expression.between("pk.datImp", dataInicial, dataFinal));
        }

        ProjectionList projection = Projections.projectionList();
        projection.add(Projections.rowCount());

        return (Integer) JPAUtil.retornarObjeto(ImpressaoNFSeTO.class, projection, criterios.toArray(new Criterion[0]));
    } 	
}
