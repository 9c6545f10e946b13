package com.telnolia.nfse.impl.worker;

import com.evbenix.nfse.model.to.LoteNFSeTO;
import com.evbenix.nfse.model.to.NFSeTO;
import com.evbenix.nfse.util.Util;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.Prefeitura;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.model.status.LoteStatus;
import com.evbenix.sped.model.to.LoteTO;
import com.evbenix.sped.util.monitor.SincronizacaoAutomaticaUtil;
import com.telnolia.fw.impl.exception.PersistenceException;
import com.telnolia.fw.impl.xml.XMLParser;
import com.telnolia.nfse.api.persistence.HistoricoManager;
import com.telnolia.nfse.api.persistence.LoteNfseManager;
import com.telnolia.nfse.api.persistence.NfseManager;
import com.telnolia.nfse.api.persistence.PrefeituraManager;
import com.telnolia.nfse.api.service.AutomaticSynchronizationService;
import com.telnolia.nfse.api.service.InvoiceReturnService;
import com.telnolia.nfse.api.service.SynchronizationService;
import com.telnolia.nfse.impl.model.ProcessResponse;
import com.telnolia.nfse.impl.xml.FornecedorXsdConfig;
import com.telnolia.nfse.impl.xml.FornecedorXsdConfigFactory;
import com.telnolia.sped.model.WorkflowProcess;
import com.telnolia.sped.model.WorkflowStatus;
import com.telnolia.sped.model.WorkflowTarget;
import com.telnolia.sped.model.to.WorkflowTO;

import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;

/**
 * Classe base para processamento dos diversos tipos de Workflow.
 */
public abstract class AbstractLotWorkflowWorker extends AbstractWorkflowWorker {

    private static final Logger LOG = Logger.getLogger(AbstractLotWorkflowWorker.class);

    private static final String AUTHORIZED_CODE = "100";
    private static final String REJECTED_CODE = "999";

    @Inject
    protected LoteNfseManager loteNfseManager;
    @Inject
    protected PrefeituraManager prefeituraManager;
    @Inject
    protected NfseManager nfseManager;
    @Inject
    protected HistoricoManager historicoManager;
    @Inject
    protected InvoiceReturnService invoiceReturnService;
    @Inject
    protected SynchronizationService synchronizationService;
    @Inject
    protected AutomaticSynchronizationService automaticSynchronizationService;

    protected LoteNFSeTO lote;
    protected Prefeitura prefeitura;

    /**
     * Construtor padrao.
     * 
     * @param workflow
     *            Objeto representando o {@link WorkflowTO}.
     */
    public AbstractLotWorkflowWorker(final WorkflowTO workflow) {
        super(workflow);
    }

    /**
     * 
     * Verifica se o workflow atual e o ultimo do processo. Os workflows para Emitir e Cancelar sao considerados os
     * ultimos (true). Os demais (Enviar Lote, Enviar Cancelamento por Substituicao e Consultar Lote) retornam falso.
     * 
     * @return true se o workflow atual e o ultimo do processo.
     */
    protected abstract Boolean isFinalWorkflow();

    /**
     * Indica se sera usado transformacao de XSLT dupla no processamento do retorno.
     * 
     * @return Boolean indicando se usara ou nao uma segunda transformacao de XSLT
     */
    protected abstract Boolean useDoubleParse();

    /**
     * Retorna o nome da tag que sera usada para buscar o a assinatura e colocar na tag correta.
     * 
     * @return Nome da tag de assinatura.
     */
    protected abstract String getSignatureTag();

    protected abstract String getReturnXpath();

    protected abstract String getSoapAction();

    protected abstract String getUrl();

    protected abstract byte[] getMap();

    protected abstract byte[] getEnvelopeMap();

    protected abstract byte[] getReturnMap();

    /***
     * Inicializacao dos atributos da classe.
     * 
     * @throws PersistenceException
     *             Caso ocorra algum problema com o manager.
     */
    @PostConstruct
    protected void init() throws PersistenceException {

        this.lote =
                this.loteNfseManager.findOne(new LoteTO.LotePK(this.workflow.getTargetid().intValue(),
                        this.workflow.getEmitente()));

        // The error is recorded before throwing. Since lote is still null at this point, only the
        // workflow is rescheduled and saved.
        if (this.lote == null) {
            processCommunicationError("ERRO: Lote nao encontrado com id: ".concat(this.workflow.getTargetid()
                    .toString()));
            throw new IllegalArgumentException("Lote nao pode ser nulo!");
        }

        this.prefeitura =
                this.prefeituraManager.findByIBGECode(this.workflow.getEmitente().getCodigoMunicipio());

        if (this.prefeitura == null) {
            processCommunicationError("ERRO: Prefeitura nao encontrado com codigo IBGE: " + this.workflow
                    .getEmitente().getCodigoMunicipio());
            throw new IllegalArgumentException("Lote nao pode ser nulo!");
        }

        // This depends on the prefeitura found above, so it must run after that lookup.
        this.fornecedorXsdConfig = FornecedorXsdConfigFactory.getConfig(this.prefeitura.getFornecedorXsd());
    }

    /**
     * Processa a resposta de sucesso gerada pela Prefeitura para um determinado lote.
     * 
     * @param rawResponse
     *            Resposta retornada pela Prefeitura.
     * @param protocolNumber
     *            Numero do protocolo de envio.
     * @param loteStatus
     *            Status para o lote.
     * @param nextWorkflow
     *            Proximo Workflow a ser gerado.
     * @throws PersistenceException
     */
    protected void processCommunicationSuccess(final byte[] rawResponse, final String protocolNumber,
            final LoteStatus loteStatus, final WorkflowProcess nextWorkflow) throws PersistenceException {
        // Only a DOMException or an answer without a numeric return code is turned into a
        // communication error. A PersistenceException from the managers propagates to the caller.
        try {
            final Date now = new Date();
            // The lot is expected to hold at least one document, and only the first one is
            // processed. An empty list throws before anything is changed.
            final NFSeTO nfse = lote.getDocumentos().get(0);

            final ConcurrentMap<String, Object> dataModel = new ConcurrentHashMap<String, Object>();
            dataModel.put("nfse", nfse);
            dataModel.put("lote", this.lote);
            dataModel.put("emitente", nfse.getEmitente());

            final byte[] processedResponse =
                    this.transformerService.transformToByteArray(rawResponse, this.getReturnMap(), dataModel);

            final Document response = XMLParser.parseByteArray(processedResponse);

            final String responseCode =
                    XMLParser.getValueUsingXpath(response, FornecedorXsdConfig.XPATH_CODIGO_RETORNO);

            final String responseMessageFull =
                    XMLParser.getValueUsingXpath(response, FornecedorXsdConfig.XPATH_MENSAGEM_RETORNO);
            // The truncated message goes to motivo and mensagemSefaz. The full text is kept for
            // the rejection history. StringUtils.left returns null for null input.
            final String responseMessage = StringUtils.left(responseMessageFull, 255);

            // Mensagem adicional do retorno
            final String responseMessageAdditional =
                    XMLParser.getValueUsingXpath(response, FornecedorXsdConfig.XPATH_MENSAGEM_ADICIONAL);

            final String responseErrorCode =
                    XMLParser.getValueUsingXpath(response, FornecedorXsdConfig.XPATH_CODIGO_ERRO_RETORNO_ORIGINAL);

            // The numeric return code selects which of the branches below runs.
            final ProcessResponse processResponse = ProcessResponse.getFromCode(Integer.valueOf(responseCode));

            // This is the same element read at the top of the method. It is read again here to be
            // updated and saved.
            final NFSeTO nfseToUpdate = lote.getDocumentos().get(0);
            nfseToUpdate.setDataUltimaAlteracao(now);
            nfseToUpdate.setDataRecebimento(now);
            nfseToUpdate.setMotivo(responseMessage);
            nfseToUpdate.setMensagemSefaz(responseMessage);

            this.lote.setXmlRecibo(rawResponse);
            this.lote.setDataUltimaAlteracao(now);

            // A blank protocol keeps whatever receipt number the lot and document already have.
            if (StringUtils.isNotBlank(protocolNumber)) {
                nfseToUpdate.setProtocoloEnvio(protocolNumber);
                this.lote.setNumeroRecibo(protocolNumber);
            }
            this.workflow.setLastUpdate(now);

            switch (processResponse) {
            case SUCCESS:
                processSuccessResponse(rawResponse, loteStatus, nextWorkflow, nfseToUpdate);
                break;

            case ERROR:
                processErrorResponse(responseMessage, nfseToUpdate);
                break;

            case REJECTION:
                processRejectionResponse(responseMessageFull, responseMessage, responseMessageAdditional,
                        nfseToUpdate, responseErrorCode);
                break;

            case DUPLICATED:
                this.processDuplicatedResponse(responseMessage, nfseToUpdate);
                break;

            // The lot status is left unchanged, and the workflow is set back to CREATED with a
            // later due date so the query runs again.
            case IN_PROCESSING:
                this.historicoManager.createHistoricoSucesso(nfseToUpdate,
                        "Lote em Processamento (Lote nao Processado)");
                reschedule();
                break;
            }

            // All branches end here. The lot is saved first, then the document, then the workflow.
            this.loteNfseManager.save(lote);
            this.nfseManager.save(nfseToUpdate);
            this.workflowManager.save(workflow);
        } catch (final DOMException | NumberFormatException e) {
            LOG.error(e.getMessage(), e);

            this.processCommunicationError(e.getMessage());
        }
    }

    /**
     * Processa a resposta de erro de comunicacao gerada pela Prefeitura para um determinado lote.
     * 
     * @param error
     *            Mensagem de erro de comunicacao.
     * @throws PersistenceException
     */
    protected void processCommunicationError(final String error) throws PersistenceException {

        final Date now = new Date();

        if (this.lote != null) {
            this.lote.setStatus(LoteStatus.ERROR);
            this.lote.setMotivo(error);
            this.lote.setDataUltimaAlteracao(now);
        }

        this.workflow.setLastUpdate(now);

        // The workflow is retried while the execution count is at most EXECUTION_RANGE_MAX (100).
        // At 101 it stops in ERROR.
        if (this.workflow.getExecutionCount().intValue() <= EXECUTION_RANGE_MAX) {
            this.reschedule();
        } else {
            this.workflow.setStatus(WorkflowStatus.ERROR);
        }

        // reschedule may have replaced this.workflow with a fresh copy, and that copy is the one
        // saved here.
        this.workflowManager.save(this.workflow);

        if (this.lote != null) {
            this.loteNfseManager.save(this.lote);
        }

    }

    /**
     * Cria o proximo {@link WorkflowTO} para o processo atual.
     * 
     * @param nextWorkflow
     *            Proximo workflow.
     * @throws PersistenceException
     */
    protected void createNextWorkflow(final WorkflowProcess nextWorkflow) throws PersistenceException {

        final Date now = new Date();
        final WorkflowTO workflow = new WorkflowTO();

        workflow.setCreationDate(now);
        workflow.setDescription(nextWorkflow.toString());
        // The next step becomes due 5 seconds after creation.
        workflow.setDueDate(DateUtils.addSeconds(now, 5));

        workflow.setEmitente(this.lote.getEmitente());
        // A count of 0 means a later retry starts in the 1-minute tier of reschedule.
        workflow.setExecutionCount(Integer.valueOf(0));
        workflow.setLastUpdate(now);
        workflow.setProcess(nextWorkflow);
        workflow.setStatus(WorkflowStatus.CREATED);
        workflow.setTarget(WorkflowTarget.LOT);
        workflow.setTargetid(this.lote.getNumber());

        this.workflowManager.save(workflow);
    }

    /**
     * Processa a resposta de duplicidade.
     * 
     * @param responseMessage
     *            Mensagem entregue pela prefeitura.
     * @param nfse
     *            Objeto relacionado.
     * @throws PersistenceException
     *             Caso ocorra algum problema com o manager.
     */
    private void processDuplicatedResponse(final String responseMessage, final NFSeTO nfse)
            throws PersistenceException {

        this.workflow.setStatus(WorkflowStatus.PROCESSED);
        this.lote.setStatus(LoteStatus.PROCESSED);
        this.lote.setMotivo("Lote processado com sucesso.");
        nfse.setStatus(DocumentoStatus.REJEITADA);
        nfse.setStatusSefaz(REJECTED_CODE);
        nfse.setCodigoMensagemSefaz(REJECTED_CODE);
        nfse.setMotivo(responseMessage);
        this.synchronizationService.synchronize(nfse);
    }

    /**
     * Processar a resposta de rejeicao gerada pela prefeitura.
     * 
     * @param responseMessageFull
     *            Mensagem completa gerada pela prefeitura.
     * @param responseMessage
     *            Mensagem gerada pela prefeitura, limitada a 255 caracteres.
     * @param responseMessageAdditional
     *            Mensagem adicional retornada.
     * @param nfse
     *            Objeto relacionado.
     * @param responseErrorCode
     *            codigo erro original retornado.
     */
    private void processRejectionResponse(final String responseMessageFull, final String responseMessage,
            final String responseMessageAdditional, final NFSeTO nfse, final String responseErrorCode) {

        this.workflow.setStatus(WorkflowStatus.PROCESSED);
        this.lote.setStatus(LoteStatus.REJECTED);
        this.lote.setMotivo("Lote processado com erro.");
        nfse.setStatus(DocumentoStatus.REJEITADA);
        nfse.setStatusSefaz(REJECTED_CODE);
        nfse.setCodigoMensagemSefaz(REJECTED_CODE);
        nfse.setMotivo(responseMessage);

        this.historicoManager.createHistoricoErro(nfse, "NFSe rejeitada pela Prefeitura");
        this.historicoManager.createHistoricoErro(nfse, responseMessageFull);

        //Salva um historico para cada mensagem adicional recebida do WebService
        this.processAdditionalMessage(responseMessageAdditional, nfse);

        // The invoice is returned only when automatic synchronization is not triggered.
        if (!this.isSincronismoAutomatico(responseErrorCode, nfse.getEmitente(), nfse)) {
            invoiceReturnService.returnInvoice(nfse);
        }
    }

    /**
     * Responsavel por validar se devemos ou nao disparar o sincronismo automatico.
     * 
     * @param responseErrorCode
     *            codigo erro original.
     * @param emitente
     *            objeto.
     * @param documento
     *            nfse.
     * @return true para disparar sincronismo automatico, false se nao.
     */
    private boolean isSincronismoAutomatico(final String responseErrorCode, final Emitente emitente,
            final IDocumento documento) {

        boolean sincronismoAutomatico = false;
        if (SincronizacaoAutomaticaUtil.isSincronismo(responseErrorCode, emitente)) {
            try {
                this.automaticSynchronizationService.synchronize(documento);
            } catch (final PersistenceException e) {
                LOG.error("Erro ao agendar sincronismo autom\u00e1tico", e);
            }
            sincronismoAutomatico = true;
        }

        return sincronismoAutomatico;
    }

    /**
     * Gera um historico caso tenha mensagem adicional.
     * 
     * @param responseMessageAdditional
     *            mensagem adicional retornada pela prefeitura.
     * @param nfse
     *            objeto.
     */
    private void processAdditionalMessage(final String responseMessageAdditional, final NFSeTO nfse) {
        if (StringUtils.isNotBlank(responseMessageAdditional)) {
            if (StringUtils.containsNone(responseMessageAdditional, "#")) {
                this.historicoManager.createHistoricoErro(nfse, responseMessageAdditional);
            } else {
                final String[] messages = responseMessageAdditional.split("#");
                for (final String message : messages) {
                    this.historicoManager.createHistoricoErro(nfse, message);
                }
            }
        }
    }

    /**
     * Processar a resposta de erro gerada pela prefeitura.
     * 
     * @param responseMessage
     *            Mensagem gerada pela prefeitura.
     * @param nfse
     *            Objeto relacionado.
     */
    private void processErrorResponse(final String responseMessage, final NFSeTO nfse) {

        this.workflow.setStatus(WorkflowStatus.ERROR);
        this.lote.setStatus(LoteStatus.ERROR);
        this.lote.setMotivo("Lote processado com erro.");
        nfse.setStatus(DocumentoStatus.ERRO_GERACAO);
        nfse.setMotivo(responseMessage);

        this.historicoManager.createHistoricoErro(nfse, responseMessage);

        invoiceReturnService.returnInvoice(nfse);
    }

    /**
     * Processar a resposta de sucesso gerada pela prefeitura.
     * 
     * @param rawResponse
     *            Resposta fornecida pela prefeitura.
     * @param loteStatus
     *            Status do lote.
     * @param nextWorkflow
     *            Proximo workflow.
     * @param nfse
     *            Objeto relacionado.
     * @throws PersistenceException
     *             Caso ocorra algum problema com o manager.
     */
    private void processSuccessResponse(final byte[] rawResponse, final LoteStatus loteStatus,
            final WorkflowProcess nextWorkflow, final NFSeTO nfse) throws PersistenceException {

        this.workflow.setStatus(WorkflowStatus.PROCESSED);

        if (this.isFinalWorkflow()) {

            this.lote.setStatus(LoteStatus.PROCESSED);
            this.lote.setMotivo("Lote processado com sucesso.");
            nfse.setStatus(DocumentoStatus.AUTORIZADA);
            nfse.setStatusSefaz(AUTHORIZED_CODE);
            nfse.setCodigoMensagemSefaz(AUTHORIZED_CODE);

            nfse.setDadosRetorno(rawResponse);

            // The NFS-e fragment and verification code are extracted with the XPath expressions
            // from the supplier configuration loaded in init.
            final byte[] resultDocument =
                    XMLParser.getResultDocument(rawResponse, this.fornecedorXsdConfig.getNFSe()
                            .getXpathNFSe(), false, this.fornecedorXsdConfig.getEncoding());

            nfse.setXmlDadosNFSe(XMLParser.cleanXmlNamespaces(resultDocument));
            nfse.setProtocoloRecebimento(XMLParser.getValueUsingXpath(rawResponse, this.fornecedorXsdConfig
                    .getNFSe().getXpathCodigoVerificacao()));

            final String numeroNfse =
                    XMLParser.getValueUsingXpath(rawResponse, this.fornecedorXsdConfig.getNFSe()
                            .getXpathNumeroNFSe());
            // The number and key are set only when the value is all digits. Otherwise the document
            // is still authorized, but without a number or key.
            if (StringUtils.isNotBlank(numeroNfse) && StringUtils.isNumeric(numeroNfse)) {
                nfse.setNumeroNFSe(Long.valueOf(numeroNfse));
                // The key is built from the number just parsed, so it must come after
                // setNumeroNFSe.
                nfse.setChaveNFSe(Util.getChave(nfse.getEmitente(), nfse.getDataEmissao(), nfse.getSerie(),
                        nfse.getNumeroNFSe()));
            }

            this.historicoManager.createHistoricoSucesso(nfse, "NFS-e emitida pela Prefeitura");
            invoiceReturnService.returnInvoice(nfse);

        } else {
            // The lot status here comes from the caller, not from a fixed value.
            this.lote.setStatus(loteStatus);
            this.lote.setMotivo("Lote enviado com sucesso.");
            nfse.setStatus(DocumentoStatus.ENVIADA_SEFAZ);

            // A null nextWorkflow ends the chain without creating another step.
            if (nextWorkflow != null) {
                this.createNextWorkflow(nextWorkflow);
            }
        }
    }

}
