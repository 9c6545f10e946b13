// Stand-in for the EDI provider's web service, where the SEND_TO_EDI worker
// (SendToEdiWorkflowWorkerImpl) posts the output-queue documents (CONFIG EDI_WS_URL). It takes the
// worker's SOAP, sendDocuments or sendDocumentsV2, checks the user (string0) and the password
// (string1), unzips the document (bytes: Base64 of a zip) into its folder and answers with what it
// kept; a wrong user or password, or an unknown operation, gets a SOAP fault (HTTP 500).
// Listens on 127.0.0.1; arguments: port (8090), user (edi), password (edi), folder (edi-recebidos).
package com.telnolia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class StubEdiWebService {

	private static final String NAMESPACE = "http://www.edi-provider.example/";

	public static void main(String[] args) throws IOException {
		int porta = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		String usuario = args.length > 1 ? args[1] : "edi";
		String senha = args.length > 2 ? args[2] : "edi";
		File pasta = new File(args.length > 3 ? args[3] : "edi-recebidos");
		iniciar(porta, usuario, senha, pasta);
		System.out.println("EDI (stand-in) em http://127.0.0.1:" + porta + "/edi, usuario " + usuario + ", documentos em "
				+ pasta.getAbsolutePath());
	}

	/**
	 * Starts the service on 127.0.0.1 at the port (0: any free one); stop it with stop(0).
	 */
	public static HttpServer iniciar(int porta, String usuario, String senha, File pasta) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		servidor.createContext("/", troca -> {
			try {
				responder(troca, 200, receber(troca, usuario, senha, pasta));
			} catch (Exception e) {
				responder(troca, 500, "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + texto(e.getMessage())
						+ "</faultstring></soap:Fault>");
			}
		});
		servidor.start();
		return servidor;
	}

	private static String receber(HttpExchange troca, String usuario, String senha, File pasta) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document soap = factory.newDocumentBuilder().parse(troca.getRequestBody());
		Element operacao = (Element) soap.getElementsByTagNameNS(NAMESPACE, "*").item(0);
		if (operacao == null || !operacao.getLocalName().matches("sendDocuments(V2)?")) {
			throw new IllegalArgumentException("Operacao desconhecida");
		}
		Map<String, String> campos = new HashMap<String, String>();
		for (Node filho = operacao.getFirstChild(); filho != null; filho = filho.getNextSibling()) {
			if (filho instanceof Element) {
				campos.put(filho.getLocalName(), filho.getTextContent());
			}
		}
		if (!usuario.equals(campos.get("string0")) || !senha.equals(campos.get("string1"))) {
			throw new SecurityException("Usuario ou senha invalidos");
		}
		StringBuilder guardados = new StringBuilder();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(campos.get("bytes"))))) {
			for (ZipEntry entrada = zip.getNextEntry(); entrada != null; entrada = zip.getNextEntry()) {
				File arquivo = new File(pasta, new File(entrada.getName()).getName());
				pasta.mkdirs();
				Files.write(arquivo.toPath(), zip.readAllBytes());
				guardados.append(arquivo.getName()).append(' ');
			}
		}
		if (guardados.length() == 0) {
			throw new IllegalArgumentException("Nenhum documento no zip");
		}
		String resposta = "Documento " + guardados.toString().trim() + " recebido de " + campos.get("string") + ", tipo "
				+ campos.get("string3") + (campos.containsKey("string4") ? ", id " + campos.get("string4") : "");
		return "<ns1:" + operacao.getLocalName() + "Response xmlns:ns1=\"" + NAMESPACE + "\"><ns1:return>" + texto(resposta)
				+ "</ns1:return></ns1:" + operacao.getLocalName() + "Response>";
	}

	private static String texto(String valor) {
		return String.valueOf(valor).replace("&", "&amp;").replace("<", "&lt;");
	}

	/**
	 * The body (the operation's response or a fault) in a SOAP 1.1 envelope.
	 */
	private static void responder(HttpExchange troca, int status, String corpo) throws IOException {
		byte[] resposta = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + corpo + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		troca.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
		troca.sendResponseHeaders(status, resposta.length);
		try (OutputStream saida = troca.getResponseBody()) {
			saida.write(resposta);
		}
	}
}
