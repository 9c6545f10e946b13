package com.evbenix.sped.input.text.types.intf;

import org.w3c.dom.Node;

/**
 * The type of a record of the text layout: it turns the record's fields into nodes of the normal
 * and the extended document.
 */
public interface Type {

	/**
	 * Whether the record's nodes go under this node; TextToXmlTransformer takes the last node of
	 * the document for which this is true.
	 */
	boolean isChildOf(Node node);
}
