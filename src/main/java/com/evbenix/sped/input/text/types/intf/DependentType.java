/*
 * Its genNodes receives the parent found in each document, unlike AbstractType's, so the type can
 * attach its own nodes.
 */
package com.evbenix.sped.input.text.types.intf;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * A type that attaches its nodes itself, under the parents TextToXmlTransformer found for it.
 */
public interface DependentType extends Type {

	Node[] genNodes(Node parent, Node extendedParent, Document document, Document extendedDocument, String... values);
}
