/*
 * Signs XML documents for an emitter in one of three ways, all reached through the sign overload
 * that takes a SignatureType. The plain way hands the document to a DocumentSignature chosen by
 * the factory for the emitter and collects its output in memory. The hash way builds a fixed-width
 * key from the RPS fields and stores its RSA-SHA1 signature in a new element. The cancellation way
 * replaces the text of AssinaturaCancelamento with its signature and then signs the root node of a
 * rebuilt document. The shorter overloads use the active product's module name as the parent name
 * and 0 as the node index.
 */
package com.telnolia.nfse.impl.service;

import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.exception.ParseException;
import com.evbenix.sped.input.text.types.intf.TypeUtils;
import com.evbenix.sped.model.AnexoEmitente;
import com.evbenix.sped.model.Emitente;
import com.evbenix.sped.model.IEmitenteProvider;
import com.evbenix.sped.model.Produto;
import com.evbenix.sped.monitor.fila.FilaScanner;
import com.evbenix.sped.signature.DocumentSignature;
import com.evbenix.sped.signature.DocumentSignatureFactory;
import com.evbenix.sped.signature.exception.SignatureException;
import com.telnolia.fw.impl.xml.XMLParser;
import com.telnolia.nfse.api.service.SignerService;
import com.telnolia.nfse.impl.model.SignatureType;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Component;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

@Component
public class SignerServiceImpl implements SignerService {
	
	private static final Logger LOG = Logger.getLogger(SignerServiceImpl.class);
	
	@Override
	public byte[] sign(final Document document, final Emitente emitente, final String nodeName) throws SignatureException {
		// Uses the active product's module name as the parent name and index 0, as the
		// five-argument overload expects.
		return this.sign(document, emitente, nodeName, Produto.getActiveProduct().getModuleName(), 0);
	}
	
	@Override
	public byte[] sign(final Document document, final Emitente emitente, final String nodeName, final String parentName, final int nodeIndex) throws SignatureException {
		ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
		// The signer writes through this buffer into the in-memory array. The buffer must be
		// closed before toByteArray, or bytes still held in it would be left out.
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(byteArrayOutputStream);
		// The signature implementation is picked by the factory for each emitter on every call.
		DocumentSignature documentSignature = DocumentSignatureFactory.getDocumentSignature(emitente);
		documentSignature.assinarDocumento(createProvider(emitente), document, bufferedOutputStream, nodeName, parentName, nodeIndex);
		// Closing flushes the buffer into the array; closeQuietly discards any error from close.
		IOUtils.closeQuietly(bufferedOutputStream);

		return byteArrayOutputStream.toByteArray();
	}
	
	/**
	 * Builds a fixed-width key from the RPS fields, signs it with RSA-SHA1 and inserts the result
	 * as a new first child of the RPS element. Any failure inside the try is logged and thrown as
	 * SignatureException.
	 */
	@Override
	public byte[] signWithHash(Document document, Emitente emitente, String nodeName) throws SignatureException {
		// The cast comes before the try, so if the first child is not an Element the
		// ClassCastException is not wrapped in SignatureException.
		Element rps = (Element) document.getFirstChild();
		try {

			Node inscricaoMunicipalPrestador = TypeUtils.getElement(rps, "InscricaoPrestador");
			Element chaveRPS = TypeUtils.getElement(rps, "ChaveRPS");
			Node serieRps = TypeUtils.getElement(chaveRPS, "SerieRPS");
			Node numeroRps = TypeUtils.getElement(chaveRPS, "NumeroRPS");
			Node dataEmissaoRps = TypeUtils.getElement(rps, "DataEmissao");
			Node tributacaoRps = TypeUtils.getElement(rps, "TributacaoRPS");
			Node situacaoRPS = TypeUtils.getElement(rps, "StatusRPS");
			Node issRetidoRps = TypeUtils.getElement(rps, "ISSRetido");
			Node valorServicos = TypeUtils.getElement(rps, "ValorServicos");
			Node valorDeducoes = TypeUtils.getElement(rps, "ValorDeducoes");
			Node codigoServico = TypeUtils.getElement(rps, "CodigoServico");

			Element cpfCnpjTomador = TypeUtils.getElement(rps, "CPFCNPJTomador");

			Node cpfTomador = TypeUtils.getElement(cpfCnpjTomador, "CPF");
			Node cnpjTomador = TypeUtils.getElement(cpfCnpjTomador, "CNPJ");
			
			// A missing optional field counts as an empty string, so it adds only its padding to
			// the key.
			String inscricaoPrestador = inscricaoMunicipalPrestador == null ? "" :inscricaoMunicipalPrestador.getTextContent();
			String serie = serieRps == null ? "" :serieRps.getTextContent();
			String numero = numeroRps == null ? "" : numeroRps.getTextContent();
			String dataEmissao = dataEmissaoRps == null ? "" : dataEmissaoRps.getTextContent();
			String tributacao = tributacaoRps == null ? "" : tributacaoRps.getTextContent();
			String sitRPS = situacaoRPS == null ? "" : situacaoRPS.getTextContent();
			// Maps "true" to S and "false" to N, ignoring case; any other text is kept as it is.
			String issRetido = issRetidoRps == null ? "" : ("true".equalsIgnoreCase(issRetidoRps.getTextContent()) ? "S" : ("false".equalsIgnoreCase(issRetidoRps.getTextContent()) ? "N" : issRetidoRps.getTextContent()));
			// Drops dots and commas, so "1.234,50" becomes "123450". These two fields have no null
			// check, so if one is missing the exception is caught below and rethrown as
			// SignatureException.
			String valorDosServicos = valorServicos.getTextContent().replaceAll("[.]", "").replaceAll("[,]", "");
			String valorDasDeducoes = valorDeducoes.getTextContent().replaceAll("[.]", "").replaceAll("[,]", "");
			String codigoDoServico =  codigoServico == null ? "" : codigoServico.getTextContent().replaceAll("[.]", "").replaceAll("[,]", "");
			Integer indCpfCnpjTomador = null;
			
			// The indicator is 3 when neither CPF nor CNPJ is present, 2 when only CNPJ is
			// present, and 1 whenever CPF is present, even if CNPJ is also there.
			if(cpfTomador == null && cnpjTomador == null) {
				indCpfCnpjTomador = 3;
			} else if(cpfTomador == null && cnpjTomador != null) {
				indCpfCnpjTomador = 2;
			} else {				
				indCpfCnpjTomador = 1;
			}
			
			// With indicator 3, fourteen zeros take the place of the document number.
			String cpfCnpjDoTomador = indCpfCnpjTomador == 3 ? "00000000000000" : (indCpfCnpjTomador == 2 ? cnpjTomador.getTextContent() : cpfTomador.getTextContent());
			
			StringBuilder builder = new StringBuilder();

			// Input dates must be yyyy-MM-dd and are written back as yyyyMMdd. An empty or
			// malformed date makes parse throw, which the catch below reports as
			// SignatureException.
			FastDateFormat dateParser = FastDateFormat.getInstance("yyyy'-'MM'-'dd", Locale.getDefault());
			FastDateFormat dateFormat = FastDateFormat.getInstance("yyyyMMdd", Locale.getDefault());
			Date date = dateParser.parse(dataEmissao);
			
			// Left-pads with zeros to 8 characters, so "1234" becomes "00001234". A longer value
			// is appended whole and is not cut, which makes the key longer.
			builder.append("00000000".substring(0, 8 - (inscricaoPrestador.length() > 8 ? 8 : inscricaoPrestador.length())) + inscricaoPrestador);
			// Right-pads the series with spaces to 5 characters, so "A" becomes "A" followed by
			// four spaces.
			builder.append(serie + "     ".substring(serie.length() > 5 ? 5 : serie.length()));
			builder.append("000000000000".substring(0, 12 - (numero.length() > 12 ? 12 : numero.length())) + numero);
			builder.append(dateFormat.format(date));
			// Taxation, status and ISS flag are appended unpadded, so their lengths go straight
			// into the key.
			builder.append(tributacao);
			builder.append(sitRPS);
			builder.append(issRetido);
			// "123450" becomes nine zeros followed by "123450", for 15 characters in all.
			builder.append("000000000000000".substring(0, 15 - (valorDosServicos.length() > 15 ? 15 : valorDosServicos.length())) + valorDosServicos);
			builder.append("000000000000000".substring(0, 15 - (valorDasDeducoes.length() > 15 ? 15 : valorDasDeducoes.length())) + valorDasDeducoes);
			builder.append("00000".substring(0, 5 - (codigoDoServico.length() > 5 ? 5 : codigoDoServico.length())) + codigoDoServico);
			builder.append(String.valueOf(indCpfCnpjTomador));
			builder.append("00000000000000".substring(0, 14 - (cpfCnpjDoTomador.length() > 14 ? 14 : cpfCnpjDoTomador.length())) + cpfCnpjDoTomador);

			
			// If no field runs over its width and the three unpadded fields are one character
			// each, the key is 8+5+12+8+3+15+15+5+1+14 = 86 characters.
			String chave = builder.toString();

			Node ndAssinatura = document.createElement(nodeName);
			int codigoEmitente = emitente.getCodigo();
			// The signing key comes from the emitter's annex, looked up by the emitter's code.
			AnexoEmitente anexoEmitente =   AbstractDAOFactory.getFactory().getAnexoEmitenteDAO().getAnexoEmitenteByCodigo(codigoEmitente);
			chave = anexoEmitente.assinarSH1WithRSA(chave);
			ndAssinatura.setTextContent(chave);
			// Puts the signature element before all existing children of the RPS element.
			rps.insertBefore(ndAssinatura,rps.getFirstChild());
		} catch (Exception e) {
			LOG.error(e.getMessage(), e);
			throw new SignatureException(e.getMessage(), e);
		}
		// Serializes the whole document, including the new signature element.
		return XMLParser.nodeToByteArray(document);
	}

	@Override
	public byte[] signWithHashCanc(Document document, Emitente emitente, String nodeName) throws ParseException {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			BufferedOutputStream buff = new BufferedOutputStream(baos);
			
			// Wraps the emitter in a provider, just as createProvider does.
			IEmitenteProvider provider = new IEmitenteProvider() {
				@Override
				public Emitente getEmitente() {
					return emitente;
				}
			};
			// The text of AssinaturaCancelamento under the root is replaced with its RSA-SHA1
			// signature before the root node is signed.
			Node elAssinatura = TypeUtils.getElement(document.getDocumentElement(), "AssinaturaCancelamento");
			String assinatura = elAssinatura.getTextContent();
			int codigoEmitente = provider.getEmitente().getCodigo();
			AnexoEmitente anexoEmitente =   AbstractDAOFactory.getFactory().getAnexoEmitenteDAO().getAnexoEmitenteByCodigo(codigoEmitente);
			assinatura = anexoEmitente.assinarSH1WithRSA(assinatura);
			elAssinatura.setTextContent(assinatura);
			
			// Rebuilds the document through FilaScanner; everything after this line works on the
			// new instance.
			document = FilaScanner.createDocument(FilaScanner.extractDocument(document));
			
			byte[] xmlAssinado = null;
			
			DocumentSignature documentSignature = DocumentSignatureFactory.getDocumentSignature(provider.getEmitente());
			
			try {
			    xmlAssinado = documentSignature.assinarNohRaiz(provider, document);
			} catch (SignatureException e) {
				throw new ParseException(e);
			}
			
			// The signed bytes go straight into baos, not through buff.
			baos.write(xmlAssinado);
			baos.flush();

			buff.close();
			
		} catch(Exception e){
			throw new ParseException(e);
		}
		// Returns the serialization of the rebuilt document.
		return XMLParser.nodeToByteArray(document);
	}
	
	@Override
	public byte[] sign(final SignatureType signatureType, final Document document, final Emitente emitente, final String nodeName) throws SignatureException {
		return this.sign(signatureType, document, emitente, nodeName, Produto.getActiveProduct().getModuleName(), 0);
	}
	
	@Override
	public byte[] sign(final SignatureType signatureType, final Document document, final Emitente emitente, final String nodeName, final String parentName, final int nodeIndex) throws SignatureException {
		byte[] signed = null;
		
		// A type that matches no branch, null included, leaves the result null.
		if(SignatureType.RSA_SHA1.equals(signatureType)) {
			signed = sign(document, emitente, nodeName, parentName, nodeIndex);
		} else if (SignatureType.RSA_SHA1_HASH.equals(signatureType)) {
			signed = signWithHash(document, emitente, nodeName);
		} else if (SignatureType.RSA_SHA1_HASH_CANC.equals(signatureType)) {
			// The node name is passed on, but signWithHashCanc does not use it.
			signed = signWithHashCanc(document, emitente, nodeName);
		}
		
		return signed;
	}
	
	/**
	 * The provider returns the same emitter on every call.
	 */
	private IEmitenteProvider createProvider(final Emitente emitente) {
		return new IEmitenteProvider() {
			@Override
			public Emitente getEmitente() {
				return emitente;
			}
		};
	}
}
