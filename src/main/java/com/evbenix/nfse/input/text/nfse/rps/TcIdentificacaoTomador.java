package com.evbenix.nfse.input.text.nfse.rps;

import com.evbenix.commons.exceptions.CNPJInvalidoException;
import com.evbenix.commons.exceptions.CPFInvalidoException;
import com.evbenix.commons.formatter.CNPJFormatter;
import com.evbenix.commons.formatter.CPFFormatter;
import com.evbenix.sped.input.text.types.intf.DependentType;

import org.apache.log4j.Logger;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds the Tomador node: IdentificacaoTomador (Cpf or Cnpj, then InscricaoMunicipal), then
 * RazaoSocial. The extended copy can also carry TomadorEstrangeiro and TomadorNaoIdentificado.
 */
public class TcIdentificacaoTomador implements DependentType {
    private static Logger LOGGER = Logger.getLogger(TcIdentificacaoTomador.class);

    private final String parentNodeName;
    private final String tomadorNodeName;
    private final boolean useTagGroupCpfCnpj;

    public TcIdentificacaoTomador() {
        this.parentNodeName = "InfRps";
        this.tomadorNodeName = "Tomador";
        this.useTagGroupCpfCnpj = true;
    }

    /**
     * @param parentNodeName Nome do nó pai
     * @param tomadorNodeName Nome do nó Tomador
     * @param useTagGroupCpfCnpj Indica se deve ou não agrupar os nós CPF e CNPJ no nó CpfCnpj
     */
    public TcIdentificacaoTomador(String parentNodeName, String tomadorNodeName, boolean useTagGroupCpfCnpj) {
        this.parentNodeName = parentNodeName;
        this.tomadorNodeName = tomadorNodeName;
        this.useTagGroupCpfCnpj = useTagGroupCpfCnpj;
    }

    /**
     * @param parentNodeName Nome do nó pai
     * @param tomadorNodeName Nome do nó Tomador
     */
    public TcIdentificacaoTomador(String parentNodeName, String tomadorNodeName) {
        this.parentNodeName = parentNodeName;
        this.tomadorNodeName = tomadorNodeName;
        this.useTagGroupCpfCnpj = true;
    }

    /**
     * Método genérico para geração dos nós com base nos parâmetros informados.
     *
     * @param parent Nó PAI que deverá conter o nó atual
     * @param extendedParent Nó PAI do padrão estendido
     * @param document Referência do documento onde o nó será adicionado
     * @param extendedDocument Referência do documento onde o nó será importado
     * @param values Valores para preencher os nós
     * @return Array contendo os objetos {@link Node} resultantes.<br/>
     * <b>ex.:</b><br/>
     * Node[] {elTomadorServico, elTomadorServicoEx};
     */
    @Override
    public Node[] genNodes(Node parent, Node extendedParent,
            Document document, Document extendedDocument,
            String ... values) {
        // Cria o nó do Tomador do Serviço
        Element elTomadorServico = document.createElement(tomadorNodeName);
        Element elIdentificacaoTomador = document.createElement("IdentificacaoTomador");
        elTomadorServico.appendChild(elIdentificacaoTomador);

        // Only one document is emitted. CPF wins when both are given; CNPJ is used only when
        // values[0] is blank.
        Node documentoCpfCnpj = null;

        // Cria a tag CPF e preenche somente se o CPF estiver preenchido
        if(values != null && values.length > 0 && values[0] != null && !values[0].trim().isEmpty()) {
            documentoCpfCnpj = document.createElement("Cpf");
            try {
				// An invalid CPF is only logged. The Cpf element is still attached, with no text.
				documentoCpfCnpj.setTextContent(CPFFormatter.formatCPF(CPFFormatter.parse(values[0])));
			} catch (DOMException e) {
				LOGGER.error(e.getMessage(), e);
			} catch (CPFInvalidoException e) {
                LOGGER.error("Erro ao recuperar o cpf do tomador!", e);
            }
        }
        // Cria a tag CNPJ e preenche somente se o CNPJ estiver preenchido
        else if(values != null && values.length > 1 && values[1] != null && !values[1].trim().isEmpty()) {
            documentoCpfCnpj = document.createElement("Cnpj");
            try {
				// An invalid CNPJ is only logged. The Cnpj element is still attached, with no
				// text.
				documentoCpfCnpj.setTextContent(CNPJFormatter.formatCNPJ(CNPJFormatter.parse(values[1])));
            } catch (CNPJInvalidoException e) {
            	LOGGER.error("Erro ao recuperar o cnpj do tomador!", e);
            }
        }

        // Se true, indica que o parêmetro useTagGroupCpfCnpj deve ser agrupado. Senão deverá ser tratado de forma independente.
        if(useTagGroupCpfCnpj){
            // Cria a tag CpfCnpj
            Element elCpfCnpj = document.createElement("CpfCnpj");

            // Se houver documento válido adiciona a tag CPF ou CNPJ ao nó CpfCnpj
            if(documentoCpfCnpj != null) {
                // With grouping on, CpfCnpj is always emitted, even empty when neither document
                // was given.
                elCpfCnpj.appendChild(documentoCpfCnpj);
            }
            // Adiciona o nó CpfCnpj ao nó do documento da identificação do Tomador
            elIdentificacaoTomador.appendChild(elCpfCnpj);

        } else if(documentoCpfCnpj != null) {
            // Adiciona a tag CPF ou CNPJ ao nó do documento da identificação do Tomador
            elIdentificacaoTomador.appendChild(documentoCpfCnpj);
        }

        // Só adiciona a Inscrição Municipal se a mesma estiver preenchida
        if(values != null && values.length > 2 && values[2] != null && !values[2].trim().isEmpty()) {
            // Cria o nó InscricaoMunicipal e adiciona ao nó da identificação do Tomador
            Element elInscricaoMunicipal = document.createElement("InscricaoMunicipal");
            // InscricaoMunicipal is written as given, untrimmed; the blank check only decides
            // whether it is added.
            elInscricaoMunicipal.setTextContent(values[2]);
            elIdentificacaoTomador.appendChild(elInscricaoMunicipal);
        }

        // Cria o nó do nome/razão social e adiciona ao nó do Tomador do Serviço
        if(values != null && values.length > 3 && values[3] != null && !values[3].trim().isEmpty()) {
            Element elRazaoSocial = document.createElement("RazaoSocial");
            elRazaoSocial.setTextContent(values[3]);
            elTomadorServico.appendChild(elRazaoSocial);
        }

        // Adiciona o nó do Tomador no nó PAI
        parent.appendChild(elTomadorServico);

        // Gera o nó do Tomador no documento do padrão estendido para ser anexado ao PAI no mesmo documento
        Node elTomadorServicoEx = extendedDocument.importNode(elTomadorServico, true);
        extendedParent.appendChild(elTomadorServicoEx);

        // Adiciona o nó TomadorEstrangeiro ao Tomador do documento do padrão estendido
        if(values != null && values.length > 8 && values[8] != null && !values[8].trim().isEmpty()) {
            Element elTomadorEstrangeiro = extendedDocument.createElement("TomadorEstrangeiro");
            elTomadorEstrangeiro.setTextContent(values[8]);
            elTomadorServicoEx.appendChild(elTomadorEstrangeiro);
        }

        // Adiciona o nó TomadorNaoIdentificado ao Tomador do documento do padrão estendido
        if(values != null && values.length > 9 && values[9] != null && !values[9].trim().isEmpty()) {
            Element elTomadorNaoIdentificado = extendedDocument.createElement("TomadorNaoIdentificado");
            elTomadorNaoIdentificado.setTextContent(values[9]);
            elTomadorServicoEx.appendChild(elTomadorNaoIdentificado);
        }

        // Retorna o array de nós gerados
        return new Node[] {elTomadorServico, elTomadorServicoEx};
    }

    /**
     * Retorna {@code true} se o nó informado for pai na estrutura.
     *
     * @param node Nó pai
     * @return {@code true} se for o pai, caso contrário {@code false}
     */
    @Override
    public boolean isChildOf(Node node) {
        // The parent name comes from the constructor, "InfRps" by default.
        return this.parentNodeName.equals(node.getNodeName());
    }

}
