/*
 * On a fixed 2-second delay, and within one transaction per run, turns each received active NFS-e
 * into its own single-document lot. For each document it picks the provider XSD config by the
 * emitente's city code and takes the emitente's next lot number. It renders the lot XML from the
 * provider's map template, signs it when a signature tag is configured, and stores it. It then
 * marks the document EM_LOTE and saves a LOT_RECEPTION workflow for the lot, due immediately. A
 * signature failure marks only that document and moves on, while a persistence failure is rethrown
 * and rolls back the whole run.
 */
package com.telnolia.nfse.impl.scheduler;

import com.evbenix.nfse.model.to.LoteNFSeTO;
import com.evbenix.nfse.model.to.LoteNumberTO;
import com.evbenix.nfse.model.to.NFSeTO;
import com.evbenix.sped.model.FornecedorXsd;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.model.status.LoteStatus;
import com.evbenix.sped.signature.exception.SignatureException;
import com.telnolia.fw.impl.exception.PersistenceException;
import com.telnolia.fw.impl.xml.XMLParser;
import com.telnolia.nfse.api.persistence.FornecedorXsdManager;
import com.telnolia.nfse.api.persistence.HistoricoManager;
import com.telnolia.nfse.api.persistence.LoteNfseManager;
import com.telnolia.nfse.api.persistence.LoteNumberManager;
import com.telnolia.nfse.api.persistence.NfseManager;
import com.telnolia.nfse.api.persistence.WorkflowManager;
import com.telnolia.nfse.api.scheduler.LotAssemblerScheduler;
import com.telnolia.nfse.api.service.SignerService;
import com.telnolia.nfse.api.service.TransformerService;
import com.telnolia.nfse.impl.xml.FornecedorXsdConfig;
import com.telnolia.nfse.impl.xml.FornecedorXsdConfigFactory;
import com.telnolia.sped.model.WorkflowProcess;
import com.telnolia.sped.model.WorkflowStatus;
import com.telnolia.sped.model.WorkflowTarget;
import com.telnolia.sped.model.to.WorkflowTO;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class LotAssemblerSchedulerImpl implements LotAssemblerScheduler {

    private static final Logger LOG = Logger.getLogger(LotAssemblerSchedulerImpl.class);

    @Inject
    private TransformerService transformerService;

    @Inject
    private SignerService signerService;

    @Inject
    private NfseManager nfseManager;

    @Inject
    private LoteNfseManager loteNfseManager;

    @Inject
    private LoteNumberManager loteNumberManager;

    @Inject
    private FornecedorXsdManager fornecedorXsdManager;

    @Inject
    private WorkflowManager workflowManager;

    @Inject
    private HistoricoManager historicoManager;

    @Override
    @Transactional(rollbackFor = PersistenceException.class)
    @Scheduled(fixedDelay=2000)
    public void createLotForReceivedInvoices() throws PersistenceException {

        List<NFSeTO> nfses = nfseManager.findReceivedAndActive();

        for (NFSeTO nfse : nfses) {

            try {
                FornecedorXsd fornecedorXsd = fornecedorXsdManager.findByCityCode(nfse.getEmitente().getCodigoMunicipio());
                FornecedorXsdConfig fornecedorXsdConfig = FornecedorXsdConfigFactory.getConfig(fornecedorXsd);
                Date now = new Date();
                // The lot counter is kept per emitente and keyed by the emitente code parsed as an
                // Integer, so a non-numeric code throws a NumberFormatException that is not caught
                // in this loop.
                LoteNumberTO loteNumber = loteNumberManager.findOne(Integer.valueOf(nfse.getEmitente().getCodigo()));
                Integer numeroLote = 1;

                // With no stored counter the first lot is number 1; otherwise it is the previous
                // number plus one, so a stored 41 gives lot 42.
                if (loteNumber == null) {
                    loteNumber = new LoteNumberTO();
                } else {
                    numeroLote = loteNumber.getNumeroLote() + 1;
                }

                // The lot row is saved here before its XML exists; the signed data is attached and
                // saved again further down.
                LoteNFSeTO lote = createLot(nfse, now, numeroLote);

                loteNumber.setNumeroLote(numeroLote);
                loteNumber.setCodigoEmitente(nfse.getEmitente().getCodigo());
                // The counter is saved in the same transaction as the lot, so a rollback also
                // undoes the increment.
                loteNumberManager.save(loteNumber);

                // These entries are passed to the transformer together with the document's send
                // data when the map is rendered.
                ConcurrentMap<String, Object> dataModel = new ConcurrentHashMap<>();
                dataModel.put("nfse", nfse);
                dataModel.put("lote", lote);
                dataModel.put("emitente", nfse.getEmitente());

                byte[] lotmap = getLotMap(fornecedorXsdConfig);

                byte[] lotdata = transformerService.transformToByteArray(nfse.getDadosEnvio(), lotmap, dataModel);

                String signatureTag = fornecedorXsdConfig.getLote().getTagAssinatura();
                // A blank parent tag becomes an empty string, and the index becomes 0 when it is
                // missing or non-numeric, as NumberUtils.toInt returns 0.
                String signatureParent = StringUtils.defaultIfBlank(fornecedorXsdConfig.getLote().getTagAssinaturaPai(), "");
                int signatureIndex = NumberUtils.toInt(fornecedorXsdConfig.getLote().getTagAssinaturaIndice());

                // With no signature tag configured, the rendered bytes are stored unsigned.
                if (StringUtils.isNotBlank(signatureTag)) {
                    lotdata = signerService.sign(XMLParser.parseByteArray(lotdata), nfse.getEmitente(), signatureTag, signatureParent, signatureIndex);
                }

                lote.setData(lotdata);
                loteNfseManager.save(lote);

                nfse.setStatus(DocumentoStatus.EM_LOTE);
                nfseManager.save(nfse);

                // The workflow's target id is this lot's number, which ties the reception step to
                // the lot just stored.
                createLotReceptionWorkflow(nfse, now, lote);
                historicoManager.createHistoricoSucesso(nfse, "Documento adicionado ao lote: " + lote.getNumber());
            } catch (SignatureException e) {
                LOG.error(e.getMessage(), e);
                nfse.setStatus(DocumentoStatus.ERRO_GERACAO);
                nfse.setMotivo(e.getMessage());
                nfseManager.save(nfse);
            } catch (PersistenceException e) {
                LOG.error(e.getMessage(), e);
                throw e;
            }

        }
    }

    /**
     * Encodes the provider's map template with the provider's charset name. An unknown name logs a
     * warning and falls back to the JVM default charset.
     */
    private byte[] getLotMap(FornecedorXsdConfig fornecedorXsdConfig) {
        byte[] lotmap;
        try {
            lotmap = fornecedorXsdConfig.getLote().getMapa().getBytes(fornecedorXsdConfig.getEncoding());
        } catch (UnsupportedEncodingException e) {
            LOG.warn(e.getMessage(), e);
            lotmap = fornecedorXsdConfig.getLote().getMapa().getBytes(Charset.defaultCharset());
        }
        return lotmap;
    }

    /**
     * Creation, due and last-update times all share the run's timestamp. The workflow starts as
     * CREATED with zero executions, targeting LOT by lot number.
     */
    private void createLotReceptionWorkflow(NFSeTO nfse, Date now, LoteNFSeTO lote) throws PersistenceException {
        WorkflowTO workflow = new WorkflowTO();
        workflow.setCreationDate(now);
        workflow.setDescription(WorkflowProcess.LOT_RECEPTION.toString());
        workflow.setDueDate(now);
        workflow.setEmitente(nfse.getEmitente());
        workflow.setExecutionCount(0);
        workflow.setLastUpdate(now);
        workflow.setProcess(WorkflowProcess.LOT_RECEPTION);
        workflow.setStatus(WorkflowStatus.CREATED);
        workflow.setTarget(WorkflowTarget.LOT);
        workflow.setTargetid(lote.getNumber());
        workflowManager.save(workflow);
    }

    /**
     * Builds a lot holding only this document, READY_TO_SEND with zero send attempts and the
     * emitente's UF as an int. It returns the saved instance, which the caller keeps using.
     */
    private LoteNFSeTO createLot(NFSeTO nfse, Date now, Integer numeroLote) throws PersistenceException {
        LoteNFSeTO lote = new LoteNFSeTO();
        lote.setNumber(numeroLote);
        lote.setDataGeracao(now);
        lote.setDataRecebimento(now);
        lote.setDataUltimaAlteracao(now);
        lote.setEmitente(nfse.getEmitente());
        lote.setQtdTentativasEnvio(0);
        lote.setStatus(LoteStatus.READY_TO_SEND);
        lote.setUf(nfse.getEmitente().getUf().intValue());
        lote.setDocumentos(Arrays.asList(nfse));
        return loteNfseManager.save(lote);
    }
}
