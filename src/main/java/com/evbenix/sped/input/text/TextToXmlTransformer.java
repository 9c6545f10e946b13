/*
 * transform reads the text line by line and keeps the pair of documents under construction.
 * criarRaiz seeds a new pair's roots. adicionar finds the record's parent in both documents
 * through buscarPai and attaches the nodes through anexar. Records must come in order, since a
 * record can attach only under a parent that an earlier line created.
 */
package com.evbenix.sped.input.text;

import com.evbenix.sped.input.text.types.intf.AbstractType;
import com.evbenix.sped.input.text.types.intf.DependentType;
import com.evbenix.sped.input.text.types.intf.DocumentRecord;
import com.evbenix.sped.input.text.types.intf.ExtendedType;
import com.evbenix.sped.input.text.types.intf.FixedPositionNode;
import com.evbenix.sped.input.text.types.intf.Type;
import com.evbenix.sped.input.typefactory.TypeFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Turns the records of a text file into pairs of documents (normal, extended), by the record types
 * of a type factory. Each line is split on the factory's delimiter and its first field picks the
 * record type, which gets the other fields. A DocumentRecord opens a new pair: its nodes are the
 * roots when it is an AbstractType, else the factory's root type gives them. Any other record goes
 * under the last node of each document its type isChildOf; an AbstractType's detached nodes are
 * attached there (an ExtendedType's only in the extended document, a FixedPositionNode's before the
 * child it names), a DependentType attaches its own. A record of a type of none of these kinds gives
 * no nodes and is passed over.
 */
public final class TextToXmlTransformer {

	private TextToXmlTransformer() {
	}

	/**
	 * The pairs of documents, one a document record; a record code the factory does not know, or a
	 * record with no parent, is an IllegalArgumentException.
	 */
	public static List<Document[]> transform(BufferedReader reader, TypeFactory typeFactory) throws IOException, ParserConfigurationException {
		DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
		List<Document[]> documentos = new ArrayList<Document[]>();
		Document[] atual = null;
		String linha;
		// Blank lines are counted too, so error messages give the line's real position in the
		// file.
		int numeroLinha = 0;
		while ((linha = reader.readLine()) != null) {
			numeroLinha++;
			if (linha.trim().isEmpty()) {
				continue;
			}
			// The delimiter is a regular expression, as split takes it. The limit -1 keeps
			// trailing empty fields, so with delimiter \| the line A|x|| yields code A and the
			// values x, empty and empty.
			String[] campos = linha.split(typeFactory.getDelimiter(), -1);
			String codigo = campos[0].trim();
			Type type = typeFactory.getTypeFor(codigo);
			if (type == null) {
				throw new IllegalArgumentException("Registro desconhecido na linha " + numeroLinha + ": " + codigo);
			}
			if (!(type instanceof AbstractType || type instanceof DependentType || type instanceof DocumentRecord)) {
				continue;
			}
			// The record code is dropped, so values[0] is the line's second field. Only the code
			// was trimmed.
			String[] valores = Arrays.copyOfRange(campos, 1, campos.length);

			// A pair is also opened when the first useful line is not a document record; that line
			// then sits under the factory's root type.
			if (atual == null || type instanceof DocumentRecord) {
				atual = new Document[] {builder.newDocument(), builder.newDocument()};
				documentos.add(atual);
				// A document record that is also an AbstractType becomes the pair's roots itself
				// and is never passed to adicionar.
				if (type instanceof DocumentRecord && type instanceof AbstractType) {
					criarRaiz(atual, (AbstractType) type, valores);
					continue;
				}
				// Otherwise the root comes from the factory's root type, built with no values. The
				// line that opened the pair is then attached beneath that root like any other
				// record.
				Type raiz = typeFactory.getRootType();
				if (!(raiz instanceof AbstractType)) {
					throw new IllegalArgumentException("Registro " + codigo + " na linha " + numeroLinha + " fora de um documento");
				}
				criarRaiz(atual, (AbstractType) raiz);
			}
			adicionar(atual, type, valores, codigo, numeroLinha);
		}
		return documentos;
	}

	private static void criarRaiz(Document[] documentos, AbstractType type, String... valores) {
		// Index 0 goes to the normal document and index 1 to the extended one. A Document accepts
		// a single element child, so this runs only on fresh documents.
		Node[] raizes = type.genNodes(documentos[0], documentos[1], valores);
		documentos[0].appendChild(raizes[0]);
		documentos[1].appendChild(raizes[1]);
	}

	private static void adicionar(Document[] documentos, Type type, String[] valores, String codigo, int numeroLinha) {
		// The parent is searched separately in each document, since the two trees can differ, for
		// example when a group exists only in the extended one.
		Node pai = buscarPai(documentos[0].getDocumentElement(), type);
		Node paiEstendido = buscarPai(documentos[1].getDocumentElement(), type);
		// A parent in one document is enough: anexar skips the side that has none.
		if (pai == null && paiEstendido == null) {
			throw new IllegalArgumentException("Registro " + codigo + " na linha " + numeroLinha + " sem o grupo a que pertence");
		}
		if (type instanceof DependentType) {
			((DependentType) type).genNodes(pai, paiEstendido, documentos[0], documentos[1], valores);
		} else if (type instanceof AbstractType) {
			Node[] nodes = ((AbstractType) type).genNodes(documentos[0], documentos[1], valores);
			// An ExtendedType's first node is never attached, even if genNodes returns one there.
			if (!(type instanceof ExtendedType)) {
				anexar(nodes[0], pai, type);
			}
			anexar(nodes[1], paiEstendido, type);
		}
	}

	/**
	 * A null node, or one already in its document, is left as it is.
	 */
	private static void anexar(Node node, Node pai, Type type) {
		if (node == null || pai == null || node.getParentNode() != null) {
			return;
		}
		// With a null reference, insertBefore appends at the end. So other types go after the
		// existing children, and so does a FixedPositionNode whose insertBefore returns null.
		Node referencia = type instanceof FixedPositionNode ? ((FixedPositionNode) type).insertBefore(pai) : null;
		pai.insertBefore(node, referencia);
	}

	/**
	 * The last element, in document order, that the type goes under; null when none.
	 */
	private static Node buscarPai(Element raiz, Type type) {
		// A preorder walk without recursion in which the last match wins. Among nested or sibling
		// candidates, the one latest in document order, which is the group opened most recently,
		// becomes the parent.
		Node pai = null;
		Node node = raiz;
		while (node != null) {
			if (node instanceof Element && type.isChildOf(node)) {
				pai = node;
			}
			if (node.getFirstChild() != null) {
				node = node.getFirstChild();
			} else {
				// Climbs until an ancestor has a next sibling. Reaching the root ends the walk, so
				// nothing outside the root is visited.
				while (node != null && node != raiz && node.getNextSibling() == null) {
					node = node.getParentNode();
				}
				node = node == null || node == raiz ? null : node.getNextSibling();
			}
		}
		return pai;
	}
}
