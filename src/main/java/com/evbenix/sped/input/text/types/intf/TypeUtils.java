/*
 * Static helpers shared by the record types. Lookups by tag name or XPath answer null instead of
 * failing, field access turns missing fields into empty strings, and the element builders return
 * null for blank values so that addElementsToParent can skip them. Together they let a type build
 * a parent from a record in one pass without null checks.
 */
package com.evbenix.sped.input.text.types.intf;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Helpers of the record types to find and build the nodes of a document.
 */
public final class TypeUtils {

	private TypeUtils() {
	}

	/**
	 * The first element below the parent with the name, at any depth, or null.
	 */
	public static Element getElement(Element parent, String name) {
		// getElementsByTagName searches all descendants in document order. item(0) on an empty
		// list is null, which the cast passes through.
		return (Element) parent.getElementsByTagName(name).item(0);
	}

	/**
	 * The text of the first element below the parent with the name, or null when there is none.
	 */
	public static String getElementValue(Element parent, String name) {
		Element element = getElement(parent, name);
		return element == null ? null : element.getTextContent();
	}

	/**
	 * The first node the XPath selects, or null when there is none or it cannot be evaluated.
	 */
	public static Node xpathNode(Node context, String xpath) {
		try {
			return XPathAPI.selectSingleNode(context, xpath);
		} catch (TransformerException e) {
			// A TransformerException gets the same null answer as no match, so callers cannot tell
			// the two apart.
			return null;
		}
	}

	/**
	 * The nodes the XPath selects, or null when it cannot be evaluated.
	 */
	public static NodeList xpathNodeList(Node context, String xpath) {
		try {
			return XPathAPI.selectNodeList(context, xpath);
		} catch (TransformerException e) {
			return null;
		}
	}

	/**
	 * The field at the index, or "" when the record is shorter or the field is null.
	 */
	public static String getValue(String[] values, int index) {
		// Each of these cases gives "", so callers can trim the result; values {"x"} with index 3
		// gives "".
		if (values == null || index < 0 || index >= values.length || values[index] == null) {
			return "";
		}
		return values[index];
	}

	/**
	 * An element with the value as text, or null when the value is blank.
	 */
	public static Element createElement(String name, Document document, String value) {
		return createElement(name, document, value, -1, false);
	}

	/**
	 * An element with the value as text, cut to the size when it is not negative; null when the
	 * value is blank, unless createEmpty asks for an empty element.
	 */
	public static Element createElement(String name, Document document, String value, int size, boolean createEmpty) {
		// Blank means null or only whitespace; a value that is not blank keeps its spaces,
		// untrimmed.
		if (value == null || value.trim().isEmpty()) {
			return createEmpty ? document.createElement(name) : null;
		}
		Element element = document.createElement(name);
		// The text is cut only when size is non-negative and the text is longer: "ABCDE" with size
		// 3 gives "ABC", and size -1 keeps it whole.
		element.setTextContent(size >= 0 && value.length() > size ? value.substring(0, size) : value);
		return element;
	}

	/**
	 * Appends the elements to the parent, in order, skipping nulls.
	 */
	public static void addElementsToParent(Element parent, Element[] elements) {
		for (Element element : elements) {
			if (element != null) {
				parent.appendChild(element);
			}
		}
	}

	/**
	 * Appends the node to the parent and, when there is an extended parent, a copy of it imported
	 * into the extended document to that one.
	 */
	public static void addElementToParent(Node node, Node parent, Node extendedParent, Document extendedDocument) {
		// The extended copy is a deep import taken at this moment, so later changes to node do not
		// reach it.
		parent.appendChild(node);
		if (extendedParent != null) {
			extendedParent.appendChild(extendedDocument.importNode(node, true));
		}
	}
}
