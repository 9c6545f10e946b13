package com.evbenix.sped.input.text.types.intf;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A type that builds its nodes detached; TextToXmlTransformer attaches them to the parents.
 */
public interface AbstractType extends Type {

	/**
	 * The node for the normal document and the one for the extended document; an entry may be
	 * null (nothing to add) or a node already in its document (left where it is).
	 */
	Node[] genNodes(Document document, Document extendedDocument, String... values);
}
