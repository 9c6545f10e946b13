package com.evbenix.sped.model.status;

public enum HistoricoStatus {

	SUCESSO, ERRO;
}
