/*
 * Builds the InfDeclaracaoPrestacaoServico element with an Rps child and fills their id attributes
 * from values[1]. It appends the element under parent and a deep copy under extendedParent. It
 * returns the two Rps elements, so the next dependent types, whose isChildOf matches Rps, attach
 * beneath them.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf2;

import com.evbenix.sped.input.text.types.intf.DependentType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TcInfDeclaracaoPrestacaoServico implements
    DependentType {

  /**
   * A null namespace leaves the xmlns attribute off; idTagName names the id attribute on both
   * elements.
   */
  String xmlns = null;
  String idTagName = "Id";
  boolean useIdRps = true;
  boolean useIdInfDeclaracaoPrestacaoServico = false;

  public TcInfDeclaracaoPrestacaoServico() {
  }

  public TcInfDeclaracaoPrestacaoServico(String xmlNs) {
    this.xmlns = xmlNs;
  }

  /**
   * The InfDeclaracaoPrestacaoServico flag comes before the Rps flag here, the reverse of the
   * field order, so swapped arguments put the id on the wrong element.
   */
  public TcInfDeclaracaoPrestacaoServico(String xmlNs,
                                         String idTagName,
                                         boolean useIdInfDeclaracaoPrestacaoServico,
                                         boolean useIdRps) {
    this.xmlns = xmlNs;
    this.idTagName = idTagName;
    this.useIdRps = useIdRps;
    this.useIdInfDeclaracaoPrestacaoServico = useIdInfDeclaracaoPrestacaoServico;
  }

  @Override
  public Node[] genNodes(Node parent,
                         Node extendedParent,
                         Document document,
                         Document extendedDocument,
                         String... values) {
    Element infDeclaracaoPrestacaoServico = document.createElement("InfDeclaracaoPrestacaoServico");

    if (xmlns != null) {
      infDeclaracaoPrestacaoServico.setAttribute("xmlns",
                                                 xmlns);
    }

    // A null, short or blank-only values[1] leaves idRps null, so each enabled id falls back to
    // "1"; for example, values {"x", "  "} gives Id="1" on Rps.
    String idRps = null;
    if ((values != null) && (values.length > 1) &&
        (values[1] != null) && !values[1].trim().isEmpty()) {
      idRps = values[1];
    }

    if (this.useIdInfDeclaracaoPrestacaoServico) {
      if (idRps == null) {
        infDeclaracaoPrestacaoServico.setAttribute(idTagName,
                                                   "1");
      } else {
        infDeclaracaoPrestacaoServico.setAttribute(idTagName,
                                                   idRps);
      }
    }

    Element rps = document.createElement("Rps");
    infDeclaracaoPrestacaoServico.appendChild(rps);

    if (this.useIdRps) {
      if (idRps == null) {
        rps.setAttribute(idTagName,
                         "1");
      } else {
        rps.setAttribute(idTagName,
                         idRps);
      }
    }

    parent.appendChild(infDeclaracaoPrestacaoServico);

    // The copy is taken after all attributes and the Rps child are set, so both trees hold the
    // same content.
    Node infDeclaracaoPrestacaoServicoEx = extendedDocument.importNode(infDeclaracaoPrestacaoServico,
                                                                       true);
    extendedParent.appendChild(infDeclaracaoPrestacaoServicoEx);

    // Rps is the only child at this point, so getFirstChild yields the two Rps elements.
    return new Node[]{infDeclaracaoPrestacaoServico.getFirstChild(),
      infDeclaracaoPrestacaoServicoEx.getFirstChild()};
  }

  @Override
  public boolean isChildOf(Node node) {
    return "Rps".equals(node.getNodeName());
  }
}
