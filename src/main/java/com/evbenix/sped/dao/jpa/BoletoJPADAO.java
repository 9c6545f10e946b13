package com.evbenix.sped.dao.jpa;

import com.evbenix.sped.dao.intf.BoletoDAO;

import java.util.List;

public class BoletoJPADAO implements BoletoDAO {

	@Override
	public void removerBoletos(List<String> chaves, Integer codigoEmitente) {
		JPAUtil.executar("delete from BoletoTO b where b.documentoFiscal.chave in (select n.chave from NFSeTO n"
				+ " where n.chave in (:chaves) and n.emitente.codigo = :emitente)",
				new JPAUtil.Parametro("chaves", chaves), new JPAUtil.Parametro("emitente", codigoEmitente));
	}
}
