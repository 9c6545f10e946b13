/*
 * Writes values[0] as OutrasInformacoes inside a DadosAuxiliares container in the extended
 * document only. The main document is left untouched, and the parent pair comes back unchanged.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf2;

import com.evbenix.sped.input.text.types.intf.DependentType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TcOutrasInformacoes implements
    DependentType {

  @Override
  public Node[] genNodes(Node parent,
                         Node extendedParent,
                         Document document,
                         Document extendedDocument,
                         String... values) {
    // values must hold at least one entry, because values[0] is read without a check.
    Node nodeOutrasInformacoes = extendedDocument.createElement("OutrasInformacoes");
    nodeOutrasInformacoes.setTextContent(values[0]);

    // Reuses the first DadosAuxiliares under extendedParent and creates one there only if none
    // exists. Repeated calls for one declaration therefore share one container.
    Node nodeDadosAuxiliares = ((Element) extendedParent).getElementsByTagName("DadosAuxiliares").item(0);

    if (nodeDadosAuxiliares == null) {
      nodeDadosAuxiliares = extendedDocument.createElement("DadosAuxiliares");
      extendedParent.appendChild(nodeDadosAuxiliares);
    }

    // The lookup searches all descendants of extendedParent, not only its direct children, so a
    // deeper DadosAuxiliares would also receive the entry.
    nodeDadosAuxiliares.appendChild(nodeOutrasInformacoes);

    return new Node[]{parent, extendedParent};
  }

  @Override
  public boolean isChildOf(Node node) {
    return "InfDeclaracaoPrestacaoServico".equals(
        node.getNodeName());
  }
}
