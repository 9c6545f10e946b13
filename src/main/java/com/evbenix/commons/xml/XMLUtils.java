/*
 * Static helpers for DOM documents: filling in missing child elements, reordering children by a
 * list of names, dropping empty children, and parsing, creating and serialising documents. Parsing
 * and document creation borrow a DocumentBuilder from the shared XMLParserPool, with a flag
 * choosing the namespace-aware or plain pool. Serialisation borrows a Transformer. Each borrowed
 * object is handed back in a finally block. Child lookups go through XPathAPI, using each name as
 * an XPath relative to the parent node, and the tree-editing methods change the given node in
 * place.
 */
package com.evbenix.commons.xml;

import com.telnolia.commons.xml.parser.XMLParserException;
import com.telnolia.commons.xml.parser.XMLParserPool;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

@SuppressWarnings({ "deprecation", "unchecked" })
public class XMLUtils {

  private static final Logger LOGGER = Logger.getLogger(XMLUtils.class);

  public static Node addChildNodesWhenNotExist(Node parentNode, Document document, List<String> orderList) {
    return addChildNodesWhenNotExist(parentNode, document, orderList, new ArrayList<String>(0));
  }

  // Each name in orderList that is not in ignoreTagList is looked up under parentNode. When
  // nothing matches, an empty element of that name, created by document, is appended as the last
  // child. Existing matches are left untouched, and an XPath error for one name is logged before
  // the loop moves on to the next name.
  public static Node addChildNodesWhenNotExist(Node parentNode, Document document, List<String> orderList, List<String> ignoreTagList) {
    for (String nodeName : orderList) {
      if(ignoreTagList.contains(nodeName)) {
        continue;
      }

      try {
        Node node = XPathAPI.selectSingleNode(parentNode, nodeName);
        if (node == null) {
          parentNode.appendChild(document.createElement(nodeName));
        }

      } catch (TransformerException e) {
        LOGGER.error("Erro ao encontrar o node " + nodeName, e);
      }
    }
    return parentNode;
  }

  public static Node orderChildsNode(Node parentNode, List<String> orderList) {
    return orderChildsNode(parentNode, orderList, false);
  }

  // Gathers the matches for each name in list order, detaching them as it goes, then appends them
  // back at the end. For children [b, x, a] and order [a, b], the result is [x, a, b], or [a, b]
  // when removeNodesNotListed is true. A name given twice finds nothing the second time, because
  // its nodes are already detached.
  public static Node orderChildsNode(Node parentNode, List<String> orderList, boolean removeNodesNotListed) {
    List<Node> nodes = new ArrayList<Node>();
    for (String nodeName : orderList) {

      try {
        NodeList nodeList = XPathAPI.selectNodeList(parentNode, nodeName);

        if (nodeList != null && nodeList.getLength() > 0) {
          for (int itr = 0; itr < nodeList.getLength(); itr++) {
            parentNode.removeChild(nodeList.item(itr));
            nodes.add(nodeList.item(itr));
          }
        }

      } catch (TransformerException e) {
        LOGGER.error(e.getMessage(), e);
      }
    }

    if(removeNodesNotListed) {
      NodeList nodesNotListed = parentNode.getChildNodes();
      // the child list is live, so walk it backwards while removing
      for(int i = nodesNotListed.getLength() - 1; i >= 0 ; i--) {
        Node node = nodesNotListed.item(i);
        // Everything still attached here was not named in orderList, including text and whitespace
        // nodes, since the collected nodes were detached above.
        parentNode.removeChild(node);
      }
    }

    for (Node node : nodes) {
      parentNode.appendChild(node);
    }

    return parentNode;
  }

  public static String getValueOfPositionOnArray(String[] values, int position) {
    String valor = "";
    // The element is returned as it is, untrimmed, only when the array is non-null and long enough
    // and the element is not blank; otherwise the result is "". Example: ({"a", " "}, 1) gives "".
    if (values != null && values.length > position) {
      if (values[position] != null && !values[position].trim().isEmpty()) {
        valor = values[position];
      }
    }
    return valor;
  }

  public static Document parse(InputStream content) throws SAXException, IOException {
    return parseContentWithNamespace(content, false);

  }

  public static Document parseNS(InputStream content) throws SAXException, IOException {
    return parseContentWithNamespace(content, true);
  }

  // SAXException and IOException pass through unchanged; any other failure, such as the pool
  // failing to hand out a builder, is wrapped in UnsupportedOperationException.
  private static Document parseContentWithNamespace(InputStream content, boolean namespaceAware) throws SAXException, IOException {

    DocumentBuilder docBuilder = null;
    Document document = null;

    try {
      docBuilder = getDocumentBuilder(namespaceAware);
      document = docBuilder.parse(content);
    } catch (SAXException e) {
      throw e;
    } catch (IOException e) {
      throw e;
    } catch (Exception e) {
      throw new UnsupportedOperationException("Não foi possível fazer parse do documento", e);
    } finally {
      // The builder goes back to the pool chosen by the same flag used to borrow it, whether
      // parsing succeeded or failed.
      returnDocumentBuilder(docBuilder, namespaceAware);
    }

    return document;
  }

  public static Document newDocument() {
    return newDocument(false);
  }

  public static Document newDocument(boolean namespaceAware) {
    DocumentBuilder docBuilder = null;
    Document document = null;

    try {
      docBuilder = getDocumentBuilder(namespaceAware);
      document = docBuilder.newDocument();
    } catch (Exception e) {
      throw new UnsupportedOperationException("Não foi possível criar o objeto Document", e);
    } finally {
      returnDocumentBuilder(docBuilder, namespaceAware);
    }

    return document;
  }

  // The flag picks the pool key. returnDocumentBuilder must be called with the same flag so the
  // builder returns to its own pool.
  private static DocumentBuilder getDocumentBuilder(boolean namespaceAware) throws NoSuchElementException, IllegalStateException, Exception {
    if (namespaceAware) {
      return (DocumentBuilder) XMLParserPool.getPool().borrowObject(XMLParserPool.DOC_BUILDER_NS_PARSER);
    }

    return (DocumentBuilder) XMLParserPool.getPool().borrowObject(XMLParserPool.DOC_BUILDER_PARSER);
  }

  private static void returnDocumentBuilder(DocumentBuilder docBuilder, boolean namespaceAware) {
    if (namespaceAware) {
      XMLParserPool.returnDocBuilderNS(docBuilder);
    } else {
      XMLParserPool.returnDocBuilder(docBuilder);
    }
  }

  public static InputStream transform(Document document) {
    return transform(document, null);
  }

  public static InputStream transform(Document document, String encoding) {
    DOMSource source = new DOMSource(document);

    ByteArrayOutputStream baos = new ByteArrayOutputStream();

    transform(source, new StreamResult(baos), encoding);

    // The whole serialised document is buffered in memory before a stream over its bytes is
    // returned.
    return new ByteArrayInputStream(baos.toByteArray());
  }

  public static void transform(Source source, Result result) {
    transform(source, result, null);
  }

  // A null or blank encoding leaves the transformer's own output encoding in place. Any failure
  // while borrowing or transforming is rethrown as UnsupportedOperationException, and a failure to
  // return the transformer becomes XMLParserException.
  public static void transform(Source source, Result result, String encoding) {

    Transformer transformer = null;

    try {
      transformer = (Transformer) XMLParserPool.getPool().borrowObject(XMLParserPool.TRANSFORMER);

      defineEncoding (transformer, encoding);

      transformer.transform(source, result);

    } catch (Exception e) {
      throw new UnsupportedOperationException("Não foi possível criar o objeto Document", e);
    } finally {
      try {
        XMLParserPool.getPool().returnObject(XMLParserPool.TRANSFORMER, transformer);
      } catch (Exception e) {
        throw new XMLParserException(e);
      }
    }

  }

  public static void removeEmptyChildNodes(Element parentElement) {
    NodeList nodeList = parentElement.getChildNodes();
    // The child list is live, so it is copied first; removing nodes while walking it directly
    // would shift the indexes and skip the node after each removal.
    ArrayList<Node> arraylistNodes = new ArrayList<Node>();
    for (int i = 0; i < nodeList.getLength(); i++) {
      arraylistNodes.add(nodeList.item(i));
    }

    for (Node node : arraylistNodes) {
      // Only direct children are checked. An element such as <a/> is removed, but a whitespace
      // text node such as a line break stays, because its text content is not empty.
      if (node != null && node.getTextContent().isEmpty() && !node.hasChildNodes()) {
        parentElement.removeChild(node);
      }
    }
  }

  private static void defineEncoding (Transformer transformer, String encoding) {
    if (StringUtils.isNotBlank(encoding)) {
      transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
    }
  }
}
