/*
 * Moves the persistence document from c3p0 to Hikari connection pooling and adjusts jTDS
 * connection URLs, after the superclass conversion has run. convert calls super.convert, then
 * updatePersistence loads the document from VersionManager, edits that one DOM in three steps and
 * stores it, and only then does Main.reloadProperties run. The first two steps share a position:
 * removeProps returns the node where the c3p0 properties ended and insertHikariProps writes the
 * new properties at that spot, so the removal must come first.
 */
package com.evbenix.sped.converter.nfse;

import com.evbenix.sped.Main;
import com.evbenix.sped.util.VersionManager;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.dom.Text;
import org.xml.sax.SAXException;

public class Converter1_53_0 extends Converter1_52_3 {

	private static Logger LOGGER = Logger.getLogger(Converter1_53_0.class);

	private static final String VERSAO = "1.53.0";
	
    @Override
    protected String getVersao() {
    	LOGGER.debug("Versão do NFS-e: " + VERSAO);
        return VERSAO;
    }

	@Override
	public void convert(String baseVersion) throws Exception {
		super.convert(baseVersion);
		
		updatePersistence();
		
		Main.reloadProperties();
	}
	
	private void updatePersistence() throws SAXException, IOException, ParserConfigurationException, TransformerException {
		Document persistence = VersionManager.getPersistenceDocument();
		
		// When no c3p0 property exists this is null, and the Hikari properties are then appended
		// at the end of the properties element, because DOM insertBefore with a null reference
		// appends.
		Node nextC3p0Prop = removeProps(persistence);
		insertHikariProps(persistence, nextC3p0Prop);
		updateSqlServerUrl(persistence);
		
		// A failed store is logged and thrown, so convert stops before reloading properties.
		try {
			VersionManager.storePersistenceDocument(persistence);
		} catch (Exception e) {
			LOGGER.error("Erro ao atualizar o documento persistence", e);
			throw e;
		}
	}

	// Removes the c3p0 properties and returns the node that followed the last one removed
	private Node removeProps(Document persistence) throws TransformerException {
		Node lastNode = null;
		
		NodeList c3p0Props = XPathAPI.selectNodeList(persistence, "persistence/persistence-unit/properties/property[contains(@name, 'c3p0')]");
		for (int i = 0; i < c3p0Props.getLength(); i++) {
			Node child = c3p0Props.item(i);
			// Dropping the whitespace text node after each property keeps removal from leaving a
			// blank line; the next sibling is read again afterwards, so lastNode is the node
			// beyond that whitespace.
			if(child.getNextSibling().getNodeType() == Node.TEXT_NODE){
				child.getNextSibling().getParentNode().removeChild(child.getNextSibling());
			}
			// Overwritten on each pass, so the returned node is the one that followed the last
			// matched property in document order.
			lastNode = child.getNextSibling();
			child.getParentNode().removeChild(child);
		}
		return lastNode;
	}

	private void insertHikariProps(Document persistence, Node lastNode) throws TransformerException {
		Node hikari = XPathAPI.selectSingleNode(persistence, "persistence/persistence-unit/properties/property[@name='hibernate.connection.provider_class' and @value='com.zaxxer.hikari.hibernate.HikariH3ConnectionProvider']");
		// Runs only when a provider_class property with the Hikari provider value is absent, so
		// rerunning adds nothing twice; if it is present, none of the four properties is written,
		// even when some of them are missing.
		if (hikari == null) {
			
			Node properties = XPathAPI.selectSingleNode(persistence, "persistence/persistence-unit/properties");
			
			Element providerClass = persistence.createElement("property");
			providerClass.setAttribute("name", "hibernate.connection.provider_class");
			providerClass.setAttribute("value", "com.zaxxer.hikari.hibernate.HikariH3ConnectionProvider");
			// Every element and separator is inserted before the same reference node, so they end
			// up in the order written here, each followed by a newline-and-tabs text node for
			// indentation.
			properties.insertBefore(providerClass, lastNode);
			
			Text blank = persistence.createTextNode("\n\t\t\t");
			properties.insertBefore(blank, lastNode);

			Element idleTimeout = persistence.createElement("property");
			idleTimeout.setAttribute("name", "hibernate.hikari.idleTimeout");
			idleTimeout.setAttribute("value", "300000");
			properties.insertBefore(idleTimeout, lastNode);
			
			blank = persistence.createTextNode("\n\t\t\t");
			properties.insertBefore(blank, lastNode);

			Element maximumPoolSize = persistence.createElement("property");
			maximumPoolSize.setAttribute("name", "hibernate.hikari.maximumPoolSize");
			maximumPoolSize.setAttribute("value", "10");
			properties.insertBefore(maximumPoolSize, lastNode);
			
			blank = persistence.createTextNode("\n\t\t\t");
			properties.insertBefore(blank, lastNode);

			Element registerMbeans = persistence.createElement("property");
			registerMbeans.setAttribute("name", "hibernate.hikari.registerMbeans");
			registerMbeans.setAttribute("value", "true");
			properties.insertBefore(registerMbeans, lastNode);
			
			// This final separator has an extra newline, leaving a blank line between the new
			// block and whatever followed the removed c3p0 properties.
			blank = persistence.createTextNode("\n\n\t\t\t");
			properties.insertBefore(blank, lastNode);
		}
	}

	private void updateSqlServerUrl(Document persistence) throws TransformerException {
		// Only the first hibernate.connection.url property whose value contains ':jtds:' is
		// considered; any other URL is left unchanged.
		Element urlElement = (Element) XPathAPI.selectSingleNode(persistence, "persistence/persistence-unit/properties/property[@name = 'hibernate.connection.url' and contains(@value, ':jtds:')]");
		if (urlElement != null) {
			String value = urlElement.getAttribute("value");
			// Each option is appended only when its key is absent, so existing settings win; for
			// example, a value already holding ';tds=7.0' keeps it and gains only
			// ';sendStringParametersAsUnicode=false'.
			boolean unicode = value.contains(";sendStringParametersAsUnicode=");
			if (!unicode) {
				value += ";sendStringParametersAsUnicode=false";
			}
			boolean tds = value.contains(";tds=");
			if (!tds) {
				value += ";tds=8.0";
			}
			urlElement.setAttribute("value", value);
		}
	}

	public static void main(String[] args) throws Exception {
		// Runs the persistence edit alone; super.convert and Main.reloadProperties are not invoked
		// on this path.
		Converter1_53_0 converter = new Converter1_53_0();
		converter.updatePersistence();
	}
	
	@SuppressWarnings("unused")
	private static void  printNodes(Node node) {
		String attrs = "";
		NamedNodeMap attrNodes = node.getAttributes(); 
		if (attrNodes != null) {
			for (int i = 0; i < attrNodes.getLength(); i++) {
				Node attr = attrNodes.item(i);
				attrs += "Name: " + attr.getNodeName() + " - Value: " + attr.getNodeValue() + " - ";
			}
		}
		System.out.println("Name: " + node.getNodeName() + " - Value: [" + node.getNodeValue() + "] - Attrs: " + attrs + " - Type: " + node.getNodeType());
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node child = nodes.item(i);
			printNodes(child);
		}
	}
}
