/*
 * Recognizes cancellation request files in one XML layout and, for those only, hands back a file
 * scanner and a type factory that do no further reading. Both public methods share one check: the
 * file name pattern, then an XML parse, then an emitter lookup by Cnpj and InscricaoMunicipal,
 * then a lookup of the document numbered by NumeroNFSE for that emitter. A file matches only when
 * that stored document exists, and each call repeats the parse and both database lookups.
 */
package com.evbenix.nfse.input.text.cancelamento.command;

import com.evbenix.nfse.dao.AbstractNFSeDAOFactory;
import com.evbenix.nfse.input.text.cancelamento.NoOperationCancelamentoTypeFactory;
import com.evbenix.nfse.input.text.typefactory.TypeFactoryCommandAnnotation;
import com.evbenix.nfse.input.text.typefactory.TypeFactoryFinder;
import com.evbenix.nfse.monitor.fila.ScannerFinder;
import com.evbenix.nfse.monitor.fila.ScannerFinderID;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.input.typefactory.TypeFactory;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Fila;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.monitor.fila.FilaScanner;
import com.evbenix.sped.monitor.fila.XMLFileFilaScanner;

import java.io.Reader;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

@TypeFactoryCommandAnnotation
@ScannerFinderID
public class LayoutCancelamentoNFSeCommand implements TypeFactoryFinder, ScannerFinder {

    private static final Logger LOGGER = Logger.getLogger(LayoutCancelamentoNFSeCommand.class);

    @Override
    public FilaScanner getScanner(String fileName, String content, Fila fila) {
        if (isNewLayoutCancelamento(fileName, content, true)) {
            // The overridden read has an empty body, so a matching file is accepted by the scanner
            // but its content is never read through it.
            return new XMLFileFilaScanner(fila) {
                @Override
                public void read(Reader reader, TypeFactory typeFactory, String fileName) {
                }
            };
        }
        // Null tells the caller this class does not recognize the file.
        return null;
    }

    @Override
    public TypeFactory getTypeFactory(String fileName, String content) {
        if (isNewLayoutCancelamento(fileName, content, false)) {
            return new NoOperationCancelamentoTypeFactory<>();
        }
        return null;
    }

    /**
     * Any exception in parsing or lookup is logged and gives false, so callers see only a yes or
     * no answer.
     */
    private boolean isNewLayoutCancelamento(String fileName, String content, boolean checkDuplication) {
        boolean isLayout = false;
        // Uppercasing makes the test case-insensitive: "can_123.xml" becomes "CAN_123.XML" and
        // passes, while "nfse_can.xml" fails on the prefix.
        fileName = fileName.toUpperCase();
        if (fileName.startsWith("CAN") && fileName.endsWith(".XML")) {
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                // no DOCTYPE, so no external entities are resolved
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
                DocumentBuilder builder = factory.newDocumentBuilder();
                // content is already text, so its characters are parsed as they are
                Document doc = builder.parse(new InputSource(new StringReader(content)));
                if (doc == null) {
                    return false;
                }
                // Each XPath returns the first matching element anywhere in the document, whatever
                // its parent.
                Node nodeCnpj = XPathAPI.selectSingleNode(doc, "//Cnpj");
                Node nodeInscricaoMunicipal = XPathAPI.selectSingleNode(doc, "//InscricaoMunicipal");
                if (nodeCnpj == null || nodeInscricaoMunicipal == null) {
                    return false;
                }
                Node nodeNumeroNFSE = XPathAPI.selectSingleNode(doc, "//NumeroNFSE");
                // Text that is not a number throws NumberFormatException here. Leading zeros are
                // lost, so "01234567000189" is looked up as 1234567000189.
                Long cnpj = Long.valueOf(nodeCnpj.getTextContent());
                String inscricaoMunicipal = nodeInscricaoMunicipal.getTextContent();
                Emitente emitente = AbstractDAOFactory.getFactory().getEmitenteDAO().getEmitente(inscricaoMunicipal, cnpj);
                if (emitente == null) {
                    return false;
                }
                // If there is no NumeroNFSE element, nodeNumeroNFSE is null and the call throws.
                // The catch below then returns false.
                Long numeroNFSE = Long.valueOf(nodeNumeroNFSE.getTextContent());
                IDocumento findCancelar = AbstractNFSeDAOFactory.getFactory().getDocumentoDAO().getDocumento(numeroNFSE, emitente);
                // A match requires that the document to be cancelled is already stored for this
                // emitter.
                isLayout = findCancelar != null;
            } catch (Exception ex) {
                LOGGER.error(ex);
            }
        }
        return isLayout;
    }
}
