/*
 * Places IssRetido and a Valores block at the front of parent in both trees and appends a
 * ValoresServico block two levels above parent, reading amounts by their position in values. Each
 * amount element is obtained from the inherited createElement and createElementAliquota helpers. A
 * null result from a helper leaves that child out, and the parent pair is returned unchanged.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf2;

import com.evbenix.nfse.input.text.nfse.rps.TcValores_NEW;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TcValoresServicos_NEW extends TcValores_NEW {

  @Override
  public Node[] genNodes(Node parent,
                         Node extendedParent,
                         Document document,
                         Document extendedDocument,
                         String... values) {
    // IssRetido is created without a check, so values must hold at least eight entries; a blank
    // values[7] still yields an IssRetido element.
    Element elIssRetido = document.createElement("IssRetido");
    elIssRetido.setTextContent(values[7]);
    // IssRetido is inserted before Valores is, so after both front insertions the order is
    // Valores, IssRetido, then parent's earlier children. For example, [X] becomes [IssRetido, X]
    // and then [Valores, IssRetido, X].
    parent.insertBefore(elIssRetido,
                        parent.getFirstChild());
    extendedParent.insertBefore(extendedDocument.importNode(elIssRetido,
                                                            true),
                                extendedParent.getFirstChild());

    Element elValores = document.createElement("Valores");
    // Positions read into Valores, in append order: 0 ValorServicos, 1 ValorDeducoes, 8 ValorIss,
    // 12 Aliquota, 11 BaseCalculo.
    Element elValorServicos = this.createElement("ValorServicos",
                                                 document,
                                                 values,
                                                 0);
    if (elValorServicos != null) {
      elValores.appendChild(elValorServicos);
    }

    Element elValorDeducoes = this.createElement("ValorDeducoes",
                                                 document,
                                                 values,
                                                 1);
    if (elValorDeducoes != null) {
      elValores.appendChild(elValorDeducoes);
    }

    Element elValorIss = this.createElement("ValorIss",
                                            document,
                                            values,
                                            8);
    if (elValorIss != null) {
      elValores.appendChild(elValorIss);
    }

    // Aliquota alone goes through the inherited createElementAliquota helper instead of
    // createElement.
    Element elAliquota = this.createElementAliquota("Aliquota",
                                            document,
                                            values,
                                            12);
    if (elAliquota != null) {
      elValores.appendChild(elAliquota);
    }

    Element elBaseCalculo = this.createElement("BaseCalculo",
                                               document,
                                               values,
                                               11);
    if (elBaseCalculo != null) {
      elValores.appendChild(elBaseCalculo);
    }

    // Valores is inserted even when every helper returned null, leaving it empty.
    parent.insertBefore(elValores,
                        parent.getFirstChild());

    extendedParent.insertBefore(extendedDocument.importNode(elValores,
                                                            true),
                                extendedParent.getFirstChild());


    // Positions read into ValoresServico, in append order: 2 ValorPis, 3 ValorCofins, 4 ValorInss,
    // 5 ValorIr, 6 ValorCsll, 8 ValorIss, 13 ValorLiquidoNfse, 0 ValorServicos.
    Element elValoresServicos = document.createElement("ValoresServico");

    Element elValorPis = this.createElement("ValorPis",
                                            document,
                                            values,
                                            2);
    if (elValorPis != null) {
      elValoresServicos.appendChild(elValorPis);
    }

    Element elValorCofins = this.createElement("ValorCofins",
                                               document,
                                               values,
                                               3);
    if (elValorCofins != null) {
      elValoresServicos.appendChild(elValorCofins);
    }

    Element elValorInss = this.createElement("ValorInss",
                                             document,
                                             values,
                                             4);
    if (elValorInss != null) {
      elValoresServicos.appendChild(elValorInss);
    }

    Element elValorIr = this.createElement("ValorIr",
                                           document,
                                           values,
                                           5);
    if (elValorIr != null) {
      elValoresServicos.appendChild(elValorIr);
    }

    Element elValorCsll = this.createElement("ValorCsll",
                                             document,
                                             values,
                                             6);
    if (elValorCsll != null) {
      elValoresServicos.appendChild(elValorCsll);
    }

    // The helper is called again rather than reusing the earlier element, because appending a node
    // that already sits under Valores would move it out of Valores.
    elValorIss = this.createElement("ValorIss",
                                    document,
                                    values,
                                    8);
    if (elValorIss != null) {
      elValoresServicos.appendChild(elValorIss);
    }

    Element elValorLiquidoNfse = this.createElement("ValorLiquidoNfse",
                                                    document,
                                                    values,
                                                    13);
    if (elValorLiquidoNfse != null) {
      elValoresServicos.appendChild(elValorLiquidoNfse);
    }

    // ValorServicos is requested anew for this block for the same reason as ValorIss.
    elValorServicos = this.createElement("ValorServicos",
                                         document,
                                         values,
                                         0);
    if (elValorServicos != null) {
      elValoresServicos.appendChild(elValorServicos);
    }

    // parent needs a grandparent in each tree; otherwise getParentNode returns null and the
    // chained call throws a NullPointerException.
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
}
