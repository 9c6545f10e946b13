/*
 * Handles a municipal service-invoice cancellation response. It reads the embedded response
 * document, collects its return messages, picks authorized or error status, and updates the
 * cancellation record. It then loads the matching invoice and logs one history entry per message
 * and sets the invoice status, or sends a not-found notification if the invoice is missing. Both
 * objects then go to retornarAoERP. The protected getters supply the XPath expressions and field
 * readers, and only SQLException leaves process; any other exception is logged and the method
 * returns normally.
 */
package com.evbenix.nfse.monitor;

import com.evbenix.commons.xml.XMLUtils;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.dao.DAOFactory;
import com.evbenix.sped.dao.intf.CancelamentoDAO;
import com.evbenix.sped.dao.intf.DocumentoDAO;
import com.evbenix.sped.dao.intf.HistoricoDAO;
import com.evbenix.sped.input.text.types.intf.TypeUtils;
import com.evbenix.sped.model.Cancelamento;
import com.evbenix.sped.model.ParametroEmitente;
import com.evbenix.sped.model.status.CancelamentoStatus;
import com.evbenix.sped.model.status.DocumentoStatus;
import com.evbenix.sped.model.status.HistoricoStatus;
import com.evbenix.sped.monitor.fila.FilaScanner;
import com.evbenix.sped.util.notificacoes.Notificacao;
import com.evbenix.sped.util.notificacoes.SistemaNotificacoesG2KA;
import com.evbenix.sped.webservice.cancelamento.RetornoCancelamentoProcessor;

import java.io.ByteArrayInputStream;
import java.sql.Date;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RetornoCancelamentoNFSeProcessor extends RetornoCancelamentoProcessor<NFSe> {

	/**
	 * A code longer than this is cut with substring(0, limit - 1), so a 60-character code is
	 * stored as its first 49 characters.
	 */
	private static final int TAMANHO_MAXIMO_CODIGO_RETORNO = 50;
	
	private static final Logger LOGGER = Logger.getLogger(RetornoCancelamentoNFSeProcessor.class);
	
	protected final DAOFactory<NFSe> daoFactory = AbstractDAOFactory.getFactory();
	
	public RetornoCancelamentoNFSeProcessor() {
		super(NFSe.class.getSimpleName());
	}
	
	public void process(String chave, ParametroEmitente parametro, Document docRetorno, Cancelamento<NFSe> cancelamento) throws SQLException {
		
		try {

			// The text that FilaScanner.extractDocument returns for the response is parsed into a
			// separate Document, which every later lookup queries.
			Document docCancelamento = XMLUtils.parse(new ByteArrayInputStream(FilaScanner.extractDocument(docRetorno).getBytes()));
			
			Node confirmacaoNode = XPathAPI.selectSingleNode(docCancelamento,getCampoConfirmacao());
			String ultimoCodigoStatusSefaz = null;
			String ultimoMotivo = null;
			// Each message becomes a map with keys cStat and motivo, kept in document order for
			// the history log written once the invoice is found.
			List<Map<String,String>> historicos = new ArrayList<Map<String,String>>();
			NodeList eventosNFSe = XPathAPI.selectNodeList(docCancelamento,getXPathMensagensRetorno());
			for (int i = 0; i < eventosNFSe.getLength(); i++) {
				Element evento = (Element) eventosNFSe.item(i);
				String codigo = getCodigoMensagem(evento);
				String mensagem = getDescricaoMensagem(evento);
				Map<String,String> historico = new HashMap<String,String>();
				historico.put("cStat",codigo);
				historico.put("motivo",mensagem);
				historicos.add(historico);
				// After the loop these hold only the last message, and both stay null when the
				// response has no messages.
				ultimoCodigoStatusSefaz = codigo;
				ultimoMotivo = mensagem;
			}
			// Error is the default. A Confirmacao node, or failing that a Codigo of E79, switches
			// it to authorized.
			CancelamentoStatus status = CancelamentoStatus.CANCELAMENTO_COM_ERRO;

			if(confirmacaoNode != null){
				status = CancelamentoStatus.CANCELAMENTO_AUTORIZADO;
			}else if(isCancelada(docCancelamento)){
				status = CancelamentoStatus.CANCELAMENTO_AUTORIZADO;
			}
			
			if(ultimoCodigoStatusSefaz != null && ultimoCodigoStatusSefaz.length() > TAMANHO_MAXIMO_CODIGO_RETORNO){
				ultimoCodigoStatusSefaz = ultimoCodigoStatusSefaz.substring(0,TAMANHO_MAXIMO_CODIGO_RETORNO -1);
			}
			
			cancelamento.setStatus(status);
			// When authorized, the fixed code 101 and fixed text replace whatever the messages
			// said. On error the last message is stored, which is null when there were none.
			cancelamento.setStatusSefaz(status == CancelamentoStatus.CANCELAMENTO_COM_ERRO? ultimoCodigoStatusSefaz : "101");
			cancelamento.setMotivo(status == CancelamentoStatus.CANCELAMENTO_COM_ERRO? 
					ultimoMotivo : "Cancelamento de NFs-e homologado");
			
			String nProt = getCodigoVerificacao(docCancelamento);
			String dataCancelamento = getDataCancelamento(docCancelamento);
			// A blank or unparseable date yields null, and the record then keeps the receipt date
			// it already had.
			Date date = getDataCancelamento(dataCancelamento);
			
			cancelamento.setProtocolo(nProt);
			
			if (date != null) {
				cancelamento.setDataRecebimento(date);
			}
			
			cancelamento.setXmlRetorno(FilaScanner.extractDocument(docCancelamento).getBytes());
			
			CancelamentoDAO<NFSe> cancelamentoDAO = daoFactory.getCancelamentoDAO();
			
			// The record is saved before the invoice lookup, so it is updated even when the
			// invoice cannot be found.
			cancelamentoDAO.update(cancelamento);
			
			DocumentoDAO<NFSe> documentoDAO = daoFactory.getDocumentoDAO();
			HistoricoDAO historicoDAO = daoFactory.getHistoricoDAO();
			
			NFSe docCancelamentoEmitente = documentoDAO.getDocumento(cancelamento.getChave(),cancelamento.getEmitente());
			
			// Without an invoice no history is written, and retornarAoERP below still runs with a
			// null document.
			if(docCancelamentoEmitente == null){
				
				String erro = "Documento " + cancelamento.getChave() + " não encontrado.";
				
				StringBuilder origem = new StringBuilder();
				
				origem.append("Cancelamento enviado ao sistema com as seguintes caracteristicas: <br>");
				
				origem.append("<b>CHAVE: </b>").append(cancelamento.getChave() + " &nbsp;");
				origem.append("<b>FILA: </b>").append(cancelamento.getFila().getCodigo()).append(" - ")
				.append(cancelamento.getFila().getNome()).append(" &nbsp;");
				origem.append("<b>EMITENTE: </b>").append(cancelamento.getEmitente().getCodigo()).append(" - ")
				.append(cancelamento.getEmitente().getRazaoSocial());
				
				String correcao = "Verifique se o documento está devidamente cancelado na prefeitura. Caso não esteja, cancele o documento pelo portal da prefeitura dentro do período previsto.";
				SistemaNotificacoesG2KA.notificar(Notificacao.ERRO_LOCALIZACAO_DOCUMENTO, erro, origem.toString(),
						"Verifique se o documento está devidamente cancelado na prefeitura. Caso não esteja, cancele o documento pelo portal da prefeitura dentro do período previsto.");

				LOGGER.error(erro);
				
			}else{
				
				for(Map<String,String> historico : historicos){
					
					String log = String.valueOf(historico.get("cStat")) + " - " + historico.get("motivo");
					// Every message is logged with ERRO status, including when the cancellation
					// ended authorized.
					historicoDAO.log(docCancelamentoEmitente.getChave(), parametro.getEmitente(), log, HistoricoStatus.ERRO);
				
				}
				
				if (cancelamento.getStatus() == CancelamentoStatus.CANCELAMENTO_COM_ERRO){
					docCancelamentoEmitente.setStatus(DocumentoStatus.ERRO_CANCELAMENT0);
					documentoDAO.update(docCancelamentoEmitente);
				}
				
				if (cancelamento.getStatus() == CancelamentoStatus.CANCELAMENTO_AUTORIZADO){
					docCancelamentoEmitente.setProtocoloCancelamento(cancelamento.getProtocolo());
					docCancelamentoEmitente.setStatus(DocumentoStatus.CANCELADO);
					documentoDAO.update(docCancelamentoEmitente);
					
					historicoDAO.log(docCancelamentoEmitente.getChave(), parametro.getEmitente(), "Cancelamento de NFs-e homologado", HistoricoStatus.SUCESSO);
				}
				
			}
			
			// Reached on both branches, so the second argument may be null.
			retornarAoERP(cancelamento, docCancelamentoEmitente);

		} catch (SQLException e) {
			// A database failure reaches the caller, as the method declares.
			throw e;
		} catch (Exception e) {
			// XPath, parsing or missing-element failures land here. If they happen before the
			// update above, the cancellation record stays as it was.
			LOGGER.error(e.getMessage(), e);
		}
		
	}
	
	protected String getDescricaoMensagem(Element evento) throws TransformerException {
		// Tries the capitalized child first and then the lowercase one. If neither exists,
		// getTextContent is called on null and process ends in its generic catch.
		return XPathAPI.selectSingleNode(evento, "Mensagem") == null?XPathAPI.selectSingleNode(evento, "mensagem").getTextContent():XPathAPI.selectSingleNode(evento, "Mensagem").getTextContent(); //$NON-NLS-1$
	} 
	
	protected String getCodigoMensagem(Element evento) throws TransformerException{
		return XPathAPI.selectSingleNode(evento, "Codigo") == null?XPathAPI.selectSingleNode(evento, "codigo").getTextContent():XPathAPI.selectSingleNode(evento, "Codigo").getTextContent(); //$NON-NLS-1$
	}
	
	protected String getXPathMensagensRetorno() {
		// From the document node, * selects the root element and // its descendants, so a
		// MensagemRetorno that is itself the root is not matched.
		return "*//MensagemRetorno"; //$NON-NLS-1$
	}

	protected String getCampoConfirmacao() {
		return "*//Confirmacao"; //$NON-NLS-1$
	}
	
	protected boolean isCancelada(Document doc) {
		// Matches Codigo in any namespace, and the E79 comparison ignores case.
		String codigo = TypeUtils.xpathValue(doc.getDocumentElement(), "//*[local-name()='Codigo']");
		return ("E79".equalsIgnoreCase(codigo));
	}
	
	protected String getCodigoVerificacao(Document doc) {
		return TypeUtils.xpathValue(doc.getDocumentElement(), "//*[local-name()='CodigoVerificacao']");
	}
	
	protected String getDataCancelamento(Document doc) {
		return TypeUtils.xpathValue(doc.getDocumentElement(), "//*[local-name()='DataHora']");
	}
	
	/**
	 * DateFormat.parse reads from the start of the text and ignores anything left after the
	 * seconds, such as fractions or an offset. The result is interpreted in the JVM default time
	 * zone.
	 */
	protected Date getDataCancelamento(String data) {
		
		Date date = null;

		try {
			if (StringUtils.isNotBlank(data)) {
				DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
				date = new Date(dateFormat.parse(data).getTime());	
			}else{
				LOGGER.warn("Nao foi possivel atualizar da data de retorno do Cancelamento porque o campo DataHoraCancelamento nao consta ou esta vazio no retorno enviado pela Prefeitura!");
			}
		} catch (ParseException e) {
			LOGGER.error(e.getMessage(), e);
		}

		return date;
	}
}
