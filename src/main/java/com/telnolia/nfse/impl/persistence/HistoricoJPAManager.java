/*
 * Writes HistoricoTO rows for a document key and Emitente, with a status, the current date and a
 * quantity of one. The shorter overloads all funnel into the five-argument createHistorico, which
 * caps the message length and moves the full text into the detail. Save failures are logged and
 * not rethrown.
 */
package com.telnolia.nfse.impl.persistence;

import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Historico;
import com.evbenix.sped.model.status.HistoricoStatus;
import com.evbenix.sped.model.to.HistoricoTO;
import com.telnolia.fw.impl.exception.PersistenceException;
import com.telnolia.fw.impl.persistence.AbstractEntityJPAManager;
import com.telnolia.nfse.api.persistence.HistoricoManager;

import java.util.Date;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

@Repository
public class HistoricoJPAManager extends AbstractEntityJPAManager<Historico>implements HistoricoManager {

    private static final Logger LOG = Logger.getLogger(HistoricoJPAManager.class);

    private static final int MESSAGE_LIMIT = 2000;

    /**
     * 1997 characters plus the three-character "..." make exactly MESSAGE_LIMIT.
     */
    private static final int MESSAGE_OFFSET = 1997;

    @Override
    protected Class<HistoricoTO> getDomainType() {
        return HistoricoTO.class;
    }

    @Override
    public void createHistorico(final String chave, final Emitente emitente, final String msg,
            final String detail, final HistoricoStatus status) {

        String detailMessage = detail;
        String message = msg;
        // messages over the limit are truncated; the full text goes to the detail
        if (message.length() > MESSAGE_LIMIT) {
            if (detailMessage == null) {
                detailMessage = message;
            }
            else {
                final StringBuilder stringBuilder = new StringBuilder(detailMessage);
                stringBuilder.append(' ').append(message);
                detailMessage = stringBuilder.toString();
            }
            message = message.substring(0, MESSAGE_OFFSET) + "...";
        }

        final HistoricoTO historico = new HistoricoTO();
        historico.setChave(chave);
        historico.setEmitente(emitente);
        historico.setMessage(message);
        // The status is stored by its toString text.
        historico.setStatus(status.toString());
        historico.setDate(new Date());
        historico.setQuantidade(1);
        historico.setDetalhe(detailMessage);

        try {
            this.save(historico);
        }
        catch (final PersistenceException e) {
            LOG.error(e.getMessage(), e);
        }
    }

    /**
     * Same as the five-argument form with a null detail.
     */
    @Override
    public void createHistorico(final String chave, final Emitente emitente, final String message,
            final HistoricoStatus status) {
        this.createHistorico(chave, emitente, message, null, status);
    }

    @Override
    public void createHistoricoSucesso(final NFSe nfse, final String message) {
        // Key and Emitente are taken from the NFSe, which must not be null.
        this.createHistorico(nfse.getChave(), nfse.getEmitente(), message, HistoricoStatus.SUCESSO);
    }

    @Override
    public void createHistoricoErro(final NFSe nfse, final String message) {
        this.createHistorico(nfse.getChave(), nfse.getEmitente(), message, HistoricoStatus.ERRO);
    }

}
