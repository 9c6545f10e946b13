/*
 * Fulfils the EventoDAO contract for NFS-e without storage. Every query returns null, except the
 * event count, which returns zero. Every write, update or removal does nothing.
 */
package com.evbenix.nfse.dao.jpa;

import com.evbenix.sped.dao.intf.EventoDAO;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Evento;
import com.evbenix.sped.model.Fila;
import com.evbenix.sped.model.TipoEvento;
import com.evbenix.sped.model.status.EventoStatus;
import com.evbenix.sped.util.limpezabase.LimpezaBase;

import java.util.Date;
import java.util.List;

/**
 * Implementacao dos metodos de acesso a eventos
 */
public class NFSeEventoDAO implements EventoDAO {

    /** Metodo vazio. */
    public Evento newInstance() {
        // Callers get null instead of a new event to fill in.
        return null;
    }

    /** Metodo vazio. */
    public void persist(Evento e) {
        // Vazio
    }

    /** Metodo vazio. */
    public void atualizar(Evento e) {
        // Vazio
    }

    /** Metodo vazio. */
    public Evento getEvento(String chave, Integer codigoEmitente) {
        // No lookup is done, so null comes back even for an existing key.
        return null;
    }

    /** Metodo vazio. */
    public List<Evento> getEventosPorStatus(Emitente emitente, Integer limite, EventoStatus... status) {
        // Null rather than an empty list, so a caller that iterates the result must check for null
        // first.
        return null;
    }
    
    /** Metodo vazio. */
    public List<Evento> getEventosPorStatus(Emitente emitente, Integer limite, TipoEvento tipoEvento,
                                            EventoStatus... status) {
        // Ignores the event type filter and returns null.
        return null;
    }
    
    
    /**
     * The period, type and status arguments are ignored and null is returned.
     */
    public List<Evento> getEventosPorStatusEPeriodo(Emitente emitente, Integer limite, Integer periodo,
                                                    TipoEvento tipoEvento, EventoStatus... status) {
        return null;
    }

    /** Metodo vazio. */
    public Evento getUltimoEventoAutorizado(String chaveDocumento, Integer codigoEmitente) {
        // Null whatever the document key.
        return null;
    }

    /** Metodo vazio. */
    public List<Evento> getEventos(Emitente emitente, String chave) {
        // No events are listed for the emitter object.
        return null;
    }

    /** Metodo vazio. */
    public List<Evento> getEventos(Integer codigoEmitente, String chave) {
        // The same as the emitter overload, but by code, and it also returns null.
        return null;
    }

    /** Metodo vazio. */
    public List<Evento> getEventosEmitentePorStatus(Integer codigoEmitente, String chave,
                                                    EventoStatus... status) {
        // Returns null for any status set.
        return null;
    }

    /** Metodo vazio. */
    public Evento getUltimoEventoAutorizado(String chaveDocumento, Integer codigoEmitente, TipoEvento tipoEvento) {
        // Ignores the event type and returns null.
        return null;
    }

    /** Metodo vazio. */
    public Integer getNextSequencia(String chaveDocumento, Integer codigoEmitente, TipoEvento tipoEvento) {
        // Null rather than a starting sequence number, so a caller that unboxes it would throw.
        return null;
    }

    /** Metodo vazio. */
    public List<Object[]> getDadosResumidosEventos(String chaveDocumento, Integer codigoEmitente,
                                                   EventoStatus status) {
        // No summary rows are built, and null is returned.
        return null;
    }

    /** Metodo vazio. */
    public void updateTentativasEnvioEmail(Evento evento) {
    }

    /** Metodo vazio. */
    public List<Evento> getEventosNaoImpressos(int limite) {
        // The limit is ignored.
        return null;
    }

    /** Metodo vazio. */
    public Evento getEventoAutorizadoPorTipo(String chaveDocumento, Integer codigoEmitente, TipoEvento... tipo) {
        // Null for any set of types.
        return null;
    }

    /** Metodo vazio. */
    public List<Evento> getEventosComQtdeEnvioEmailMenorIgualQue(int qtdEnvio, int dias, Integer... delays) {
        // The send count, day window and delays are ignored.
        return null;
    }

    /** Metodo vazio. */
    public Evento getEventoPorTipo(Emitente emitente, String chave, TipoEvento tipoEvento) {
        // Returns null for any emitter, key and type.
        return null;
    }

    /**
     * @see com.evbenix.sped.dao.intf.EventoDAO#getEventosAutorizadosPorTipoEData(com.evbenix.sped.model.TipoEvento, java.util.Date, java.util.Date)
     */
    public List<String> getEventosAutorizadosPorTipoEData(TipoEvento tipo, Date dtInicial, Date dtFinal) {
        // No keys are collected for the date range.
        return null;
    }

    /**
     * @see com.evbenix.sped.dao.intf.EventoDAO#getEventosParaRetornoERP(java.lang.String, java.lang.Integer, java.util.List, java.lang.Integer[])
     */
    public List<Evento> getEventosParaRetornoERP(String inEvPubIntegracao, Integer qtRetornoERP,
                                                 List<EventoStatus> listaStatusEventoExportacao, Integer... delays) {
        // Returns no events for export back to the ERP.
        return null;
    }
    
    /**
     * Removes nothing for any emitter, period, environment or status.
     */
    public void removerEventos(Emitente emitente, Date dataInicial, Date dataFinal, LimpezaBase.Ambiente ambiente,
                               Enum... status) {
    }
    
    public Integer retornarQuantidadeEventos(Emitente emitente, Date dataInicial, Date dataFinal,
                                             LimpezaBase.Ambiente ambiente, Enum... status) {
        // Always zero, so cleanup counts report no NFS-e events.
        return 0;
    }

    /**
     * The queue overload does no lookup and returns null.
     */
    public List<Evento> getEventosNaoImpressos(Fila fila, int listaSize) {
        return null;
    }


}
