package com.evbenix.sped.dao.intf;

import com.evbenix.sped.model.Emitente;

import java.util.List;

public interface EmitenteDAO {

	Emitente getEmitenteByCNPJ(long cnpj);

	Emitente getEmitente(String inscricaoMunicipal, Long cnpj);

	Emitente getEmitenteByInscricao(String inscricaoMunicipal);

	List<Emitente> getEmitentesByCnpjAndInscricaoMunicipal(Long cnpj, String inscricaoMunicipal);
}
