/*
 * Wraps a root XMLElement; its text form is the root's.
 */
package com.telnolia.base.xml;

/**
 * A parsed document: its root element.
 */
public class XMLDoc
{
	private XMLElement root;

	public XMLDoc(XMLElement root)
	{
		this.root = root;
	}

	public String toString()
	{
		return root.toString();
	}
}
