/*
 * Checks that an XMLBeanElement subclass writes its bean properties as child elements and that
 * parse fills them back. The cases are a collection of inner-class elements, an integer, a double
 * attribute, and escaped text and attributes.
 */
package com.telnolia.base.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class XMLBeanElementTest {

	public static class Rps extends XMLBeanElement {
		private XMLBeanElement numero;
		private XMLBeanCollection servico;

		public XMLBeanElement getNumero() {
			return numero;
		}

		public void setNumero(XMLBeanElement numero) {
			this.numero = numero;
		}

		public XMLBeanCollection getServico() {
			return servico;
		}

		public void setServico(XMLBeanCollection servico) {
			this.servico = servico;
		}

		/**
		 * Inner, not static, so each instance is created through an Rps, as rps.new servico()
		 * does.
		 */
		public class servico extends XMLBeanElement {
		}
	}

	@Test
	public void escreveELeDeVolta() {
		Rps rps = new Rps();
		rps.setNumero(new XMLBeanElement(42));
		rps.setServico(new XMLBeanCollection());
		Rps.servico servico = rps.new servico();
		servico.setString("Consultoria");
		servico.setAttribute("valor", 1500.5);
		rps.getServico().add(servico);

		String xml = rps.toString();
		// Children in the order their fields are declared.
		assertTrue(xml, xml.indexOf("<numero") < xml.indexOf("<servico"));
		Rps lido = new Rps();
		// Parsing into a fresh Rps must fill both properties, which are read back below through
		// the getters.
		lido.parse(xml);

		assertEquals(42, lido.getNumero().getInteger());
		XMLBeanElement lidoServico = (XMLBeanElement) lido.getServico().get(0);
		assertEquals("Consultoria", lidoServico.getString());
		assertEquals(1500.5, lidoServico.getAttributeAsDouble("valor"), 0);
	}

	@Test
	public void textoComEscapeEscritoELidoDeNovo() {
		Rps lido = new Rps();
		lido.parse("<Rps><numero>A &amp; B</numero></Rps>");
		Rps relido = new Rps();
		// The second parse succeeds only if toString escaped the ampersand again, since a raw & is
		// not well-formed XML.
		relido.parse(lido.toString());

		assertEquals("A & B", relido.getNumero().getString());
	}

	@Test
	public void atributoComEscapeEscritoELidoDeNovo() {
		Rps lido = new Rps();
		lido.parse("<Rps obs=\"A &amp; &quot;B&quot;\"/>");
		Rps relido = new Rps();
		relido.parse(lido.toString());

		// Both the ampersand and the quotes must survive the write and the second parse.
		assertEquals("A & \"B\"", relido.getAttribute("obs"));
	}
}
