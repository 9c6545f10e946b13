/*
 * Builds a Servico element from a positional string array, adding one child for each non-blank
 * value, and places the same subtree in two DOM documents. The element is first built and attached
 * in the main document, then deep-copied into the extended document, so both trees hold equal
 * content. It attaches under an InfDeclaracaoPrestacaoServico node, and the Servico element it
 * creates has the default parent name that TcValoresServicos matches.
 */
package com.evbenix.nfse.input.text.nfse.rps.abrasf201;

import com.evbenix.nfse.util.Util;
import com.evbenix.sped.input.text.types.intf.DependentType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TcDadosServico implements DependentType {

    /**
     * A child is added only when its index exists and holds non-blank text, but the text is set
     * untrimmed, so " A1 " keeps its spaces. Children follow the order of the blocks below, not
     * index order, so index 10 comes first and index 11 comes after index 4.
     */
    @Override
    public Node[] genNodes(Node parent, Node extendedParent, Document document, Document extendedDocument, String... values) {
        Element elServico = document.createElement("Servico");
        
        if (values != null && values.length > 10 && values[10] != null && !values[10].trim().isEmpty()) {
            Element elResponsavelRetencao = document.createElement("ResponsavelRetencao");
            elResponsavelRetencao.setTextContent(values[10]);
            
            elServico.appendChild(elResponsavelRetencao);
        }
        
        if (values != null && values.length > 0 && values[0] != null && !values[0].trim().isEmpty()) {
            Element elItemListaServico = document.createElement("ItemListaServico");
            // Only the item-list value passes through Util.formatItemListaServico; every other
            // field is copied as given.
            String itemListaFormatado = Util.formatItemListaServico(values[0]);
            elItemListaServico.setTextContent(itemListaFormatado);
            
            elServico.appendChild(elItemListaServico);
        }
        
        if (values != null && values.length > 1 && values[1] != null && !values[1].trim().isEmpty()) {
            Element elCodigoCnae = document.createElement("CodigoCnae");
            elCodigoCnae.setTextContent(values[1]);
            
            elServico.appendChild(elCodigoCnae);
        }
        
        if (values != null && values.length > 2 && values[2] != null && !values[2].trim().isEmpty()) {
            Element elCodigoTributacaoMunicipio = document.createElement("CodigoTributacaoMunicipio");
            elCodigoTributacaoMunicipio.setTextContent(values[2]);
            
            elServico.appendChild(elCodigoTributacaoMunicipio);
        }
        
        if (values != null && values.length > 3 && values[3] != null && !values[3].trim().isEmpty()) {
            Element elDiscriminacao = document.createElement("Discriminacao");
            elDiscriminacao.setTextContent(values[3]);
            
            elServico.appendChild(elDiscriminacao);
        }
        
        if (values != null && values.length > 4 && values[4] != null && !values[4].trim().isEmpty()) {
            Element elCodigoMunicipio = document.createElement("CodigoMunicipio");
            elCodigoMunicipio.setTextContent(values[4]);
            
            elServico.appendChild(elCodigoMunicipio);
        }
        
        if (values != null && values.length > 11 && values[11] != null && !values[11].trim().isEmpty()) {
            Element elCodigoPais = document.createElement("CodigoPais");
            elCodigoPais.setTextContent(values[11]);
            
            elServico.appendChild(elCodigoPais);
        }
        
        if (values != null && values.length > 12 && values[12] != null && !values[12].trim().isEmpty()) {
            Element elExigibilidadeISS = document.createElement("ExigibilidadeISS");
            // Round-trips through Integer, so "01" is written as "1"; text that is not a plain
            // integer, including one with surrounding spaces, throws NumberFormatException.
            elExigibilidadeISS.setTextContent(String.valueOf(Integer.valueOf(values[12])));
            
            elServico.appendChild(elExigibilidadeISS);
        }
        
        if (values != null && values.length > 13 && values[13] != null && !values[13].trim().isEmpty()) {
            Element elMunicipioIncidencia = document.createElement("MunicipioIncidencia");
            elMunicipioIncidencia.setTextContent(values[13]);
            
            elServico.appendChild(elMunicipioIncidencia);
        }
        
        if (values != null && values.length > 14 && values[14] != null && !values[14].trim().isEmpty()) {
            Element elNumeroProcesso = document.createElement("NumeroProcesso");
            elNumeroProcesso.setTextContent(values[14]);
            
            elServico.appendChild(elNumeroProcesso);
        }
        
        // Servico is attached even when no child was added, which leaves an empty tag.
        parent.appendChild(elServico);
        
        // The deep import must come after all children are appended, because the copy does not
        // follow later changes to elServico.
        Node elServicoEx = extendedDocument.importNode(elServico, true);
        extendedParent.appendChild(elServicoEx);
        
        // Returns the first child of each Servico, which is null in both slots when every value
        // was missing or blank.
        return new Node[] {elServico.getFirstChild(), elServicoEx.getFirstChild()};
    }

    @Override
    public boolean isChildOf(Node node) {
        return "InfDeclaracaoPrestacaoServico".equals(node.getNodeName());
    }

}
