/*
 * Converts content into XML with an XSLT stylesheet read from disk. Plain text is first turned
 * into XML by a TCL configuration and then goes through the same stylesheet step. One lazily
 * created instance is shared through getInstance and holds no other state. Failures are logged
 * with the whole input and not rethrown. After a failure the XML path returns an empty array, and
 * the text path returns null if its TCL stage fails.
 */
package com.evbenix.nfse.converter;

import com.evbenix.commons.xml.XMLUtils;
import com.evbenix.sped.monitor.fila.FilaScanner;
import com.evbenix.sped.util.TCLProcessor;
import com.evbenix.sped.util.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.StringReader;
import java.nio.charset.Charset;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;

public final class DocumentConverterUtil {
    private static final Logger LOGGER = Logger.getLogger(DocumentConverterUtil.class);

    private static DocumentConverterUtil instance = null;

    private DocumentConverterUtil() {

    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static DocumentConverterUtil getInstance() {

        if (instance == null) {
            instance = new DocumentConverterUtil();
        }

        return instance;
    }

    /**
     * Parses the input into a DOM and writes it back out as text. That text goes through the
     * stylesheet file XSLName in directory pathXSL, and the output is returned as bytes in the
     * input's guessed encoding.
     */
    public byte[] convertXmlToXml(byte[] conteudo, String pathXSL, String XSLName) {
        Document document = null;
        String xmlTransformado = "";

        try {
            // The encoding is guessed from the raw bytes. It is used to serialize the parsed
            // document and again to decode the transformer output, so both sides agree.
            String encoding = XMLUtil.guessEncoding(conteudo);
            document = XMLUtils.parse(new ByteArrayInputStream(conteudo));

            TransformerFactory tFactory = TransformerFactory.newInstance();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            StreamResult result = new StreamResult(baos);

            // The stylesheet is resolved as a file named XSLName inside the pathXSL directory. A
            // missing file raises an exception here, which the catch below handles.
            File file = new File(pathXSL, XSLName);
            InputStream stream = new FileInputStream(file);

            Transformer transformer = tFactory.newTransformer(new StreamSource(stream));

            // The parsed document is turned back into a string by FilaScanner.extractDocument with
            // the guessed encoding, and that string is the transformation's character source.
            StringReader reader = new StringReader(FilaScanner.extractDocument(document, encoding));
            transformer.transform(new StreamSource(reader), result);

            xmlTransformado = new String(baos.toByteArray(), encoding);

            stream.close();
        } catch (Exception e) {
        	// Any failure leaves xmlTransformado as the empty string, so the method returns a
        	// zero-length array. The logged input is decoded with the platform default charset.
        	LOGGER.error("Nao foi possivel efetuar a conver\u00e7\u00e3o do arquivo: " + new String(conteudo), e);
        }

        // The result is encoded again with the guessed encoding it was decoded with.
        return xmlTransformado.getBytes(Charset.forName(XMLUtil.guessEncoding(conteudo)));
    }

    /**
     * Runs the TCL configuration TCLName from pathTCL over the text and gets XML. That XML then
     * goes to convertXmlToXml, with XSLName also looked up in pathTCL.
     */
    public byte[] convertTxtToXml(byte[] conteudo, String pathTCL, String TCLName, String XSLName) {
        byte[] notaParser = null;

        try {
            InputStream arquivo = new ByteArrayInputStream(conteudo);

            File file = new File(pathTCL, TCLName);
            InputStream configuracao = new FileInputStream(file);

            ByteArrayOutputStream xmlConvertidoPeloTCL = new ByteArrayOutputStream();
            TCLProcessor tclProcessor = new TCLProcessor();

            // Txt2XML reads the raw text and the configuration and writes the resulting XML into
            // the in-memory buffer.
            tclProcessor.Txt2XML(arquivo, configuracao, xmlConvertidoPeloTCL);
            configuracao.close();
            
            // After this point a stylesheet failure comes back as an empty array from
            // convertXmlToXml, not as null.
            notaParser = convertXmlToXml(xmlConvertidoPeloTCL.toByteArray(), pathTCL, XSLName);
        } catch (Exception e) {
            // Only failures before the stylesheet step leave notaParser null, and null is then
            // returned.
            LOGGER.error("Nao foi possivel efetuar a conver\u00e7\u00e3o do arquivo: " + new String(conteudo), e);
        }

        return notaParser;
    }
}
