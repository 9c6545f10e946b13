package com.evbenix.sped.input.text.types.intf;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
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
	 * The first child element of the parent with the name, or null.
	 */
	public static Element getElement(Element parent, String name) {
		for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element && name.equals(child.getNodeName())) {
				return (Element) child;
			}
		}
		return null;
	}

	/**
	 * The text of the parent's child element with the name, or null when there is none.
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
}
