/*
 * Finds the municipality for the issuer's IBGE code and picks the supplier XSD config for it, then
 * queries that municipality's web service for an invoice's current state. processWorkflow loads
 * the NFS-e, builds a query with the sync mapping, signs it if the config names a signature tag,
 * and wraps it in a SOAP envelope before sending. If the transport succeeds, the normalised return
 * code either authorises the invoice or records an error history. Communication, signature and
 * number-format failures go to processCommunicationError, while PersistenceException is rethrown.
 * The prefeitura and fornecedorXsdConfig fields set in init are read by every helper below.
 */
package com.telnolia.nfse.impl.worker;

import com.evbenix.nfse.model.to.NFSeTO;
import com.evbenix.nfse.util.Util;
import com.evbenix.sped.model.FornecedorXsd;
import com.evbenix.sped.model.Prefeitura;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.model.status.MessageType;
import com.evbenix.sped.model.status.TipoAmbiente;
import com.evbenix.sped.signature.exception.SignatureException;
import com.telnolia.fw.impl.exception.CommunicationException;
import com.telnolia.fw.impl.exception.PersistenceException;
import com.telnolia.fw.impl.ws.WebServiceResponse;
import com.telnolia.fw.impl.xml.XMLParser;
import com.telnolia.nfse.api.persistence.HistoricoManager;
import com.telnolia.nfse.api.persistence.NfseManager;
import com.telnolia.nfse.api.persistence.PrefeituraManager;
import com.telnolia.nfse.api.service.InvoiceReturnService;
import com.telnolia.nfse.api.service.SignerService;
import com.telnolia.nfse.api.worker.SynchronizeInvoiceWorkflowWorker;
import com.telnolia.nfse.impl.model.ProcessResponse;
import com.telnolia.nfse.impl.xml.FornecedorXsdConfig;
import com.telnolia.nfse.impl.xml.FornecedorXsdConfigFactory;
import com.telnolia.sped.model.WorkflowStatus;
import com.telnolia.sped.model.to.WorkflowTO;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Date;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.annotation.PostConstruct;
import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.config.ConfigurableBeanFactory;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;
import org.w3c.dom.Document;

/**
 * Prototype scope means each getBean call that passes a workflow builds a new worker bound to that
 * workflow through the constructor.
 */
@Service
@Scope(value = ConfigurableBeanFactory.SCOPE_PROTOTYPE)
public class SynchronizeInvoiceWorkflowWorkerImpl extends AbstractWorkflowWorker implements SynchronizeInvoiceWorkflowWorker {

    private static final Logger LOG = Logger.getLogger(SynchronizeInvoiceWorkflowWorkerImpl.class);

    /**
     * Written as both the status code and the message code of an invoice once the query result is
     * a success.
     */
    private static final String AUTHORIZED_CODE = "100";

    /**
     * Assigned only in init, which throws when the lookup finds nothing, so getUrl and
     * processWorkflow can read it without a null check.
     */
    private Prefeitura prefeitura;

    @Inject
    private NfseManager nfseManager;

    @Inject
    private HistoricoManager historicoManager;

    @Inject
    private PrefeituraManager prefeituraManager;

    @Inject
    private InvoiceReturnService invoiceReturnService;

    @Inject
    private SignerService signerService;

    public SynchronizeInvoiceWorkflowWorkerImpl(final WorkflowTO workflow) {
        super(workflow);
    }

    /**
     * Runs after field injection, so prefeituraManager is usable here but not in the constructor.
     * An unknown municipality is first recorded as a communication error, and then the exception
     * aborts bean creation.
     */
    @PostConstruct
    public void init() throws PersistenceException {
        prefeitura = prefeituraManager.findByIBGECode(workflow.getEmitente().getCodigoMunicipio());

        if (prefeitura == null) {
            processCommunicationError();

            throw new IllegalArgumentException("Lote nao pode ser nulo!");
        }

        final FornecedorXsd fornecedorXsd = prefeitura.getFornecedorXsd();

        fornecedorXsdConfig = FornecedorXsdConfigFactory.getConfig(fornecedorXsd);
    }

    @Override
    @Transactional(propagation = Propagation.REQUIRES_NEW, rollbackFor = PersistenceException.class)
    public void processWorkflow() throws PersistenceException {
        try {
            final ConcurrentMap<String, Object> dataModel = new ConcurrentHashMap<>();

            final NFSeTO nfse = nfseManager.findByEmitenteAndChave(workflow.getEmitente(), workflow.getProperties());

            dataModel.put("nfse", nfse);
            dataModel.put("emitente", workflow.getEmitente());

            // First transform: the invoice's stored send data goes through the sync mapping, with
            // the invoice and issuer as model, to produce the query body.
            byte[] synchronizationMessage = transformerService.transformToByteArray(nfse.getDadosEnvio(), getMap(), dataModel);

            // Adicionar assinatura no XML Consulta Protocolo
            final String signatureTag = fornecedorXsdConfig.getSincronismo().getTagAssinatura();
            // A blank tag means the supplier expects an unsigned query. When a tag is set, the
            // signed bytes replace the unsigned ones, so the envelope below wraps the signed
            // version.
            if (StringUtils.isNotBlank(signatureTag)){
                synchronizationMessage = signerService.sign(XMLParser.parseByteArray(synchronizationMessage), nfse.getEmitente() ,signatureTag);
            }

            // Second transform: the query, signed or not, is wrapped with the envelope mapping to
            // make the SOAP message that is actually sent.
            final byte[] soapMessage = transformerService.transformToByteArray(synchronizationMessage, getEnvelopeMap(), dataModel);

            final WebServiceResponse wsResponse = webServiceSender.send(soapMessage, getUrl(), getSoapAction(), MessageType.CONSULTA_PROTOCOLO, nfse.getChave(),
                    workflow.getEmitente(), fornecedorXsdConfig);

            LOG.info(wsResponse.toString());

            // A failed transport writes no history and leaves the invoice unchanged; only the
            // communication-error handling runs.
            if (wsResponse.isSuccess()) {
                // The payload is cut out of the SOAP answer with the supplier's return XPath,
                // optionally parsed twice, and decoded in the supplier encoding.
                final byte[] rawResponse = XMLParser.getResultDocument(wsResponse.getResponse(), getReturnXpath(), useDoubleParse(), fornecedorXsdConfig
                        .getEncoding());

                // The return mapping turns each supplier's answer into one common layout, so the
                // shared XPATH_CODIGO_RETORNO and XPATH_MENSAGEM_RETORNO constants fit every
                // supplier.
                final byte[] processedResponse = transformerService.transformToByteArray(rawResponse, getReturnMap(), null);

                final Document response = XMLParser.parseByteArray(processedResponse);

                final String responseCode = XMLParser.getValueUsingXpath(response, FornecedorXsdConfig.XPATH_CODIGO_RETORNO);
                final String responseMessage = XMLParser.getValueUsingXpath(response, FornecedorXsdConfig.XPATH_MENSAGEM_RETORNO);

                final ProcessResponse processResponse = ProcessResponse.getFromCode(Integer.valueOf(responseCode));

                // One timestamp is shared by the invoice's change and receipt dates and the
                // workflow's last update.
                final Date now = new Date();

                if (ProcessResponse.SUCCESS.equals(processResponse)) {
                    authorizeInvoice(nfse, rawResponse, responseMessage, now);
                    historicoManager.createHistoricoSucesso(nfse, responseMessage);
                } else {
                    historicoManager.createHistoricoErro(nfse, responseMessage);
                }

                // The workflow is marked PROCESSED and the invoice is returned on both branches.
                // Only the communication-error paths, and an answer without a numeric return code,
                // take another route.
                workflow.setLastUpdate(now);
                workflow.setStatus(WorkflowStatus.PROCESSED);

                // The workflow is saved before the invoice is returned, so a failure while
                // returning it still leaves the workflow marked as processed inside this
                // transaction.
                workflowManager.save(workflow);

                invoiceReturnService.returnInvoice(nfse);
            } else {
                processCommunicationError();
            }
        } catch (final CommunicationException e) {
            LOG.error(e.getMessage(), e);

            processCommunicationError();
        } catch (final PersistenceException e) {
            LOG.error(e.getMessage(), e);

            throw e;
        } catch (final SignatureException e) {
            LOG.error(e.getMessage(), e);

            processCommunicationError();
        } catch (final NumberFormatException e) {
            LOG.error(e.getMessage(), e);

            processCommunicationError();
        }
    }

    /**
     * The invoice XML and number are read from the raw answer, not the normalised one. A number is
     * applied only when it is all digits, for example "00123" becomes 123; otherwise the stored
     * number and NFS-e key stay as they were. The key is rebuilt from the issuer, issue date,
     * series and new number.
     */
    private void authorizeInvoice(final NFSeTO nfse, final byte[] rawResponse, final String responseMessage, final Date now) throws PersistenceException {
        final byte[] resultDocument = XMLParser.getResultDocument(rawResponse, fornecedorXsdConfig.getNFSe().getXpathNFSe(), false, 
                fornecedorXsdConfig.getEncoding());

        final String numeroNfse = XMLParser.getValueUsingXpath(rawResponse, fornecedorXsdConfig.getNFSe().getXpathNumeroNFSe());
        if (StringUtils.isNotBlank(numeroNfse) && StringUtils.isNumeric(numeroNfse)) {
            nfse.setNumeroNFSe(Long.valueOf(numeroNfse));
            nfse.setChaveNFSe(Util.getChave(nfse.getEmitente(), nfse.getDataEmissao(), nfse.getSerie(), nfse.getNumeroNFSe()));
        }

        nfse.setDataUltimaAlteracao(now);
        nfse.setDataRecebimento(now);
        nfse.setMotivo(responseMessage);
        nfse.setMensagemSefaz(responseMessage);
        nfse.setStatus(DocumentoStatus.AUTORIZADA);
        nfse.setStatusSefaz(AUTHORIZED_CODE);
        nfse.setCodigoMensagemSefaz(AUTHORIZED_CODE);
        nfse.setDadosRetorno(rawResponse);
        nfse.setXmlDadosNFSe(XMLParser.cleanXmlNamespaces(resultDocument));
        // The receipt protocol is filled with the value found at the verification-code XPath.
        nfse.setProtocoloRecebimento(XMLParser.getValueUsingXpath(rawResponse, fornecedorXsdConfig.getNFSe().getXpathCodigoVerificacao()));

        nfseManager.save(nfse);
    }

    /**
     * Boolean.valueOf is true only for "true" in any case; a null or any other setting disables
     * the double parse.
     */
    private Boolean useDoubleParse() {
        return Boolean.valueOf(fornecedorXsdConfig.getSincronismo().getParseDuplo());
    }

    private String getReturnXpath() {
        return fornecedorXsdConfig.getSincronismo().getXpathRetorno();
    }

    /**
     * Encodes the sync mapping text in the supplier encoding; if that encoding name is
     * unsupported, it logs a warning and falls back to the platform default charset. The two map
     * getters below follow the same rule for the envelope and return mappings.
     */
    private byte[] getMap() {
        byte[] map;

        try {
            map = fornecedorXsdConfig.getSincronismo().getMapa().getBytes(fornecedorXsdConfig.getEncoding());
        } catch (final UnsupportedEncodingException e) {
            LOG.warn(e.getMessage(), e);
            map = fornecedorXsdConfig.getSincronismo().getMapa().getBytes(Charset.defaultCharset());
        }

        return map;
    }

    private byte[] getEnvelopeMap() {
        byte[] map;

        try {
            map = fornecedorXsdConfig.getSincronismo().getMapaEnvio().getBytes(fornecedorXsdConfig.getEncoding());
        } catch (final UnsupportedEncodingException e) {
            LOG.warn(e.getMessage(), e);
            map = fornecedorXsdConfig.getSincronismo().getMapaEnvio().getBytes(Charset.defaultCharset());
        }

        return map;
    }

    private String getSoapAction() {
        return fornecedorXsdConfig.getSincronismo().getSoapAction();
    }

    /**
     * The issuer's environment setting chooses the URL: PRODUCAO gets the production sync URL, and
     * any other value gets the homologation URL.
     */
    private String getUrl() {
        return workflow.getEmitente().getParametro().getTipoAmbiente().equals(TipoAmbiente.PRODUCAO) ? prefeitura.getUrlProducaoSincronismoDocumentos()
                : prefeitura.getUrlHomologacaoSincronismoDocumentos();
    }

    private byte[] getReturnMap() {
        byte[] map;

        try {
            map = fornecedorXsdConfig.getSincronismo().getMapaRetorno().getBytes(fornecedorXsdConfig.getEncoding());
        } catch (final UnsupportedEncodingException e) {
            LOG.warn(e.getMessage(), e);
            map = fornecedorXsdConfig.getSincronismo().getMapaRetorno().getBytes(Charset.defaultCharset());
        }

        return map;
    }
}
