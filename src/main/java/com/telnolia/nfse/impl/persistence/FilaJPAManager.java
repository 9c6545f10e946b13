/*
 * Spring JPA repository for Fila entities that finds the queue an Entry belongs to from the
 * Entry's message id.
 */
package com.telnolia.nfse.impl.persistence;

import com.evbenix.sped.model.Entry;
import com.evbenix.sped.model.Fila;
import com.evbenix.sped.model.to.FilaTO;
import com.telnolia.fw.impl.persistence.AbstractEntityJPAManager;
import com.telnolia.nfse.api.persistence.FilaManager;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.springframework.stereotype.Repository;

@Repository
public class FilaJPAManager extends AbstractEntityJPAManager<Fila>implements FilaManager {

	@Override
	protected Class<FilaTO> getDomainType() {
		return FilaTO.class;
	}

	@Override
	public Fila findByEntry(final Entry entry) {
		Fila fila = null;
		// Example: appMsgId "12-abc" gives "12" and loads id 12; "x7-abc" fails the digit check
		// and null is returned, as does an empty id.
		if (StringUtils.isNotEmpty(entry.getAppMsgId())) {
			// the queue code is the part of the message id before the first '-'
			final String codfila = entry.getAppMsgId().split("-")[0];
			if (NumberUtils.isDigits(codfila)) {
				fila = this.findOne(Integer.valueOf(codfila));
			}
		}

		return fila;
	}
}
