/*
 * Lookup of an emitter's attachment by the emitter's numeric code.
 */
package com.evbenix.sped.dao.intf;

import com.evbenix.sped.model.AnexoEmitente;

public interface AnexoEmitenteDAO {

	AnexoEmitente getAnexoEmitenteByCodigo(int codigoEmitente);
}
