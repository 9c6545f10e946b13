/*
 * Base for Entry consumers: subclasses share the injected managers and services and two helpers,
 * one that marks an Entry as failed and saves it, one that deletes the boletos filed under a
 * temporary note's key for its emitente.
 */
package com.telnolia.nfse.api.consumer;

import com.evbenix.nfse.model.to.NFSeTO;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.model.Entry;
import com.evbenix.sped.model.status.QueueStatus;
import com.telnolia.fw.impl.exception.PersistenceException;
import com.telnolia.nfse.api.persistence.EmitenteManager;
import com.telnolia.nfse.api.persistence.EntryManager;
import com.telnolia.nfse.api.persistence.FilaManager;
import com.telnolia.nfse.api.persistence.FornecedorXsdManager;
import com.telnolia.nfse.api.service.SignerService;
import com.telnolia.nfse.api.service.TransformerService;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public abstract class EntryConsumer {

    @Inject
    protected EntryManager entryManager;

    @Inject
    protected TransformerService transformerService;

    @Inject
    protected SignerService signerService;

    @Inject
    protected FornecedorXsdManager fornecedorXsdManager;

    @Inject
    protected EmitenteManager emitenteManager;

    @Inject
    protected FilaManager filaManager;

    /**
     * Atualiza a entry para erro
     *
     * @param entry      Entry em erro
     * @param msgErro    Mensagem de erro
     */
    protected void processErrorForEntry(Entry entry, String msgErro) throws PersistenceException {
        entry.setStatus(QueueStatus.MSG_STATUS_ERROR.getCode());
        // StringUtils.left keeps at most the first 255 characters, so a 300-character message is
        // stored as its first 255; a null message stays null.
        entry.setErrorDescription(StringUtils.left(msgErro, 255));
        entryManager.save(entry);
    }

    /**
     * Remove documentos auxiliares gerados
     * @param tempDoc Nota Temporaria
     */
    protected void removeAuxiliaryDocuments(NFSeTO tempDoc){
        // The boleto DAO takes a list of keys, so the one key is wrapped; the emitente code
        // narrows the removal.
        List<String> chaves = new ArrayList<>();
        chaves.add(tempDoc.getChave());
        AbstractDAOFactory.getFactory().getBoletoDAO().removerBoletos(chaves,tempDoc.getEmitente().getCodigo());
    }
}
