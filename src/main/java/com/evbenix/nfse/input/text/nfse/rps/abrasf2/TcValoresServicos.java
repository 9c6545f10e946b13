/*
 * Splits service amounts into two groups. IssRetido and a Valores block are placed at the front of
 * parent in both trees, while a ValoresServico block of tax amounts is appended two levels above
 * parent. Values are read by position: [0] ValorServicos, [1] ValorDeducoes, [2] ValorPis, [3]
 * ValorCofins, [4] ValorInss, [5] ValorIr, [6] ValorCsll, [7] IssRetido, [8] ValorIss, [11]
 * BaseCalculo, [12] Aliquota and [13] ValorLiquidoNfse. Any position that is null, missing or
 * blank is skipped.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf2;

import com.evbenix.sped.input.text.types.intf.DependentType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TcValoresServicos implements
    DependentType {

  public TcValoresServicos() {

  }


  @Override
  public Node[] genNodes(Node parent,
                         Node extendedParent,
                         Document document,
                         Document extendedDocument,
                         String... values) {

    // IssRetido is inserted first and Valores later, each at the front, so the final order is
    // Valores, IssRetido, then the earlier children. For example, Servico [X] becomes [IssRetido,
    // X] and then [Valores, IssRetido, X].
    if ((values != null) && (values.length > 7) &&
        (values[7] != null) && !values[7].trim().isEmpty()) {

      Element elIssRetido = document.createElement("IssRetido");
      elIssRetido.setTextContent(values[7]);
      // When parent has no children, getFirstChild is null and insertBefore appends at the end
      // instead.
      parent.insertBefore(elIssRetido,
                          parent.getFirstChild());

      extendedParent.insertBefore(extendedDocument.importNode(elIssRetido,
                                                              true),
                                  extendedParent.getFirstChild());
    }

    // Children keep this append order: ValorServicos, ValorDeducoes, ValorIss, Aliquota,
    // BaseCalculo, which differs from the index order.
    Element elValores = document.createElement("Valores");
    if ((values != null) && (values.length > 0) &&
        (values[0] != null) && !values[0].trim().isEmpty()) {
      Element elValorServicos = document.createElement("ValorServicos");
      elValorServicos.setTextContent(values[0]);
      elValores.appendChild(elValorServicos);
    }
    if ((values != null) && (values.length > 1) &&
        (values[1] != null) && !values[1].trim().isEmpty()) {
      Element elValorDeducoes = document.createElement("ValorDeducoes");
      elValorDeducoes.setTextContent(values[1]);
      elValores.appendChild(elValorDeducoes);
    }
    if ((values != null) && (values.length > 8) &&
        (values[8] != null) && !values[8].trim().isEmpty()) {

      Element elValorIss = document.createElement("ValorIss");
      elValorIss.setTextContent(values[8]);
      elValores.appendChild(elValorIss);
    }
    if ((values != null) && (values.length > 12) &&
        (values[12] != null) && !values[12].trim().isEmpty()) {

      Element elAliquota = document.createElement("Aliquota");
      elAliquota.setTextContent(values[12]);
      elValores.appendChild(elAliquota);
    }
    if ((values != null) && (values.length > 11) &&
        (values[11] != null) && !values[11].trim().isEmpty()) {

      Element elBaseCalculo = document.createElement("BaseCalculo");
      elBaseCalculo.setTextContent(values[11]);
      elValores.appendChild(elBaseCalculo);
    }

    // Valores is inserted even when no value filled it, so an empty Valores element can appear.
    parent.insertBefore(elValores,
                        parent.getFirstChild());

    extendedParent.insertBefore(extendedDocument.importNode(elValores,
                                                            true),
                                extendedParent.getFirstChild());


    Element elValoresServicos = document.createElement("ValoresServico");
    // The ValoresServico append order is ValorPis, ValorCofins, ValorInss, ValorIr, ValorCsll,
    // ValorIss, ValorLiquidoNfse, ValorServicos.
    if ((values != null) && (values.length > 2) &&
        (values[2] != null) && !values[2].trim().isEmpty()) {
      Element elValorPis = document.createElement("ValorPis");
      elValorPis.setTextContent(values[2]);
      elValoresServicos.appendChild(elValorPis);
    }
    if ((values != null) && (values.length > 3) &&
        (values[3] != null) && !values[3].trim().isEmpty()) {
      Element elValorCofins = document.createElement("ValorCofins");
      elValorCofins.setTextContent(values[3]);
      elValoresServicos.appendChild(elValorCofins);
    }
    if ((values != null) && (values.length > 4) &&
        (values[4] != null) && !values[4].trim().isEmpty()) {
      Element elValorInss = document.createElement("ValorInss");
      elValorInss.setTextContent(values[4]);
      elValoresServicos.appendChild(elValorInss);
    }
    if ((values != null) && (values.length > 5) &&
        (values[5] != null) && !values[5].trim().isEmpty()) {
      Element elValorIr = document.createElement("ValorIr");
      elValorIr.setTextContent(values[5]);
      elValoresServicos.appendChild(elValorIr);
    }

    if ((values != null) && (values.length > 6) &&
        (values[6] != null) && !values[6].trim().isEmpty()) {
      Element elValorCsll = document.createElement("ValorCsll");
      elValorCsll.setTextContent(values[6]);
      elValoresServicos.appendChild(elValorCsll);
    }
    // values[8] and values[0] are used again here with new elements, because appending a node that
    // already sits under Valores would move it out of Valores.
    if ((values != null) && (values.length > 8) &&
        (values[8] != null) && !values[8].trim().isEmpty()) {
      Element elValorIss = document.createElement("ValorIss");
      elValorIss.setTextContent(values[8]);
      elValoresServicos.appendChild(elValorIss);
    }
    if ((values != null) && (values.length > 13) &&
        (values[13] != null) && !values[13].trim().isEmpty()) {

      Element elValorLiquidoNfse = document.createElement("ValorLiquidoNfse");
      elValorLiquidoNfse.setTextContent(values[13]);
      elValoresServicos.appendChild(elValorLiquidoNfse);
    }
    if ((values != null) && (values.length > 0) &&
        (values[0] != null) && !values[0].trim().isEmpty()) {
      Element elValorServicos = document.createElement("ValorServicos");
      elValorServicos.setTextContent(values[0]);
      elValoresServicos.appendChild(elValorServicos);
    }

    // parent must sit at least two levels deep in each tree; otherwise getParentNode returns null
    // and the chained call throws a NullPointerException.
    parent.
        getParentNode().
        getParentNode().
        appendChild(elValoresServicos);
    extendedParent.
        getParentNode().
        getParentNode().
        appendChild(extendedDocument.importNode(elValoresServicos,
                                                true));

    // Returning the unchanged pair keeps later types attached to the same parent nodes.
    return new Node[]{parent, extendedParent};
  }

  @Override
  public boolean isChildOf(Node node) {
    return "Servico".equals(node.getNodeName());
  }
}
