/*
 * Builds an optional intermediary element, named Intermediario unless the constructor sets another
 * tag name, from values laid out as [0] RazaoSocial, [1] Cpf, [2] Cnpj and [3] InscricaoMunicipal.
 * It appends the element to parent and a deep copy to extendedParent. Each wrapper is attached
 * only when it has received a child, so fully blank input produces no element at all. The
 * unchanged parent pair is returned, so the following types attach to the same parent.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf2;

import com.evbenix.sped.input.text.types.intf.DependentType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TcIntermediario implements
    DependentType {

  /**
   * parentName is the node name isChildOf must match; tagName is the name of the element that is
   * created.
   */
  private String parentName = "InfDeclaracaoPrestacaoServico";
  private String tagName = "Intermediario";

  public TcIntermediario() {
  }

  public TcIntermediario(String parentName) {
    this();
    this.parentName = parentName;
  }

  public TcIntermediario(String parentName,
                         String tagName) {
    this(parentName);
    this.tagName = tagName;
  }

  @Override
  public Node[] genNodes(Node parent,
                         Node extendedParent,
                         Document document,
                         Document extendedDocument,
                         String... values) {
    Element elIntermediario = document.createElement(this.tagName);
    Element elIdentificacaoIntermediario = document.createElement("IdentificacaoIntermediario");
    Element elCpfCnpj = document.createElement("CpfCnpj");

    // Cpf wins when both are filled; Cnpj is read only when values[1] is missing or blank. For
    // example, {"", "", "123"} yields CpfCnpj/Cnpj=123.
    if ((values != null) && (values.length > 1) &&
        (values[1] != null) && !values[1].trim().isEmpty()) {
      Element elCpf = document.createElement("Cpf");
      elCpf.setTextContent(values[1]);
      elCpfCnpj.appendChild(elCpf);
    } else if ((values != null) && (values.length > 2) &&
               (values[2] != null) && !values[2].trim().isEmpty()) {
      Element elCnpj = document.createElement("Cnpj");
      elCnpj.setTextContent(values[2]);
      elCpfCnpj.appendChild(elCnpj);
    }

    if (elCpfCnpj.hasChildNodes()) {
      elIdentificacaoIntermediario.appendChild(elCpfCnpj);
    }

    if ((values != null) && (values.length > 3) &&
        (values[3] != null) && !values[3].trim().isEmpty()) {
      Element elInscricaoMunicipal = document.createElement("InscricaoMunicipal");
      elInscricaoMunicipal.setTextContent(values[3]);
      elIdentificacaoIntermediario.appendChild(elInscricaoMunicipal);
    }

    if (elIdentificacaoIntermediario.hasChildNodes()) {
      elIntermediario.appendChild(elIdentificacaoIntermediario);
    }

    // RazaoSocial is appended after IdentificacaoIntermediario, which fixes the child order.
    if ((values != null) && (values.length > 0) &&
        (values[0] != null) && !values[0].trim().isEmpty()) {
      Element elRazaoSocial = document.createElement("RazaoSocial");
      elRazaoSocial.setTextContent(values[0]);
      elIntermediario.appendChild(elRazaoSocial);
    }

    // When every value is blank, nothing is appended to either tree.
    if (elIntermediario.hasChildNodes()) {
      parent.appendChild(elIntermediario);
      Node elIntermediarioEx = extendedDocument.importNode(elIntermediario,
                                                           true);
      extendedParent.appendChild(elIntermediarioEx);
    }

    return new Node[]{parent, extendedParent};
  }

  @Override
  public boolean isChildOf(Node node) {
    return this.parentName.equals(node.getNodeName());
  }
}
