/*
 * Reads a text entry from the incoming queue and sends it down one of several paths chosen by its
 * message type. getTypeFactory is called first. For the TelnoLia types it also converts the
 * message and stores the XML in the factory, which read then resends to the incoming queue. Status
 * returns are only marked processed or rejected, and NFSe entries that the identifier service
 * routes to a map are converted and resent. Any other entry goes through identification checking,
 * incoming-file preprocessing, TCL/XSL conversion and per-document processing, and an exception
 * escaping read rejects the entry back to its source.
 */
package com.evbenix.nfse.monitor.fila;

import com.evbenix.commons.xml.XMLUtils;
import com.evbenix.nfse.converter.DocumentConverterUtil;
import com.evbenix.nfse.input.text.NFSeModuleTypeFactory;
import com.evbenix.nfse.input.text.cancelamento.CancelamentoNFSeTypeFactory;
import com.evbenix.nfse.validator.IdentificationValidator;
import com.evbenix.nfse.validator.IdentificationValidatorException;
import com.evbenix.nfse.validator.ValidationMask;
import com.evbenix.sped.input.text.TextToXmlTransformer;
import com.evbenix.sped.input.typefactory.AbstractTypeFactory;
import com.evbenix.sped.input.typefactory.CancelamentoTypeFactory;
import com.evbenix.sped.input.typefactory.TypeFactory;
import com.evbenix.sped.input.typefactory.TypeFactoryProvider;
import com.evbenix.sped.input.xml.XmlToXmlTransformer;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.integration.ProcessIncomingFile;
import com.evbenix.sped.integration.ProcessIncomingFileFactory;
import com.evbenix.sped.integration.ProcessIncomingFileFactoryProvider;
import com.evbenix.sped.model.Entry;
import com.evbenix.sped.model.FornecedorXsd;
import com.evbenix.sped.model.status.QueueMessageType;
import com.evbenix.sped.model.status.QueueStatus;
import com.evbenix.sped.util.TCLProcessor;
import com.evbenix.sped.util.XMLUtil;
import com.telnolia.fw.impl.util.Spring;
import com.telnolia.nfse.api.service.IdentifierService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;

/**
 * Processador para arquivo txt na fila de entrada.
 */
public class TXTEntryProcessor extends EntryProcessor {

  /**
   * Passed with the TCL name and the "templates/telnolia" folder to DocumentConverterUtil when an
   * NFSe TelnoLia message is converted; the two CANC names play the same role for TelnoLia
   * cancellations.
   */
  private static final String  XSL_NFSE_NAME     = "NFSe2.01_envio_TXTToTelnoLia.xsl";

  private static final String  TCL_NFSE_NAME     = "NFSe2.01_envio_TXTToTelnoLia.tcl";

  private static final String  TCL_CANC_NAME     = "NFSe2.01_envioCanc_TXTToTelnoLia.tcl";

  private static final String  XSL_CANC_NAME     = "NFSe2.01_envioCanc_TXTToTelnoLia.xsl";

  private static final Logger LOG = Logger.getLogger(TXTEntryProcessor.class);

  /**
   *
   * Construtor.
   *
   * @param entry entrada
   */
  public TXTEntryProcessor(final Entry entry) {
    super(entry);
  }

  @Override
  public void read() {

    try {

      // Resolved before any type check because, for the TelnoLia types, this call does the
      // conversion whose XML is read back below. It is null for a status return that no provider
      // recognises and for types the switch does not list.
      final TypeFactory typeFactory = getTypeFactory();

      // new String(byte[]) decodes with the platform default charset, so non-ASCII text depends on
      // the JVM's settings.
      String stringContent = new String(getEntry().getEntryDoc().getMessage());

      if (LOG.isDebugEnabled()) {
        // Monta linha demarcadora
        final String marcador = "****************************************************************************";
        // Monta linha demarcadora
        LOG.debug(marcador);
        LOG.debug(">>>>>>>>>>>>> Início do Arquivo Importado. <<<<<<<<<<<<<"); // Monta
        // o
        // demarcador
        // de
        // inicio
        // de
        // arquivo
        LOG.debug(stringContent);
        LOG.debug(">>>>>>>>>>>>>       Fim do Arquivo         <<<<<<<<<<<<<");  // Monta
        // o
        // demarcador
        // de
        // fim
        // de
        // arquivo
        LOG.debug(marcador);
      }

      final QueueMessageType type = QueueMessageType.get(getEntry().getType());

      //Se for do tipo NFSE TelnoLia, reenvia o XML convertido para a fila de entrada.
      if (QueueMessageType.MSG_TYPE_NFSE_TELNOLIA.equals(type)
          || QueueMessageType.MSG_TYPE_NFSE_CANCEL_TELNOLIA.equals(type)) {

        // For the TelnoLia types, getTypeFactory already converted the message and stored the XML
        // in the factory, so it is sent back as is and no validation or incoming-file processing
        // runs.
        reenviaParaFilaDeEntrada(typeFactory.getXmlTelnolia(), type);
        return;
      }

      // A status return that a factory recognises needs no work here; one that none recognises ends
      // in error.
      if (QueueMessageType.MSG_TYPE_NFSE_STATUS_RETURN.equals(type)) {
        // A null factory here means TypeFactoryProvider found no match or threw, since
        // getTypeFactory only logs that exception.
        if (typeFactory == null) {
          rejectToSource("Retorno de situacao nao reconhecido: " + getEntry().getAppName());
        } else {
          AbstractDAOFactory.getFactory().getEntryDAO().updateStatus(getEntry(), QueueStatus.MSG_STATUS_PROCESSED, null);
        }
        return;
      }

      if (QueueMessageType.MSG_TYPE_NFSE.equals(type) || QueueMessageType.MSG_TYPE_NFSE_CANCEL.equals(type)) {

        // Only NFSe and NFSe cancellation entries reach this check. When routeToMap returns true,
        // the raw text is converted and resent without identification checking or incoming-file
        // processing.
        final IdentifierService identifierService = Spring.getService(IdentifierService.class);

        if (identifierService.routeToMap(getEntry())) {

          // The result is null if the TCL or XSL step failed, because txtToXml logs the error
          // instead of throwing.
          byte[] convertedTxtToXml = txtToXml(typeFactory, new StringBuffer(stringContent));

          reenviaParaFilaDeEntrada(convertedTxtToXml, type);

          return;
        }
      }

      // A failed identification does not stop processing: the exception is kept and handed to
      // process for every document, while stringContent keeps its unvalidated text.
      IdentificationValidatorException validatorException = null;
      try {
        // "M" selects the lines whose text starts with M; only their CPF or CNPJ field is checked.
        stringContent = validateIdentification(stringContent, "M");
      } catch (IdentificationValidatorException e) {
        validatorException = e;
      }

      // The same buffer goes to the incoming-file processor, txtToXml and TextToXmlTransformer, so
      // whatever the preprocessing leaves in it is what gets converted.
      final StringBuffer contentBuffer = new StringBuffer(stringContent);
      try {

        final ProcessIncomingFileFactory processIncomingFileFactory = ProcessIncomingFileFactoryProvider.getInstance().getProcessIncomingFileFactory();
        final ProcessIncomingFile processIncomingTextFile = processIncomingFileFactory.getProcessIncomingTextFile(contentBuffer);

        // The owner is taken from the processor before process() runs, so it is set even when
        // process() throws.
        setOwner(processIncomingTextFile.getOwner());
        processIncomingTextFile.process();

        if (LOG.isDebugEnabled()) {
          // Monta linha demarcadora
          final String marcador = "****************************************************************************";
          // Monta linha demarcadora
          LOG.debug(marcador);
          LOG.debug(">>>>>>>>>>>>> Início do Arquivo convertido após processamento. <<<<<<<<<<<<<"); // Monta
          // o
          // demarcador
          // de
          // inicio
          // de
          // arquivo
          LOG.debug(stringContent);
          LOG.debug(">>>>>>>>>>>>>       Fim do Arquivo         <<<<<<<<<<<<<");   // Monta
          // o
          // demarcador
          // de
          // fim
          // de
          // arquivo
          LOG.debug(marcador);
        }
      } catch (final Exception e) {
        // Preprocessing failures are only logged; conversion still runs on the buffer as it
        // stands.
        LOG.error("Nao foi possivel efetuar o processamento inicial no arquivo de integracao", e);
      }

      // This call also overwrites the factory's stored RPS XML with the new result.
      byte[] converted = txtToXml(typeFactory, contentBuffer);

      List<Document[]> documents = null;

      // Skipped when conversion returned null, which leaves fornecedorXsd null and forces the
      // text-transform branch.
      final FornecedorXsd fornecedorXsd = converted == null ? null : getFornecedorXsd(XMLUtils.parseNS(new ByteArrayInputStream(converted)));
      // The XSL map path needs all of these: a non-cancellation factory, a converted result, a
      // supplier with usemap on and a non-empty xslmap. For example, usemap true with an xslmap of
      // length 0 falls through to the else branch.
      if (!(typeFactory instanceof CancelamentoTypeFactory) && converted != null && fornecedorXsd != null && fornecedorXsd.getUsemap() && fornecedorXsd.getXslmap() != null && fornecedorXsd.getXslmap().length > 0) {

        // usingMap is inherited state and is later passed to process, which tells it the documents
        // came from the XSL map.
        usingMap = true;

        converted = transformUsingXslMap(converted, fornecedorXsd);

        documents = new ArrayList<Document[]>();
        // The same bytes are parsed twice so that the normal and extended slots hold two separate
        // DOM trees rather than one shared instance.
        documents.add(new Document[] {XMLUtils.parseNS(new ByteArrayInputStream(converted)), XMLUtils.parseNS(new ByteArrayInputStream(converted)) });

      } else {

        // Without the map, the text itself is turned into normal/extended document pairs by the
        // factory's layout.
        documents = TextToXmlTransformer.transform(new BufferedReader(new StringReader(contentBuffer.toString())), typeFactory);
      }

      if (documents != null) {
        for (Document[] document : documents) {

          // orderDocuments may swap the pair. Afterwards, index 0 is treated as normal and index 1
          // as extended.
          document = typeFactory.orderDocuments(document[0], document[1]);

          final Document normalDocument = document[0];
          final Document extendedDocument = document[1];

          if (LOG.isDebugEnabled()) {
            LOG.debug("Dados normais   : " + extractDocument(normalDocument));
            LOG.debug("Dados extendidos: " + extractDocument(extendedDocument));
          }

          // An error in one pair is logged and the loop goes on with the next pair, so one bad
          // record does not reject the whole entry.
          try {
            process(typeFactory, normalDocument, extendedDocument, "Registro fila de entrada: " + getEntry().getId(), validatorException, usingMap);
          } catch (final Exception e) {
            LOG.error(e.getMessage(), e);
          }
        }
      }
    } catch (final Exception e) {
      // The rejection text holds the exception and its first stack frame only.
      rejectToSource(e + " : " + e.getStackTrace()[0].toString());
      LOG.error("Erro no processamento do arquivo", e);
    }
  }

  /**
   * Converte o conteudo txt em XML via TCL e XSL e guarda o resultado na fabrica.
   *
   * @param typeFactory fabrica de tipos
   * @param contentBuffer conteudo txt
   * @return XML convertido, ou null em caso de erro
   */
  private byte[] txtToXml(final TypeFactory typeFactory, final StringBuffer contentBuffer) {

    String tclString = null;

    String mapString = null;

    // Only CancelamentoNFSeTypeFactory gets the cancellation scripts; every other factory,
    // including other cancellation factories, uses the document scripts.
    if (typeFactory instanceof CancelamentoNFSeTypeFactory) {
      tclString = "txtCancel_to_xmlCancel.tcl";
      mapString = "xmlCancel_to_xmlCancel.xsl";
    } else {
      tclString = "txt_to_xml.tcl";
      mapString = "xml_to_xml.xsl";
    }

    byte[] converted = null;

    try {

      final InputStream source = new ByteArrayInputStream(contentBuffer.toString().getBytes());

      // Both script names are looked up at the class loader's root.
      final InputStream map = this.getClass().getClassLoader().getResourceAsStream(tclString);

      final ByteArrayOutputStream output = new ByteArrayOutputStream();

      final TCLProcessor tclProcessor = new TCLProcessor();
      tclProcessor.Txt2XML(source, map, output);

      // The encoding is guessed from the TCL output bytes and handed to the XSL step so the
      // intermediate XML is read consistently.
      final String encoding = XMLUtil.guessEncoding(output.toByteArray());

      converted = XmlToXmlTransformer.convertUsingXSL(output.toByteArray(), mapString, encoding);

      // Stored only on success. On failure the factory keeps its earlier value and null is
      // returned.
      typeFactory.setXmlRps(converted);

    } catch (final Exception e) {
      LOG.error("Nao foi possivel efetuar o processamento TCL de arquivo", e);
    }

    return converted;
  }

  /**
   * Valida o CPF ou CNPJ das linhas do grupo informado, substituindo-o pelo valor validado.
   *
   * @param stringContent conteudo txt
   * @param group prefixo das linhas a validar
   * @return conteudo com as identificacoes validadas
   * @throws IdentificationValidatorException se uma identificacao for invalida
   */
  private String validateIdentification(String stringContent, final String group) throws IdentificationValidatorException {

    try {
      final List<String> lines = IOUtils.readLines(new StringReader(stringContent));

      int counter = 0;
      boolean changed = false;

      for (String line : lines) {
        if (line.startsWith(group)) {

          // Field 1 is read as a CPF; when it is empty, field 2 is read as a CNPJ. For example,
          // "M|12345678901|" validates field 1 as CPF, while "M||12345678000199" validates field 2
          // as CNPJ.
          final String[] fields = line.split("\\|");

          ValidationMask mask = ValidationMask.CPF;

          String identifier = fields[1];

          if (StringUtils.isEmpty(identifier)) {

            identifier = fields[2];

            mask = ValidationMask.CNPJ;
          }

          // Lines whose CPF and CNPJ fields are both empty are left unchanged.
          if (StringUtils.isNotEmpty(identifier)) {
            changed = true;

            // String.replace swaps every occurrence of the identifier in the line for the
            // validated value, not only the field it came from.
            line = line.replace(identifier, IdentificationValidator.validate(identifier, mask));
            // counter keeps the list index because reassigning the loop variable does not change
            // the list.
            lines.set(counter, line);
          }

        }

        counter++;
      }

      // Text is rebuilt only after a change. Otherwise the input is returned exactly, keeping its
      // original line endings.
      if (changed) {
        final StringBuilder builder = new StringBuilder();
        for (final String line : lines) {
          builder.append(line);
          builder.append("\n");
        }

        stringContent = builder.toString();
        // Lines are joined with "\n" and the last newline is removed, so a trailing newline in the
        // input is lost. For example, ["M|1", "X"] becomes "M|1\nX\n" and then "M|1\nX".
        stringContent = StringUtils.removeEnd(stringContent, "\n");
      }

    } catch (java.io.UncheckedIOException e) {
      LOG.error("Erro no processamento do arquivo", e);
    }

    return stringContent;
  }

  /**
   * Recupera o TPFactory utilizado para a entrada.
   *
   * @return TypeFactory
   */
  @Override
  protected TypeFactory getTypeFactory() {

    TypeFactory typeFactory = null;

    final QueueMessageType type = QueueMessageType.get(getEntry().getType());

    switch (type) {

      case MSG_TYPE_NFSE:
        typeFactory = AbstractTypeFactory.getFactory(getContexto()).getDocumentoFactory();
      break;

      case MSG_TYPE_NFSE_CANCEL:
        typeFactory = AbstractTypeFactory.getFactory(getContexto()).getCancelamentoFactory();
      break;

      case MSG_TYPE_NFSE_STATUS_RETURN:

        try {
          // Failures are logged and leave the factory null, which read treats as an unrecognised
          // status return.
          typeFactory = TypeFactoryProvider.getInstance().getTypeFactory(getEntry().getAppName(), new String(getEntry().getEntryDoc().getMessage()));
        } catch (final Exception e) {
          LOG.error(e.getMessage(), e);
        }
      break;

      case MSG_TYPE_REPRINT:
        typeFactory = AbstractTypeFactory.getFactory(getContexto()).getImpressaoTypeFactory();
      break;

      case MSG_TYPE_NFSE_TELNOLIA:
      case MSG_TYPE_NFSE_CANCEL_TELNOLIA:
        typeFactory = processaLayoutTelnolia(type);
      break;

      // Any other type returns null.
      default:
    }

    return typeFactory;
  }

  /**
   * Monta o contexto com a primeira linha do arquivo como identificador.
   *
   * @return contexto
   */
  private Map<String, String> getContexto() {

    final Map<String, String> contexto = new HashMap<String, String>();

    final String txtContent = new String(getEntry().getEntryDoc().getMessage());

    final BufferedReader reader = new BufferedReader(new StringReader(txtContent));

    // For an empty message readLine returns null, so the context holds null under
    // "linhaIdentificador".
    String primeiraLinha = null;
    try {
      primeiraLinha = reader.readLine();
    } catch (final IOException e) {
      LOG.error(e.getMessage(), e);
    }

    // The factory lookup for NFSe, cancellation and reprint types receives this map, keyed by the
    // entry's first line.
    contexto.put("linhaIdentificador", primeiraLinha);

    return contexto;
  }

  @Override
  public void run() {
    read();
  }

  /**
   * Converte o txt no layout TelnoLia e guarda o XML na fabrica correspondente ao tipo.
   *
   * @param type tipo da mensagem
   * @return TypeFactory
   */
  private TypeFactory processaLayoutTelnolia(final QueueMessageType type) {

    final NFSeModuleTypeFactory nfseModuleTypeFactory = new NFSeModuleTypeFactory();

    TypeFactory typeFactory = null;

    String tclName;
    String xslName;

    // Every type other than NFSe TelnoLia takes the cancellation scripts and factory.
    if (type.equals(QueueMessageType.MSG_TYPE_NFSE_TELNOLIA)) {
      typeFactory = nfseModuleTypeFactory.getDocumentoTelnoliaFactory();
      tclName = TCL_NFSE_NAME;
      xslName = XSL_NFSE_NAME;
    } else {
      tclName = TCL_CANC_NAME;
      xslName = XSL_CANC_NAME;
      typeFactory = nfseModuleTypeFactory.getCancelamentoTelnoliaFactory();
    }

    // The raw message bytes are converted with the TelnoLia templates. The result is stored on the
    // factory so that read can resend it unchanged.
    final byte[] xmlConvertido = DocumentConverterUtil.getInstance().convertTxtToXml(getEntry().getEntryDoc().getMessage(), "templates/telnolia", tclName, xslName);

    typeFactory.setXmlTelnolia(xmlConvertido);

    return typeFactory;
  }
}
