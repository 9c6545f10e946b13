/*
 * Lookups of registered emitters by CNPJ, by municipal registration, or by both, returning a
 * single emitter or the whole list.
 */
package com.evbenix.sped.dao.intf;

import com.evbenix.sped.model.Emitente;

import java.sql.SQLException;
import java.util.List;

public interface EmitenteDAO {

	Emitente getEmitenteByCNPJ(long cnpj) throws SQLException;

	Emitente getEmitente(String inscricaoMunicipal, Long cnpj);

	Emitente getEmitenteByInscricao(String inscricaoMunicipal);

	List<Emitente> getEmitentesByCnpjAndInscricaoMunicipal(Long cnpj, String inscricaoMunicipal);
}
