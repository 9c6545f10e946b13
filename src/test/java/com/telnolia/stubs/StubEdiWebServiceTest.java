/*
 * Posts hand-built SOAP requests to the EDI stub and checks both outcomes. With the password the
 * stub was started with, it answers 200 and writes the unzipped document to a file named by the
 * request id. With another password it answers 500 and writes nothing. Each test gets a fresh stub
 * on a free port and an emptied folder.
 */
package com.telnolia.stubs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.telnolia.utils.io.ZipUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.UUID;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.StringRequestEntity;
import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.w3c.tools.codec.Base64Decoder;

/**
 * The EDI stand-in receiving the SOAP that SendToEdiWorkflowWorkerImpl builds and posts (its
 * TEMPLATE_ID, the password kept in Base64 as in CONFIG EDI_WS_PASSWORD).
 */
public class StubEdiWebServiceTest {

	/**
	 * Seven placeholders, filled in order by enviar: sender CNPJ, user, decoded password, CNPJ,
	 * document type, the zipped document in Base64, and CNPJ again. string5 stays empty.
	 */
	private static final String TEMPLATE_ID = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
			+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\" "
			+ "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">" + "<soap:Body>"
			+ "<ns1:sendDocumentsV2 xmlns:ns1=\"http://www.edi-provider.example/\">" + "<ns1:string>%s</ns1:string>"
			+ "<ns1:string0>%s</ns1:string0>" + "<ns1:string1>%s</ns1:string1>" + "<ns1:string2>%s</ns1:string2>"
			+ "<ns1:string3>%s</ns1:string3>" + "<ns1:bytes>%s</ns1:bytes>" + "<ns1:string4>%s</ns1:string4>" + "<ns1:string5/>"
			+ "</ns1:sendDocumentsV2>" + "</soap:Body>" + "</soap:Envelope>";

	/**
	 * The folder is relative to the working folder and is deleted before each test, so any file
	 * found there comes from the current test.
	 */
	private static final File PASTA = new File("edi-recebidos");
	private static final byte[] DOCUMENTO = "<CompNfse><Numero>777</Numero></CompNfse>".getBytes(StandardCharsets.UTF_8);

	private HttpServer edi;

	@Before
	public void iniciar() throws Exception {
		FileUtils.deleteDirectory(PASTA);
		edi = StubEdiWebService.iniciar(0, "edi", "segredo", PASTA);
	}

	@After
	public void parar() {
		edi.stop(0);
	}

	@Test
	public void guardaODocumento() throws Exception {
		// A random id names both the zip entry and the file the stub writes.
		String id = UUID.randomUUID().toString();
		PostMethod post = enviar(id, "c2VncmVkbw==");

		assertEquals(200, post.getStatusCode());
		assertTrue(post.getResponseBodyAsString(), post.getResponseBodyAsString().contains("Documento " + id + " recebido de 1234567000195"));
		assertArrayEquals(DOCUMENTO, Files.readAllBytes(new File(PASTA, id).toPath()));
	}

	@Test
	public void recusaSenhaErrada() throws Exception {
		String id = UUID.randomUUID().toString();
		// A Base64 value other than the accepted one, so its decoded password is refused.
		PostMethod post = enviar(id, "ZXJyYWRh");

		assertEquals(500, post.getStatusCode());
		assertTrue(post.getResponseBodyAsString().contains("Usuario ou senha invalidos"));
		assertFalse(new File(PASTA, id).exists());
	}

	/**
	 * Posts the document as the worker does: zipped under the id, in Base64, with the decoded
	 * password.
	 */
	private PostMethod enviar(String id, String senhaBase64) throws Exception {
		// The password is decoded here because the stored form is Base64, while the SOAP carries
		// it plain.
		String soap = String.format(TEMPLATE_ID, "1234567000195", "edi", new Base64Decoder(senhaBase64).processString(), "1234567000195",
				"NFSE", new String(Base64.encodeBase64(ZipUtils.compress(DOCUMENTO, id))), "1234567000195");
		PostMethod post = new PostMethod("http://127.0.0.1:" + edi.getAddress().getPort() + "/edi");
		post.addRequestHeader("Content-Type", "application/soap+xml;charset=UTF-8");
		post.setRequestEntity(new StringRequestEntity(soap, null, null));
		new HttpClient().executeMethod(post);
		// Reading the body here buffers it in the method, so callers can still read it after the
		// connection is released.
		post.getResponseBodyAsString();
		post.releaseConnection();
		return post;
	}
}
