/*
 * Builds the Prestador element from values[0] (Cnpj, wrapped in CpfCnpj) and values[1]
 * (InscricaoMunicipal) and appends it to parent. The copy for the extended document also receives
 * TelefonePrestador from values[5] and EmailPrestador from values[7]. The parent pair is returned
 * unchanged.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf2;

import com.evbenix.sped.input.text.types.intf.DependentType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TcPrestador implements
    DependentType {

  public TcPrestador() {

  }


  @Override
  public Node[] genNodes(Node parent,
                         Node extendedParent,
                         Document document,
                         Document extendedDocument,
                         String... values) {
    Element elPrestador = document.createElement("Prestador");
    Element elCpfCnpj = document.createElement("CpfCnpj");
    // CpfCnpj is attached only when a Cnpj is given; Prestador itself is appended even when both
    // values are blank, and then it stays empty.
    if ((values != null) && (values.length > 0) &&
        (values[0] != null) && !values[0].trim().isEmpty()) {
      Element elCnpj = document.createElement("Cnpj");
      elCnpj.setTextContent(values[0]);
      elCpfCnpj.appendChild(elCnpj);
      elPrestador.appendChild(elCpfCnpj);
    }
    if ((values != null) && (values.length > 1) &&
        (values[1] != null) && !values[1].trim().isEmpty()) {
      Element elInscricaoMunicipal = document.createElement("InscricaoMunicipal");
      elInscricaoMunicipal.setTextContent(values[1]);
      elPrestador.appendChild(elInscricaoMunicipal);
    }

    parent.appendChild(elPrestador);
    // Importing before the contact elements are added keeps them out of the main document; they
    // are created in extendedDocument because they join the imported copy.
    Node elPrestadorEx = extendedDocument.importNode(elPrestador,
                                                     true);

    // contact data only goes into the extended document
    if ((values != null) && (values.length > 5) &&
        (values[5] != null) && !values[5].trim().isEmpty()) {
      Element elTelefonePrestador = extendedDocument.createElement("TelefonePrestador");
      elTelefonePrestador.setTextContent(values[5]);
      elPrestadorEx.appendChild(elTelefonePrestador);
    }

    if ((values != null) && (values.length > 7) &&
        (values[7] != null) && !values[7].trim().isEmpty()) {
      Element elEmailPrestador = extendedDocument.createElement("EmailPrestador");
      elEmailPrestador.setTextContent(values[7]);
      elPrestadorEx.appendChild(elEmailPrestador);
    }

    // The extended copy is attached only after its contact children are in place, which gives the
    // child order Cnpj block, InscricaoMunicipal, TelefonePrestador, EmailPrestador.
    extendedParent.appendChild(elPrestadorEx);

    return new Node[]{parent, extendedParent};
  }

  @Override
  public boolean isChildOf(Node node) {
    return "InfDeclaracaoPrestacaoServico".equals(
        node.getNodeName());
  }
}
