package com.evbenix.sped.dao.intf;

import com.evbenix.sped.model.IDocumento;

/**
 * DAO of the number ranges given up.
 */
public interface InutilizacaoDAO<T extends IDocumento> {
}
