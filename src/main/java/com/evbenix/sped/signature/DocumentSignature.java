/*
 * Signs a DOM document in place and then serializes it. assinarDocumento signs one chosen element
 * and writes the result to the caller's stream, while assinarNohRaiz signs the root and returns
 * the bytes. Both go through assinar, which loads the emitter's private key entry through the DAO
 * factory and builds the reference, SignedInfo and certificate KeyInfo. assinar then appends a
 * Signature element under a target node, after which escrever serializes the whole modified
 * document. The Document passed in is changed and still holds the Signature after the call.
 */
package com.evbenix.sped.signature;

import com.evbenix.sped.dao.AbstractDAOFactory;
import com.evbenix.sped.model.AnexoEmitente;
import com.evbenix.sped.model.IEmitenteProvider;
import com.evbenix.sped.signature.exception.SignatureException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Collections;

import javax.xml.crypto.MarshalException;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignatureException;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Enveloped XML signature (RSA-SHA1, inclusive C14N) with the emitter's certificate, as the city
 * web services ask for.
 */
public class DocumentSignature {

	/**
	 * Signs the nodeIndex-th element named nodeName (by its Id attribute, when it has one) and puts
	 * the Signature into the nodeIndex-th element named parentName, or after the signed element
	 * when there is no such element; writes the signed document to the stream.
	 */
	public void assinarDocumento(IEmitenteProvider provider, Document document, OutputStream outputStream, String nodeName,
			String parentName, int nodeIndex) throws SignatureException {
		// "*" matches any namespace. item returns null when nodeIndex is negative or past the last
		// match, and the next check turns that into a SignatureException. With nodeIndex 1, the
		// second element named nodeName in document order is signed.
		Element elemento = (Element) document.getElementsByTagNameNS("*", nodeName).item(nodeIndex);
		if (elemento == null) {
			throw new SignatureException("Elemento a assinar nao encontrado: " + nodeName, null);
		}
		// The parent is chosen with the same index. For example, with nodeIndex 1 and two elements
		// named parentName, the second one receives the Signature. With only one such element, the
		// fallback uses the signed element's own parent.
		NodeList pais = document.getElementsByTagNameNS("*", parentName);
		Node pai = pais.getLength() > nodeIndex ? pais.item(nodeIndex) : elemento.getParentNode();
		// The Signature is appended as the last child of the target. In the fallback case it
		// therefore follows the signed element and any later siblings.
		assinar(provider, elemento, pai);
		// Writing happens only after signing succeeds, so a failed signature writes nothing to the
		// stream.
		escrever(document, outputStream);
	}

	/**
	 * Signs the whole document, the Signature going into its root element.
	 */
	public byte[] assinarNohRaiz(IEmitenteProvider provider, Document document) throws SignatureException {
		Element raiz = document.getDocumentElement();
		// The root is both the signed element and the Signature's home, so the enveloped transform
		// is what keeps the Signature out of its own digest.
		assinar(provider, raiz, raiz);
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		escrever(document, outputStream);
		return outputStream.toByteArray();
	}

	private void assinar(IEmitenteProvider provider, Element elemento, Node destino) throws SignatureException {
		try {
			// The key entry is looked up by emitter code on every call; nothing is cached here. A
			// missing entry fails before the DOM is touched.
			AnexoEmitente anexo = AbstractDAOFactory.getFactory().getAnexoEmitenteDAO().getAnexoEmitenteByCodigo(provider.getEmitente().getCodigo());
			if (anexo == null) {
				throw new SignatureException("Certificado do emitente nao cadastrado: " + provider.getEmitente().getCodigo(), null);
			}
			KeyStore.PrivateKeyEntry chave = anexo.getChavePrivada();

			// getAttribute returns "" rather than null when the attribute is absent, so isEmpty
			// covers a missing Id. setIdAttribute registers Id as an ID, so the signer can resolve
			// "#id" in a document parsed without a DTD.
			String id = elemento.getAttribute("Id");
			if (!id.isEmpty()) {
				elemento.setIdAttribute("Id", true);
			}
			XMLSignatureFactory fabrica = XMLSignatureFactory.getInstance("DOM");
			// An Id of "rps1" gives the URI "#rps1", which covers only that element. An element
			// without an Id gives "", which covers the whole document. Transforms run in list
			// order: the enveloped Signature is removed first, then inclusive C14N is applied.
			Reference referencia = fabrica.newReference(id.isEmpty() ? "" : "#" + id, fabrica.newDigestMethod(DigestMethod.SHA1, null),
					Arrays.asList(fabrica.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null),
							fabrica.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null)), null, null);
			SignedInfo signedInfo = fabrica.newSignedInfo(
					fabrica.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
					fabrica.newSignatureMethod(SignatureMethod.RSA_SHA1, null), Collections.singletonList(referencia));
			KeyInfoFactory keyInfoFactory = fabrica.getKeyInfoFactory();
			// KeyInfo carries only the emitter's certificate, inside an X509Data. The certificate
			// must be X.509 for the cast to hold.
			KeyInfo keyInfo = keyInfoFactory.newKeyInfo(Collections.singletonList(
					keyInfoFactory.newX509Data(Collections.singletonList((X509Certificate) chave.getCertificate()))));

			// sign computes the digest and the signature value and inserts the Signature as the
			// last child of destino.
			fabrica.newXMLSignature(signedInfo, keyInfo).sign(new DOMSignContext(chave.getPrivateKey(), destino));
		} catch (GeneralSecurityException | IOException | MarshalException | XMLSignatureException e) {
			throw new SignatureException(e.getMessage(), e);
		}
	}

	private void escrever(Document document, OutputStream outputStream) throws SignatureException {
		try {
			// The default transformer adds no indentation, so the whitespace inside the signed
			// content is unchanged. Reformatting that content would change what was digested.
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(outputStream));
		} catch (TransformerException e) {
			throw new SignatureException(e.getMessage(), e);
		}
	}
}
