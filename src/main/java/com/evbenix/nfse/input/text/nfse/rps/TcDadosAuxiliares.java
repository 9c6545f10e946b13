package com.evbenix.nfse.input.text.nfse.rps;

import com.evbenix.sped.input.text.types.intf.AbstractType;
import com.evbenix.sped.input.text.types.intf.ExtendedType;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Builds DadosAuxiliares with optional MunicipioTomador (values[0]) and MunicipioPrestacao
 * (values[1]).
 */
public class TcDadosAuxiliares implements ExtendedType, AbstractType {
	private String parentName = "InfRps";

    public TcDadosAuxiliares() {
    }
	
	/**
	 * @param parentName Nome do nó pai
	 */
	public TcDadosAuxiliares(String parentName) {
		// The field initializer has already set "InfRps"; the argument overrides it here.
		this();
		this.parentName = parentName;
	}
	
	/**
	 * Retorna {@code true} se o nó informado for pai na estrutura.
	 * 
	 * @param node Nó pai
	 * @return {@code true} se for o pai, caso contrário {@code false}
	 */
	@Override
	public boolean isChildOf(Node node) {
		return this.parentName.equals(node.getNodeName());
	}
	
	/**
	 * Método genérico para geração dos nós com base nos parâmetros informados.
	 * 
	 * @param document Referência do documento onde o nó será adicionado
	 * @param extendedDocument Referência do documento onde o nó será importado
	 * @param values Valores para preencher os nós
	 * @return Array contendo os objetos {@link Node} resultantes.<br/>
	 * <b>ex.:</b><br/>
	 * Node[] {node, nodeImportadoNoExtendedDocument};
	 */
	@Override
	public Node[] genNodes(Document document, Document extendedDocument, String ... values) {

		// Cria o nó DadosAuxiliares
	    Element node = document.createElement("DadosAuxiliares");

        // Cria o nó MunicipioTomador
	    if(values.length > 0 && values[0] != null) {
	        // Skipped when values has no first entry or it is null. An empty string still creates
	        // the element.
	        Element nodeMunicipioTomador = document.createElement("MunicipioTomador");
	        nodeMunicipioTomador.setTextContent(values[0]);
	        
	        // Adiciona o nó MunicipioTomador ao nó DadosAuxiliares
	        node.appendChild(nodeMunicipioTomador);
	    }

        // Cria o nó MunicipioPrestacao
        if(values.length > 1 && values[1] != null) {
            Element nodeMunicipioPrestacao = document.createElement("MunicipioPrestacao");
	        nodeMunicipioPrestacao.setTextContent(values[1]);
	        
	        // Adiciona o nó MunicipioPrestacao ao nó DadosAuxiliares
	        node.appendChild(nodeMunicipioPrestacao);
	    }

		// Retorna o array de nós gerados
		return new Node[] {node, extendedDocument.importNode(node, true)};
	}

}
