/*
 * Abstract base of the lot DAOs. It keeps the subclass's lot entity class and inserts a new lot
 * through JPAUtil in its own transaction. Updating the retry count and last change date, and
 * listing a document's lots, are left to subclasses.
 */
package com.evbenix.sped.dao.jpa;

import com.evbenix.sped.model.IDocumento;
import com.evbenix.sped.model.Lote;
import com.evbenix.sped.model.to.LoteTO;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * Base of the products' lot DAOs, over their lot entity.
 */
public abstract class LoteJPADAO<T extends IDocumento> {

	protected final Class<? extends LoteTO<T>> clazz;

	protected LoteJPADAO(Class<? extends LoteTO<T>> clazz) {
		this.clazz = clazz;
	}

	public void persistLote(Lote<T> lote) throws SQLException {
		JPAUtil.inserir(lote);
	}

	public abstract void update(Lote<T> lote, Integer qtdTentativasEnvio, Date dataUltimaAlteracao) throws SQLException;

	public abstract List<Lote<T>> getLotesByDocumento(String chaveDocumento);
}
