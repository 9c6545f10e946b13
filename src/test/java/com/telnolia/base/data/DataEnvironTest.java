/*
 * Checks that DataEnviron names PostgreSQL as the RDMS when no JNDI initial context factory is
 * set.
 */
package com.telnolia.base.data;

import static org.junit.Assert.assertEquals;

import com.telnolia.base.BancoDeTeste;
import com.telnolia.base.BaseConfig;

import org.junit.Test;

/** DataEnviron with the database properties alone: no naming service, as outside an application server. */
public class DataEnvironTest {

	@Test
	public void semJNDIUsaAsPropriedadesDoBanco() throws Exception {
		BancoDeTeste.preparar();
		// BaseConfig puts the stand-in's naming service from telnolia.properties; this JVM goes
		// without it, on the database.* properties of telnolia.properties and the driver's name
		BaseConfig.getDSN();
		// Cleared after getDSN, since BaseConfig sets this property when it loads and would
		// otherwise set it back.
		System.clearProperty("java.naming.factory.initial");
		System.setProperty("database.driver", "org.postgresql.Driver");

		assertEquals(DataEnviron.RDMS_POSTGRESQL, DataEnviron.getRDMS());
	}
}
