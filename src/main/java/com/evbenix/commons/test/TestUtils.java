package com.evbenix.commons.test;

import com.evbenix.commons.xml.XMLUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Classe que possui métodos auxiliares para os testes.
 * 
 */
public class TestUtils {

  private static final Logger LOGGER = Logger.getLogger(TestUtils.class);
	
	public static byte[] readFile(String xmlPath) throws IOException {
		return readFile(xmlPath, "UTF-8");
	}

	/**
	 * Lê o arquivo de teste e retorna como bytes já tratando a codificação.
	 * 
	 * @param xmlPath
	 *            caminho completo do arquivo de carregar
	 * @param encoding
	 *            codificação usada na leitura do arquivo
	 * @return os bytes do conteúdo do arquivo, ou null se o arquivo não for encontrado
	 * @throws IOException
	 */
	public static byte[] readFile(String xmlPath, final String encoding) throws IOException {
		/*
		 * Faz a leitura do arquivo lendo-o como um stream.
		 */
		byte[] xmlBytes = null;
		// Class.getResourceAsStream resolves names without a leading "/" relative to the java.lang
		// package, so xmlPath must start with "/" to be found from the classpath root. Returns
		// null when the resource does not exist.
		InputStream xmlIS = ClassLoader.class.getResourceAsStream(xmlPath);
		if (xmlIS != null) {
			InputStreamReader xmlISReader = new InputStreamReader(xmlIS,
					Charset.forName(encoding));
			 // The content is decoded with the given charset and re-encoded with the same one, so
			 // the bytes come out in that encoding.
			 xmlBytes = IOUtils.toByteArray(xmlISReader, encoding);
			 xmlISReader.close();
		}
		return xmlBytes;
	}

	public static Document getDocument(String xmlPath) throws SAXException,
			IOException {
		return getDocument(xmlPath, "UTF-8");
	}

	public static Document getDocument(String xmlPath, final String encoding)
			throws SAXException, IOException {
		// The resource must exist. A null from readFile fails here with a NullPointerException.
		return XMLUtils.parse(new ByteArrayInputStream(readFile(xmlPath, encoding)));
	}


	/**
	 * Cria um arquivo temporário com o conteudo do objeto recebido como parametro.
	 * Após a execução o arquivo não será removido.
	 * 
	 * @param name - prefixo do nome do arquivo, seguido do horário atual em milissegundos
	 * @param extension - sufixo do arquivo
	 * @param data - conteúdo a ser gravado
	 * @return o caminho absoluto do arquivo criado, ou null se não foi criado
	 */
	public static String createTempFile (String name, String extension, byte[] data) {
		String filePath = null;
		if ( data != null ) {
			try {
				// The timestamp in the prefix keeps it at least 3 characters long, as
				// File.createTempFile requires. A null extension gives ".tmp".
				File file = File.createTempFile(name + System.currentTimeMillis(), extension);
				// The path is taken before writing, so if the write fails the returned path points
				// to a file that exists but may be empty.
				filePath = file.getAbsolutePath();
				FileUtils.writeByteArrayToFile(file, data);
			} catch (IOException e) {
				LOGGER.error(e.getMessage(), e);
			}
		}
		return filePath;
	}
	
}
