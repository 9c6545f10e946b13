/*
 * Names of the NFSe web service operations. Each constant pairs a numeric index with the exact
 * operation string, and a reverse lookup finds the constant for a given string.
 */
package com.evbenix.nfse.util;

public enum OperationName {

    ENVIAR_LOTE_RPS(0, "EnviarLoteRps"),
    ENVIAR_LOTE_RPS_ENVIO(1, "EnviarLoteRpsEnvio"),
    RECEPCIONAR_LOTE_RPS(2, "RecepcionarLoteRps"),
    RECEPCIONAR_LOTE_RPS_ENVIO(3, "RecepcionarLoteRpsEnvio"),
    CONSULTAR_SITUACAO_LOTE_RPS(4, "ConsultarSituacaoLoteRps"),
    CONSULTAR_SITUACAO_LOTE_RPS_ENVIO(5, "ConsultarSituacaoLoteRpsEnvio"),
    CONSULTAR_LOTE_RPS(6, "ConsultarLoteRps"),
    CONSULTAR_LOTE_RPS_ENVIO(7, "ConsultarLoteRpsEnvio"),
    CONSULTAR_NFSE_POR_RPS(8, "ConsultarNfsePorRps"),
    CONSULTAR_NFSE_POR_RPS_ENVIO(9, "ConsultarNfsePorRpsEnvio"),
    CANCELAR_NFSE(10, "CancelarNfse");

    private Integer indice;
    private String descricao;

    private OperationName(Integer indice, String descricao) {
        this.indice = indice;
        this.descricao = descricao;
    }

    public Integer getIndice() {
        return indice;
    }

    public void setIndice(Integer indice) {
        this.indice = indice;
    }

    public String getDescricao() {
        return descricao;
    }

    public void setDescricao(String descricao) {
        this.descricao = descricao;
    }

    /**
     * Linear scan using case-sensitive equals. "CancelarNfse" returns CANCELAR_NFSE, while
     * "cancelarnfse", an unknown name or null returns null.
     */
    public static OperationName getOperationNameByDescription(String operationName){
        OperationName resultado = null;

        for (OperationName opName : OperationName.values()){
            if(opName.getDescricao().equals(operationName)){
                resultado = opName;
                // Stopping at the first hit means the earliest declared constant wins if two
                // descriptions are ever equal.
                break;
            }
        }
        return resultado;
    }

}
