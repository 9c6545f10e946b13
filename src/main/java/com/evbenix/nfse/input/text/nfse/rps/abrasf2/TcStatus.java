/*
 * Adds values[0] as a Status element to the Rps child of parent and a copy to the Rps child of
 * extendedParent. It returns the two Rps nodes, either of which is null when not found, so later
 * types attach beneath Rps.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf2;

import com.evbenix.sped.input.text.types.intf.DependentType;

import javax.xml.transform.TransformerException;

import org.apache.log4j.Logger;
import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TcStatus implements
    DependentType {

  private static final Logger LOGGER = Logger.getLogger(TcStatus.class);

  public TcStatus() {

  }


  @Override
  public Node[] genNodes(Node parent,
                         Node extendedParent,
                         Document document,
                         Document extendedDocument,
                         String... values) {
    try {
      Element elStatus = document.createElement("Status");
      elStatus.setTextContent(values[0]);

      Node rps = XPathAPI.selectSingleNode(parent,
                                           "Rps");
      // Status is attached only when parent has an Rps child; the extended copy is checked and
      // imported independently of this branch.
      if ((rps != null) &&
          "InfDeclaracaoPrestacaoServico".equals(rps.getParentNode().getNodeName())) {
        rps.appendChild(elStatus);
      }

      Node rpsEx = XPathAPI.selectSingleNode(extendedParent,
                                             "Rps");
      if ((rpsEx != null) &&
          "InfDeclaracaoPrestacaoServico".equals(rpsEx.getParentNode().getNodeName())) {
        rpsEx.appendChild(extendedDocument.importNode(elStatus,
                                                      true));
      }

      return new Node[]{rps, rpsEx};
    } catch (TransformerException e) {
      // On an XPath failure the error is logged, and the unchanged parent pair is returned
      // instead.
      LOGGER.error(e, e.getException());
    }

    return new Node[]{parent, extendedParent};
  }

  @Override
  public boolean isChildOf(Node node) {
    return "InfDeclaracaoPrestacaoServico".equals(
        node.getNodeName());
  }
}
