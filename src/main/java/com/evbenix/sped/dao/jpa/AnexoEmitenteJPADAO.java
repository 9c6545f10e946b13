/*
 * Loads an emitter's attachment through JPAUtil by primary key, which is the emitter code. A
 * missing row gives null, as EntityManager.find does.
 */
package com.evbenix.sped.dao.jpa;

import com.evbenix.sped.dao.intf.AnexoEmitenteDAO;
import com.evbenix.sped.model.AnexoEmitente;
import com.evbenix.sped.model.to.AnexoEmitenteTO;

public class AnexoEmitenteJPADAO implements AnexoEmitenteDAO {

	@Override
	public AnexoEmitente getAnexoEmitenteByCodigo(int codigoEmitente) {
		return JPAUtil.buscar(AnexoEmitenteTO.class, codigoEmitente);
	}
}
