package com.telnolia.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Stands in for the city hall's (prefeitura) NFS-e web service: ABRASF 2.02 style messages over
 * SOAP 1.1 on http://127.0.0.1:PORTA/nfse, the messages of the supplier configuration
 * src/main/resources/fornecedor/abrasf/FornecedorXsdConfig.xml. The operation comes from the
 * SOAPAction header (http://nfse.abrasf.org.br/OPERACAO) and must match the operation element of
 * the body; the ABRASF message is the element inside nfseDadosMsg, the answer the element inside
 * OPERACAOResponse/outputXML.
 * <p>
 * RecepcionarLoteRps checks the lot (the expected elements, one Rps per QuantidadeRps, the
 * prestador of each Rps, a Signature in EnviarLoteRpsEnvio), each Rps as ABRASF 2.02
 * (InfDeclaracaoPrestacaoServico, the supplier's Rps map) or as ABRASF 1.0 (InfRps, the RPS of the
 * type factories, for a supplier without the map: USEMAP false), keeps it in memory under a new
 * protocol and processes it at once: one NFS-e (number, verification code, issue date) per RPS,
 * or, when an RPS was already issued, the lot ends processed with error E10. ConsultarSituacaoLoteRps
 * answers the lot's state, ConsultarLoteRps its NFS-e or its errors, CancelarNfse cancels an NFS-e
 * it issued (a signed request; IdentificacaoNfse with CpfCnpj/Cnpj, or Cnpj as in ABRASF 1.0), ConsultarNfsePorRps gives the NFS-e of an RPS. Refusals go back as
 * ListaMensagemRetorno (codes of this stand-in); a body that is not well-formed SOAP gets a fault.
 * The server runs its exchanges one at a time on its own thread.
 */
public class PrefeituraStub {

	private static final Logger LOG = Logger.getLogger(PrefeituraStub.class);
	private static final String NS_SOAP = "http://schemas.xmlsoap.org/soap/envelope/";
	private static final String NS_ABRASF = "http://www.abrasf.org.br/nfse.xsd";
	private static final String NS_DSIG = "http://www.w3.org/2000/09/xmldsig#";
	private static final String ACAO = "http://nfse.abrasf.org.br/";
	/** The request message that each operation takes. */
	private static final Map<String, String> MENSAGENS = Map.of("RecepcionarLoteRps", "EnviarLoteRpsEnvio", "ConsultarSituacaoLoteRps",
			"ConsultarSituacaoLoteRpsEnvio", "ConsultarLoteRps", "ConsultarLoteRpsEnvio", "CancelarNfse", "CancelarNfseEnvio",
			"ConsultarNfsePorRps", "ConsultarNfseRpsEnvio");

	private final HttpServer servidor;
	/** Lots received, by protocol. */
	private final Map<String, Lote> lotes = new HashMap<>();
	/** NFS-e issued, by number and by RPS (cnpj|numero|serie|tipo). */
	private final Map<Long, Nfse> nfses = new HashMap<>();
	private final Map<String, Nfse> nfsesPorRps = new HashMap<>();
	private long ultimoProtocolo;
	private long ultimaNfse;

	private static class Lote {
		String numero;
		String cnpj;
		// ABRASF situation: 3 processed with error, 4 processed.
		int situacao;
		List<Nfse> nfses = new ArrayList<>();
		String erro;
	}

	private static class Nfse {
		long numero;
		String cnpj;
		String codigoVerificacao;
		String dataEmissao;
		String declaracao;
		String dataCancelamento;
	}

	public PrefeituraStub(final int porta) throws IOException {
		servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", porta), 0);
		servidor.createContext("/nfse", this::atender);
	}

	public static void main(final String[] args) throws IOException {
		BasicConfigurator.configure();
		final int porta = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("porta", 8089);
		final PrefeituraStub stub = new PrefeituraStub(porta);
		stub.iniciar();
		LOG.info("Prefeitura (stand-in ABRASF) em http://127.0.0.1:" + stub.getPorta() + "/nfse");
	}

	public void iniciar() {
		servidor.start();
	}

	public void parar() {
		servidor.stop(0);
	}

	public int getPorta() {
		return servidor.getAddress().getPort();
	}

	private void atender(final HttpExchange troca) throws IOException {
		int status = 200;
		String resposta;
		try {
			final Document envelope = ler(troca.getRequestBody());
			final Element corpo = filho(envelope.getDocumentElement(), "Body");
			if (!NS_SOAP.equals(envelope.getDocumentElement().getNamespaceURI()) || corpo == null) {
				throw new IllegalArgumentException("Envelope SOAP 1.1 esperado");
			}
			final Element operacao = primeiroFilho(corpo);
			final String acao = String.valueOf(troca.getRequestHeaders().getFirst("SOAPAction")).replace("\"", "");
			if (operacao == null || !MENSAGENS.containsKey(operacao.getLocalName()) || !acao.equals(ACAO + operacao.getLocalName())) {
				throw new IllegalArgumentException("Operacao desconhecida ou diferente da SOAPAction " + acao);
			}
			final Element mensagem = primeiroFilho(filho(operacao, "nfseDadosMsg"));
			if (mensagem == null || !NS_ABRASF.equals(mensagem.getNamespaceURI())
					|| !MENSAGENS.get(operacao.getLocalName()).equals(mensagem.getLocalName())) {
				throw new IllegalArgumentException("nfseDadosMsg sem " + MENSAGENS.get(operacao.getLocalName()));
			}
			resposta = "<" + operacao.getLocalName() + "Response xmlns=\"http://nfse.abrasf.org.br\"><outputXML>" + responder(operacao.getLocalName(), mensagem)
					+ "</outputXML></" + operacao.getLocalName() + "Response>";
		} catch (final SAXException | IllegalArgumentException e) {
			LOG.warn(e.getMessage());
			status = 500;
			resposta = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(e.getMessage()) + "</faultstring></soap:Fault>";
		}
		final byte[] corpo = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + NS_SOAP + "\"><soap:Body>" + resposta
				+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
		troca.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
		troca.sendResponseHeaders(status, corpo.length);
		try (OutputStream saida = troca.getResponseBody()) {
			saida.write(corpo);
		}
	}

	private String responder(final String operacao, final Element mensagem) {
		switch (operacao) {
		case "RecepcionarLoteRps":
			return recepcionar(mensagem);
		case "ConsultarSituacaoLoteRps":
			final Lote lote = lote(mensagem);
			return lote == null ? erro("ConsultarSituacaoLoteRpsResposta", "E86", "Protocolo nao encontrado para o prestador")
					: "<ConsultarSituacaoLoteRpsResposta xmlns=\"" + NS_ABRASF + "\"><NumeroLote>" + esc(lote.numero) + "</NumeroLote><Situacao>"
							+ lote.situacao + "</Situacao></ConsultarSituacaoLoteRpsResposta>";
		case "ConsultarLoteRps":
			return consultarLote(mensagem);
		case "CancelarNfse":
			return cancelar(mensagem);
		default:
			return consultarPorRps(mensagem);
		}
	}

	private String recepcionar(final Element envio) {
		final String resposta = "EnviarLoteRpsResposta";
		final Element loteRps = filho(envio, "LoteRps");
		final String numero = texto(loteRps, "NumeroLote");
		final String cnpj = texto(loteRps, "CpfCnpj", "Cnpj");
		final List<Element> rpss = filhos(filho(loteRps, "ListaRps"), "Rps");
		if (numero == null || cnpj == null || rpss.isEmpty()) {
			return erro(resposta, "E160", "Lote sem LoteRps/NumeroLote, CpfCnpj/Cnpj ou Rps em ListaRps");
		}
		if (!String.valueOf(rpss.size()).equals(texto(loteRps, "QuantidadeRps"))) {
			return erro(resposta, "E69", "QuantidadeRps difere do numero de Rps do lote");
		}
		if (!assinado(filhos(envio, "Signature"))) {
			return erro(resposta, "E172", "Lote sem assinatura (Signature em EnviarLoteRpsEnvio)");
		}
		final Lote lote = new Lote();
		lote.numero = numero;
		lote.cnpj = cnpj;
		final Map<String, Element> declaracoes = new HashMap<>();
		// Only the elements read below are checked, and the message is never validated against the
		// ABRASF schema. City services do validate it before accepting a lot, so messages the
		// schema would refuse can pass here.
		for (final Element rps : rpss) {
			// ABRASF 1.0 (the type factories' Rps): InfRps holds IdentificacaoRps and DataEmissao, Prestador/Cnpj.
			final Element infRps = filho(rps, "InfRps");
			final Element inf = infRps != null ? infRps : filho(rps, "InfDeclaracaoPrestacaoServico");
			final Element dados = infRps != null ? infRps : filho(inf, "Rps");
			final Element id = filho(dados, "IdentificacaoRps");
			final String chave = cnpj + "|" + texto(id, "Numero") + "|" + texto(id, "Serie") + "|" + texto(id, "Tipo");
			if (texto(id, "Numero") == null || texto(id, "Serie") == null || texto(id, "Tipo") == null || filho(inf, "Servico") == null
					|| texto(dados, "DataEmissao") == null) {
				return erro(resposta, "E160", "Rps sem InfDeclaracaoPrestacaoServico/Rps ou InfRps (IdentificacaoRps, DataEmissao) ou Servico");
			}
			if (!cnpj.equals(infRps != null ? texto(inf, "Prestador", "Cnpj") : texto(inf, "Prestador", "CpfCnpj", "Cnpj"))) {
				return erro(resposta, "E46", "Prestador do Rps " + texto(id, "Numero") + " difere do CNPJ do lote");
			}
			if (lote.erro == null && (nfsesPorRps.containsKey(chave) || declaracoes.containsKey(chave))) {
				lote.erro = "E10 - RPS ja informado: numero " + texto(id, "Numero") + ", serie " + texto(id, "Serie");
			}
			declaracoes.put(chave, inf);
		}
		final String agora = agora();
		final String protocolo = String.valueOf(++ultimoProtocolo);
		// Lots are processed within the reception call, so this stub only ever reports situation 3
		// or 4. It never reports the ABRASF situations 1 (not received) and 2 (not yet processed).
		lote.situacao = lote.erro == null ? 4 : 3;
		if (lote.erro == null) {
			for (final Map.Entry<String, Element> declaracao : declaracoes.entrySet()) {
				final Nfse nfse = new Nfse();
				nfse.numero = ++ultimaNfse;
				nfse.cnpj = cnpj;
				nfse.codigoVerificacao = UUID.randomUUID().toString().substring(0, 8).toUpperCase();
				nfse.dataEmissao = agora;
				nfse.declaracao = serializar(declaracao.getValue());
				nfses.put(nfse.numero, nfse);
				nfsesPorRps.put(declaracao.getKey(), nfse);
				lote.nfses.add(nfse);
			}
		}
		lotes.put(protocolo, lote);
		LOG.info("Lote " + numero + " recebido: protocolo " + protocolo + ", situacao " + lote.situacao);
		return "<" + resposta + " xmlns=\"" + NS_ABRASF + "\"><NumeroLote>" + esc(numero) + "</NumeroLote><DataRecebimento>" + agora
				+ "</DataRecebimento><Protocolo>" + protocolo + "</Protocolo></" + resposta + ">";
	}

	private String consultarLote(final Element consulta) {
		final String resposta = "ConsultarLoteRpsResposta";
		final Lote lote = lote(consulta);
		if (lote == null) {
			return erro(resposta, "E86", "Protocolo nao encontrado para o prestador");
		}
		final StringBuilder saida = new StringBuilder("<" + resposta + " xmlns=\"" + NS_ABRASF + "\"><Situacao>" + lote.situacao + "</Situacao>");
		if (lote.erro != null) {
			final String[] erro = lote.erro.split(" - ", 2);
			saida.append(mensagens(erro[0], erro[1]));
		} else {
			saida.append("<ListaNfse>");
			for (final Nfse nfse : lote.nfses) {
				saida.append(compNfse(nfse));
			}
			saida.append("</ListaNfse>");
		}
		return saida.append("</").append(resposta).append(">").toString();
	}

	private String cancelar(final Element envio) {
		final String resposta = "CancelarNfseResposta";
		final Element pedido = filho(envio, "Pedido");
		final Element identificacao = filho(filho(pedido, "InfPedidoCancelamento"), "IdentificacaoNfse");
		final String numero = texto(identificacao, "Numero");
		// ABRASF 1.0 (the type factories' cancellation) has the Cnpj right under IdentificacaoNfse.
		final String cnpj = filho(identificacao, "CpfCnpj") != null ? texto(identificacao, "CpfCnpj", "Cnpj") : texto(identificacao, "Cnpj");
		if (numero == null || !numero.matches("\\d{1,15}") || cnpj == null
				|| texto(pedido, "InfPedidoCancelamento", "CodigoCancelamento") == null) {
			return erro(resposta, "E160", "Pedido sem InfPedidoCancelamento/IdentificacaoNfse (Numero, CpfCnpj) ou CodigoCancelamento");
		}
		final NodeList lista = envio.getElementsByTagNameNS(NS_DSIG, "Signature");
		final List<Element> assinaturas = new ArrayList<>();
		for (int i = 0; i < lista.getLength(); i++) {
			assinaturas.add((Element) lista.item(i));
		}
		if (!assinado(assinaturas)) {
			return erro(resposta, "E172", "Pedido de cancelamento sem assinatura");
		}
		final Nfse nfse = nfses.get(Long.valueOf(numero));
		if (nfse == null || !nfse.cnpj.equals(cnpj)) {
			return erro(resposta, "E78", "NFS-e " + numero + " nao encontrada para o prestador");
		}
		if (nfse.dataCancelamento != null) {
			return erro(resposta, "E79", "NFS-e " + numero + " ja cancelada em " + nfse.dataCancelamento);
		}
		nfse.dataCancelamento = agora();
		LOG.info("NFS-e " + numero + " cancelada");
		return "<" + resposta + " xmlns=\"" + NS_ABRASF + "\"><RetCancelamento><NfseCancelamento><Confirmacao>" + serializar(pedido) + "<DataHora>"
				+ nfse.dataCancelamento + "</DataHora></Confirmacao></NfseCancelamento></RetCancelamento></" + resposta + ">";
	}

	private String consultarPorRps(final Element consulta) {
		final String resposta = "ConsultarNfseRpsResposta";
		final Element id = filho(consulta, "IdentificacaoRps");
		final Nfse nfse = nfsesPorRps.get(texto(consulta, "Prestador", "CpfCnpj", "Cnpj") + "|" + texto(id, "Numero") + "|" + texto(id, "Serie")
				+ "|" + texto(id, "Tipo"));
		if (nfse == null) {
			return erro(resposta, "E92", "RPS " + texto(id, "Numero") + " nao convertido em NFS-e para o prestador");
		}
		return "<" + resposta + " xmlns=\"" + NS_ABRASF + "\">" + compNfse(nfse) + "</" + resposta + ">";
	}

	/** The lot of the Protocolo in the query, when its prestador is the query's. */
	private Lote lote(final Element consulta) {
		final Lote lote = lotes.get(texto(consulta, "Protocolo"));
		return lote != null && lote.cnpj.equals(texto(consulta, "Prestador", "CpfCnpj", "Cnpj")) ? lote : null;
	}

	private static String compNfse(final Nfse nfse) {
		return "<CompNfse><Nfse versao=\"2.02\"><InfNfse Id=\"nfse" + nfse.numero + "\"><Numero>" + nfse.numero + "</Numero><CodigoVerificacao>"
				+ nfse.codigoVerificacao + "</CodigoVerificacao><DataEmissao>" + nfse.dataEmissao + "</DataEmissao><DeclaracaoPrestacaoServico>"
				+ nfse.declaracao + "</DeclaracaoPrestacaoServico></InfNfse></Nfse>"
				+ (nfse.dataCancelamento == null ? ""
						: "<NfseCancelamento><Confirmacao><DataHora>" + nfse.dataCancelamento + "</DataHora></Confirmacao></NfseCancelamento>")
				+ "</CompNfse>";
	}

	/** True when one of the signatures has a SignatureValue. */
	private static boolean assinado(final List<Element> assinaturas) {
		// Only a non-blank SignatureValue in the XML-DSig namespace is required. Digest, value and
		// certificate are never verified, unlike ABRASF city services, which validate the digital
		// signature.
		for (final Element assinatura : assinaturas) {
			if (NS_DSIG.equals(assinatura.getNamespaceURI()) && texto(assinatura, "SignatureValue") != null) {
				return true;
			}
		}
		return false;
	}

	private static String erro(final String resposta, final String codigo, final String mensagem) {
		return "<" + resposta + " xmlns=\"" + NS_ABRASF + "\">" + mensagens(codigo, mensagem) + "</" + resposta + ">";
	}

	private static String mensagens(final String codigo, final String mensagem) {
		return "<ListaMensagemRetorno><MensagemRetorno><Codigo>" + codigo + "</Codigo><Mensagem>" + esc(mensagem)
				+ "</Mensagem></MensagemRetorno></ListaMensagemRetorno>";
	}

	private static String agora() {
		return LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS).toString();
	}

	private static Document ler(final InputStream entrada) throws IOException, SAXException {
		try {
			final DocumentBuilderFactory fabrica = DocumentBuilderFactory.newInstance();
			fabrica.setNamespaceAware(true);
			return fabrica.newDocumentBuilder().parse(new ByteArrayInputStream(entrada.readAllBytes()));
		} catch (final javax.xml.parsers.ParserConfigurationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String serializar(final Node no) {
		try {
			final Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
			final StringWriter saida = new StringWriter();
			transformer.transform(new DOMSource(no), new StreamResult(saida));
			return saida.toString();
		} catch (final javax.xml.transform.TransformerException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Element primeiroFilho(final Element pai) {
		if (pai != null) {
			for (Node no = pai.getFirstChild(); no != null; no = no.getNextSibling()) {
				if (no instanceof Element) {
					return (Element) no;
				}
			}
		}
		return null;
	}

	private static List<Element> filhos(final Element pai, final String nome) {
		final List<Element> filhos = new ArrayList<>();
		if (pai != null) {
			for (Node no = pai.getFirstChild(); no != null; no = no.getNextSibling()) {
				if (no instanceof Element && nome.equals(no.getLocalName())) {
					filhos.add((Element) no);
				}
			}
		}
		return filhos;
	}

	private static Element filho(final Element pai, final String nome) {
		final List<Element> filhos = filhos(pai, nome);
		return filhos.isEmpty() ? null : filhos.get(0);
	}

	/** The trimmed text at the path of child elements below pai; null when absent or blank. */
	private static String texto(final Element pai, final String... caminho) {
		Element elemento = pai;
		for (final String nome : caminho) {
			elemento = filho(elemento, nome);
		}
		final String texto = elemento == null ? null : elemento.getTextContent().trim();
		return texto == null || texto.isEmpty() ? null : texto;
	}

	private static String esc(final String texto) {
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
