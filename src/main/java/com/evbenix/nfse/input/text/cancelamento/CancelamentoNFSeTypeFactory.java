/*
 * Turns a TXT cancellation into a stored cancellation of an existing NFS-e. getTypeFor maps record
 * codes to node builders. getEmitente and getChave read the Cnpj and the InfPedidoCancelamento Id
 * from the built document. persist finds the NFS-e, signs the request when the city's supplier
 * configuration names a signature tag, and inserts the cancellation, a history entry and the
 * workflow. The emitter passed to persist must already be resolved, since persist reads its
 * parameters and city code.
 */
package com.evbenix.nfse.input.text.cancelamento;

import com.evbenix.nfse.dao.AbstractNFSeDAOFactory;
import com.evbenix.nfse.dao.intf.NFSeDAO;
import com.evbenix.nfse.model.NFSe;
import com.evbenix.nfse.model.to.CancelamentoNFSeTO;
import com.evbenix.nfse.model.to.NFSeTO;
import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.dao.jpa.JPAUtil;
import com.evbenix.sped.input.text.types.intf.Type;
import com.evbenix.sped.input.typefactory.CancelamentoTypeFactory;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.Fila;
import com.evbenix.sped.model.status.CancelamentoStatus;
import com.evbenix.sped.model.status.HistoricoStatus;
import com.evbenix.sped.model.status.QueueMessageType;
import com.evbenix.sped.monitor.fila.FilaScanner;
import com.evbenix.sped.signature.exception.SignatureException;
import com.telnolia.fw.impl.util.Spring;
import com.telnolia.fw.impl.xml.XMLParser;
import com.telnolia.nfse.api.persistence.FornecedorXsdManager;
import com.telnolia.nfse.api.service.SignerService;
import com.telnolia.nfse.impl.consumer.CancelInvoiceConsumerImpl;
import com.telnolia.nfse.impl.xml.FornecedorXsdConfigFactory;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Factory of the TXT cancellation of an NFS-e: each CANCELAMENTO record (LayoutCancelamentoV1)
 * becomes a CancelarNfseEnvio and is received as a cancellation of the NFS-e it names.
 */
public class CancelamentoNFSeTypeFactory extends CancelamentoTypeFactory<NFSe> {

	private static final Logger LOGGER = Logger.getLogger(CancelamentoNFSeTypeFactory.class);

	/**
	 * Record codes with no entry make getTypeFor return null.
	 */
	protected static final Map<String, Type> MAP_CANCELAMENTO = new HashMap<String, Type>();
	static {
		MAP_CANCELAMENTO.put("CANCELAMENTO", new Cancelamento());
		// A|<city code> heads the file, as in the RPS file: the routing reads it, and it gives no nodes.
		MAP_CANCELAMENTO.put("A", node -> false);
	}

	@Override
	public Type getTypeFor(String type) {
		return MAP_CANCELAMENTO.get(type);
	}

	public QueueMessageType getEntryType() {
		// Entries made by this factory carry the NFS-e cancel message type.
		return QueueMessageType.MSG_TYPE_NFSE_CANCEL;
	}

	private String getValor(Document documento, String tag) {
		// Takes the first element with that tag anywhere in the document, in document order.
		Node node = documento.getElementsByTagName(tag).item(0);
		return node == null ? null : node.getTextContent();
	}

	/**
	 * The emitter of the CNPJ the request names; null when it has none or it is not registered.
	 */
	@Override
	public Emitente getEmitente(Document documento, Document documentoExtendido) {
		String cnpj = getValor(documento, "Cnpj");
		// NumberUtils.isDigits is false for null, so a missing Cnpj returns null; a CNPJ written
		// with separators also returns null.
		if (!NumberUtils.isDigits(cnpj)) {
			return null;
		}
		try {
			// Parsing to long drops leading zeros before the lookup.
			return AbstractDAOFactory.getFactory().getEmitenteDAO().getEmitenteByCNPJ(Long.parseLong(cnpj));
		} catch (SQLException e) {
			// A database error is logged and treated as "not found".
			LOGGER.error(e.getMessage(), e);
			return null;
		}
	}

	/**
	 * The key of the RPS whose NFS-e is cancelled: the Id of InfPedidoCancelamento.
	 */
	@Override
	public String getChave(Document documento, Document documentoExtendido) {
		Element infPedido = (Element) documento.getElementsByTagName("InfPedidoCancelamento").item(0);
		// DOM's getAttribute gives "" for a missing Id, so persist then falls back to the number.
		return infPedido == null ? null : infPedido.getAttribute("Id");
	}

	/**
	 * Receives the cancellation of the NFS-e found by the key, else by its number: a cancellation
	 * RECEIVED under the NFS-e's key, with the request signed as CancelInvoiceConsumerImpl signs it,
	 * and its DOCUMENT_CANCEL workflow. With no such NFS-e nothing is stored and an
	 * IllegalArgumentException says so.
	 */
	@Override
	public void persist(Emitente emitente, Document doc, Document documentoExtendido, Fila fila, boolean erroXSD, String motivo) throws SQLException {
		NFSeDAO nfseDAO = AbstractNFSeDAOFactory.getFactory().getDocumentoDAO();
		NFSe nfse = null;
		String chave = getChave(doc, documentoExtendido);
		// A blank key skips the key lookup.
		if (StringUtils.isNotBlank(chave)) {
			nfse = nfseDAO.getDocumento(chave, emitente);
		}
		String numero = getValor(doc, "Numero");
		// The number is tried only when the key found nothing.
		if (nfse == null && NumberUtils.isDigits(numero)) {
			nfse = nfseDAO.getDocumento(Long.valueOf(numero), emitente);
		}
		if (nfse == null) {
			throw new IllegalArgumentException("NFS-e nao encontrada para cancelamento.");
		}
		Date agora = new Date();
		CancelamentoNFSeTO cancelamento = new CancelamentoNFSeTO();
		// Both keys take the NFS-e's own key, not the Id from the request.
		cancelamento.setChave(nfse.getChave());
		cancelamento.setChaveDocumento(nfse.getChave());
		cancelamento.setDocumento(nfse);
		cancelamento.setEmitente(emitente);
		cancelamento.setFila(fila);
		cancelamento.setMotivo(motivo);
		cancelamento.setStatus(CancelamentoStatus.RECEIVED);
		cancelamento.setDataRecebimento(agora);
		cancelamento.setDataUltimaAlteracao(agora);
		cancelamento.setTentativasEmail(0);
		cancelamento.setTentativasRetorno(0);
		// emitente.getParametro() must not be null.
		cancelamento.setTipoAmbiente(emitente.getParametro().getTipoAmbiente().getCode());
		// String.getBytes() uses the platform default charset.
		byte[] xmlEnvio = FilaScanner.extractDocument(doc).getBytes();
		// A blank signature tag for the emitter's city leaves the request unsigned.
		String tagAssinatura = FornecedorXsdConfigFactory.getConfig(Spring.getService(FornecedorXsdManager.class).findByCityCode(emitente.getCodigoMunicipio()))
				.getCancelamento().getTagAssinatura();
		if (StringUtils.isNotBlank(tagAssinatura)) {
			try {
				// Signs with the NFS-e's emitter, taken from the stored document rather than from
				// the emitente argument.
				xmlEnvio = Spring.getService(SignerService.class).sign(XMLParser.parseByteArray(xmlEnvio), nfse.getEmitente(), tagAssinatura);
			} catch (SignatureException e) {
				// A signing failure stops here, before anything is inserted.
				throw new IllegalStateException(e.getMessage(), e);
			}
		}
		cancelamento.setXmlEnvio(xmlEnvio);
		cancelamento.setXmlEnvioExtendido(FilaScanner.extractDocument(documentoExtendido).getBytes());
		cancelamento.setXmlEnvioTelnolia(getXmlTelnolia());
		cancelamento.setXmlEnvioTotvs(getXmlTotvs());
		// The cancellation is inserted before the workflow that refers to it.
		JPAUtil.inserir(cancelamento);
		AbstractDAOFactory.getFactory().getHistoricoDAO().log(nfse.getChave(), emitente, "Cancelamento recebido", HistoricoStatus.SUCESSO);
		// The cast holds for NFSeJPADAO, whose queries select NFSeTO.
		JPAUtil.inserir(CancelInvoiceConsumerImpl.createWorkflow(agora, (NFSeTO) nfse, cancelamento));
	}
}
