package com.telnolia.nfse.impl.util;

import org.apache.commons.lang3.StringUtils;

/**
 * Classe utilitária que auxilia as tarefas de quebra de linha de textos XML, utilizando quebras padrão e personalizada.
 * 
 *
 */
public class QuebraLinhaUtil {
    /** Valor das quebras padrões (<code>#</code>). */
    private static final String QUEBRA_PADRAO = "#";
    /** Define <code>String</code> para transformação em CDATA. */
    private static final String CDATA = "<![CDATA[%1s]]>";
    /** Valor padrão para substituição da quabra de linha (<code>#</code>). */
    private final String quebra;

    /**
     * Construtor padrão da classe que recebe como parâmetro o valor para substituição da quebra padrão (<code>#</code>).
     * 
     * @param quebra
     *            Valor definido para substituição
     */
    public QuebraLinhaUtil(final String quebra) {
        super();
        // The text that replaces each '#'.
        this.quebra = quebra;
    }

    /**
     * Realiza a substituição das quebras padrão (<code>#</code>) do texto de entrada pelo valor de substituição e
     * definido como atributo da classe.
     * 
     * @param descricao
     *            conteúdo a ser processado
     * @return descrição com as quebras de linha configuradas.
     */
    public String aplicarQuebra(final String descricao) {
        // Same as the two-argument form without CDATA.
        return this.aplicarQuebra(descricao, false);
    }

    /**
     * Realiza a substituição das quebras padrão (<code>#</code>) do texto de entrada pelo valor de substituição e
     * definido como atributo da classe.
     * 
     * @param descricao
     *            conteúdo a ser processado
     * @param cdata
     *            Define se deve ser definido tag <code>[CDATA[]]</code> no conteúdo do texto
     * @return descrição com as quebras de linha configuradas.
     */
    public String aplicarQuebra(final String descricao, final boolean cdata) {
        // Null input returns null. A null replacement leaves the text unchanged.
        final String descricaoIntermediaria = StringUtils.replace(descricao, QUEBRA_PADRAO, this.quebra);
        final String descricaoQuebrada;
        // Blank results are never wrapped, so null, empty or whitespace-only text comes back as
        // is. With quebra "<br/>", "a#b" becomes "<![CDATA[a<br/>b]]>".
        if (cdata && StringUtils.isNotBlank(descricaoIntermediaria)) {
            descricaoQuebrada = String.format(CDATA, descricaoIntermediaria);
        } else {
            descricaoQuebrada = descricaoIntermediaria;
        }
        return descricaoQuebrada;
    }
}
