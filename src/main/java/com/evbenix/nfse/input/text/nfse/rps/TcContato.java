/*
 * Builds a Contato element for the service taker from positional text values. It holds a phone
 * element whose text becomes the DDD plus the last eight phone digits, and an email element with
 * only the first of the semicolon-separated addresses. TypeUtils attaches Contato to both the
 * regular and the extended parent. The extended document's email element then receives the full
 * address list.
 */
package com.evbenix.nfse.input.text.nfse.rps;

import com.evbenix.nfse.tag.enums.TagO;
import com.evbenix.sped.input.text.types.intf.DependentType;
import com.evbenix.sped.input.text.types.intf.TypeUtils;
import com.evbenix.sped.util.StringUtil;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class TcContato implements DependentType {
    private static final Logger LOGGER = Logger.getLogger(TcContato.class);
    private static final NumberFormat NUMBER_FORMAT_TELEFONE = new DecimalFormat("00000000000");

    /**
     * When true, a two-digit DDD gets a leading zero.
     */
    private final boolean preencherDddComZerosEsquerda;

    public TcContato() {
        this.preencherDddComZerosEsquerda = true;
    }

    public TcContato(boolean preencherDddComZerosEsquerda) {
        this.preencherDddComZerosEsquerda = preencherDddComZerosEsquerda;
    }

    @Override
    public Node[] genNodes(Node parent, Node extendedParent, Document document,
            Document extendedDocument, String ... values) {
        // With a missing parent nothing is built and the inputs are returned unchanged.
        if(parent == null || extendedParent == null) {
            return new Node[] {parent, extendedParent};
        }

        Element contatoTomador = document.createElement("Contato");

        String telefoneCorrigido = getTelefoneCorrigido(values);
        Element telefoneTomador = TypeUtils.createElement(TagO.TELEFONE_TOMADOR.getDescricao(), document, telefoneCorrigido);
        // For example, "a@x;b@y" gives "a@x".
        String primeiroEmail = TypeUtils.getValue(values, TagO.EMAIL.getIndice()).split(";")[0];
        Element emailTomador = TypeUtils.createElement(TagO.EMAIL.getDescricao(), document, primeiroEmail);

        if(telefoneTomador != null) {
            String ddd = TypeUtils.getValue(values, TagO.DDD_TOMADOR.getIndice());
            ddd = ddd.replaceAll("[^1-9]", "");
            if(preencherDddComZerosEsquerda && ddd.length() == 2) {
                ddd = "0" + ddd;
            }

            try {
                // For example, "34567890" formats to "00034567890" and keeps "34567890", while
                // "912345678" keeps "12345678". Empty or non-numeric text throws, and the catch
                // leaves the element text as createElement set it.
                String telefone = NUMBER_FORMAT_TELEFONE.format(Long.valueOf(telefoneCorrigido));
                telefone = telefone.substring(telefone.length()-8);
                telefoneTomador.setTextContent(ddd + telefone);
            } catch (NumberFormatException e) {
                LOGGER.error("Não foi possível converter o valor ["+telefoneCorrigido+"] em um objeto do tipo Long.",e);
            }
        }

        TypeUtils.addElementsToParent(contatoTomador, new Element[] {telefoneTomador, emailTomador});
        TypeUtils.addElementToParent(contatoTomador, parent, extendedParent, extendedDocument);
        // The extended document gets the unsplit value, so every address is kept there.
        Element emailEx = TypeUtils.getElement(extendedDocument.getDocumentElement(), TagO.EMAIL.getDescricao());
        if(emailEx != null) {
            emailEx.setTextContent(TypeUtils.getValue(values, TagO.EMAIL.getIndice()));
        }

        return new Node[] {parent, extendedParent};
    }

    private String getTelefoneCorrigido(String ... values) {
        return StringUtil.removePunctuationChars(TypeUtils.getValue(values, TagO.TELEFONE_TOMADOR.getIndice()));
    }

    @Override
    public boolean isChildOf(Node node) {
        return "Tomador".equals(node.getNodeName());
    }

}
