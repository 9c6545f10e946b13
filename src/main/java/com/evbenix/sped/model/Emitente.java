/*
 * Read-only view of an emitter: its code, CNPJ, registration, state, city code and settings.
 */
package com.evbenix.sped.model;

/**
 * Emitter (prestador) of the NFS-e: the company that issues RPS through this server.
 */
public interface Emitente {

	Integer getCodigo();

	Long getCnpj();

	String getInscricaoEstadual();

	Byte getUf();

	Integer getCodigoMunicipio();

	ParametroEmitente getParametro();
}
