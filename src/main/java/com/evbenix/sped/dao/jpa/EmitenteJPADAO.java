/*
 * JPA lookups of emitters, all run as JPAUtil queries over EmitenteTO and ordered by emitter code,
 * so when several rows match, the one with the lowest code comes first.
 */
package com.evbenix.sped.dao.jpa;

import com.evbenix.sped.dao.intf.EmitenteDAO;
import com.evbenix.sped.model.Emitente;

import java.util.List;

public class EmitenteJPADAO implements EmitenteDAO {

	@Override
	public Emitente getEmitenteByCNPJ(long cnpj) {
		return (Emitente) JPAUtil.retornarObjeto("select e from EmitenteTO e where e.cnpj = :cnpj order by e.codigo",
				new JPAUtil.Parametro("cnpj", cnpj));
	}

	@Override
	public Emitente getEmitente(String inscricaoMunicipal, Long cnpj) {
		// When several emitters share the same CNPJ and registration, the one with the lowest code
		// is returned. An empty list gives null.
		List<Emitente> emitentes = getEmitentesByCnpjAndInscricaoMunicipal(cnpj, inscricaoMunicipal);
		return emitentes.isEmpty() ? null : emitentes.get(0);
	}

	@Override
	public Emitente getEmitenteByInscricao(String inscricaoMunicipal) {
		// The municipal registration is matched against the entity's inscricaoEstadual field, the
		// same field getEmitentesByCnpjAndInscricaoMunicipal filters on.
		return (Emitente) JPAUtil.retornarObjeto("select e from EmitenteTO e where e.inscricaoEstadual = :im order by e.codigo",
				new JPAUtil.Parametro("im", inscricaoMunicipal));
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Emitente> getEmitentesByCnpjAndInscricaoMunicipal(Long cnpj, String inscricaoMunicipal) {
		return JPAUtil.retornarObjetos("select e from EmitenteTO e where e.cnpj = :cnpj and e.inscricaoEstadual = :im order by e.codigo",
				new JPAUtil.Parametro("cnpj", cnpj), new JPAUtil.Parametro("im", inscricaoMunicipal));
	}
}
