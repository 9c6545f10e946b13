/*
 * Checks XMLElement copying, path lookup by '.' and '../', finding attribute-only elements by
 * name, and parsing bytes in the encoding their XML declaration names.
 */
package com.telnolia.base.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayInputStream;

import org.junit.Test;

public class XMLElementTest {

	@Test
	public void copiaIgualAoOriginal() {
		XMLElement nota = new XMLElement("nota", "A & B");
		nota.addAttribute("obs", "C & D");

		// Both the text and the attribute hold an ampersand, so the copy must keep the escaped
		// form.
		assertEquals(nota.toString(), nota.cloneElement().toString());
	}

	@Test
	public void caminhoPontoDaOProprioElemento() {
		XMLElement nota = new XMLElement("nota");

		assertSame(nota, nota.getInternalNode("."));
	}

	@Test
	public void inseridoDepoisAlcancaOsIrmaosPeloPai() {
		XMLElement nota = new XMLElement("nota");
		XMLElement tomador = nota.addElement("tomador");
		XMLElement servico = new XMLElement("servico");
		// Inserting must set the parent, or the ../ path from servico finds nothing.
		nota.insertElementAfter(servico, tomador);

		assertSame(tomador, servico.getInternalNode("../tomador"));
	}

	@Test
	public void grupoDeElementosSoComAtributos() {
		XMLElement nota = new XMLElement("nota");
		nota.addElement("item", new XMLAttributeList("valor,1"));
		nota.addElement("item", new XMLAttributeList("valor,2"));

		// Elements that have attributes and no text still count.
		assertEquals(2, XMLUtil.getElementVector(nota, "item").size());
	}

	@Test
	public void leBytesNaCodificacaoDeclarada() throws Exception {
		String xml = "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?><nota>S\u00e3o Paulo</nota>";

		// The bytes are ISO-8859-1, not UTF-8, and toString leaves out the declaration.
		assertEquals("<nota>S\u00e3o Paulo</nota>", XMLParser.parse(new ByteArrayInputStream(xml.getBytes("ISO-8859-1"))).toString());
	}
}
