/*
 * Maps each record code of a pipe-delimited RPS text layout to the Type that turns that record
 * into XML, and handles the resulting NFS-e documents from parsing to storage and reply. The
 * static block fills the inherited MAP once, and getTypeFor reads from it; getInstance hands out
 * one shared instance, so criarDocumento's lock covers every caller. init prepares the base and
 * extended XML by dropping extendedInfo and adjusting foreign or unidentified tomadores.
 * getEmitente, getChave, getNNFIni and getSerie read identity from that XML, and criarDocumento
 * builds the NFSeTO. verificaDocumento and persistir check the stored record's status before
 * inserting or updating, and padronizarRetorno and getDadosEmail build the reply XML and the
 * recipient list.
 */
package com.evbenix.nfse.input.text.nfse;

import com.evbenix.commons.formatter.CNPJFormatter;
import com.evbenix.nfse.dao.AbstractNFSeDAOFactory;
import com.evbenix.nfse.dao.NFSeDAOFactory;
import com.evbenix.nfse.dao.intf.NFSeDAO;
import com.evbenix.nfse.input.text.EnNFSeDocumentType;
import com.evbenix.nfse.input.text.nfse.rps.TcContato;
import com.evbenix.nfse.input.text.nfse.rps.TcDadosAuxiliares;
import com.evbenix.nfse.input.text.nfse.rps.TcDadosConstrucaoCivil;
import com.evbenix.nfse.input.text.nfse.rps.TcDadosServico;
import com.evbenix.nfse.input.text.nfse.rps.TcERP;
import com.evbenix.nfse.input.text.nfse.rps.TcEndereco;
import com.evbenix.nfse.input.text.nfse.rps.TcIdentificacaoIntermediarioServico;
import com.evbenix.nfse.input.text.nfse.rps.TcIdentificacaoPrestador;
import com.evbenix.nfse.input.text.nfse.rps.TcIdentificacaoRPS;
import com.evbenix.nfse.input.text.nfse.rps.TcIdentificacaoTomador;
import com.evbenix.nfse.input.text.nfse.rps.TcInfRps;
import com.evbenix.nfse.input.text.nfse.rps.TcOutrasInformacoes;
import com.evbenix.nfse.input.text.nfse.rps.TcRPS;
import com.evbenix.nfse.input.text.nfse.rps.TcRegimeEspecialTributacao;
import com.evbenix.nfse.input.text.nfse.rps.TcValores;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.nfse.model.to.NFSeTO;
import com.evbenix.nfse.util.Util;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.dao.DAOFactory;
import com.evbenix.sped.dao.intf.EmitenteDAO;
import com.evbenix.sped.dao.intf.HistoricoDAO;
import com.evbenix.sped.exception.DocumentoAutorizadoException;
import com.evbenix.sped.exception.DocumentoEmProcessamentoException;
import com.evbenix.sped.exception.ScanNaoHabilitadoException;
import com.evbenix.sped.input.text.EnDocumentType;
import com.evbenix.sped.input.text.integracao.types.B2B;
import com.evbenix.sped.input.text.integracao.types.documentoauxiliar.DocumentoAuxiliar;
import com.evbenix.sped.input.text.integracao.types.documentoauxiliar.Email;
import com.evbenix.sped.input.text.integracao.types.documentoauxiliar.boleto.Boleto;
import com.evbenix.sped.input.text.integracao.types.documentoauxiliar.boleto.Cedente;
import com.evbenix.sped.input.text.integracao.types.documentoauxiliar.boleto.EnderecoCedente;
import com.evbenix.sped.input.text.integracao.types.documentoauxiliar.boleto.Instrucao;
import com.evbenix.sped.input.text.integracao.types.documentoauxiliar.boleto.Marketing;
import com.evbenix.sped.input.text.integracao.types.documentoauxiliar.boleto.Moeda;
import com.evbenix.sped.input.text.integracao.types.documentoauxiliar.boleto.Sacado;
import com.evbenix.sped.input.text.integracao.types.documentoauxiliar.boleto.Titulo;
import com.evbenix.sped.input.text.integracao.types.documentoauxiliar.boleto.instrucao.Linha;
import com.evbenix.sped.input.text.types.intf.SingleType;
import com.evbenix.sped.input.text.types.intf.Type;
import com.evbenix.sped.input.text.types.intf.TypeUtils;
import com.evbenix.sped.input.typefactory.DadosDistribuicao;
import com.evbenix.sped.input.typefactory.DocumentoTypeFactory;
import com.evbenix.sped.input.typefactory.TipoDadoDistribuicao;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Fila;
import com.evbenix.sped.model.Historico;
import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.model.status.HistoricoStatus;
import com.evbenix.sped.model.status.QueueMessageType;
import com.evbenix.sped.model.status.TipoAmbiente;
import com.evbenix.sped.model.status.TipoIntegracao;
import com.evbenix.sped.monitor.fila.FilaScanner;
import com.evbenix.sped.retorno.DadosEmail;
import com.evbenix.sped.retorno.DadosEmail.TipoAnexo;
import com.evbenix.sped.util.StringUtil;
import com.google.common.annotations.VisibleForTesting;
import com.telnolia.nfse.impl.util.NFSeUtils;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NFSeTypeFactory extends DocumentoTypeFactory {
	private static final Logger LOGGER = Logger.getLogger(NFSeTypeFactory.class);
	/**
	 * Message written to the history log each time verificaDocumento or
	 * verificaHistoricoDuplicidade finds a duplicate of an already stored RPS.
	 */
	private static final String DOCUMENTO_COM_PROCESSAMENTO_DUPLICADO = "Documento com processamento duplicado";
	/**
	 * Shared instance returned by getInstance.
	 */
	private static final NFSeTypeFactory INSTANCE = new NFSeTypeFactory();
	/**
	 * Parent element for the single-value codes and the complementary tags; getInfNodeName also
	 * returns it.
	 */
	private static final String TAG_RAIZ = "InfRps";
	static {
		// Registers, under each record code of the delimited input, the Type that writes it; codes
		// C to H are plain values placed straight under InfRps.
		MAP.put("RPS", new TcRPS());
		MAP.put("A", new TcInfRps());
		// The same class serves codes B and I, told apart only by the tag it writes:
		// IdentificacaoRps for the RPS itself, RpsSubstituido for the one it replaces.
		MAP.put("B", new TcIdentificacaoRPS("B", "IdentificacaoRps"));
		MAP.put("C", new SingleType(TAG_RAIZ, "DataEmissao"));
		MAP.put("D", new SingleType(TAG_RAIZ, "NaturezaOperacao"));
		MAP.put("E", new TcRegimeEspecialTributacao(TAG_RAIZ, "RegimeEspecialTributacao"));
		MAP.put("F", new SingleType(TAG_RAIZ, "OptanteSimplesNacional"));
		MAP.put("G", new SingleType(TAG_RAIZ, "IncentivadorCultural"));
		MAP.put("H", new SingleType(TAG_RAIZ, "Status"));
		MAP.put("I", new TcIdentificacaoRPS("I", "RpsSubstituido"));
		MAP.put("J", new TcDadosServico());
		MAP.put("K", new TcValores());
		MAP.put("L", new TcIdentificacaoPrestador());
		MAP.put("M", new TcIdentificacaoTomador());
		MAP.put("N", new TcEndereco());
		MAP.put("O", new TcContato());
		MAP.put("P", new TcIdentificacaoIntermediarioServico());
		MAP.put("Q", new TcDadosConstrucaoCivil());
		MAP.put("X1", new TcDadosAuxiliares());
		MAP.put("Z", new TcOutrasInformacoes());
		// Adds the ERP, B2B, e-mail and boleto codes under the same InfRps parent.
		criarTagsComplementares(MAP, TAG_RAIZ);
	}

	/**
	 * Default tomador element name; every XPath built from getNodeTomador uses it unless a
	 * subclass overrides that method.
	 */
	private static final String TOMADOR = "Tomador";

	public static NFSeTypeFactory getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns null for a record code that isn't registered.
	 */
	public Type getTypeFor(String type) {
		return MAP.get(type);
	}

	/**
	 * Looks up the issuer by the prestador CNPJ, trying three paths in turn: the full
	 * Rps/InfRps/Prestador path, any IdentificacaoPrestador, and finally the raw record code L. It
	 * returns null when no path matches, when the text isn't a plain number, or when XPath or the
	 * database lookup fails.
	 */
	public com.evbenix.sped.model.Emitente getEmitente(Document documento, Document documentoExtendido) {
		try {
			// Replaces the parameter with a document rebuilt from the text
			// FilaScanner.extractDocument returns, so the lookups below run on that rebuilt
			// document.
			documento = StringUtil.StringToXmlDocument(FilaScanner.extractDocument(documento));
			Node nohCnpj = XPathAPI.selectSingleNode(documento, "Rps/InfRps/Prestador/Cnpj");
			if (nohCnpj == null) {
				nohCnpj = XPathAPI.selectSingleNode(documento, "*//IdentificacaoPrestador/Cnpj");
			}
			if (nohCnpj == null) {
				nohCnpj = XPathAPI.selectSingleNode(documento, "*//L/Cnpj");
			}
			if (nohCnpj == null) {
				return null;
			}
			// parseLong accepts digits only, so a CNPJ written with dots, a slash or spaces ends
			// in the NumberFormatException branch below.
			long cnpj = Long.parseLong(nohCnpj.getTextContent());
			EmitenteDAO emitenteDAO = AbstractDAOFactory.getFactory().getEmitenteDAO();
			return emitenteDAO.getEmitenteByCNPJ(cnpj);
		} catch (NumberFormatException e) {
			LOGGER.error("CNPJ do Emitente com formato incorreto");
			return null;
		} catch (TransformerException e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		} catch (SQLException e) {
			LOGGER.error("Erro ao retornar emitente: " + e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Synchronized on the shared instance, so concurrent callers build documents one at a time.
	 * The emitente and its parametro must be non-null, since the environment code is read through
	 * both without a guard. Returns null when one of the municipality lookups fails.
	 */
	protected synchronized IDocumento criarDocumento(String chave, com.evbenix.sped.model.Emitente emitente, Document document, Document extendedDocument, DocumentoStatus status) {
		String municipioTomador = null;
		String municipioPrestacao = null;
		NFSeTO nfse = null;
		try {
			Node nodeTomador = XPathAPI.selectSingleNode(extendedDocument, "Rps/InfRps/DadosAuxiliares/MunicipioTomador");
			// Empty text counts as absent, so the municipality stays null instead of becoming an
			// empty string.
			if (nodeTomador != null && !"".equals(nodeTomador.getTextContent())) {
				municipioTomador = nodeTomador.getTextContent();
			}
			Node nodePrestacao = XPathAPI.selectSingleNode(extendedDocument, "Rps/InfRps/DadosAuxiliares/MunicipioPrestacao");
			if (nodePrestacao != null && !"".equals(nodePrestacao.getTextContent())) {
				municipioPrestacao = nodePrestacao.getTextContent();
			}

			String emailsTomador = null;
			// The e-mail lookup has its own catch, so any failure here only logs and leaves the
			// e-mails null without abandoning the document.
			try {
				String pathTomadorEmail = "Rps/InfRps/" + getNodeTomador() + "/Contato/Email";
				Node nodeEmailTomador = XPathAPI.selectSingleNode(extendedDocument, pathTomadorEmail);
				emailsTomador = nodeEmailTomador == null ? null : nodeEmailTomador.getTextContent().trim();
			} catch (Exception e) {
				LOGGER.error(e.getMessage(), e);
			}
			
			// getBytes uses the platform default charset for both the extended and the base XML.
			byte[] extendedData = FilaScanner.extractDocument(extendedDocument).getBytes();
			byte[] data = FilaScanner.extractDocument(document).getBytes();
			nfse = new NFSeTO(chave, emitente, data, getXmlRps(), getXmlTelnolia(), getXmlTotvs(), status);
			nfse.setDadosExtendidos(extendedData);
			nfse.setMunicipioTomador(municipioTomador);
			nfse.setMunicipioPrestacao(municipioPrestacao);
			nfse.setAmbiente(emitente.getParametro().getTipoAmbiente().getCode());
			nfse.setTipoIntegracao(getTipoIntegracaoNFSe());
			// Only a non-empty trimmed address list is stored; otherwise the NFSeTO keeps whatever
			// emails value it had.
			if (emailsTomador != null &&  !emailsTomador.isEmpty()) {
				nfse.setEmails(emailsTomador);
			}
			// Auxiliary documents are attached last, after all NFSeTO fields above are set.
			adicionarDocumentosAuxiliares(extendedDocument, nfse);
		} catch (TransformerException e) {
			LOGGER.error(e.getMessage(), e);
		}
		return nfse;
	}

	/**
	 * Subclasses can override this to give the NFS-e another integration mode.
	 */
	protected TipoIntegracao getTipoIntegracaoNFSe() {
		return TipoIntegracao.ON_LINE;
	}

	/**
	 * Finds a stored NFS-e by access key and issuer through the NFS-e DAO.
	 */
	protected IDocumento localizarDocumento(String chave, com.evbenix.sped.model.Emitente emitente) throws SQLException {
		NFSeDAOFactory factory = AbstractNFSeDAOFactory.getFactory();
		NFSeDAO nfeDAO = factory.getDocumentoDAO();
		return nfeDAO.getDocumento(chave, emitente);
	}

	/**
	 * Tries a plain insert; on any failure it looks up the stored record with the same key and
	 * issuer to decide what to do. Authorized or cancelled records raise
	 * DocumentoAutorizadoException, records sent or in a batch raise
	 * DocumentoEmProcessamentoException, and any other status is overwritten with the incoming
	 * document.
	 */
	public void persistir(IDocumento documento) throws SQLException, DocumentoAutorizadoException, DocumentoEmProcessamentoException {
		NFSeDAOFactory factory = AbstractNFSeDAOFactory.getFactory();
		NFSeDAO nfeDAO = factory.getDocumentoDAO();
		NFSe nfse = (NFSe) documento;
		try {
			nfeDAO.persist(nfse);
		} catch (Exception e) {
			LOGGER.error(e.getMessage(), e);
			NFSe nfeAux = nfeDAO.getDocumento(nfse.getChave(), nfse.getEmitente());
			// With no stored document the insert failed for another reason, which is rethrown.
			if (nfeAux == null) {
				throw e;
			}
			// The stored NFS-e XML is carried over so the update below keeps it on the overwritten
			// record.
			nfse.setXmlDadosNFSe(nfeAux.getXmlDadosNFSe());
			nfse.setAmbiente(documento.getEmitente().getParametro().getTipoAmbiente().getCode());
			if (nfeAux.getStatus() == DocumentoStatus.AUTORIZADA || nfeAux.getStatus() == DocumentoStatus.CANCELADO) {
				throw new DocumentoAutorizadoException(documento);
			} else if (nfeAux.getStatus() == DocumentoStatus.ENVIADA_SEFAZ || nfeAux.getStatus() == DocumentoStatus.EM_LOTE) {
				throw new DocumentoEmProcessamentoException();
			} else {
				nfeDAO.update(nfse);
			}
		}
	}

	/**
	 * The RPS number read by getNNFIni goes to innerPersist and may be null when the XML has no
	 * number node.
	 */
	public void persist(com.evbenix.sped.model.Emitente emitente, Document doc, Document documentoExtendido, Fila fila, boolean erroXSD, String motivo) throws SQLException, ScanNaoHabilitadoException,
			DocumentoAutorizadoException, DocumentoEmProcessamentoException {
		Long numeroNota = getNNFIni(doc, documentoExtendido);
		innerPersist(doc, documentoExtendido, emitente, fila, numeroNota, erroXSD, motivo);
	}

	protected String getInfNodeName() {
		return TAG_RAIZ;
	}

	public String export(byte[] data) {
		throw new UnsupportedOperationException("Recurso nao implementado");
	}

	protected EnDocumentType getDocumentType() {
		return EnNFSeDocumentType.RPS;
	}

	@Override
	public IDocumento newInstance() {
		return new NFSeTO();
	}

	@Override
	public Document geraDocumentoRetorno(IDocumento documento) throws ParserConfigurationException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document document = db.newDocument();
		Element protNFe = document.createElement("protNFe");
		Element infProt = document.createElement("infProt");
		protNFe.setAttribute("versao", "1.10");
		protNFe.appendChild(infProt);
		document.appendChild(protNFe);
		return padronizarRetorno(document, documento);
	}

	/**
	 * Fills a RetornoEnvio element in a fixed child order, writing empty text for each missing
	 * value. documento itself must not be null, because getEmitente, getDataRecebimento,
	 * getNumeroDocumento and getChave are called on it unguarded.
	 */
	public Document padronizarRetorno(Document document, IDocumento documento) {
		Element retornoEnvio = document.createElement("RetornoEnvio");
		Boolean documentoNotNull = documento != null;
		NFSe nfse = documentoNotNull ? (NFSe) documento : null;
		Boolean emitenteDocumentoNotNull = documento.getEmitente() != null;
		Boolean dataRecebimentoDocumentoNotNull = documento.getDataRecebimento() != null;
		Boolean parametroEmitenteDocumentoNotNull = documentoNotNull && emitenteDocumentoNotNull && documento.getEmitente().getParametro() != null;
		Boolean tipoAmbienteNotNull = parametroEmitenteDocumentoNotNull && documento.getEmitente().getParametro().getTipoAmbiente() != null;
		Boolean codigoStatusPrefeituraNotNull = documentoNotNull && (documento.getStatusSefaz() != null && !documento.getStatusSefaz().isEmpty());
		Boolean codigoStatusNotNull = documentoNotNull && (documento.getStatus() != null);
		Boolean motivoNotNull = documentoNotNull && (documento.getMotivo() != null && !documento.getMotivo().isEmpty());

		Element nodeNumeroRps = document.createElement("NumeroRps");
		// An RPS number of 0 is written as empty text.
		String numeroRps = documento.getNumeroDocumento() != 0 ? String.valueOf(documento.getNumeroDocumento()) : "";
		nodeNumeroRps.setTextContent(numeroRps);
		retornoEnvio.appendChild(nodeNumeroRps);

		Element nodeChaveRps = document.createElement("ChaveRps");
		String chaveRps = documento.getChave() != null ? String.valueOf(documento.getChave()) : "";
		nodeChaveRps.setTextContent(chaveRps);
		retornoEnvio.appendChild(nodeChaveRps);

		Element nodeNumeroNFSe = document.createElement("NumeroNFSe");
		String numeroNFSe = (nfse != null && nfse.getNumeroNFSe() != null) ? String.valueOf(nfse.getNumeroNFSe()) : "";
		nodeNumeroNFSe.setTextContent(numeroNFSe);
		retornoEnvio.appendChild(nodeNumeroNFSe);

		Element nodeCnpj = document.createElement("Cnpj");
		String cnpj = (documentoNotNull && emitenteDocumentoNotNull) ? String.valueOf(documento.getEmitente().getCnpj()) : "";
		nodeCnpj.setTextContent(cnpj);
		retornoEnvio.appendChild(nodeCnpj);

		Element nodeInscricaoMunicipal = document.createElement("InscricaoMunicipal");
		// The InscricaoMunicipal element takes the emitente's getInscricaoEstadual value.
		String inscricaoMunicipal = (documentoNotNull && emitenteDocumentoNotNull) ? String.valueOf(documento.getEmitente().getInscricaoEstadual()) : "";
		nodeInscricaoMunicipal.setTextContent(inscricaoMunicipal);
		retornoEnvio.appendChild(nodeInscricaoMunicipal);

		Element nodeCodigoMunicipio = document.createElement("CodigoMunicipio");
		String codigoMunicipio = (documentoNotNull && emitenteDocumentoNotNull) ? String.valueOf(documento.getEmitente().getCodigoMunicipio()) : "";
		nodeCodigoMunicipio.setTextContent(codigoMunicipio);
		retornoEnvio.appendChild(nodeCodigoMunicipio);

		Element nodeCodigoStatusPrefeitura = document.createElement("CodigoStatusPrefeitura");
		String codigoStatusPrefeitura = codigoStatusPrefeituraNotNull ? documento.getStatusSefaz() : "";
		nodeCodigoStatusPrefeitura.setTextContent(codigoStatusPrefeitura);
		retornoEnvio.appendChild(nodeCodigoStatusPrefeitura);

		// Two sibling CodigoStatus elements are emitted: this one holds getCode(), the next one
		// the enum constant name, such as AUTORIZADA.
		Element nodeCodigoStatus = document.createElement("CodigoStatus");
		String codigoStatus = codigoStatusNotNull ? String.valueOf(documento.getStatus().getCode()) : "";
		nodeCodigoStatus.setTextContent(codigoStatus);
		retornoEnvio.appendChild(nodeCodigoStatus);

		Element nodeStatus = document.createElement("CodigoStatus");
		String status = codigoStatusNotNull ? String.valueOf(documento.getStatus().name()) : "";
		nodeStatus.setTextContent(status);
		retornoEnvio.appendChild(nodeStatus);

		Element nodeMotivoRetorno = document.createElement("MotivoRetorno");
		String codigoMotivoRetorno = motivoNotNull ? documento.getMotivo() : "";
		nodeMotivoRetorno.setTextContent(codigoMotivoRetorno);
		retornoEnvio.appendChild(nodeMotivoRetorno);

		Element nodeTipoAmbiente = document.createElement("TipoAmbiente");
		// TipoAmbiente holds String.valueOf of the enum, while Ambiente holds a label: PRODUCAO
		// gives "PRODUÇÃO" and any other value gives "HOMOLOGAÇÃO".
		String tipoAmbiente = tipoAmbienteNotNull ? String.valueOf(documento.getEmitente().getParametro().getTipoAmbiente()) : "";
		nodeTipoAmbiente.setTextContent(tipoAmbiente);
		retornoEnvio.appendChild(nodeTipoAmbiente);

		Element nodeAmbiente = document.createElement("Ambiente");
		String ambiente = tipoAmbienteNotNull ? (documento.getEmitente().getParametro().getTipoAmbiente() == TipoAmbiente.PRODUCAO ? "PRODUÇÃO" : "HOMOLOGAÇÃO") : "";
		nodeAmbiente.setTextContent(ambiente);
		retornoEnvio.appendChild(nodeAmbiente);

		Element nodeDataHoraRecebimento = document.createElement("DataHoraRecebimento");
		// Written as local time with no zone offset; a SimpleDateFormat is built per call because
		// instances aren't thread-safe.
		String dataHoraRecebimento = (documentoNotNull && dataRecebimentoDocumentoNotNull) ? new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(documento.getDataRecebimento()) : "";
		nodeDataHoraRecebimento.setTextContent(dataHoraRecebimento);
		retornoEnvio.appendChild(nodeDataHoraRecebimento);

		Element nodeProtocoloRecebimento = document.createElement("ProtocoloRecebimento");
		// The protocol is written only when a receipt date exists, whether or not the protocol
		// itself is set.
		String protocoloRecebimento = (documentoNotNull && dataRecebimentoDocumentoNotNull) ? (documento.getProtocoloRecebimento()) : "";
		nodeProtocoloRecebimento.setTextContent(protocoloRecebimento);
		retornoEnvio.appendChild(nodeProtocoloRecebimento);

		// Appending to the argument's root element changes the caller's document as well.
		document.getDocumentElement().appendChild(retornoEnvio);

		try {
			// Returns a new document whose Envio root holds a deep imported copy of RetornoEnvio;
			// on a parser configuration error the modified input document is returned instead.
			Document newDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Node nodeEnvio = newDoc.createElement("Envio");
			newDoc.appendChild(nodeEnvio);
			Node nohImportadoDocAntigo = newDoc.importNode(retornoEnvio, true);
			nodeEnvio.appendChild(nohImportadoDocAntigo);
			return newDoc;
		} catch (ParserConfigurationException e) {
			LOGGER.error(e.getMessage(), e);
			return document;
		}

	}

	public Long getNNFFin(Document doc, Document docExtendido) {
		// The first and last numbers are the same value here.
		return getNNFIni(doc, docExtendido);
	}

	/**
	 * Tries the full IdentificacaoRps path, then the raw record code B. It returns null when
	 * neither exists, while non-numeric text throws a NumberFormatException to the caller.
	 */
	public Long getNNFIni(Document doc, Document docExtendido) {
		try {
			Node node = XPathAPI.selectSingleNode(doc, "Rps/InfRps/IdentificacaoRps/Numero", doc);
			if (node == null) {
				node = XPathAPI.selectSingleNode(doc, "*//B/Numero", doc);
			}
			if (node == null) {
				return null;
			}
			return Long.parseLong(node.getTextContent());
		} catch (TransformerException e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Same two-path lookup as getNNFIni, returning the raw text without any parsing.
	 */
	public String getSerie(Document doc, Document docExtendido) {
		try {
			Node node = XPathAPI.selectSingleNode(doc, "Rps/InfRps/IdentificacaoRps/Serie");
			if (node == null) {
				node = XPathAPI.selectSingleNode(doc, "*//B/Serie", doc);
			}
			if (node == null) {
				return null;
			}
			return node.getTextContent();
		} catch (TransformerException e) {
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * Removes only the first extendedInfo element found anywhere in the base document. It then
	 * applies the foreign-tomador and unidentified-tomador rules, which return the two documents
	 * in that order.
	 */
	public Document[] init(Document documento, Document documentoExtendido) {
		NodeList nodeList = documento.getElementsByTagName("extendedInfo");
		if (nodeList != null && nodeList.getLength() > 0) {
			Node node = nodeList.item(0);
			Node parent = node.getParentNode();
			parent.removeChild(node);
		}

		return alteraDocumentosTomadorEstrangeiro(documento, documentoExtendido);
	}

	public String getDelimiter() {
		// The value \| is the regular-expression form of a literal pipe.
		return "\\|";
	}

	/**
	 * Unlike the other getters, an XPath failure here is rethrown unchecked rather than logged.
	 */
	protected String getDataEmissao(Document doc, Document docExtendido) {
		try {
			Node node = XPathAPI.selectSingleNode(doc, "Rps/InfRps/DataEmissao");
			if (node == null) {
				return null;
			}
			return node.getTextContent();
		} catch (TransformerException e) {
			throw new RuntimeException(e);
		}
	}

	protected Integer getTipoEmissao(Document doc) {
		// Fixed emission type 1 for every document.
		return 1;
	}

	/**
	 * Builds the key as 2-digit UF, 5 characters of the emission date, formatted CNPJ, 5-digit
	 * serie and 15-digit number, all zero-padded on the left. For example, UF 5 gives "05", serie
	 * "1" gives "00001", and number 123 gives "000000000000123". A date whose text begins
	 * "YYYY-MM" contributes "YY-MM", and "00000" is used when there is no date. The method returns
	 * "" when no issuer is found. It requires a number node (Long.toString unboxes it), a serie of
	 * at most 5 characters, and a date text of at least 7 characters.
	 */
	public String getChave(Document document, Document docExtendido) {
		com.evbenix.sped.model.Emitente emitente = getEmitente(document, docExtendido);
		if (emitente != null) {
			String uf = Byte.toString(emitente.getUf());
			uf = "00".substring(0, 2 - uf.length()) + uf;
			String cnpj = CNPJFormatter.formatCNPJ(emitente.getCnpj());
			String dataEmissao = ((getDataEmissao(document, docExtendido) != null) && !getDataEmissao(document, docExtendido).isEmpty()) ? getDataEmissao(document, docExtendido).substring(2, 7) : "00000";
			String serie = getSerie(document, docExtendido);
			serie = serie != null ? "00000".substring(0, 5 - serie.length()) + serie : "00000";
			String numero = Long.toString(getNNFIni(document, docExtendido));
			numero = "000000000000000".substring(0, 15 - numero.length()) + numero;
			return uf + dataEmissao + cnpj + serie + numero;
		}
		return "";
	}

	@Override
	public DadosDistribuicao geraDocumentoDistribuicao(IDocumento documento) {

		String xmlNFse = null;
		if (((NFSe) documento).getXmlDadosNFSe() != null && ((NFSe) documento).getXmlDadosNFSe().length > 0) {
			xmlNFse = new String(((NFSe) documento).getXmlDadosNFSe());
		}
		DadosDistribuicao dadosDistribuicao = new DadosDistribuicao();
		dadosDistribuicao.setData(xmlNFse != null ? xmlNFse.getBytes() : null);
		dadosDistribuicao.setTipo(TipoDadoDistribuicao.XML);
		return dadosDistribuicao;
	}

	@VisibleForTesting
	protected void adicionarDocumentosAuxiliares(Document extendedDocument, IDocumento nfe) {
		removerBoletos(nfe);
		NFSeUtils.populateNFSeWithAuxiliaryDocument((NFSeTO) nfe, extendedDocument);
	}

	protected void tratarDestinatarioEmail(IDocumento documento) {

	}

	public String[] getTagsTratarQuebraLinha() {
		// getElementsByTagName is case-sensitive, so both spellings of OutrasInformacoes are
		// listed.
		return new String[]{"Discriminacao", "Outrasinformacoes", "OutrasInformacoes"};
	}

	/**
	 * Rewrites the text of every occurrence of each listed tag, in both documents, through
	 * Util.adicionarCaracterQuebraLinha with the issuer's municipality code.
	 */
	public void adicionarQuebraLinha(com.evbenix.sped.model.Emitente emitente, Document doc, Document documentoExtendido) {
		for (Document documento : new Document[]{doc, documentoExtendido}) {

			String[] tagsQuebraLinha = getTagsTratarQuebraLinha();
			for (String tagQuebraLinha : tagsQuebraLinha) {
				NodeList lista = documento.getElementsByTagName(tagQuebraLinha);
				if (lista != null && lista.getLength() > 0) {
					for (int i = 0; i < lista.getLength(); i++) {
						Node node = lista.item(i);
						node.setTextContent(Util.adicionarCaracterQuebraLinha(emitente.getCodigoMunicipio(), node.getTextContent()));
					}
				}
			}
		}
	}

	public DadosDistribuicao geraDocumentoDistribuicaoOffLine(Document xmlExtendido, Integer codEmi) {
		return null;
	}

	/**
	 * Starts from the B2B addresses keyed by e-mail. When the root is CompNfse, it adds the
	 * tomador contact e-mails and the ones stored for that NFS-e; otherwise it adds the tomador's
	 * Contato/Email, falling back to a direct Email child. New addresses get an empty attachment
	 * list, and existing entries are left as they are. Errors are logged and the map built so far
	 * is returned.
	 */
	public List<DadosEmail> getDadosEmail(Document documentoExtendido) {
		documentoExtendido = StringUtil.StringToXmlDocument(FilaScanner.extractDocument(documentoExtendido));
		Map<String, DadosEmail> dadosEmailMap = getEmailsB2B(documentoExtendido);

		try {
			Node nohNFSe = XPathAPI.selectSingleNode(documentoExtendido, "CompNfse");
			if (nohNFSe != null) {
				Node node = XPathAPI.selectSingleNode(documentoExtendido, "*//InfNfse/TomadorServico/Contato/Email");
				if (node != null) {
					String emailsTomador = node.getTextContent();
					List<String> emails = getEnderecosEmail(emailsTomador);
					for (String endEmail : emails) {
						DadosEmail dadosEmail = dadosEmailMap.get(endEmail);
						if (dadosEmail == null) {
							dadosEmail = new DadosEmail();
							dadosEmail.setEmail(endEmail);
							dadosEmail.setTipoAnexo(new ArrayList<TipoAnexo>(0));
							dadosEmailMap.put(endEmail, dadosEmail);
						}
					}
				}
				/* acrescenta os e-mails do tomador gravados na base para a NFS-e */
				Node elNroNFe = XPathAPI.selectSingleNode(documentoExtendido, "*//InfNfse/Numero");
				Node elCnpjEmitente = XPathAPI.selectSingleNode(documentoExtendido, "*//InfNfse/PrestadorServico/IdentificacaoPrestador/Cnpj");
				DAOFactory < NFSe > factory = AbstractDAOFactory.getFactory();
				// The number and CNPJ nodes must exist: a missing one gives a
				// NullPointerException, which none of the catches below handle.
				Long nroNFSe = new Long(elNroNFe.getTextContent());
				Emitente emitente = factory.getEmitenteDAO().getEmitenteByCNPJ(Long.parseLong(elCnpjEmitente.getTextContent()));
				// The stored record is found by NFS-e number and issuer, and its saved e-mail list
				// is merged in.
				NFSe nfse = ((NFSeDAO) factory.getDocumentoDAO()).getDocumento(nroNFSe, emitente);
				String emailsTomador = nfse != null ? nfse.getEmails() : null;
				if (emailsTomador != null && !emailsTomador.isEmpty()) {
					List<String> emails = getEnderecosEmail(emailsTomador);
					for (String endEmail : emails) {
						DadosEmail dadosEmail = dadosEmailMap.get(endEmail);
						if (dadosEmail == null) {
							dadosEmail = new DadosEmail();
							dadosEmail.setEmail(endEmail);
							dadosEmail.setTipoAnexo(new ArrayList<TipoAnexo>(0));
							dadosEmailMap.put(endEmail, dadosEmail);
						}
					}
				}
			} else {

				// Built from getNodeTomador, so a subclass that renames the tomador element
				// changes where e-mails are read.
				String pathTomador = "*//" + getNodeTomador();
				String pathContatoEmail = pathTomador + "/Contato/Email";
				Node node = XPathAPI.selectSingleNode(documentoExtendido, pathContatoEmail);
				if (node == null) {
					String pathEmail = pathTomador + "/Email";
					node = XPathAPI.selectSingleNode(documentoExtendido, pathEmail);
				}
				if (node != null) {
					String emailsTomador = node.getTextContent();
					List<String> emails = getEnderecosEmail(emailsTomador);
					for (String endEmail : emails) {
						DadosEmail dadosEmail = dadosEmailMap.get(endEmail);
						if (dadosEmail == null) {
							dadosEmail = new DadosEmail();
							dadosEmail.setEmail(endEmail);
							dadosEmail.setTipoAnexo(new ArrayList<TipoAnexo>(0));
							dadosEmailMap.put(endEmail, dadosEmail);
						}
					}
				}
			}
		} catch (TransformerException e) {
			LOGGER.error(e, e.getCause());
		} catch (NumberFormatException e) {
			LOGGER.error(e, e.getCause());
		} catch (DOMException e) {
			LOGGER.error(e, e.getCause());
		} catch (SQLException e) {
			LOGGER.error(e, e.getCause());
		}
		ArrayList<DadosEmail> ret = new ArrayList<DadosEmail>();
		// Order follows HashMap iteration, so recipients come back in no fixed order.
		ret.addAll(Arrays.asList(dadosEmailMap.values().toArray(new DadosEmail[0])));
		return ret;
	}

	@VisibleForTesting
	protected List<String> getEnderecosEmail(String emailS) {
		List<String> emails = new ArrayList<String>();
		if (emailS.contains(",") || emailS.contains(";")) {
			if (emailS.contains(",")) {
				String[] listaEmails = emailS.split(",");
				for (int j = 0; j < listaEmails.length; j++) {
					emails.add(listaEmails[j]);
				}
			} else if (emailS.contains(";")) {
				String[] listaEmails = emailS.split(";");
				for (int j = 0; j < listaEmails.length; j++) {
					emails.add(listaEmails[j]);
				}
			}
		} else {
			emails.add(emailS);
		}
		return emails;
	}

	/**
	 * Null gives an empty list. Semicolons become commas, blank pieces are skipped, and each piece
	 * is parsed untrimmed; "a; b" yields "a" and " b". A value with no separator is trimmed and
	 * parsed as a single type.
	 */
	protected List<TipoAnexo> getTiposAnexo(String anexo) {
		if (anexo == null) {
			return new ArrayList<TipoAnexo>();
		}
		List<TipoAnexo> anexos = new ArrayList<TipoAnexo>();
		if (anexo.contains(",") || anexo.contains(";")) {
			anexo = anexo.replaceAll("\\;", ",");
			if (anexo.contains(",")) {
				String[] listaEmails = anexo.split(",");
				for (int j = 0; j < listaEmails.length; j++) {
					String tipoAnexo = listaEmails[j];
					if (tipoAnexo != null && !tipoAnexo.trim().equals("")) {
						anexos.add(TipoAnexo.parse(listaEmails[j]));
					}
				}
			}
		} else {
			anexos.add(TipoAnexo.parse(anexo.trim()));
		}
		return anexos;
	}

	@VisibleForTesting
	protected Map<String, DadosEmail> getEmailsB2B(Document documentoExtendido) {
		Map<String, DadosEmail> dadosEmailMap = new HashMap<String, DadosEmail>();
		NodeList emailNodes = documentoExtendido.getElementsByTagName("email");
		if (emailNodes != null && emailNodes.getLength() > 0) {
			for (int i = 0; i < emailNodes.getLength(); i++) {
				// These checks go by child position, and text nodes count as children, so
				// whitespace between tags shifts which nodes are tested.
				boolean temApelido = emailNodes.item(i).getChildNodes().item(1) != null ? !emailNodes.item(i).getChildNodes().item(1).getTextContent().isEmpty() : false;
				boolean temCco = emailNodes.item(i).getChildNodes().item(2) != null ? !emailNodes.item(i).getChildNodes().item(2).getTextContent().isEmpty() : false;
				boolean temTipoAnexo = emailNodes.item(i).getChildNodes().item(3) != null ? !emailNodes.item(i).getChildNodes().item(3).getTextContent().isEmpty() : false;

				boolean temNohFilhoEmail = temApelido || temCco || temTipoAnexo;

				String email = null;
				String apelido = null;
				Boolean cco = Boolean.FALSE;
				String anexos = null;

				if (temNohFilhoEmail) {
					Element emailGroupNode = (Element) emailNodes.item(i);
					// In the structured form the address must be the first child node, while
					// apelido, cco and anexo are found by tag name.
					Node emailNode = emailGroupNode.getChildNodes().item(0);
					Element apelidoNode = (Element) emailGroupNode.getElementsByTagName("apelido").item(0);
					Element ccoNode = (Element) emailGroupNode.getElementsByTagName("cco").item(0);
					Element tipoAnexoNode = (Element) emailGroupNode.getElementsByTagName("anexo").item(0);

					email = emailNode.getTextContent();
					apelido = apelidoNode != null && !apelidoNode.getTextContent().equals("") ? apelidoNode.getTextContent() : null;
					// cco is true only for "S", in any case.
					cco = ccoNode != null && ccoNode.getTextContent().toUpperCase().equals("S");
					anexos = tipoAnexoNode != null && !tipoAnexoNode.getTextContent().equals("") ? tipoAnexoNode.getTextContent() : null;
					if (anexos == null) {
						// getAttribute returns "" when the attribute is absent, so the group's
						// type attribute is used only when it is non-blank.
						String anexoGroup = emailGroupNode.getAttribute("type");
						if (anexoGroup != null && !anexoGroup.trim().equals("")) {
							anexos = anexoGroup;
						}
					}
				} else {
					email = emailNodes.item(i).getTextContent();
				}

				if (email != null && email.contains("@")) {
					List<String> emails = getEnderecosEmail(email);
					for (String endEmail : emails) {
						DadosEmail dadosEmail = dadosEmailMap.get(endEmail);
						if (dadosEmail == null) {
							dadosEmail = new DadosEmail();
							dadosEmail.setEmail(endEmail);
						}

						dadosEmail.setApelido((apelido != null && !apelido.trim().equals("")) ? apelido : dadosEmail.getApelido());
						if ((dadosEmail.getCco() == null || !dadosEmail.getCco()) && cco != null) {
							dadosEmail.setCco(cco);
						}

						if (dadosEmail.getTipoAnexo() == null) {
							dadosEmail.setTipoAnexo(getTiposAnexo(anexos));
						} else {
							List<TipoAnexo> ta = dadosEmail.getTipoAnexo();
							ta.addAll(getTiposAnexo(anexos));
							dadosEmail.setTipoAnexo(ta);
						}
						dadosEmailMap.put(endEmail, dadosEmail);
					}
				}
			}
		}
		return dadosEmailMap;
	}

	public Document[] orderDocuments(Document documento, Document documentoExtendido) {
		return new Document[]{documento, documentoExtendido};
	}

	/**
	 * When the extended document marks TomadorEstrangeiro as "1", both documents lose
	 * IdentificacaoTomador and Cep. Endereco is created if needed, CodigoMunicipio is set to
	 * getCodigoMunicipioTomadorEstrangeiro, Uf is set to "EX", and Endereco's children are
	 * reordered. Any other value only strips CodigoPais from both. The result always passes
	 * through the unidentified-tomador step.
	 */
	public Document[] alteraDocumentosTomadorEstrangeiro(Document documento, Document documentoExtendido) {
		String pathTomador = "*//" + getNodeTomador();
		String pathEndereco = pathTomador + "/Endereco";
		try {
			Node elTomadorEstrangeiro = XPathAPI.selectSingleNode(documentoExtendido, "*//TomadorEstrangeiro");

			if (elTomadorEstrangeiro != null && "1".equals(elTomadorEstrangeiro.getTextContent())) {

				String pathIdentificacaoTomador = pathTomador + "/IdentificacaoTomador";
				String pathCodigoMunicipio = pathEndereco + "/CodigoMunicipio";
				String pathCep = pathEndereco + "/Cep";
				String pathUf = pathEndereco + "/Uf";
				String pathContato = pathTomador + "/Contato";

				Node elIdentificacaoTomador = XPathAPI.selectSingleNode(documento, pathIdentificacaoTomador);
				if (elIdentificacaoTomador != null) {
					elIdentificacaoTomador.getParentNode().removeChild(elIdentificacaoTomador);
				}
				elIdentificacaoTomador = XPathAPI.selectSingleNode(documentoExtendido, pathIdentificacaoTomador);
				if (elIdentificacaoTomador != null) {
					elIdentificacaoTomador.getParentNode().removeChild(elIdentificacaoTomador);
				}

				Node elCep = XPathAPI.selectSingleNode(documento, pathCep);
				if (elCep != null) {
					elCep.getParentNode().removeChild(elCep);
				}
				elCep = XPathAPI.selectSingleNode(documentoExtendido, pathCep);
				if (elCep != null) {
					elCep.getParentNode().removeChild(elCep);
				}

				Node elTomador = XPathAPI.selectSingleNode(documento, pathTomador);
				Node elTomadorEx = XPathAPI.selectSingleNode(documentoExtendido, pathTomador);

				Node elEndereco = XPathAPI.selectSingleNode(documento, pathEndereco);
				Node elEnderecoEx = XPathAPI.selectSingleNode(documentoExtendido, pathEndereco);

				Node elContato = XPathAPI.selectSingleNode(documento, pathContato);
				Node elContatoEx = XPathAPI.selectSingleNode(documentoExtendido, pathContato);

				// Presence is checked only in the base document, and the extended document is
				// assumed to mirror it; the base node drives both branches.
				if (elEndereco == null) {
					elEndereco = documento.createElement("Endereco");
					elEnderecoEx = documentoExtendido.createElement("Endereco");
					if (elContato != null) {
						// Inserting before Contato keeps Endereco ahead of it, as the schema order
						// expects.
						elTomador.insertBefore(elEndereco, elContato);
						elTomadorEx.insertBefore(elEnderecoEx, elContatoEx);
					} else {
						elTomador.appendChild(elEndereco);
						elTomadorEx.appendChild(elEnderecoEx);
					}
				}

				Node elCodigoMunicipio = XPathAPI.selectSingleNode(documento, pathCodigoMunicipio);
				Node elCodigoMunicipioEx = XPathAPI.selectSingleNode(documentoExtendido, pathCodigoMunicipio);
				if (elCodigoMunicipio == null) {
					elCodigoMunicipio = documento.createElement("CodigoMunicipio");
					elEndereco.appendChild(elCodigoMunicipio);
					elCodigoMunicipioEx = documentoExtendido.createElement("CodigoMunicipio");
					elEnderecoEx.appendChild(elCodigoMunicipioEx);
				}
				elCodigoMunicipio.setTextContent(getCodigoMunicipioTomadorEstrangeiro());
				elCodigoMunicipioEx.setTextContent(getCodigoMunicipioTomadorEstrangeiro());

				Node elUf = XPathAPI.selectSingleNode(documento, pathUf);
				Node elUfEx = XPathAPI.selectSingleNode(documentoExtendido, pathUf);
				if (elUf == null) {
					elUf = documento.createElement("Uf");
					elEndereco.appendChild(elUf);
					elUfEx = documentoExtendido.createElement("Uf");
					elEnderecoEx.appendChild(elUfEx);
				}
				elUf.setTextContent("EX");
				elUfEx.setTextContent("EX");
				try {
					// Listed children are detached in this order and appended again, so they end
					// up last, in list order, after any unlisted child such as CodigoPais. Only
					// the first child of each name is moved.
					final List<String> ordem = Arrays.asList(
							new String[]{"Endereco", "Numero", "Complemento", "Bairro", "CodigoMunicipio", "Uf", "Cep"}
							);

					for (Document doc : new Document[]{documento, documentoExtendido}) {
						Node endereco = XPathAPI.selectSingleNode(doc, pathEndereco);
						List<Node> nodes = new ArrayList<Node>();
						for (String string : ordem) {
							try {
								Node node = XPathAPI.selectSingleNode(endereco, string);
								if (node != null) {
									endereco.removeChild(node);
									nodes.add(node);
								}
							} catch (TransformerException e) {
								LOGGER.error(e.getMessage(), e);
							}
						}

						// The nodes are already collected in list order, and the stable sort by
						// list index keeps that order.
						Collections.sort(nodes, new Comparator<Node>() {
							@Override
							public int compare(Node o1, Node o2) {
								if (o1 == null && o2 == null) {
									return 0;
								}
								int i1 = ordem.indexOf(o1.getNodeName());
								int i2 = ordem.indexOf(o2.getNodeName());
								if (i1 > i2) {
									return 1;
								} else if (i2 > i1) {
									return -1;
								}
								return 0;
							}
						});

						for (Node node : nodes) {
							endereco.appendChild(node);
						}
					}
				} catch (TransformerException e) {
					LOGGER.error("Erro ao ordenar informações do tomador Estrangeiro", e);
				}
			} else {
				// A domestic tomador loses any CodigoPais in both documents.
				String pathCodigoPais = pathEndereco + "/CodigoPais";
				Node elCodigoPais = XPathAPI.selectSingleNode(documento, pathCodigoPais);
				if (elCodigoPais != null) {
					elCodigoPais.getParentNode().removeChild(elCodigoPais);
				}
				elCodigoPais = XPathAPI.selectSingleNode(documentoExtendido, pathCodigoPais);
				if (elCodigoPais != null) {
					elCodigoPais.getParentNode().removeChild(elCodigoPais);
				}
			}
		} catch (TransformerException e) {
			LOGGER.error(e);
		}
		return alterarDocumentosTomadorNaoIdentificado(documento, documentoExtendido);
	}

	/**
	 * When TomadorNaoIdentificado is "1" in the extended document, this removes the first tomador
	 * element, falling back to TomadorServico, from the base document only. The extended document
	 * keeps its tomador.
	 */
	protected Document[] alterarDocumentosTomadorNaoIdentificado(Document documento, Document documentoExtendido) {
		String pathTomador = "*//" + getNodeTomador();
		String pathTomadorServico = "*//TomadorServico";
		try {
			Node elTomadorNaoIdentificado = XPathAPI.selectSingleNode(documentoExtendido, "*//TomadorNaoIdentificado");
			if (elTomadorNaoIdentificado != null && "1".equals(elTomadorNaoIdentificado.getTextContent())) {
				Node elTomador = XPathAPI.selectSingleNode(documento, pathTomador);
				if (elTomador == null) {
					elTomador = XPathAPI.selectSingleNode(documento, pathTomadorServico);
				}
				if (elTomador != null) {
					elTomador.getParentNode().removeChild(elTomador);
				}
			}
		} catch (TransformerException e) {
			LOGGER.error("Erro ao recuperar informação de Tomador Não Identificado.", e);
		}
		return new Document[]{documento, documentoExtendido};
	}

	protected String getCodigoMunicipioTomadorEstrangeiro() {
		// Municipality code written for foreign tomadores; subclasses can override it.
		return "9999999";
	}
	
	public QueueMessageType getEntryType() {
		return QueueMessageType.MSG_TYPE_NFSE;
	}

	/**
	 * Returns the child found under nodePai by name, creating and attaching it through TypeUtils
	 * when none exists.
	 */
	protected Node carregarOuCriar(final Document documento, Node nodePai, String nome) {
		Node node = TypeUtils.xpathNode(nodePai, nome);
		if (node == null) {
			node = TypeUtils.createElement(nome, documento, null, -1, true);
			TypeUtils.addElementToParent(node, nodePai, null, null);
		}
		return node;
	}

	/**
	 * Checks the status only when exactly one stored record matches the issuer code, number and
	 * serie; zero or several matches go straight to persistir. Authorized or cancelled records,
	 * and those sent, batched or received, are logged under the stored key and then raise.
	 * Offline-authorized, offline-cancelled and awaiting-cancellation records raise without
	 * logging. A rejected record has its history checked.
	 */
	public void verificaDocumento(IDocumento documento) throws SQLException, DocumentoAutorizadoException, DocumentoEmProcessamentoException {
		NFSeDAOFactory factory = AbstractNFSeDAOFactory.getFactory();
		NFSeDAO nfseDAO = factory.getDocumentoDAO();

		List<NFSe> nfseList = nfseDAO.getDocumento(Integer.valueOf(documento.getEmitente().getCodigo()), documento.getNumeroDocumento(), documento.getSerie());
		HistoricoDAO historicoDAO = AbstractDAOFactory.getFactory().getHistoricoDAO();
		if(nfseList.size() == 1) {
		   NFSe nfse = nfseList.get(0);
			if(nfse.getStatus() == DocumentoStatus.AUTORIZADA || nfse.getStatus() == DocumentoStatus.CANCELADO) {
				historicoDAO.log(nfse.getChave(), documento.getEmitente(), DOCUMENTO_COM_PROCESSAMENTO_DUPLICADO, HistoricoStatus.ERRO);
				throw new DocumentoAutorizadoException(documento);
			} else if (nfse.getStatus() == DocumentoStatus.ENVIADA_SEFAZ || nfse.getStatus() == DocumentoStatus.EM_LOTE
					|| nfse.getStatus() == DocumentoStatus.RECEBIDA || nfse.getStatus() == DocumentoStatus.RECEIVED) {
				historicoDAO.log(nfse.getChave(), nfse.getEmitente(), DOCUMENTO_COM_PROCESSAMENTO_DUPLICADO, HistoricoStatus.ERRO);
				throw new DocumentoEmProcessamentoException();
			} else if(nfse.getStatus() == DocumentoStatus.AUTORIZADA_OFF_LINE || nfse.getStatus() == DocumentoStatus.CANCELADO_OFFLINE
						|| nfse.getStatus() == DocumentoStatus.AGUARDANDO_CANCELAMENTO) {
				throw new DocumentoAutorizadoException();
			} else if(nfse.getStatus() == DocumentoStatus.REJEITADA) {
				List<Historico> historicos = historicoDAO.retornarHistoricosDoDocumento(nfse.getChave(), nfse.getEmitente().getCodigo());
				verificaHistoricoDuplicidade(documento, nfse, historicoDAO, historicos);
			}
		}
		
		// Reached only when no exception was raised above; persistir can still raise on its own
		// status check.
		persistir(documento);
	}
	
	/**
	 * On the first history entry whose status is "Erro", this logs under the incoming key and then
	 * gives the incoming document the stored record's key. If persistir's insert then fails, its
	 * lookup by that key finds the rejected record, whose status leads it to update that record.
	 * The log happens before the key changes, so it names the incoming key.
	 */
	private void verificaHistoricoDuplicidade(IDocumento documento, NFSe nfse, HistoricoDAO historicoDAO, List<Historico> historicos) throws SQLException {
		for(Historico historico : historicos) {
			if("Erro".equals(historico.getStatus())) {
				historicoDAO.log(documento.getChave(), documento.getEmitente(), DOCUMENTO_COM_PROCESSAMENTO_DUPLICADO, HistoricoStatus.ERRO);
				documento.setChave(nfse.getChave());
				break;
			}
		}
	}

	/**
	 * Static and protected, so a subclass's static block can register the same complementary codes
	 * under its own root tag; Linha is registered twice, for instruction lines and for marketing
	 * lines.
	 */
	protected static void criarTagsComplementares(final Map<String, Type> mapaTipos, final String tagPai) {
		mapaTipos.put("ERP", new TcERP(tagPai));
		mapaTipos.put("B2B", new B2B(tagPai));
		mapaTipos.put("EMAIL", new Email());
		mapaTipos.put("DA", new DocumentoAuxiliar());
		mapaTipos.put("BL", new Boleto());
		mapaTipos.put("BL5", new Titulo());
		mapaTipos.put("BL23", new Moeda());
		mapaTipos.put("BL27", new Instrucao());
		mapaTipos.put("BL28", new Linha("instrucao"));
		mapaTipos.put("BL29", new Cedente());
		mapaTipos.put("BL291", new EnderecoCedente());
		mapaTipos.put("BL35", new Sacado());
		mapaTipos.put("BL44", new Marketing());
		mapaTipos.put("BL46", new Linha("marketing"));
	}

	/**
	 * Subclasses override this to change the tomador element name used by every tomador XPath
	 * here.
	 */
	protected String getNodeTomador() {
		return TOMADOR;
	}
}
