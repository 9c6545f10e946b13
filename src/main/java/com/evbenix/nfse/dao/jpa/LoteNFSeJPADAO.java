/*
 * Manages NFS-e lots through JPA and tracks the last lot number used per emitter in a LoteNumberTO
 * row. persistLote and setNextLoteNumber update that row, or insert it when missing.
 * getNextLoteNumber reads it and adds one. isHigherLotNumber checks a requested number against the
 * highest number actually stored in the lot table, not against that counter row. The numbering
 * methods are synchronized on the DAO instance.
 */
package com.evbenix.nfse.dao.jpa;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.nfse.model.to.LoteNFSeTO;
import com.evbenix.nfse.model.to.LoteNumberTO;
import com.evbenix.sped.dao.jpa.JPAUtil;
import com.evbenix.sped.dao.jpa.LoteJPADAO;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Lote;
import com.evbenix.sped.model.to.LoteTO;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

import javax.management.InvalidAttributeValueException;
import javax.persistence.EntityManager;
import javax.persistence.EntityNotFoundException;
import javax.persistence.Query;

import org.apache.log4j.Logger;

/**
 * Implementacao JPA do DAO de {@link Lote}
 */
public class LoteNFSeJPADAO extends LoteJPADAO<NFSe> {

    private static final Logger log = Logger.getLogger(LoteNFSeJPADAO.class);

    /**
     * The wildcard class is cast to a raw Class to match the base constructor's generic parameter.
     */
    public LoteNFSeJPADAO(Class<? extends LoteTO<?>> clazz) {
        super((Class) clazz);
    }

    /**
     * Returns the stored last number plus one, for example 41 stored gives 42. It returns 1 when
     * the emitter has no counter row or the value is not an Integer.
     */
    public synchronized int getNextLoteNumber(Emitente emitente) throws SQLException {

        String query = "select n.numeroLote from " + LoteNumberTO.class.getName() + 
                        " n where n.codigoEmitente = :emitente";

        Object ultimoNumero = JPAUtil.retornarObjeto(query, new JPAUtil.Parametro("emitente", emitente.getCodigo()));

        if (ultimoNumero != null && ultimoNumero instanceof Integer) {
            return ((Integer)ultimoNumero).intValue() + 1;
        }

        return 1;
    }

    /**
     * Saves the lot through the base DAO, then records its number as the emitter's last used
     * number.
     */
    @Override
    public void persistLote(Lote<NFSe> lote) throws SQLException {        
        super.persistLote(lote);

        int result = JPAUtil.executeUpdate("update " + LoteNumberTO.class.getName() + 
                              " set numeroLote = :numeroLote where codigoEmitente = :emitente",
                              new JPAUtil.Parametro("numeroLote", lote.getNumber()), 
                              new JPAUtil.Parametro("emitente", lote.getEmitente().getCodigo()));
        
        // No row was updated, so this emitter has no counter yet and one is inserted with the
        // lot's number.
        if (result == 0) {
            LoteNumberTO nro = new LoteNumberTO();
            nro.setCodigoEmitente(lote.getEmitente().getCodigo());
            nro.setNumeroLote(lote.getNumber());
            JPAUtil.inserir(nro);
        }
    }

    /**
     * Updates only the send attempt count and the last change date of one lot. The lot is matched
     * by the emitter object itself and by its number.
     */
    @Override
    public void update(Lote<NFSe> lote, Integer qtdTentativasEnvio, Date dataUltimaAlteracao) throws SQLException {

        JPAUtil.executeUpdate("update " + LoteTO.class.getName() + 
                            " set qtdTentativasEnvio = :qtdTentativasEnvio, dataUltimaAlteracao = :dataUltimaAlteracao where pk.emitente = :emitente and pk.number = :number",
                              new JPAUtil.Parametro("number", lote.getNumber()),
                              new JPAUtil.Parametro("dataUltimaAlteracao", dataUltimaAlteracao),
                              new JPAUtil.Parametro("qtdTentativasEnvio", qtdTentativasEnvio),
                              new JPAUtil.Parametro("emitente", lote.getEmitente()));
    }

    /**
     * Finds the lots that contain the document with the given key, newest generation date first.
     */
    @SuppressWarnings("unchecked")
    @Override
    public List<Lote<NFSe>> getLotesByDocumento(String chaveDocumento) {
        
        String query = "select lote from " + this.clazz.getName() + 
                       " lote join lote.documentos n where n.pk.chave = :id order by lote.dataGeracao desc";

        EntityManager entityManager = JPAUtil.getEntityManager();
        try {            
            Query q = entityManager.createQuery(query);
            q.setParameter("id", chaveDocumento);
            
            List<Lote<NFSe>> resultList = q.getResultList();
            
            // Each document's auxiliary documents are read and set back while the entity manager
            // is still open, before the finally block closes it.
            for (Lote<NFSe> lote : resultList) {
                for (NFSe doc : lote.retornarDocumentos()) {
                    doc.setDocumentosAuxiliares(doc.getDocumentosAuxiliares());
                }
            }
            
            return resultList;
            
        } catch (EntityNotFoundException e) {
            log.debug(e.getMessage(), e);
        } finally {
            entityManager.close();
        }
        
        return null;
    }

    /**
     * Stores the given number as the emitter's last used number, so the next getNextLoteNumber
     * returns it plus one. When no row matches, a new one is inserted.
     */
    public synchronized void setNextLoteNumber(Integer numeroLote, Emitente emitente) {

        StringBuilder query = new StringBuilder();
        query.append(" UPDATE ").append(LoteNumberTO.class.getName());
        query.append(" SET numeroLote = :numeroLote ");
        query.append(" WHERE codigoEmitente = :emitente");

        int result = JPAUtil.executeUpdate(query.toString(), new JPAUtil.Parametro("numeroLote", numeroLote),
                                                             new JPAUtil.Parametro("emitente", emitente.getCodigo()));
        if (result == 0) {
            LoteNumberTO nro = new LoteNumberTO();
            nro.setCodigoEmitente(emitente.getCodigo());
            nro.setNumeroLote(numeroLote);
            JPAUtil.inserir(nro);
        }
    }
    
    /**
     * Either returns true or throws; it never returns false. For example, if the highest stored
     * lot is 10, then 11 or more passes and 10 throws with a message naming 11.
     */
    public synchronized boolean isHigherLotNumber(Integer numeroLote, Emitente emitente)
            throws InvalidAttributeValueException {
        boolean disponivel = false;
        Integer numeroLoteDisponivel = getLotNumberAvailable(emitente);
        if (numeroLote >= numeroLoteDisponivel) {
            disponivel = true;
        } else {
            String mensagem = String.format("Numero de lote já utilizado, utilize o numero %1s ou superior.",
                                            numeroLoteDisponivel);
            throw new InvalidAttributeValueException(mensagem);
        }
        return disponivel;
    }
    
    /**
     * Takes the highest lot number saved for the emitter and adds one, or returns 1 when the
     * emitter has no lots and max returns null.
     */
    private synchronized Integer getLotNumberAvailable(Emitente emitente) {
        String query = "select max(n.pk.number) from " + LoteNFSeTO.class.getName() + " n where n.pk.emitente.codigo = :emitente";
        
        JPAUtil.Parametro emitenteParametro = new JPAUtil.Parametro("emitente", emitente.getCodigo());
        
        Object maiorNumero = JPAUtil.retornarObjeto(query, emitenteParametro);
        
        Integer numeroDisponivel;        
        if (maiorNumero != null) {
            numeroDisponivel = (Integer) maiorNumero + 1;
        } else {
            numeroDisponivel = 1;
        }
        return numeroDisponivel;
    }
}
